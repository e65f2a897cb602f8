package com.elronix.cryptowatchface.data.app.model

import ir.mirrajabi.searchdialog.core.Searchable

/**
 * One coin of CoinGecko's coin list as the search dialog shows it; the dialog filters by title.
 */
data class CoinListForSearch(
    var id: String,
    var name: String,
    var symbol: String
) : Searchable {
    override fun getTitle(): String = "$name (${symbol.uppercase()})"
}
