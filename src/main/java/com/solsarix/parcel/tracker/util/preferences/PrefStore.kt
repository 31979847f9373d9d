/*
 * Stores the app's settings, counters and flags in one private SharedPreferences file, with each
 * PrefStore property tied to one fixed key. Every public property and setter goes through a few
 * private read and write helpers, so defaults stay uniform. Missing strings read as "", missing
 * ints read as 0, and each boolean supplies its own default. Two values are stored in a derived
 * form. The premium flag is encrypted through ValueCipher before writing and decrypted on read,
 * and the positive packages set is flattened into one delimited string and parsed back.
 */
package com.solsarix.parcel.tracker.util.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The file name is fixed, so any instances built from the same application share the same stored
 * data. Android also caches the SharedPreferences object per file name within a process.
 */
class PrefStore(context: Context) {
    /**
     * Every property in this class shares this one private preferences file. Renaming it starts
     * from an empty store.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "com.solsarix.parcel.tracker.util.preferences",
        Context.MODE_PRIVATE
    )

    /**
     * Reads as "" until set. Setting "" keeps the key with an empty value, and that reads back the
     * same as never set.
     */
    var serviceProvider: String
        get() = readString(KEY_SERVICE_PROVIDER)
        set(value) {
            writeString(KEY_SERVICE_PROVIDER, value)
        }

    /**
     * Writing "" instead of removing the key is enough, because readString returns "" for both
     * cases.
     */
    fun clearEtag() {
        writeString(KEY_ETAG, "")
    }

    /**
     * Unlike the neighbouring flags, this one has only a setter in this class, so its value is
     * written here but never read through PrefStore.
     */
    fun setNeedUpdateProvider(value: Boolean) {
        writeBoolean(KEY_NEED_UPDATE_PROVIDER, value)
    }

    /**
     * The boolean flags read false when never written. isAppFirstLaunch is the one exception, and
     * it defaults to true.
     */
    var isNeedUpdateAllDeliveries: Boolean
        get() = readBoolean(KEY_NEED_UPDATE_ALL_DELIVERIES, false)
        set(isNeed) {
            writeBoolean(KEY_NEED_UPDATE_ALL_DELIVERIES, isNeed)
        }

    var isNeedFcmTokenResend: Boolean
        get() = readBoolean(KEY_NEED_FCM_TOKEN_RESEND, false)
        set(result) {
            writeBoolean(KEY_NEED_FCM_TOKEN_RESEND, result)
        }

    var isLogInstallInviteSent: Boolean
        get() = readBoolean(KEY_LOG_INSTALL_INVITE_SENT, false)
        set(isSent) {
            writeBoolean(KEY_LOG_INSTALL_INVITE_SENT, isSent)
        }

    var isNotificationChecked: Boolean
        get() = readBoolean(KEY_SETTINGS_IS_NOTIFICATION_CHECKED, false)
        set(check) {
            writeBoolean(KEY_SETTINGS_IS_NOTIFICATION_CHECKED, check)
        }

    fun setSettingsScreenFirstShow(show: Boolean) {
        writeBoolean(KEY_SETTINGS_SCREEN_FIRST_SHOW, show)
    }

    /**
     * Reads 0 when never written, so an unset store and a saved position of 0 look the same.
     */
    var recyclerPosition: Int
        get() = readInt(KEY_RECYCLER_POSITION)
        set(position) {
            writeInt(KEY_RECYCLER_POSITION, position)
        }

    var lastClipboardTrackingNumber: String
        get() = readString(KEY_LAST_CLIPBOARD_TRACKING_NUMBER)
        set(value) {
            writeString(KEY_LAST_CLIPBOARD_TRACKING_NUMBER, value)
        }

    var versionCode: Int
        get() = readInt(VERSION_CODE)
        set(versionCode) {
            writeInt(VERSION_CODE, versionCode)
        }

    var isOnboardingShown: Boolean
        get() = readBoolean(KEY_SHOWN_ONBOARDING, false)
        set(show) {
            writeBoolean(KEY_SHOWN_ONBOARDING, show)
        }

    var fcmToken: String
        get() = readString(KEY_FCM_TOKEN)
        set(value) {
            writeString(KEY_FCM_TOKEN, value)
        }

