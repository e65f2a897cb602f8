/*
 * Holds one coin's identifiers, name, symbol, image URL and two paired currency values with their
 * symbols, all as mutable strings.
 */
package com.elronix.cryptowatchface.models

data class UserCoinsModel(
        var coinId: String,
        var coinName: String,
        var coinSymbol: String,
        var coinImageUrl: String,
        var currencyVs1: String,
        var currencyVs1Symbol: String,
        var currencyVs2: String,
        var currencyVs2Symbol: String
)
