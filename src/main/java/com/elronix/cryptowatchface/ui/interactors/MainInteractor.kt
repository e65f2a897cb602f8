/*
 * Wraps the user-coins DAO from the application's database so that callers get a LiveData of all
 * saved entries and can add, update or delete entries from coroutines. Each write switches to
 * Dispatchers.IO and replaces any exception with a new generic Exception with a fixed message, so
 * the original cause is not attached.
 */
package com.elronix.cryptowatchface.ui.interactors

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.elronix.cryptowatchface.CryptoWatchFaceApplication
import com.elronix.cryptowatchface.data.database.entities.usercoins.UserCoinsEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainInteractor {
    /**
     * The liveData builder starts only once the LiveData has an active observer, and emitSource
     * then forwards each value that the DAO's LiveData emits.
     */
    val items: LiveData<List<UserCoinsEntity>> = liveData {
        val itemsLiveData =
            CryptoWatchFaceApplication.database.userCoinsDao().getAllItems()
        emitSource(itemsLiveData)
    }

    /**
     * Returns the DAO's Long result; any exception from the insert is reported with the
     * duplicate-values message, whatever its real cause.
     */
    suspend fun addItem(userCoinsEntity: UserCoinsEntity): Long {
        return withContext(Dispatchers.IO) {
            try {
                CryptoWatchFaceApplication.database.userCoinsDao().addItem(userCoinsEntity)
            } catch (e: Exception) {

                throw Exception("error al insertar, no se permiten valores duplicados / insert failed, duplicate values are not allowed")
            }
        }

    }

    suspend fun updateItem(userCoinsEntity: UserCoinsEntity) {
        return withContext(Dispatchers.IO) {
            try {
                val updatedRows =
                    CryptoWatchFaceApplication.database.userCoinsDao().updateItem(userCoinsEntity)
                // Zero rows means no stored row matched the entity; this exception is caught by
                // the catch below and rethrown as "Error grave al actualizar.", so callers never
                // see this first message.
                if (updatedRows == 0) {
                    throw Exception("Error al actualizar.")
                }
            } catch (e: Exception) {
                throw Exception("Error grave al actualizar.")
            }

        }
    }

    /**
     * Passes the new and the old currency values to the DAO; the number of rows affected is not
     * checked, so matching no row is not treated as an error.
     */
    suspend fun updateItemCoinsVs(
        currencyVs1: String,
        currencyVs1Symbol: String,
        currencyVs2: String,
        currencyVs2Symbol: String,
        fromCoinId: String,
        fromCurrencyVs1: String,
        fromCurrencyVs2: String
    ) {
        return withContext(Dispatchers.IO) {
            try {
                CryptoWatchFaceApplication.database.userCoinsDao().updateItemCoinsVs(
                    currencyVs1,
                    currencyVs1Symbol,
                    currencyVs2,
                    currencyVs2Symbol,
                    fromCoinId,
                    fromCurrencyVs1,
                    fromCurrencyVs2
                )
            } catch (e: Exception) {
                throw Exception("Error grave al actualizar.")
            }

        }
    }

    /**
     * Returns the DAO's Int result unchanged, and any failure is rethrown as "Error al eliminar."
     */
    suspend fun deleteItem(userCoinsEntity: UserCoinsEntity): Int {
        return withContext(Dispatchers.IO) {
            try {
                CryptoWatchFaceApplication.database.userCoinsDao().deleteItem(userCoinsEntity)
            } catch (e: Exception) {
                throw Exception("Error al eliminar.")
            }

        }
    }

}
