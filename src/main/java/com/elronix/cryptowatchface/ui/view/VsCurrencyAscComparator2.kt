/*
 * Orders values ascending as strings, after casting both arguments to String.
 */
package com.elronix.cryptowatchface.ui.view

class VsCurrencyAscComparator2<T>  : Comparator<T> {
    override fun compare(a: T, b: T): Int {

        return compareValues(a as String, b as String)

    }
}
