/*
 * Opens the Room database once at application start and keeps it in a companion field for the rest
 * of the app.
 */
package com.elronix.cryptowatchface

import android.app.Application

import androidx.room.Room

import com.elronix.cryptowatchface.data.database.CryptoWatchFaceDatabase

class CryptoWatchFaceApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        database = Room.databaseBuilder(this, CryptoWatchFaceDatabase::class.java, "CryptoWatchFaceDatabase").build()

    }

    companion object {
        /**
         * Reading this before onCreate has run throws, because the lateinit field is still unset.
         */
        lateinit var database: CryptoWatchFaceDatabase
    }
}
