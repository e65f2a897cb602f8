/*
 * Bundles integer and string Wear OS identifiers, background and time-format settings with a list
 * of coin entries.
 */
package com.elronix.cryptowatchface.models

data class UserCoinsWithWearIdModel(
        var intIDWearOs: Int,
        var stringIDWearOs: String,
        var backgroundMode: String,
        var backgroundColor: Int,
        var timeFormat: Int,
        var listCoins: List<UserCoinsModel>
)
