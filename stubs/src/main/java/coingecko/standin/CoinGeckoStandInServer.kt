// Stand-in for the CoinGecko API server, which this machine cannot reach: a JDK HttpServer on
// loopback that computes the API's answers from data.json beside it (coins with a USD price and a
// 24 h change; vs currencies with their USD value, or taken from a coin such as btc and sats).
package coingecko.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.math.BigDecimal
import java.math.MathContext
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class CoinGeckoStandInServer(port: Int = 0) {

    private class Coin(val id: String, val symbol: String, val name: String, val usd: Double, val change24h: Double)
    private class VsCurrency(val code: String, val usd: Double, val change24h: Double)

    private val coins: List<Coin>
    private val vsCurrencies: List<VsCurrency>
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The API's base URL on this server, as the "coingecko.api" setting takes it. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        val data = Json.parseToJsonElement(resource("data.json").decodeToString()).jsonObject
        coins = data.getValue("coins").jsonArray.map {
            val o = it.jsonObject
            Coin(o.str("id"), o.str("symbol"), o.str("name"), o.num("usd"), o.num("change24h"))
        }
        vsCurrencies = data.getValue("vsCurrencies").jsonArray.map {
            val o = it.jsonObject
            val coinId = o["coin"]?.jsonPrimitive?.content
            if (coinId == null) {
                VsCurrency(o.str("code"), o.num("usd"), 0.0)
            } else {
                val coin = coins.first { c -> c.id == coinId }
                VsCurrency(o.str("code"), coin.usd / o.num("units"), coin.change24h)
            }
        }
        server.createContext("/coins/list") { answer(it, JsonArray(coins.map { c ->
            buildJsonObject { put("id", c.id); put("symbol", c.symbol); put("name", c.name) }
        })) }
        // Answers with only id, symbol, name and image links, whereas the real /coins/{id}
        // endpoint also returns market data and many other fields.
        server.createContext("/coins/") { coinById(it) }
        server.createContext("/simple/supported_vs_currencies") {
            answer(it, JsonArray(vsCurrencies.map { v -> JsonPrimitive(v.code) }))
        }
        server.createContext("/simple/price") { price(it) }
        // Every image path gets the same placeholder.png whatever the coin, whereas the real
        // service serves each coin's own logo.
        server.createContext("/images/") { send(it, 200, "image/png", resource("placeholder.png")) }
    }

    fun start(): CoinGeckoStandInServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun coinById(exchange: HttpExchange) {
        val id = exchange.requestURI.path.removePrefix("/coins/")
        val coin = coins.firstOrNull { it.id == id }
            ?: return answer(exchange, buildJsonObject { put("error", "coin not found") }, 404)
        val image = "$baseUrl/images/${coin.id}.png"
        answer(exchange, buildJsonObject {
            put("id", coin.id)
            put("symbol", coin.symbol)
            put("name", coin.name)
            put("image", buildJsonObject { put("thumb", image); put("small", image); put("large", image) })
        })
    }

    /**
     * Each price is the coin's USD price over the currency's USD value, to 6 significant digits as
     * the API answers (tiny values stay doubles, e.g. 2.77E-9); the change is relative too.
     */
    private fun price(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val ids = query["ids"].orEmpty().split(",")
        val currencies = query["vs_currencies"].orEmpty().split(",").mapNotNull { code ->
            vsCurrencies.firstOrNull { it.code == code.lowercase() }
        }
        val withChange = query["include_24hr_change"] == "true"
        answer(exchange, JsonObject(coins.filter { it.id in ids }.associate { coin ->
            coin.id to buildJsonObject {
                currencies.forEach { vs ->
                    put(vs.code, BigDecimal(coin.usd / vs.usd).round(MathContext(6)).toDouble())
                    if (withChange) {
                        put(vs.code + "_24h_change", ((1 + coin.change24h / 100) / (1 + vs.change24h / 100) - 1) * 100)
                    }
                }
            }
        }))
    }

    private fun answer(exchange: HttpExchange, body: JsonElement, status: Int = 200) =
        send(exchange, status, "application/json", body.toString().encodeToByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun resource(name: String): ByteArray =
        CoinGeckoStandInServer::class.java.getResourceAsStream(name)!!.use { it.readBytes() }

    private fun JsonObject.str(key: String) = getValue(key).jsonPrimitive.content
    private fun JsonObject.num(key: String) = getValue(key).jsonPrimitive.double
}
