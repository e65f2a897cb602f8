/*
 * Holds one selectable currency with its Spanish and English names and symbol.
 */
package com.elronix.cryptowatchface.data.app.model

data class CurrenciesListModel(
    var currency: String,
    var coinNameSpanish: String,
    var coinNameEnglish: String,
    var symbol: String,
)
