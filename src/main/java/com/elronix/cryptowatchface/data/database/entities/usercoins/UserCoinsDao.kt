/*
 * Reads and writes saved coin rows; the writes are suspend functions, and the list query yields
 * LiveData that Room re-emits after the table changes.
 */
package com.elronix.cryptowatchface.data.database.entities.usercoins

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserCoinsDao {

    @Query("SELECT * FROM UserCoinsEntity ORDER BY position ASC")
    fun getAllItems(): LiveData<List<UserCoinsEntity>>

    @Insert
    suspend fun addItem(userCoinEntity: UserCoinsEntity): Long

    @Update
    suspend fun updateItem(userCoinEntity: UserCoinsEntity): Int

    @Delete
    suspend fun deleteItem(userCoinEntity: UserCoinsEntity): Int

    /**
     * Changes the two comparison currencies of the row matched by its full primary key; if that
     * coin already has the target pair, key uniqueness breaks and the update fails.
     */
    @Query("UPDATE UserCoinsEntity SET currencyVs1= :currencyVs1, currencyVs1Symbol= :currencyVs1Symbol, currencyVs2= :currencyVs2, currencyVs2Symbol= :currencyVs2Symbol WHERE coinId= :fromCoinId AND currencyVs1= :fromCurrencyVs1 AND currencyVs2= :fromCurrencyVs2")
    suspend fun updateItemCoinsVs(currencyVs1: String, currencyVs1Symbol: String, currencyVs2: String, currencyVs2Symbol: String, fromCoinId: String, fromCurrencyVs1: String, fromCurrencyVs2: String)

}
