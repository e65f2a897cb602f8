/*
 * Declares the Room database, which holds only the user coin table at schema version 1, and hands
 * out its DAO.
 */
package com.elronix.cryptowatchface.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.elronix.cryptowatchface.data.database.entities.usercoins.UserCoinsDao
import com.elronix.cryptowatchface.data.database.entities.usercoins.UserCoinsEntity

@Database(entities = [UserCoinsEntity::class], version = 1)
abstract class CryptoWatchFaceDatabase : RoomDatabase() {
    abstract fun userCoinsDao(): UserCoinsDao

}
