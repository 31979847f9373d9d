/*
 * Checks that TrackingNumber.parse maps five sample numbers to their courier codes and a display
 * name, and that an unknown format, or a known format with a changed final character, leaves the
 * courier unrecognised.
 */
package com.solsarix.parcel.tracker.tracking_number

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class TrackingNumberTest {
    @Test
    fun recognisesTheCourierOfAValidNumber() {
        val codes = listOf("1Z999AA10123456784", "9400111899223344556677", "RR123456785CN", "986578788855", "3318810025")
            .map { TrackingNumber.parse(it).courier.courierCode }
        assertEquals(listOf("ups", "usps", "china-post", "fedex", "dhl"), codes)
        assertEquals("China Post", TrackingNumber.parse("RR123456785CN").courierName)
    }

    @Test
    fun unknownFormatOrWrongCheckDigitIsNotRecognised() {
        assertFalse(TrackingNumber.parse("HELLO-42").isCourierRecognized)
        // This differs from the UPS number that passes above only in its last character, so
        // recognition depends on that character as well as on the overall pattern.
        assertFalse(TrackingNumber.parse("1Z999AA10123456785").isCourierRecognized)
        assertFalse(TrackingNumber.parse("RR123456784CN").isCourierRecognized)
    }
}
