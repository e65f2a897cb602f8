/*
 * Formats numbers for display: it checks whether a string is in exponent form, rewrites such a
 * string as a plain decimal, and picks a text color from the sign of a value.
 */
package com.elronix.cryptowatchface.util

import android.graphics.Color
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object NumbersUtil {

        /**
         * Gives true only when the string parses as a BigDecimal and contains an E. For example,
         * "1.584e-05" is true, "0.5988" is false, and "abc" is false because the parse throws.
         */
        fun isScientificNotation(numberString: String) : Boolean {
            return try {
                BigDecimal(numberString)
                numberString.uppercase(Locale.ROOT).contains("E")
            } catch (nfe: NumberFormatException) {
                false
            }
        }

        fun convertScientificNotationToReadable(numberString: String) : String {
            var result = numberString
            // Pattern "0" with English symbols gives no grouping and '.' as separator on any
            // device locale. With 9 fraction digits, "1.584e-05" becomes "0.00001584", and
            // anything below about 5e-10 rounds to "0".
            val df = DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
            df.maximumFractionDigits = 9
            try {
                result = df.format(numberString.toDouble())
            }
            catch (nfe: NumberFormatException) {
                // not a number: keep the original string
            }

            return result
        }

        /**
         * Zero gives white, and so does NaN, because both comparisons are false for it.
         */
        fun getColorBasedInValue(number: Double): Int{
            return when {
                number > 0 -> {
                    Color.GREEN
                }
                number < 0 -> {
                    Color.RED
                }
                else -> {
                    Color.WHITE
                }
            }
        }

}