    /**
     * A caller increments a counter as a get followed by a set. For example, detailsViewCount =
     * detailsViewCount + 1 turns an unset 0 into 1.
     */
    var detailsViewCount: Int
        get() = readInt(KEY_DETAILS_VIEW_COUNT)
        set(count) {
            writeInt(KEY_DETAILS_VIEW_COUNT, count)
        }
    var appRunCount: Int
        get() = readInt(KEY_APP_RUN_COUNT)
        set(count) {
            writeInt(KEY_APP_RUN_COUNT, count)
        }

    var interstElapsedCount: Int
        get() = readInt(KEY_INTERST_ELAPSED_COUNT)
        set(count) {
            writeInt(KEY_INTERST_ELAPSED_COUNT, count)
        }

    var appRunElapsedCount: Int
        get() = readInt(KEY_APP_RUN_ELAPSED_COUNT)
        set(count) {
            writeInt(KEY_APP_RUN_ELAPSED_COUNT, count)
        }

    var packagesAdded: Int
        get() = readInt(KEY_PACKAGES_ADDED)
        set(count) {
            writeInt(KEY_PACKAGES_ADDED, count)
        }

    var packagesTotal: Int
        get() = readInt(KEY_PACKAGES_TOTAL)
        set(count) {
            writeInt(KEY_PACKAGES_TOTAL, count)
        }

    var isInappPushShown: Boolean
        get() = readBoolean(KEY_INAPP_PUSH_SHOWN, false)
        set(shown) {
            writeBoolean(KEY_INAPP_PUSH_SHOWN, shown)
        }

    var ratingStars: Int
        get() = readInt(KEY_RATING_STARS)
        set(count) {
            writeInt(KEY_RATING_STARS, count)
        }

    var ratingViewCount: Int
        get() = readInt(KEY_RATING_VIEW_COUNT)
        set(count) {
            writeInt(KEY_RATING_VIEW_COUNT, count)
        }

    var ratingShownCount: Int
        get() = readInt(KEY_RATING_SHOWN_COUNT)
        set(count) {
            writeInt(KEY_RATING_SHOWN_COUNT, count)
        }

    var isCanShowRatingOnUpdate: Boolean
        get() = readBoolean(KEY_CAN_SHOW_RATING_ON_UPDATE, false)
        set(enabled) {
            writeBoolean(KEY_CAN_SHOW_RATING_ON_UPDATE, enabled)
        }

    var isClickedCloseRateTheApp: Boolean
        get() = readBoolean(KEY_IS_CLICKED_CLOSE_RATE_THE_APP, false)
        set(isClicked) {
            writeBoolean(KEY_IS_CLICKED_CLOSE_RATE_THE_APP, isClicked)
        }

    /**
     * The string is stored exactly as the caller passes it. No format is checked here, and ""
     * means nothing was recorded.
     */
    var timeClickedCloseRateTheApp: String
        get() = readString(KEY_TIME_CLICKED_CLOSE_RATE_THE_APP)
        set(value) {
            writeString(KEY_TIME_CLICKED_CLOSE_RATE_THE_APP, value)
        }

    /**
     * The default is true, so a fresh install reads as a first launch until a caller writes false.
     */
    var isAppFirstLaunch: Boolean
        get() = readBoolean(KEY_APP_FIRST_LAUNCH, true)
        set(firstTime) {
            writeBoolean(KEY_APP_FIRST_LAUNCH, firstTime)
        }

    var referrerId: String
        get() = readString(KEY_REFERRER_ID)
        set(value) {
            writeString(KEY_REFERRER_ID, value)
        }

    var referrerToken: String
        get() = readString(KEY_REFERRER_TOKEN)
        set(value) {
            writeString(KEY_REFERRER_TOKEN, value)
        }

    var isPaywallOnAppStartShown: Boolean
        get() = readBoolean(KEY_PAYWALL_ON_APP_START_SHOW, false)
        set(shown) {
            writeBoolean(KEY_PAYWALL_ON_APP_START_SHOW, shown)
        }

    var isFirstPackageAdded: Boolean
        get() = readBoolean(KEY_FIRST_PACKAGE_ADDED, false)
        set(added) {
            writeBoolean(KEY_FIRST_PACKAGE_ADDED, added)
        }

    /**
     * This is not stored as a plain boolean. The setter encrypts "true" or "false" into a string
     * and the getter decrypts it, so readBoolean cannot read this key.
     */
    var isPremium: Boolean
        get() {
            return readIsPremium()
        }
        set(value) {
            saveIsPremium(value)
        }

    /**
     * Reads 0 when never written, so 0 is also the filter value a new install starts with.
     */
    var deliveryFilter: Int
        get() = readInt(KEY_DELIVERY_FILTER)
        set(filter) {
            writeInt(KEY_DELIVERY_FILTER, filter)
        }

