/*
 * Runs once per process ahead of any activity and holds the state screens reach through the
 * companion's instance. onCreate opens the object store, builds the DI container and injects this
 * object, then starts remote config, the paywall SDK, attribution and connectivity monitoring.
 * Limits, rating and banner settings are read live from remote config on each call. Paywalls and
 * products load asynchronously and are announced to one OnReadyListener, while a lifecycle
 * callback counts activities for visibility and the open paywall.
 */
package com.solsarix.parcel.tracker

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import ads.AdsController
import app.analytics.AnalyticsLogger
import app.analytics.PurchaseInfoReporter
import app.callback.OnReadyListener
import com.adapty.Adapty
import com.adapty.models.PaywallModel
import com.adapty.models.ProductModel
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.solsarix.parcel.tracker.domain.entity.Carrier
import com.solsarix.parcel.tracker.ui.base.BaseActivity
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import com.solsarix.parcel.tracker.util.push.inapp.InAppPushJobService
import com.solsarix.parcel.tracker.util.remoteconfig.BannerText
import connectivity.ConnectionListener
import connectivity.ConnectionManager
import kotlinx.serialization.json.Json
import model.ProviderType
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import java.util.Locale

/**
 * The app's one Application: it starts the DI container, storage, remote config, billing and
 * analytics, and holds the state the screens read.
 */
class PackageTrackerApplication : Application() {

    /**
     * Lateinit, so any read before something assigns it throws
     * UninitializedPropertyAccessException; onCreate reads it right after the DI injection.
     */
    lateinit var prefStore: PrefStore

    private var appContainer: AdsController? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private val remoteConfig: FirebaseRemoteConfig get() = FirebaseRemoteConfig.getInstance()

    val analytics = AnalyticsLogger()
    val purchaseInfoReporter = PurchaseInfoReporter()

    /**
     * Null until setCarriers runs; the public carriers view is read-only, so setCarriers alone
     * replaces the list.
     */
    private var carrierList: List<Carrier>? = null
    val carriers: List<Carrier>? get() = carrierList

    /**
     * Seeded from prefStore.isPremium in onCreate; setPremium changes only this in-memory copy, so
     * the stored flag is not updated here.
     */
    private var premium = false
    private var onReadyListener: OnReadyListener? = null
    var paywallModels: List<PaywallModel> = emptyList()
        private set
    var products: List<ProductModel> = emptyList()
        private set

