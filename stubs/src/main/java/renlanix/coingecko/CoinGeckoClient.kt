// Replacement for the CoinGecko API client library (renlanix.coingecko), which no registry here
// serves: the calls this app makes, as real HTTP GETs against the API's base URL, taken from the
// system property "coingecko.api" (the real API by default).
package renlanix.coingecko

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import renlanix.coingecko.error.CoinGeckoApiException
import renlanix.coingecko.models.coins.CoinFullData
import renlanix.coingecko.models.coins.CoinList
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class CoinGeckoClient private constructor(private val baseUrl: String) {

    private val json = Json { ignoreUnknownKeys = true }

    suspend fun getCoinList(): List<CoinList> = get("/coins/list")

    suspend fun getSupportedVsCurrencies(): List<String> = get("/simple/supported_vs_currencies")

    suspend fun getCoinById(id: String): CoinFullData =
        get("/coins/" + URLEncoder.encode(id, "UTF-8"))

    private suspend inline fun <reified T> get(path: String): T = withContext(Dispatchers.IO) {
        val body = try {
            val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 20000
                connection.readTimeout = 20000
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw CoinGeckoApiException("HTTP ${connection.responseCode} for $path")
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            throw CoinGeckoApiException("No answer for $path", e)
        }
        try {
            json.decodeFromString<T>(body)
        } catch (e: IllegalArgumentException) {
            throw CoinGeckoApiException("Unreadable answer for $path", e)
        }
    }

    companion object {
        const val BASE_URL_PROPERTY = "coingecko.api"
        const val DEFAULT_BASE_URL = "https://api.coingecko.com/api/v3"

        fun create(): CoinGeckoClient =
            CoinGeckoClient(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
    }
}
