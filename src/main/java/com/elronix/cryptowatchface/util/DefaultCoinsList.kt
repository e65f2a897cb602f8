/*
 * Builds a fixed starting set of eight coin entries, each a UserCoinsModel filled by position with
 * an id, a display name, a ticker, an image address, "usd" with "$", and a second unit with its
 * symbol. The eight ids are the same as the keys of the default price JSON in
 * SessionPrefs.jsonListCoinsPrices. Every call rebuilds the same shared list and returns that same
 * object, so a caller holding an earlier result sees it refilled. The arguments have no names, so
 * their order must match UserCoinsModel's constructor.
 */
package com.elronix.cryptowatchface.util

import com.elronix.cryptowatchface.models.UserCoinsModel

/**
 * Default list of crypto-currencies
 */

class DefaultCoinsList {

    /**
     * One list is kept for the life of the instance; getDefaultCoins clears it first, so repeated
     * calls give eight entries each time rather than 16, 24 and so on.
     */
    private val lstDefaultCoins: MutableList<UserCoinsModel> = ArrayList()

    fun getDefaultCoins() : List<UserCoinsModel> {
        // Without this clear, each call would append another eight entries after the ones already
        // there.
        lstDefaultCoins.clear()
        lstDefaultCoins.add(
            UserCoinsModel(
                "bitcoin",
                "Bitcoin",
                "btc",
                "https://assets.coingecko.com/coins/images/1/small/bitcoin.png?1547033579",
                "usd",
                "$",
                "btc",
                "₿"
            )
        )
        lstDefaultCoins.add(
            UserCoinsModel(
                "ethereum",
                "Ethereum",
                "eth",
                "https://assets.coingecko.com/coins/images/279/small/ethereum.png?1595348880",
                "usd",
                "$",
                "btc",
                "₿"
            )
        )
        lstDefaultCoins.add(
            UserCoinsModel(
                "binancecoin",
                "Binance Coin",
                "bnb",
                "https://assets.coingecko.com/coins/images/825/small/binance-coin-logo.png?1547034615",
                "usd",
                "$",
                "btc",
                "₿"
            )
        )
        // The last two arguments differ between entries: three of the eight use "sats"/"sat" and
        // the other five use "btc"/"₿".
        lstDefaultCoins.add(
            UserCoinsModel(
                "cardano",
                "Cardano",
                "ada",
                "https://assets.coingecko.com/coins/images/975/small/cardano.png?1547034860",
                "usd",
                "$",
                "sats",
                "sat"
            )
        )
        lstDefaultCoins.add(
            UserCoinsModel(
                "solana",
                "Solana",
                "sol",
                "https://assets.coingecko.com/coins/images/4128/small/solana.png?1640133422",
                "usd",
                "$",
                "btc",
                "₿"
            )
        )
        lstDefaultCoins.add(
            UserCoinsModel(
                "ripple",
                "XRP",
                "xrp",
                "https://assets.coingecko.com/coins/images/44/small/xrp-symbol-white-128.png?1605778731",
                "usd",
                "$",
                "sats",
                "sat"
            )
        )
        lstDefaultCoins.add(
            UserCoinsModel(
                "terra-luna",
                "Terra",
                "luna",
                "https://assets.coingecko.com/coins/images/8284/small/luna1557227471663.png?1567147072",
                "usd",
                "$",
                "btc",
                "₿"
            )
        )
        lstDefaultCoins.add(
            UserCoinsModel(
                "polkadot",
                "Polkadot",
                "dot",
                "https://assets.coingecko.com/coins/images/12171/small/polkadot.png?1639712644",
                "usd",
                "$",
                "sats",
                "sat"
            )
        )

        // The MutableList is returned typed as List, but it is still the shared backing list, so a
        // cast or a later call changes what callers see.
        return lstDefaultCoins
    }

}
