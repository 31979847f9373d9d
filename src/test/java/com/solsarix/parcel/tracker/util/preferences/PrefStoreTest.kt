/*
 * Checks that PrefStore's premium flag starts false and survives fresh PrefStore instances on the
 * same context. The stored text under KEY_IS_PREMIUM must not contain "true" in any letter case,
 * and the flag can be turned off again.
 */
package com.solsarix.parcel.tracker.util.preferences

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.solsarix.parcel.tracker.ObjectBoxTestRunner

@RunWith(ObjectBoxTestRunner::class)
class PrefStoreTest {
    @Test
    fun premiumFlagIsStoredEncryptedAndReadsBack() {
        val context = RuntimeEnvironment.getApplication()
        assertFalse(PrefStore(context).isPremium)
        PrefStore(context).isPremium = true
        assertTrue(PrefStore(context).isPremium)
        val stored = context.getSharedPreferences("com.solsarix.parcel.tracker.util.preferences", Context.MODE_PRIVATE)
            .getString("KEY_IS_PREMIUM", "")!!
        assertFalse(stored.contains("true", ignoreCase = true))
        PrefStore(context).isPremium = false
        assertFalse(PrefStore(context).isPremium)
    }
}
