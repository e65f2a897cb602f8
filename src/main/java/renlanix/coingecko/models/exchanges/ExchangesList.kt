/*
 * Pairs an exchange's id with its name, serializable through kotlinx.serialization.
 */
package renlanix.coingecko.models.exchanges

import kotlinx.serialization.Serializable

@Serializable
data class ExchangesList(
    val id: String,
    val name: String
)
