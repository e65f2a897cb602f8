/*
 * Defines the saved coin row that the DAO reads and writes, with a position used for list order.
 */
package com.elronix.cryptowatchface.data.database.entities.usercoins

import androidx.room.Entity

/**
 * The three-column key allows one row for each combination of coin and currency pair.
 */
@Entity(primaryKeys = ["coinId", "currencyVs1", "currencyVs2"])
data class UserCoinsEntity(
    var coinId: String,
    var coinName: String,
    var coinSymbol: String,
    var coinImageUrl: String,
    var coinImageUrlBestResolution: String,
    var currencyVs1: String,
    var currencyVs1Symbol: String,
    var currencyVs2: String,
    var currencyVs2Symbol: String,
    var position: Int
)
