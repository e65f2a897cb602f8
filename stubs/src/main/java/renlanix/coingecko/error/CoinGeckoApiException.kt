// Replacement for the CoinGecko client library's error type: any failed call (HTTP error status,
// no connection, unreadable body).
package renlanix.coingecko.error

class CoinGeckoApiException(message: String, cause: Throwable? = null) : Exception(message, cause)
