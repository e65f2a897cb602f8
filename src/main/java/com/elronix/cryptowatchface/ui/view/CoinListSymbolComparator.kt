/*
 * Orders items by their CoinList symbol, casting both arguments; a null symbol sorts first.
 */
package com.elronix.cryptowatchface.ui.view

import renlanix.coingecko.models.coins.CoinList

class CoinListSymbolComparator <T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as CoinList).symbol, (b as CoinList).symbol)
    }

}