    private var skipNextRating = false
    val isSkipNextRating: Boolean get() = skipNextRating
    private var appVisible = false
    private var paywallOpened = false
    private var startPaywallShown = false
    private var clipboardCheckEnabled = true
    /**
     * Counts created BaseActivity screens; it falls only when the application's
     * onActivityDestroyed is called, because the lifecycle callback's own onActivityDestroyed does
     * nothing.
     */
    private var openActivities = 0
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // Set first so the companion's instance is available to everything that runs later.
        instance = this
        // Opened before any CacheStore or CarrierCache box is touched, since both reach the store
        // through BoxStoreHolder.
        cache.BoxStoreHolder.init(this)
        // initialize builds the component and its injectors before this object can be injected;
        // prefStore is read in the next statement, so the injection has to come first.
        appContainer = AdsController(this).apply {
            initialize()
            mainComponent().injectApplication(this@PackageTrackerApplication)
        }
        premium = prefStore.isPremium
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Settings and defaults are set before fetchAndActivate, so every getter returns the
        // shipped value until a fetch activates; the fetch is not awaited.
        remoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().also(RemoteConfigFetchSettings).build())
        remoteConfig.setDefaultsAsync(REMOTE_DEFAULTS)
        remoteConfig.fetchAndActivate()
        Adapty.activate(this, ADAPTY_KEY)
        loadPaywalls()
        AppsFlyerLib.getInstance().init(APPSFLYER_KEY, InviteAttribution(), this).start(this)
        ConnectionManager.startMonitoring()
        registerActivityLifecycleCallbacks(ScreenCallbacks())
        InAppPushJobService.schedule(this, prefStore)
        // Logs with the stored flag before clearing it, so only the first launch logs true and
        // later ones log false.
        analytics.logAppLaunch(prefStore.isAppFirstLaunch)
        prefStore.isAppFirstLaunch = false
    }

    fun getAppContainer(): AdsController? = appContainer

    fun getFirebaseAnalytics(): FirebaseAnalytics? = firebaseAnalytics

    fun setCarriers(list: List<Carrier>) {
        carrierList = list
    }

    /**
     * Compares the stored string to each ProviderType's value; when none matches, as with a value
     * no type has, TRACKINGMORE is returned.
     */
    val serviceProvider: ProviderType
        get() = ProviderType.values().firstOrNull { it.getValue() == prefStore.serviceProvider }
                ?: ProviderType.TRACKINGMORE

    fun setServiceProvider(provider: String?) {
        if (provider != null) prefStore.serviceProvider = provider
    }

    fun isPremium(): Boolean = premium

    fun setPremium(b: Boolean) {
        premium = b
    }

    val purchased: Boolean get() = isPremium()

    val isPaywallsDisabled: Boolean get() = remoteConfig.getBoolean(KEY_PAYWALLS_DISABLED)

    /**
     * The free plan's parcel count is spent: the remote limit plus the slots earned by invites.
     */
    fun isPackageLimitReached(): Boolean =
            prefStore.packagesAdded >= remoteConfig.getLong(KEY_PACKAGE_LIMIT) + prefStore.freePackageSlots

    /**
     * Same as isPackageLimitReached: with the default limit 3 and 2 earned slots, it turns true
     * once packagesAdded reaches 5.
     */
    val limitEnabled: Boolean get() = isPackageLimitReached()

    val trialActive: Boolean get() = isPaywallsDisabled

    /**
     * Counted again from the server's list once Main or Add loads it.
     */
    fun resetPackageCount() {
        // After the reset the count is 0, so with the default limit of 3 the check reports false
        // until the count is rebuilt.
        prefStore.packagesAdded = 0
    }

    fun setOnReadyListener(listener: OnReadyListener?) {
        onReadyListener = listener
    }

    fun reconnect() {
        loadPaywalls()
    }

    private fun loadPaywalls() {
        // The callback may arrive after onCreate returns; on error nothing is replaced and the
        // listener is not told, so earlier lists remain.
        Adapty.getPaywalls { paywalls, products, error ->
            if (error == null) {
                paywallModels = paywalls ?: emptyList()
                this.products = products ?: emptyList()
                // Fires on every successful load, including each one started by reconnect.
                onReadyListener?.onReady()
            }
        }
    }

    fun initPurchases() {
        // Does nothing when no Firebase user is signed in; otherwise links the SDK profile to that
        // user's uid.
        Firebase.auth.currentUser?.let { Adapty.identify(it.uid, AdaptyErrorIgnorer) }
    }

    fun syncUserProfile() {
        // Sends the in-memory premium flag and the resolved provider, so TRACKINGMORE is sent when
        // nothing matching is stored.
        Adapty.updateProfile(mapOf("premium" to isPremium(), "service_provider" to serviceProvider.getValue()), AdaptyUpdateProfileLogger)
    }

    fun setProfileProperty(name: String, value: String) {
        Adapty.updateProfile(mapOf(name to value), SilentAdaptyErrorHandler)
    }

    fun setUserProperty(name: String, value: String) {
        // The same pair goes to both reporters; the Firebase call is skipped while
        // firebaseAnalytics is still null.
        purchaseInfoReporter.setProperty(name, value)
        firebaseAnalytics?.setUserProperty(name, value)
    }

    /**
     * Custom keys kept beside crash reports: the analytics client's user properties carry them.
     */
    fun setReportingKey(name: String, value: String) {
        // The name gets a prefix, so setReportingKey("screen", v) stores the property "report
        // screen".
        purchaseInfoReporter.setProperty("report $name", value)
    }

    /**
     * The remote long is cut to Int and the double below to Float; the shipped defaults give 3 and
     * 72.0f.
     */
    fun getCustomRateLimit(): Int = remoteConfig.getLong(KEY_CUSTOM_RATE_LIMIT).toInt()

    fun getCustomRateDelay(): Float = remoteConfig.getDouble(KEY_CUSTOM_RATE_DELAY).toFloat()

    fun rateAppTrigger(): String = remoteConfig.getString(KEY_RATE_APP_TRIGGER)

    val ratingThreshold: Int get() = remoteConfig.getLong(KEY_RATING_THRESHOLD).toInt()

    val ratingLimit: Int get() = remoteConfig.getLong(KEY_RATING_LIMIT).toInt()

    fun setSkipNextRating(skip: Boolean) {
        skipNextRating = skip
    }

    /**
     * The push banner's texts for the device language, else the English ones.
     */
    fun bannerText(): BannerText? {
        // Decodes the JSON on every call; malformed JSON throws from decodeFromString instead of
        // yielding null.
        val texts = Json.decodeFromString<List<BannerText>>(remoteConfig.getString(KEY_BANNER_TEXT))
        // Matches the language code alone, so a French device looks for "fr"; with the shipped
        // defaults any language but English falls back to the en entry, and null comes only when
        // neither matches.
        return texts.firstOrNull { it.locale == Locale.getDefault().language } ?: texts.firstOrNull { it.locale == "en" }
    }

    fun isPaywallOpened(): Boolean = paywallOpened

    fun isStartPaywallShown(): Boolean = startPaywallShown

    fun setStartPaywallShown(b: Boolean) {
        startPaywallShown = b
    }

    fun canShowBanner(): Boolean = remoteConfig.getBoolean(KEY_SHOW_BANNER)

    fun shouldHideAds(): Boolean = isPremium()

    /**
     * Decrements the created count; once it reaches zero or below, both paywall flags report false
     * again.
     */
    fun onActivityDestroyed() {
        openActivities--
        if (openActivities <= 0) {
            paywallOpened = false
            startPaywallShown = false
        }
    }

    fun isAppVisible(): Boolean = appVisible

    fun setAppVisible(visible: Boolean) {
        appVisible = visible
    }

    /**
     * A parcel is tracked now, so the in-app push that asks for one is no longer due.
     */
    fun onTrackAdded() {
        prefStore.isInappPushShown = true
    }

    fun refreshTrackList() {
        prefStore.isNeedUpdateAllDeliveries = true
    }

    fun updateWidget() {
        sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(packageName))
    }

    fun isInviteEnabled(): Boolean = remoteConfig.getBoolean(KEY_INVITE_ENABLED)

    fun hasInvited(): Boolean = prefStore.freePackageSlots > 0

    fun isNotificationsAllowed(): Boolean = remoteConfig.getBoolean(KEY_NOTIFICATIONS_ALLOWED)

    fun setClipboardCheckEnabled(enabled: Boolean) {
        clipboardCheckEnabled = enabled
    }

    /**
     * Tracks which screens are open and whether the app is in front, and hands connectivity changes
     * to the screen in front.
     */
    private inner class ScreenCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Only BaseActivity screens are counted and only PaywallActivity sets paywallOpened;
            // both are undone through the application's onActivityDestroyed.
            if (activity is BaseActivity) openActivities++
            if (activity is PaywallActivity) paywallOpened = true
        }

        override fun onActivityResumed(activity: Activity) {
            // Added on resume and removed on pause, so only the screen in front receives
            // connectivity changes.
            if (activity is ConnectionListener) ConnectionManager.addListener(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity is ConnectionListener) ConnectionManager.removeListener(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            // Start and stop pair up across screens: when B starts before A stops, the count goes
            // 1, 2, 1 and never reaches zero, so the app stays visible through the switch.
            startedActivities++
            appVisible = true
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivities--
            if (startedActivities <= 0) appVisible = false
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Keeps the referrer and the invite token that the attribution data of an invite link carries;
     * Main registers the invite with them.
     */
    private inner class InviteAttribution : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>) {
            // When the referrer id is missing or not a String the data is ignored and nothing is
            // stored.
            val referrerId = conversionData["af_referrer_customer_id"] as? String ?: return
            prefStore.referrerId = referrerId
            // A missing invite_id stores an empty token, replacing any earlier one.
            prefStore.referrerToken = conversionData["invite_id"] as? String ?: ""
        }

        override fun onConversionDataFail(error: String) {}
        override fun onAppOpenAttribution(attributionData: MutableMap<String, String>) {}
        override fun onAttributionFailure(error: String) {}
    }

    companion object {
        var instance: PackageTrackerApplication? = null
            private set

        private const val APPODEAL_KEY = "parcel-tracker-appodeal"
        private const val CONSENT_PUBLISHER_ID = "parcel-tracker-publisher"
        private const val ADAPTY_KEY = "parcel-tracker-adapty"
        private const val APPSFLYER_KEY = "parcel-tracker-appsflyer"

        private const val KEY_PAYWALLS_DISABLED = "paywalls_disabled"
        private const val KEY_PACKAGE_LIMIT = "package_limit"
        private const val KEY_CUSTOM_RATE_LIMIT = "custom_rate_limit"
        private const val KEY_CUSTOM_RATE_DELAY = "custom_rate_delay"
        private const val KEY_RATE_APP_TRIGGER = "rate_app_trigger"
        private const val KEY_RATING_THRESHOLD = "rating_threshold"
        private const val KEY_RATING_LIMIT = "rating_limit"
        private const val KEY_BANNER_TEXT = "banner_text"
        private const val KEY_SHOW_BANNER = "show_banner"
        private const val KEY_INVITE_ENABLED = "invite_enabled"
        private const val KEY_NOTIFICATIONS_ALLOWED = "notifications_allowed"

        /**
         * The remote values the app ships, in force until a fetch brings others.
         */
        private val REMOTE_DEFAULTS: Map<String, Any> = mapOf(
                KEY_PAYWALLS_DISABLED to false,
                KEY_PACKAGE_LIMIT to 3L,
                KEY_CUSTOM_RATE_LIMIT to 3L,
                KEY_CUSTOM_RATE_DELAY to 72.0,
                KEY_RATE_APP_TRIGGER to "first_package_added",
                KEY_RATING_THRESHOLD to 3L,
                KEY_RATING_LIMIT to 5L,
                KEY_BANNER_TEXT to """[{"locale":"en","title":"Get notified about every parcel","subtitle":"Unlock push notifications and unlimited parcels"}]""",
                KEY_SHOW_BANNER to true,
                KEY_INVITE_ENABLED to true,
                KEY_NOTIFICATIONS_ALLOWED to false
        )

        @JvmStatic
        fun getAppodealKey(): String = APPODEAL_KEY

        @JvmStatic
        fun getPublisherId(): String = CONSENT_PUBLISHER_ID
    }
}
