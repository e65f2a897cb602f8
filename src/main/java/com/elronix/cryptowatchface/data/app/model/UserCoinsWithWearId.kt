/*
 * Bundles a wear device's two identifiers and display settings with its list of saved coin rows.
 */
package com.elronix.cryptowatchface.data.app.model

import com.elronix.cryptowatchface.data.database.entities.usercoins.UserCoinsEntity

data class UserCoinsWithWearId(
    var intIDWearOs: Int,
    var stringIDWearOs: String,
    var backgroundMode: String,
    var backgroundColor: Int,
    var timeFormat: Int,
    var listCoins: List<UserCoinsEntity>
)
