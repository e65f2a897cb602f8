package com.elronix.cryptowatchface.ui.listeners

import com.elronix.cryptowatchface.data.database.entities.usercoins.UserCoinsEntity

/**
 * Item click callbacks, with the row's entity.
 */
interface MainActivityListeners {

    fun onClickUpdate(itemEntity: UserCoinsEntity)
    fun onClickDelete(itemEntity: UserCoinsEntity)

}
