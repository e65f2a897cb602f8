/*
 * Holds a fixed catalogue of fiat, crypto and commodity currencies, each with a lowercase code,
 * two display names and a display symbol, and resolves a code to its symbol. Both methods rebuild
 * the catalogue from scratch: getDataCurrencies clears and refills one private list, and
 * getSymbolCurrency calls it and then scans the result. Because the same list object is reused,
 * any caller still holding an earlier result sees it emptied and refilled whenever either method
 * runs again.
 */
package com.elronix.cryptowatchface.utils

import com.elronix.cryptowatchface.data.app.model.CurrenciesListModel

class CurrenciesList {

    /**
     * Sole backing store for the catalogue; it stays empty until the first getDataCurrencies call
     * and is reused, not reallocated, on every later call.
     */
    private val lstCurrencies : MutableList<CurrenciesListModel>

    init {
        lstCurrencies = mutableListOf()
    }

     /**
      * Refills lstCurrencies with every entry and returns that same list instance, not a copy.
      */
     fun getDataCurrencies(): List<CurrenciesListModel> {
        // Clearing first keeps repeated calls from appending the entries again; without it a
        // second call would return every entry twice, though getSymbolCurrency would still find
        // the earliest match.
        lstCurrencies.clear()

        // Arguments are, in order, the code that getSymbolCurrency compares against, a Spanish
        // name, an English name and the symbol it returns; entries are ordered alphabetically by
        // code, which only affects the iteration order callers see.
        lstCurrencies.add(CurrenciesListModel("aed", "Dírham de los Emiratos Árabes Unidos", "United Arab Emirates dirham", "د.إ"))
        // Several codes share a symbol such as "$", so a symbol cannot be mapped back to a single
        // currency.
        lstCurrencies.add(CurrenciesListModel("ars", "Peso Argentino", "Argentine peso", "$"))
        lstCurrencies.add(CurrenciesListModel("aud", "Dólar australiano", "Australian dollar", "$"))
        // Where the symbol simply repeats the code, as here, a lookup yields the same text that an
        // unlisted code would.
        lstCurrencies.add(CurrenciesListModel("bch", "Bitcoin Cash", "Bitcoin Cash", "bch"))
        lstCurrencies.add(CurrenciesListModel("bdt", "Taka bangladesí", "Bangladeshi taka", "৳"))
        lstCurrencies.add(CurrenciesListModel("bhd", "Dinar bahreiní", "Bahraini dinar", "ب.د"))
        lstCurrencies.add(CurrenciesListModel("bits", "Bitcoin Bits", "Bitcoin Bist", "\u03bcBTC"))
        lstCurrencies.add(CurrenciesListModel("bmd", "Dólar bermudeño", "Bermudian dollar", "$"))
        lstCurrencies.add(CurrenciesListModel("bnb", "Binance Coin", "Binance Coin", "bnb"))
        lstCurrencies.add(CurrenciesListModel("btc", "Bitcoin", "Bitcoin", "₿"))
        lstCurrencies.add(CurrenciesListModel("cad", "Dólar canadiense", "Canadian dollar", "$"))
        lstCurrencies.add(CurrenciesListModel("chf", "Franco suizo", "Swiss franc", "Fr"))
        lstCurrencies.add(CurrenciesListModel("clp", "Peso chileno", "Chilean peso", "$"))
        lstCurrencies.add(CurrenciesListModel("cny", "Yuan chino", "Chinese Yuan", "¥"))
        lstCurrencies.add(CurrenciesListModel("czk", "Corona checa", "Czech koruna", "Kč"))
        lstCurrencies.add(CurrenciesListModel("dkk", "Corona danesa", "Danish krone", "kr"))
        lstCurrencies.add(CurrenciesListModel("dot", "Polkadot", "Polkadot", "dot"))
        lstCurrencies.add(CurrenciesListModel("eos", "Eos", "Eos", "eos"))
        lstCurrencies.add(CurrenciesListModel("eth", "Ethereum", "Ethereum", "eth"))
        lstCurrencies.add(CurrenciesListModel("eur", "Euro", "Euro", "€"))
        lstCurrencies.add(CurrenciesListModel("gbp", "Libra británica", "British pound sterling", "£"))
        lstCurrencies.add(CurrenciesListModel("hkd", "Dólar de Hong Kong", "Hong Kong dollar", "$"))
        lstCurrencies.add(CurrenciesListModel("huf", "Forinto húngaro", "Hungarian forint", "Ft"))
        lstCurrencies.add(CurrenciesListModel("idr", "Rupia indonesia", "Indonesian rupiah", "Rp"))
        lstCurrencies.add(CurrenciesListModel("ils", "Nuevo séquel", "Israeli new shekel", "₪"))
        lstCurrencies.add(CurrenciesListModel("inr", "Rupia india", "Indian rupee", "₹"))
        lstCurrencies.add(CurrenciesListModel("jpy", "Yen", "Japanese yen", "¥"))
        lstCurrencies.add(CurrenciesListModel("krw", "Wŏn surcoreano", "South Korean won", "₩"))
        lstCurrencies.add(CurrenciesListModel("kwd", "Dinar kuwaití", "Kuwaiti dinar", "د.ك"))
        lstCurrencies.add(CurrenciesListModel("link", "Chainlink", "Chainlink", "link"))
        lstCurrencies.add(CurrenciesListModel("lkr", "Rupia de Sri Lanka", "Sri Lankan rupee", "Rs"))
        lstCurrencies.add(CurrenciesListModel("ltc", "Litecoin", "Litecoin", "ltc"))
        lstCurrencies.add(CurrenciesListModel("mmk", "Kyat birmano", "Kyat", "K"))
        lstCurrencies.add(CurrenciesListModel("mxn", "Peso mexicano", "Mexican peso", "$"))
        lstCurrencies.add(CurrenciesListModel("myr", "Ringgit malayo", "Malaysian ringgit", "RM"))
        lstCurrencies.add(CurrenciesListModel("ngn", "Naira", "Nigerian naira", "₦"))
        lstCurrencies.add(CurrenciesListModel("nok", "Corona noruega", "Norwegian krone", "kr"))
        lstCurrencies.add(CurrenciesListModel("nzd", "Dólar neozelandés", "New Zealand dollar", "$"))
        lstCurrencies.add(CurrenciesListModel("php", "Peso filipino", "Philippine peso", "₱"))
        lstCurrencies.add(CurrenciesListModel("pkr", "Rupia pakistaní", "Pakistani rupee", "Rs"))
        lstCurrencies.add(CurrenciesListModel("pln", "Złoty", "Polish złoty", "zł"))
        lstCurrencies.add(CurrenciesListModel("rub", "Rublo ruso", "Russian ruble", "₽"))
        lstCurrencies.add(CurrenciesListModel("sar", "Riyal saudí", "Saudi riyal", "ر.س"))
        lstCurrencies.add(CurrenciesListModel("sats", "Bitcoin Satoshi", "Bitcoin Satoshi", "sat"))
        lstCurrencies.add(CurrenciesListModel("sek", "Corona sueca", "Swedish krona", "kr"))
        lstCurrencies.add(CurrenciesListModel("sgd", "Dólar de Singapur", "Singapore dollar", "$"))
        lstCurrencies.add(CurrenciesListModel("thb", "Baht tailandés", "Thai baht", "฿"))
        lstCurrencies.add(CurrenciesListModel("try", "Lira turca", "Turkish lira", "₺"))
        lstCurrencies.add(CurrenciesListModel("twd", "Nuevo dólar taiwanés", "New Taiwan dollar", "$"))
        lstCurrencies.add(CurrenciesListModel("uah", "Grivna", "Ukrainian hryvnia", "₴"))
        lstCurrencies.add(CurrenciesListModel("usd", "Dólar estadounidense", "United States dollar", "$"))
        lstCurrencies.add(CurrenciesListModel("vef", "Bolívar Fuerte", "Venezuelan bolivar", "Bsf"))
        lstCurrencies.add(CurrenciesListModel("vnd", "Đồng vietnamita", "Vietnamese dong", "₫"))
        lstCurrencies.add(CurrenciesListModel("xag", "Plata - Onza", "Silver - Troy Ounce", "xag"))
        lstCurrencies.add(CurrenciesListModel("xau", "Oro - Onza", "Gold - Troy Ounce", "xau"))
        lstCurrencies.add(CurrenciesListModel("xdr", "IMF Derechos especiales de giro", "IMF Special Drawing Rights", "xdr"))
        lstCurrencies.add(CurrenciesListModel("xlm", "Stellar", "Stellar", "xlm"))
        lstCurrencies.add(CurrenciesListModel("xrp", "Ripple", "Ripple", "xrp"))
        lstCurrencies.add(CurrenciesListModel("yfi", "yearn.finance", "yearn.finance", "yfi"))
        lstCurrencies.add(CurrenciesListModel("zar", "Rand sudafricano", "South African rand", "R"))

        // The result is typed as a read-only List but is the same mutable object this class keeps,
        // so its contents change under the caller on the next call to either method.
        return lstCurrencies
    }

    /**
     * Every call rebuilds all sixty entries before scanning them in order, so repeated lookups
     * repeat that work each time.
     */
    fun getSymbolCurrency(currency : String) :String {
        // Matching is exact and case-sensitive: "eur" gives "€", while "EUR" or an unlisted "xyz"
        // matches nothing and is returned unchanged, and so is "" because no code is empty; if a
        // code ever appeared twice, the earlier entry would win.
        return this.getDataCurrencies().firstOrNull { it.currency == currency }?.symbol ?: currency
    }
}