    /**
     * Reads 0 until set, so an unset store reports zero free slots rather than any larger starting
     * number.
     */
    var freePackageSlots: Int
        get() = readInt(KEY_FREE_PACKAGE_SLOTS)
        set(count) {
            writeInt(KEY_FREE_PACKAGE_SLOTS, count)
        }

    /**
     * Each call parses a new set from the stored string. Changing the returned set does not touch
     * the store until it is passed to setPositivePackages.
     */
    fun getPositivePackages(): HashSet<Pair<String, String>> {
        return readPositivePackages()
    }

    /**
     * Replaces the whole stored set in one write. No method here adds or removes a single entry,
     * so callers read, modify and write back.
     */
    fun setPositivePackages(value: HashSet<Pair<String, String>>) {
        savePositivePackages(value)
    }

    /**
     * A missing key reads as "", so callers cannot tell an unset value from an empty string.
     */
    private fun readString(key: String): String {
        return prefs.getString(key, "") ?: ""
    }

    private fun writeBoolean(key: String, value: Boolean) {
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // read straight after a write already sees the new value.
        val editor = prefs.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Behaves like writeBoolean: the in-memory value changes at once and the disk write happens
     * later.
     */
    private fun writeInt(key: String, value: Int) {
        val editor = prefs.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * Passing null to putString removes the key, and it then reads back as "".
     */
    private fun writeString(key: String, value: String?) {
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * defValue is returned only when the key is absent. A key written with false still reads false
     * even when defValue is true.
     */
    private fun readBoolean(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    /**
     * A missing int key reads as 0.
     */
    private fun readInt(key: String): Int {
        return prefs.getInt(key, 0)
    }

    // Stored as "provider:tracking" entries joined by ';'
    private fun savePositivePackages(packages: HashSet<Pair<String, String>>) {
        // Example: {("ups", "1Z9"), ("dhl", "42")} is stored as "ups:1Z9;dhl:42". Entry order
        // follows the HashSet iteration order. An empty set is stored as "", which reads back as
        // an empty set.
        val packagesList: MutableSet<String> = LinkedHashSet()
        // The LinkedHashSet keeps the formatted entries in the order the input set yields them.
        for (pair in packages) {
            packagesList.add(pair.first + ":" + pair.second)
        }
        // joinToString puts ';' only between entries, so no trailing separator is written. A
        // single entry is stored without any ';'.
        writeString(KEY_POSITIVE_PACKAGES, packagesList.joinToString(";"))
    }

    /**
     * This must build ValueCipher with the same arguments as readIsPremium. If the two differ, a
     * stored value no longer decrypts to the same text.
     */
    private fun saveIsPremium(value: Boolean) {
        val key = "Key"
        val salt = "Salt"
        val blankIV = ByteArray(16)
        // A new cipher is built on each read and write, and nothing is cached between calls.
        val valueCipher = ValueCipher.create(key, salt, blankIV)
        // value.toString() yields "true" or "false". That text is encrypted, and the encrypted
        // string is stored under KEY_IS_PREMIUM.
        writeString(KEY_IS_PREMIUM, valueCipher.encrypt(value.toString()))
    }

    private fun readPositivePackages(): HashSet<Pair<String, String>> {
        val resultSet = HashSet<Pair<String, String>>()
        val packages = readString(KEY_POSITIVE_PACKAGES)

        // An absent or empty value gives an empty set, without splitting.
        if (packages != "") {
            // Example: "ups:1Z9;;dhl:42;" splits into "ups:1Z9", "", "dhl:42" and "", which gives
            // two pairs.
            val packagesList = packages.split(";")
            packagesList.forEach {
                // Empty pieces, such as one after a trailing ';', are skipped.
                if (it != "") {
                    // Each entry must hold a ':' between provider and tracking number. Only the
                    // first two pieces are kept.
                    val packageParts = it.split(":")
                    // Example: the entry "ups:1Z:9" splits into three pieces and reads back as
                    // ("ups", "1Z").
                    resultSet.add(Pair(packageParts[0], packageParts[1]))
                }
            }
        }
        return resultSet
    }

    private fun readIsPremium(): Boolean {
        val key = "Key"
        val salt = "Salt"
        val blankIV = ByteArray(16)
        val valueCipher = ValueCipher.create(key, salt, blankIV)
        // An empty string here means the key is missing or was stored empty, and decryption is
        // skipped in both cases.
        val result = readString(KEY_IS_PREMIUM)
        // No stored value means not premium. Only a decrypted "true", in any letter case, gives
        // true.
        return if (result != "") valueCipher.decrypt(result).toBoolean() else false
    }

    /**
     * These strings are the stored key names. Changing one leaves the old value unread under its
     * previous name.
     */
    companion object {
        private const val KEY_SERVICE_PROVIDER = "KEY_SERVICE_PROVIDER"
        private const val KEY_ETAG = "KEY_ETAG"
        private const val KEY_NEED_UPDATE_PROVIDER = "KEY_NEED_UPDATE_PROVIDER"
        private const val KEY_NEED_UPDATE_ALL_DELIVERIES = "KEY_NEED_UPDATE_ALL_DELIVERIES"
        private const val KEY_NEED_FCM_TOKEN_RESEND = "KEY_NEED_FCM_TOKEN_RESEND"
        private const val KEY_LOG_INSTALL_INVITE_SENT = "KEY_LOG_INSTALL_INVITE_SENT"
        private const val KEY_SETTINGS_IS_NOTIFICATION_CHECKED = "KEY_SETTINGS_IS_NOTIFICATION_CHECKED"
        private const val KEY_SETTINGS_SCREEN_FIRST_SHOW = "KEY_SETTINGS_SCREEN_FIRST_SHOW"
        private const val KEY_RECYCLER_POSITION = "KEY_RECYCLER_POSITION"
        private const val KEY_LAST_CLIPBOARD_TRACKING_NUMBER = "KEY_LAST_CLIPBOARD_TRACKING_NUMBER"
        private const val VERSION_CODE = "VERSION_CODE"
        private const val KEY_SHOWN_ONBOARDING = "KEY_SHOWN_ONBOARDING"
        private const val KEY_FCM_TOKEN = "KEY_FCM_TOKEN"
        private const val KEY_DETAILS_VIEW_COUNT = "KEY_DETAILS_VIEW_COUNT"
        private const val KEY_APP_RUN_COUNT = "KEY_APP_RUN_COUNT"
        private const val KEY_INTERST_ELAPSED_COUNT = "KEY_INTERST_ELAPSED_COUNT"
        private const val KEY_APP_RUN_ELAPSED_COUNT = "KEY_APP_RUN_ELAPSED_COUNT"
        private const val KEY_PACKAGES_ADDED = "KEY_PACKAGES_ADDED"
        private const val KEY_PACKAGES_TOTAL = "KEY_PACKAGES_TOTAL"
        private const val KEY_INAPP_PUSH_SHOWN = "KEY_INAPP_PUSH_SHOWN"
        private const val KEY_RATING_STARS = "KEY_RATING_STARS"
        private const val KEY_RATING_VIEW_COUNT = "KEY_RATING_VIEW_COUNT"
        private const val KEY_RATING_SHOWN_COUNT = "KEY_RATING_SHOWN_COUNT"
        private const val KEY_CAN_SHOW_RATING_ON_UPDATE = "KEY_CAN_SHOW_RATING_ON_UPDATE"
        private const val KEY_IS_CLICKED_CLOSE_RATE_THE_APP = "KEY_IS_CLICKED_CLOSE_RATE_THE_APP"
        private const val KEY_TIME_CLICKED_CLOSE_RATE_THE_APP = "KEY_TIME_CLICKED_CLOSE_RATE_THE_APP"
        private const val KEY_APP_FIRST_LAUNCH = "KEY_APP_FIRST_LAUNCH"
        private const val KEY_REFERRER_ID = "KEY_REFERRER_ID"
        private const val KEY_REFERRER_TOKEN = "KEY_REFERRER_TOKEN"
        private const val KEY_PAYWALL_ON_APP_START_SHOW = "KEY_PAYWALL_ON_APP_START_SHOW"
        private const val KEY_FIRST_PACKAGE_ADDED = "KEY_FIRST_PACKAGE_ADDED"
        /**
         * This key holds ciphertext rather than a boolean, and KEY_POSITIVE_PACKAGES holds the
         * joined entry string rather than a string set.
         */
        private const val KEY_IS_PREMIUM = "KEY_IS_PREMIUM"
        private const val KEY_DELIVERY_FILTER = "KEY_DELIVERY_FILTER"
        private const val KEY_FREE_PACKAGE_SLOTS = "KEY_FREE_PACKAGE_SLOTS"
        private const val KEY_POSITIVE_PACKAGES = "KEY_POSITIVE_PACKAGES"
    }
}
