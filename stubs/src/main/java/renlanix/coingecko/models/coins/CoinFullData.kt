// Replacement for the CoinGecko client library's /coins/{id} answer, with the fields this app reads.
package renlanix.coingecko.models.coins

import kotlinx.serialization.Serializable

@Serializable
data class CoinFullData(
    val id: String,
    val symbol: String,
    val name: String,
    val image: Image
)

@Serializable
data class Image(
    val thumb: String? = null,
    val small: String,
    val large: String? = null
)
