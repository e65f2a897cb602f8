/*
 * Immutable record of one coin's market snapshot: its identity and image, current price, 24-hour
 * high, low and change, all-time extremes with their dates, and its rank.
 */
package com.elronix.cryptowatchface

data class CryptoInfoModel(
    val ath: Double,
    val ath_change_percentage: Double,
    val ath_date: String,
    val atl: Double,
    val atl_change_percentage: Double,
    val atl_date: String,
    val current_price: Double,
    val high_24h: Double,
    val id: String,
    val image: String,
    val last_updated: String,
    val low_24h: Double,
    val market_cap_rank: Int,
    val name: String,
    val price_change_24h: Double,
    val price_change_percentage_24h: Double,
    val symbol: String
)
