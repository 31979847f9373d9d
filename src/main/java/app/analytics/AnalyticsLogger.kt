/*
 * Sends each analytics event to two back ends: Amplitude receives the event under its readable
 * name with a JSONObject of properties, and Firebase Analytics receives it with a Bundle whose
 * keys and event name pass through normalizeKey. Each public method builds both payloads itself
 * and finishes by calling logFirebaseEvent, which reaches the Firebase instance through
 * PackageTrackerApplication.instance. Purchase events take their trial fields from the Adapty
 * ProductModel through hasTrial and trialDuration. When the source is exactly "Limits", the
 * purchase and paywall methods also send an extra "by limits" event. The class has no fields, so
 * nothing carries over between calls apart from the SDK singletons it reads.
 */
package app.analytics

import ui.delivery.StatusFormatter
import android.content.Context
import android.os.Bundle
import com.adapty.models.PeriodUnit
import com.adapty.models.ProductModel
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.amplitude.api.Amplitude
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no state of its own, but every method ends in logFirebaseEvent, so it may only be called
 * once PackageTrackerApplication.instance and its Firebase analytics are set up; until then the
 * non-null assertions there throw NullPointerException.
 */
class AnalyticsLogger {
    /**
     * Logs that the packages have been refreshed.
     *
     * @param refreshVar The source of the refresh.
     */
    fun logPackagesRefreshed(refreshVar: String) {
        // The catch is left empty, so a put that throws leaves the properties added before it, and
        // the event is still sent to Amplitude with that partial object.
        Amplitude.getInstance().logEvent("event Refresh packages", JSONObject().apply {
            try {
                put("source", refreshVar)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        // Firebase keys go through the same normalizeKey as the event name; "source" stays
        // "source", while a key such as "product id" becomes "product_id".
        bundle.putString(normalizeKey("source"), refreshVar)
        logFirebaseEvent("event Refresh packages", bundle)
    }

    /**
     * Follows the same two-step pattern: an Amplitude event with one "source" property, then a
     * Firebase event with the same value under the normalized key.
     */
    fun logSystemRatingPrompt(source: String) {
        Amplitude.getInstance().logEvent("event System rating prompt", JSONObject().apply {
            try {
                put("source", source)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("source"), source)
        logFirebaseEvent("event System rating prompt", bundle)
    }

    /**
     * Sends the same five properties as logPurchaseTap and logPurchaseCompleted, so a tap, its
     * completion and its failure can be matched by product id and source.
     */
    fun logPurchaseFailed(product: ProductModel, source: String) {
        Amplitude.getInstance().logEvent("event Purchase failed", JSONObject().apply {
            try {
                put("product id", product.vendorProductId)
                // In JSON this is a boolean, but in the Bundle below it becomes the string "true"
                // or "false", because every Firebase parameter here is set with putString.
                put("has trial", hasTrial(product))
                // Yields a day count such as "14 days", or an empty string when the product has no
                // usable trial period.
                put("trial duration", trialDuration(product))
                // Hard-coded, so "environment" reads "Production" whatever build sends the event.
                put("environment", "Production")
                put("source", source)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        // Firebase receives an empty string here when vendorProductId is null.
        bundle.putString(normalizeKey("product id"), product.vendorProductId ?: "")
        bundle.putString(normalizeKey("has trial"), hasTrial(product).toString())
        bundle.putString(normalizeKey("trial duration"), trialDuration(product))
        bundle.putString(normalizeKey("environment"), "Production")
        bundle.putString(normalizeKey("source"), source)
        logFirebaseEvent("event Purchase failed", bundle)
    }

    /**
     * Logs when a purchase has been successfully completed.
     *
     * This function logs an analytics event when a purchase is successfully completed.
     *
     * @param product The [ProductModel] being purchased.
     * @param source The source from which the purchase was initiated.
     */
    fun logPurchaseCompleted(product: ProductModel, source: String) {
        // The properties are built once, so both Amplitude events below get the same object and
        // the same values.
        val properties = JSONObject().apply {
            try {
                put("product id", product.vendorProductId)
                put("has trial", hasTrial(product))
                put("trial duration", trialDuration(product))
                put("environment", "Production")
                put("source", source)
            } catch (_: JSONException) {
            }
        }
        Amplitude.getInstance().logEvent("event Purchase completed", properties)

        // The comparison is exact and case-sensitive: "Limits" adds the second event, while
        // "limits" or "Limits " does not.
        if (source == "Limits") {
          Amplitude.getInstance()
            .logEvent("event Purchase by limits completed", properties)
        }

        val bundle = Bundle()
        bundle.putString(normalizeKey("product id"), product.vendorProductId ?: "")
        bundle.putString(normalizeKey("has trial"), hasTrial(product).toString())
        bundle.putString(normalizeKey("trial duration"), trialDuration(product))
        bundle.putString(normalizeKey("environment"), "Production")
        bundle.putString(normalizeKey("source"), source)
        logFirebaseEvent("event Purchase completed", bundle)

        if (source == "Limits") {
            // A new Bundle with the same five keys, so the "by limits" Firebase event carries the
            // same parameters as the main one.
            val bundle = Bundle()
            bundle.putString(normalizeKey("product id"), product.vendorProductId ?: "")
            bundle.putString(normalizeKey("has trial"), hasTrial(product).toString())
            bundle.putString(normalizeKey("trial duration"), trialDuration(product))
            bundle.putString(normalizeKey("environment"), "Production")
            bundle.putString(normalizeKey("source"), source)

            logFirebaseEvent("event Purchase by limits completed", bundle)
        }
    }

    /**
     * For callers that hold only a SKU string rather than a ProductModel, so no trial fields are
     * sent; the event names match logPurchaseCompleted, so both paths count as the same event.
     */
    fun logPurchaseCompletedBySku(productSku: String, source: String) {
        val properties = JSONObject().apply {
            try {
                put("product id", productSku)
                put("source", source)
            } catch (_: JSONException) {
            }
        }
        Amplitude.getInstance().logEvent("event Purchase completed", properties)

          if (source == "Limits") {
            Amplitude.getInstance()
              .logEvent("event Purchase by limits completed", properties)
          }

        val bundle = Bundle()
        bundle.putString(normalizeKey("product id"), productSku)
        bundle.putString(normalizeKey("source"), source)
        logFirebaseEvent("event Purchase completed", bundle)

        // The Firebase "by limits" event here carries an "environment" key that the main Firebase
        // event above does not.
        if (source == "Limits") {
            val bundle = Bundle()
            bundle.putString(normalizeKey("product id"), productSku)
            bundle.putString(normalizeKey("environment"), "Production")
            bundle.putString(normalizeKey("source"), source)

            logFirebaseEvent("event Purchase by limits completed", bundle)
        }
    }

    /**
     * Logs when a purchase has been initiated.
     *
     * @param product The [ProductModel] being purchased.
     * @param source The source from which the purchase was initiated.
     */
    fun logPurchaseTap(product: ProductModel, source: String) {
        Amplitude.getInstance().logEvent("tap Purchase", JSONObject().apply {
            try {
                put("product id", product.vendorProductId)
                put("has trial", hasTrial(product))
                put("trial duration", trialDuration(product))
                put("environment", "Production")
                put("source", source)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("product id"), product.vendorProductId ?: "")
        bundle.putString(normalizeKey("has trial"), hasTrial(product).toString())
        bundle.putString(normalizeKey("trial duration"), trialDuration(product))
        bundle.putString(normalizeKey("environment"), "Production")
        bundle.putString(normalizeKey("source"), source)
        logFirebaseEvent("tap Purchase", bundle)
    }

    /**
     * Logs when the settings button has been tapped.
     */
    fun logSettingsTap() {
        // Sends no properties; Firebase gets an empty Bundle, since logFirebaseEvent always takes
        // one.
        Amplitude.getInstance().logEvent("tap Settings")

        val bundle = Bundle()
        logFirebaseEvent("tap Settings", bundle)
    }

    /**
     * Receives the same three package fields as logRemovePackageTap. The carrier argument goes out
     * under the key "courier" in both payloads.
     */
    fun logCancelAddPackage(trackingNumber: String, packageName: String, carrier: String) {
        Amplitude.getInstance()
            .logEvent("event Cancel to Add Package", JSONObject().apply {
                try {
                    put("tracking number", trackingNumber)
                    put("package name", packageName)
                    put("courier", carrier)
                } catch (_: JSONException) {
                }
            })

        val bundle = Bundle()
        bundle.putString(normalizeKey("tracking number"), trackingNumber)
        bundle.putString(normalizeKey("package name"), packageName)
        bundle.putString(normalizeKey("courier"), carrier)
        logFirebaseEvent("event Cancel to Add Package", bundle)
    }

    /**
     * In the Bundle, isCorrect goes out as the text "true" or "false", not as a boolean.
     */
    fun logTrackingNumberWarning(trackingNumber: String, isCorrect: Boolean) {
        Amplitude.getInstance()
            .logEvent("event Tracking number warning", JSONObject().apply {
                try {
                    put("tracking number", trackingNumber)
                    put("is correct", isCorrect)
                } catch (_: JSONException) {
                }
            })

        val bundle = Bundle()
        bundle.putString(normalizeKey("tracking number"), trackingNumber)
        bundle.putString(normalizeKey("is correct"), isCorrect.toString())
        logFirebaseEvent("event Tracking number warning", bundle)
    }

    /**
     * Both fields pass through as given; "type" becomes the Firebase key "type", which
     * normalizeKey leaves unchanged.
     */
    fun logAppOpenedByPush(trackingNumber: String, type: String) {
        Amplitude.getInstance().logEvent("event App Opened by Push", JSONObject().apply {
            try {
                put("tracking number", trackingNumber)
                put("type", type)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("tracking number"), trackingNumber)
        bundle.putString(normalizeKey("type"), type)
        logFirebaseEvent("event App Opened by Push", bundle)
    }

    /**
     * firstLaunch is a JSON boolean for Amplitude and the string "true" or "false" under
     * "first_launch" for Firebase.
     */
    fun logAppLaunch(firstLaunch: Boolean) {
        Amplitude.getInstance().logEvent("event App Launch", JSONObject().apply {
            try {
                put("first launch", firstLaunch)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("first launch"), firstLaunch.toString())
        logFirebaseEvent("event App Launch", bundle)
    }

    fun logViewPaywall(source: String, products: ArrayList<String>) {
        // Amplitude gets the products as a real JSON array, which the Bundle below cannot hold as
        // a string parameter, so Firebase gets text instead.
        val array = JSONArray()
        products.forEach { array.put(it) }

        Amplitude.getInstance().logEvent("view Paywall", JSONObject().apply {
            try {
                put("source", source)
                put("product id", array)
            } catch (_: JSONException) {
            }
        })
        // The Amplitude "by limits" paywall event carries no properties, unlike the main "view
        // Paywall" event.
        if (source == "Limits") {
            Amplitude.getInstance()
                .logEvent("view Paywall by limits")
        }
        val bundle = Bundle()
        bundle.putString(normalizeKey("source"), source)
        // joinToString uses ", " as the separator, so ["a", "b"] becomes "[a, b]" and an empty
        // list becomes "[]".
        bundle.putString(
            normalizeKey("product id"), products.joinToString(prefix = "[", postfix = "]")
        )
        logFirebaseEvent("view Paywall", bundle)
        if (source == "Limits") {
            // Clearing happens only after the main event has been sent, so "view Paywall" still
            // carries source and products; the "by limits" event goes out with no parameters,
            // matching its Amplitude counterpart.
            bundle.clear()
            logFirebaseEvent("view Paywall by limits", bundle)
        }
    }

    /**
     * Logs when the main screen has been viewed.
     *
     * This function logs an analytics event when the main screen has been viewed.
     */
    fun logViewMainScreen() {
        Amplitude.getInstance().logEvent("view Main Screen")

        val bundle = Bundle()
        logFirebaseEvent("view Main Screen", bundle)
    }

    /**
     * Logs when the invite friend screen has been viewed.
     *
     * This function logs an analytics event when the invite friend screen has been viewed.
     */
    fun logViewInviteFriend() {
        Amplitude.getInstance().logEvent("view Invite friend")

        val bundle = Bundle()
        logFirebaseEvent("view Invite friend", bundle)
    }

    /**
     * Like the other tap and view events without arguments, it sends only the event name to both
     * back ends.
     */
    fun logClosePaywallTap() {
        Amplitude.getInstance().logEvent("tap Close paywall")

        val bundle = Bundle()
        logFirebaseEvent("tap Close paywall", bundle)
    }

    fun logCloseInviteFriendTap() {
        Amplitude.getInstance().logEvent("tap Close invite friend")

        val bundle = Bundle()
        logFirebaseEvent("tap Close invite friend", bundle)
    }

    /**
     * Has no parameters; the Firebase name becomes "tap_invite_friend".
     */
    fun logInviteFriendTap() {
        Amplitude.getInstance().logEvent("tap Invite friend")

        val bundle = Bundle()
        logFirebaseEvent("tap Invite friend", bundle)
    }

    /**
     * All five values are strings and go out unchanged; carrierAuto and numberFilling appear under
     * "courier auto" and "number filling", which become "courier_auto" and "number_filling" in
     * Firebase.
     */
    fun logNewPackageAdded(
        trackingNumber: String,
        packageName: String,
        carrier: String,
        carrierAuto: String,
        numberFilling: String
    ) {
        Amplitude.getInstance().logEvent("event New Package Added", JSONObject().apply {
            try {
                put("tracking number", trackingNumber)
                put("package name", packageName)
                put("courier", carrier)
                put("courier auto", carrierAuto)
                put("number filling", numberFilling)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("tracking number"), trackingNumber)
        bundle.putString(normalizeKey("package name"), packageName)
        bundle.putString(normalizeKey("courier"), carrier)
        bundle.putString(normalizeKey("courier auto"), carrierAuto)
        bundle.putString(normalizeKey("number filling"), numberFilling)
        logFirebaseEvent("event New Package Added", bundle)
    }

    fun logPackageRemoved(
      trackingNumber: String,
      packageName: String,
      carrier: String,
      status: String,
      context: Context
    ) {
        // The status is passed through StatusFormatter.format, not sent raw, and it is formatted
        // separately for each payload.
        Amplitude.getInstance().logEvent("event Package Removed", JSONObject().apply {
            try {
                put("tracking number", trackingNumber)
                put("package name", packageName)
                put("courier", carrier)
                put("status", StatusFormatter.format(status))
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("tracking number"), trackingNumber)
        bundle.putString(normalizeKey("package name"), packageName)
        bundle.putString(normalizeKey("courier"), carrier)
        bundle.putString(normalizeKey("status"), StatusFormatter.format(status))
        logFirebaseEvent("event Package Removed", bundle)
    }

    /**
     * The filter value goes out as given under the key "filter" in both payloads.
     */
    fun logFilterApplied(filterVar: String) {
        Amplitude.getInstance().logEvent("event Filter Applied", JSONObject().apply {
            try {
                put("filter", filterVar)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("filter"), filterVar)
        logFirebaseEvent("event Filter Applied", bundle)
    }

    /**
     * Sends the same fields as logCancelAddPackage, under a different event name.
     */
    fun logRemovePackageTap(trackingNumber: String, packageName: String, carrier: String) {
        Amplitude.getInstance().logEvent("tap Remove Package", JSONObject().apply {
            try {
                put("tracking number", trackingNumber)
                put("package name", packageName)
                put("courier", carrier)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("tracking number"), trackingNumber)
        bundle.putString(normalizeKey("package name"), packageName)
        bundle.putString(normalizeKey("courier"), carrier)
        logFirebaseEvent("tap Remove Package", bundle)
    }

    fun logAddNewPackageTap() {
        Amplitude.getInstance().logEvent("tap Add New Package")

        val bundle = Bundle()
        logFirebaseEvent("tap Add New Package", bundle)
    }

    /**
     * A subcode of 0 means no subcode and is left out. Info and arguments go only to Amplitude.
     * For example, code 500, subcode 0, request "sync" gives Amplitude {code: 500, request:
     * "sync"} and Firebase code "500", request "sync".
     */
    fun logServerError(
        code: Int,
        subcode: Int,
        request: String,
        info: String? = null,
        arguments: Map<String, String>? = null
    ) {
        Amplitude.getInstance().logEvent("event Server Error", JSONObject().apply {
            try {
                put("code", code)
                put("request", request)
                if (subcode != 0) put("subcode", subcode)
                if (info != null) put("info", info)
                // A null map or an empty map adds nothing. Otherwise each entry becomes a string
                // property of one nested "arguments" object.
                if (!arguments.isNullOrEmpty()) {
                    val argumentsObject = JSONObject()
                    for ((key, value) in arguments) {
                        argumentsObject.put(key, value)
                    }
                    put("arguments", argumentsObject)
                }
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        // Numbers go to Firebase as decimal strings, so code 404 becomes "404".
        bundle.putString(normalizeKey("code"), code.toString())
        bundle.putString(normalizeKey("request"), request)
        if (subcode != 0) bundle.putString(normalizeKey("subcode"), subcode.toString())
        logFirebaseEvent("event Server Error", bundle)
    }

    fun logShareAppTap(source: String) {
        Amplitude.getInstance().logEvent("tap Share the App", JSONObject().apply {
            try {
                put("source", source)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("source"), source)
        logFirebaseEvent("tap Share the App", bundle)
    }

    /**
     * Sends one "source" property; the Firebase event name becomes "view_custom_rate".
     */
    fun logCustomRateView(source: String) {
        Amplitude.getInstance().logEvent("view Custom rate", JSONObject().apply {
            try {
                put("source", source)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("source"), source)
        logFirebaseEvent("view Custom rate", bundle)
    }

    /**
     * stars is a JSON integer for Amplitude and a string such as "4" for Firebase.
     */
    fun logCustomRateClosed(source: String, result: String, stars: Int) {
        Amplitude.getInstance().logEvent("event Custom rate closed", JSONObject().apply {
            try {
                put("source", source)
                put("result", result)
                put("stars", stars)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("source"), source)
        bundle.putString(normalizeKey("result"), result)
        bundle.putString(normalizeKey("stars"), stars.toString())
        logFirebaseEvent("event Custom rate closed", bundle)
    }

    fun logExtraPackageEarned(referrerId: String) {
        Amplitude.getInstance().logEvent("event Extra package earned", JSONObject().apply {
            try {
                // This key is already lowercase and has no spaces, so normalizeKey leaves it
                // unchanged and both back ends use the same name.
                put("af_referrer_customer_id", referrerId)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("af_referrer_customer_id"), referrerId)
        logFirebaseEvent("event Extra package earned", bundle)
    }

    /**
     * Sends the same referrer property as logExtraPackageEarned, under the install event instead.
     */
    fun logInstallViaInvite(referrerId: String) {
        Amplitude.getInstance().logEvent("event Install via invite", JSONObject().apply {
            try {
                put("af_referrer_customer_id", referrerId)
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("af_referrer_customer_id"), referrerId)
        logFirebaseEvent("event Install via invite", bundle)
    }

    /**
     * Logs when the app onboarding screen has been viewed.
     *
     * This function logs an analytics event when the app onboarding screen has been viewed.
     *
     * @param step The onboarding page being viewed.
     */
    fun logViewOnboarding(step: Int) {
        Amplitude.getInstance().logEvent("view Onboarding", JSONObject().apply {
            try {
                // Unlike the other numeric fields, the page is a string in both payloads: step 3
                // goes out as "3".
                put("page", step.toString())
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("page"), step.toString())
        logFirebaseEvent("view Onboarding", bundle)
    }

    /**
     * Logs when the package details screen has been viewed.
     *
     * This function logs an analytics event when the package details screen has been viewed.
     *
     * @param trackingNumber The tracking number of the package.
     * @param packageName The name of the package.
     * @param carrier The carrier of the package.
     * @param status The status of the package.
     */
    fun logViewPackageDetails(
      trackingNumber: String,
      packageName: String,
      carrier: String,
      status: String,
      context: Context
    ) {
        // Sends the same four fields as logPackageRemoved, with the status formatted the same way.
        Amplitude.getInstance().logEvent("view Package details", JSONObject().apply {
            try {
                put("tracking number", trackingNumber)
                put("package name", packageName)
                put("courier", carrier)
                put("status", StatusFormatter.format(status))
            } catch (_: JSONException) {
            }
        })

        val bundle = Bundle()
        bundle.putString(normalizeKey("tracking number"), trackingNumber)
        bundle.putString(normalizeKey("package name"), packageName)
        bundle.putString(normalizeKey("courier"), carrier)
        bundle.putString(normalizeKey("status"), StatusFormatter.format(status))
        logFirebaseEvent("view Package details", bundle)
    }

    /**
     * Sends an event with the given parameters to Firebase Analytics under its normalized name.
     */
    private fun logFirebaseEvent(eventName: String, bundle: Bundle) {
        // Both non-null assertions throw NullPointerException if the application instance or its
        // analytics is not yet set, so this call needs the application to be initialised first.
        val application = PackageTrackerApplication.instance!!
        val analytics = application.getFirebaseAnalytics()!!
        // Firebase receives the normalized event name while Amplitude keeps the readable one:
        // "event Refresh packages" becomes "event_refresh_packages".
        analytics.logEvent(normalizeKey(eventName), bundle)
    }

    /**
     * Normalizes a key by converting it to lowercase and replacing spaces with underscores.
     *
     * This function takes a String as input and returns a normalized String that can be used as a key in analytics events.
     *
     * @param key The key to be normalized.
     * @return The normalized key.
     */
    private fun normalizeKey(key: String): String {
        // Only spaces are replaced; other characters such as hyphens pass through unchanged. For
        // example, "tap Share the App" becomes "tap_share_the_app".
        return key.lowercase().replace(" ", "_")
    }

    /**
     * Turns the trial period into a day count by multiplying numberOfUnits by a fixed factor per
     * unit: D by 1, W by 7, M by 30 and Y by 365. So 2 units of W give "14 days" and 1 unit of M
     * gives "30 days". A missing period, count or unit gives "".
     */
    private fun trialDuration(product: ProductModel): String {
        val trial = product.freeTrialPeriod?.numberOfUnits
        val type = product.freeTrialPeriod?.unit
        return if (trial == null || type == null) ""
        else "${
          when (type) {
            PeriodUnit.D -> trial
            PeriodUnit.W -> trial * 7
            PeriodUnit.M -> trial * 30
            PeriodUnit.Y -> trial * 365
          }
        } days"
    }

    /**
     * Looks only at numberOfUnits, so it is true whenever the period and its count are present,
     * whatever the unit.
     */
    private fun hasTrial(product: ProductModel) = product.freeTrialPeriod?.numberOfUnits != null

}
