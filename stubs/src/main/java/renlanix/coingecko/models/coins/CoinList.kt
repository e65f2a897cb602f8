// Replacement for the CoinGecko client library's /coins/list item.
package renlanix.coingecko.models.coins

import kotlinx.serialization.Serializable

@Serializable
data class CoinList(
    val id: String,
    val symbol: String,
    val name: String
)
