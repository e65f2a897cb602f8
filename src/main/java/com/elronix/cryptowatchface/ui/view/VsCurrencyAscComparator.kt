/*
 * Sorts values in ascending natural string order, casting each argument to String.
 */
package com.elronix.cryptowatchface.ui.view

class VsCurrencyAscComparator <T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {

        return compareValues(a as String, b as String)

    }

}
