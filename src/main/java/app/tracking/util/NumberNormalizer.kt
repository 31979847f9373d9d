/*
 * Cleans a tracking number. It strips spaces, collapses hyphen runs to one, trims one hyphen from
 * each end and uppercases in the root locale. For example, " ab--12- " becomes "ab--12-", then
 * "ab-12-", then "ab-12", then "AB-12".
 */
package app.tracking.util

import java.util.Locale

object NumberNormalizer {
    fun normalizeTrackingNumber(trackingNumber: String): String {
        val normalized = StringBuilder()
        // Only the plain space character is removed, so tabs and other whitespace stay.
        val removedSpace = trackingNumber.replace(Regex(" "), "")

        for (index in removedSpace.indices) {
            val currentChar = removedSpace[index]


            if (index == 0) normalized.append(currentChar)
            else {
                val previousChar = removedSpace[index - 1]

                // Compares with the previous input character, so "a---b" keeps exactly one hyphen.
                if (!(currentChar == '-' && previousChar == '-')) {
                    normalized.append(currentChar)
                }
            }
        }

        // After collapsing, each end holds at most one hyphen, so one deletion per end is enough,
        // and "-" alone becomes empty.
        if (normalized.isNotEmpty()) {
            if (normalized.first() == '-')
                normalized.deleteCharAt(0)

            if (normalized.isNotEmpty() && normalized.last() == '-')
                normalized.deleteCharAt(normalized.length - 1)
        }

        return normalized.toString().uppercase(Locale.ROOT)
    }
}
