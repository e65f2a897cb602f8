/*
 * Connects the screen to MainInteractor for the user's coin list. The list is read through items,
 * which comes straight from the interactor. Every write runs in viewModelScope and reports through
 * LiveData: adds set successAdd, edits set successUpdate, and any exception's message goes to
 * errorMsg.
 */
package com.elronix.cryptowatchface.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elronix.cryptowatchface.data.database.entities.usercoins.UserCoinsEntity
import com.elronix.cryptowatchface.ui.interactors.MainInteractor
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    private var interactor: MainInteractor = MainInteractor()

    /**
     * This exposes the interactor's own LiveData object, and this class never posts to it.
     */
    val items: LiveData<List<UserCoinsEntity>> = interactor.items
    /**
     * This can receive null when the caught exception has no message.
     */
    val errorMsg = MutableLiveData<String>()
    /**
     * The success flags are only ever set to true and never reset here, so LiveData replays the
     * last true to any new observer.
     */
    val successAdd = MutableLiveData<Boolean>()
    val successUpdate = MutableLiveData<Boolean>()

    fun addItem(itemEntity: UserCoinsEntity) {
        viewModelScope.launch {
            try {
                interactor.addItem(itemEntity)
                // Setting value directly works because viewModelScope resumes on the main
                // dispatcher after the suspend call.
                successAdd.value = true
            } catch (e: java.lang.Exception) {
                errorMsg.value = e.message
            }
        }
    }

    fun updateItem(itemEntity: UserCoinsEntity) {
        viewModelScope.launch {
            try {
                interactor.updateItem(itemEntity)
                successUpdate.value = true
            } catch (e: java.lang.Exception) {
                errorMsg.value = e.message
            }
        }
    }

    /**
     * This makes the same write as updateItem but leaves successUpdate alone, so a reorder does
     * not trigger the edit-success reaction.
     */
    fun updateItemDragAndDrop(itemEntity: UserCoinsEntity) {
        viewModelScope.launch {
            try {
                interactor.updateItem(itemEntity)
            } catch (e: java.lang.Exception) {
                errorMsg.value = e.message
            }
        }
    }

    fun updateItemCoinsVs(
        currencyVs1: String,
        currencyVs1Symbol: String,
        currencyVs2: String,
        currencyVs2Symbol: String,
        fromCoinId: String,
        fromCurrencyVs1: String,
        fromCurrencyVs2: String
    ) {
        viewModelScope.launch {
            try {
                interactor.updateItemCoinsVs(
                    currencyVs1,
                    currencyVs1Symbol,
                    currencyVs2,
                    currencyVs2Symbol,
                    fromCoinId,
                    fromCurrencyVs1,
                    fromCurrencyVs2
                )
                successUpdate.value = true
            } catch (e: java.lang.Exception) {
                errorMsg.value = e.message
            }
        }
    }

    /**
     * A successful delete sets no flag; only failure is reported.
     */
    fun deleteItem(itemEntity: UserCoinsEntity) {
        viewModelScope.launch {
            try {
                interactor.deleteItem(itemEntity)
            } catch (e: java.lang.Exception) {
                errorMsg.value = e.message
            }
        }
    }

}
