/*
 * A settings screen that injects its presenter and preference store, binds each row to a click
 * handler, and then asks the presenter to refresh the view through the SettingsView callbacks. The
 * notifications switch has a gate: when the application neither allows notifications nor is
 * premium, the switch is forced off and a paywall opens, and the paywall's result later sets the
 * switch. Otherwise the switch's new state goes to the presenter. The banner is checked again on
 * each onStart. Other rows open screens, share a text or build a support email.
 */
package com.solsarix.parcel.tracker.ui.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.base.BaseActivity
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import com.solsarix.parcel.tracker.ui.rateapp.RateAppActivity
import com.solsarix.parcel.tracker.ui.settings.privacy_policy.PrivacyPolicyActivity
import tracker.presenter.SettingsPresenter
import tracker.presenter.SettingsView
import connectivity.ConnectionEvent
import connectivity.ConnectionListener
import connectivity.ConnectionManager
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import java.util.Locale

class SettingsActivity : BaseActivity(), SettingsView, ConnectionListener {

    /**
     * Both paywall launches use this one request code, so onActivityResult cannot tell the banner
     * launch from the notifications launch, and either result updates the switch.
     */
    private val paywallRequestCode = 1

    lateinit var presenter: SettingsPresenter
    lateinit var toolbar: Toolbar
    lateinit var prefStore: PrefStore
    /**
     * Starts from ConnectionManager when the activity is built and afterwards changes only on
     * Connected events.
     */
    private var connected = ConnectionManager.isConnected()

    lateinit var vBanner: View
    lateinit var sbNotifications: SwitchMaterial
    lateinit var tvPrivacyPolicy: TextView
    lateinit var tvTerms: TextView
    lateinit var tvSupport: TextView
    lateinit var tvRateTheApp: TextView
    lateinit var tvCrash: TextView
    lateinit var tvAds: TextView
    lateinit var tvToken: TextView
    lateinit var tvVersion: TextView
    lateinit var tvShare: TextView
    lateinit var tvRate: TextView
    lateinit var vProgressOverlay: FrameLayout

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.apply {
            setHomeAsUpIndicator(R.drawable.ic_back)
            setDisplayHomeAsUpEnabled(true)
        }

        setActionBarTitle(getString(R.string.settings))

        // The order matters: injection fills presenter and prefStore, which attachPresenterView
        // needs, and the views must be bound before anything calls showNotificationsEnabled, which
        // touches the switch.
        initDependencies()
        attachPresenterView()
        bindViews()
        loadData()

        PackageTrackerApplication.instance!!.analytics.logSettingsTap()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                close()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token matches every callback and message, so anything still posted to this
        // handler is dropped once the screen is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()
        // Recomputed on every start, so the banner and switch match the current premium and
        // notification state after the user returns from the paywall or elsewhere.
        updateBannerVisibility()

        val app = PackageTrackerApplication.instance!!
        app.setAppVisible(true)
    }

    override fun attachPresenterView() {
        super.attachPresenterView()
        presenter.attachView(this)
    }

    override fun onReleaseResources() {
        super.onReleaseResources()
        presenter.detachView()
    }

    private fun initDependencies() {
        // initialize runs before the settings component is requested, and the injection then sets
        // the lateinit presenter and prefStore.
        getAppContainer()!!.initialize()
        getAppContainer()!!.settingsComponent().injectSettings(this)
    }

    private fun bindViews() {
        vBanner = findViewById(R.id.vBanner)
        sbNotifications = findViewById(R.id.sbNotifications)
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy)
        tvTerms = findViewById(R.id.tvTerms)
        tvSupport= findViewById(R.id.tvSupport)
        tvRateTheApp = findViewById(R.id.tvRateTheApp)
        tvCrash = findViewById(R.id.tvCrash)
        tvAds = findViewById(R.id.tvAds)
        tvToken = findViewById(R.id.tvToken)
        tvVersion = findViewById(R.id.tvVersion)
        tvShare = findViewById(R.id.tvShare)
        tvRate = findViewById(R.id.tvRate)
        vProgressOverlay = findViewById(R.id.vProgressOverlay)

        // These rows stay hidden even though a click listener is still attached to tvRate below.
        tvCrash.visibility = View.GONE
        tvAds.visibility = View.GONE
        tvToken.visibility = View.GONE
        tvRate.visibility = View.GONE

        // The version is appended to the layout's existing label text, so it must run only once
        // per bind.
        showAppVersion()

        // A click listener is used rather than a checked-change listener, so setting isChecked in
        // code never calls back into syncUser.
        sbNotifications.setOnClickListener { onNotificationsToggle(it) }

        vBanner.setOnClickListener { openPaywall(it) }
        tvShare.setOnClickListener { shareAppLink(it) }
        tvPrivacyPolicy.setOnClickListener { openPrivacyPolicy(it) }
        tvTerms.setOnClickListener { openTerms(it) }
        tvSupport.setOnClickListener { sendSupportEmail(it) }
        tvRateTheApp.setOnClickListener { openRateApp(it) }
        tvRate.setOnClickListener { resetRatingState(it) }
    }

    private fun loadData() {
        presenter.refreshView()
    }

    /**
     * apply returns the ActionBar, which becomes this expression's result.
     */
    private fun setActionBarTitle(title: String) = supportActionBar!!.apply {
        this.title = title
    }

    private fun openRateApp(it: View) {
        val intent = Intent(this, RateAppActivity::class.java)
        intent.putExtra("EXTRA_SOURCE", "Settings")

        startActivity(intent)
    }

    private fun resetRatingState(it: View) {
        // Clears the counters that the rating prompt keeps in preferences, so the prompt behaves
        // as if it had never been shown.
        prefStore.ratingShownCount = 0
        prefStore.isClickedCloseRateTheApp = false
        prefStore.referrerId = ""
        Toast.makeText(this, "Reset applied", Toast.LENGTH_SHORT).show()
    }

    private fun onNotificationsToggle(it: View) {
        val isPremium = PackageTrackerApplication.instance!!.isPremium()

        // For example, a non-premium user whose notifications are not allowed gets the switch
        // turned back off and the paywall. A premium user always reaches syncUser, whatever the
        // allowed flag says.
        if (!PackageTrackerApplication.instance!!.isNotificationsAllowed() && isPremium.not()) {
            showNotificationsEnabled(false)
            openPaywallForNotifications()
        } else {
            // By now the click has already flipped the switch, so isChecked is the state the user
            // just chose.
            presenter.syncUser(sbNotifications.isChecked)
        }
    }

    override fun onBackPressed() {
        close()
    }

    /**
     * Both the up arrow and back go here: MainActivity is started explicitly and this screen is
     * then finished, instead of relying on the back stack.
     */
    private fun close() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun openPaywall(view: View) {
        openPaywallFromBanner()
    }

    private fun shareAppLink(view: View) {
        PackageTrackerApplication.instance!!.analytics.logShareAppTap("Settings")
        shareApp("https://app-link.example/share")
    }

    private fun openPrivacyPolicy(view: View) {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        intent.putExtra("EXTRA_PAGE", "EXTRA_VAL_PRIVACY_POLICY")
        startActivity(intent)
    }

    private fun openTerms(view: View) {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        intent.putExtra("EXTRA_PAGE", "EXTRA_VAL_TERMS")
        startActivity(intent)
    }

    private fun sendSupportEmail(view: View) {
        // The app is marked not visible while the email client is in front, and onStart sets it
        // back to visible on return.
        PackageTrackerApplication.instance!!.setAppVisible(false)

        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            // Each part is encoded separately, so spaces, ampersands and the newlines in the debug
            // body cannot break the mailto query.
            val uriText = "mailto:" + Uri.encode(getString(R.string.support_email)) +
                    "?subject=" + Uri.encode(getString(R.string.app_name)) +
                    "&body=" + Uri.encode(buildDebugInfo())
            data = Uri.parse(uriText)
        }

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(Intent.createChooser(emailIntent, "Send Email Using: "))
    }

    private fun buildDebugInfo(): String {
        val sb = StringBuilder()
        sb.append("\n")
        sb.append("---\n")

        sb.append("App version: ")
        try {
            // If the lookup fails, the label stays empty and the newline after it is still
            // appended.
            sb.append(packageManager.getPackageInfo(packageName, 0).versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        sb.append("\n")

        sb.append("Device: " + getDeviceName() + ", Android " + getAndroidVersion() + ", " + Locale.getDefault().displayName)
        sb.append("\n")

        // The UID line appears only when a user is signed in.
        val user = Firebase.auth.currentUser
        user?.let {
            val uid = it.uid
            sb.append("UID: $uid")
            sb.append("\n")
        }

        return sb.toString()
    }

    private fun getAndroidVersion(): Float {
        var osVersion = 1f

        try {
            // Only the first two characters are parsed: "13" gives 13.0, "9" gives 9.0, and
            // "8.1.0" gives "8." and so 8.0. A non-numeric or empty release falls back to 1.0.
            osVersion = Build.VERSION.RELEASE.take(2).toFloat()
        } catch (e: NumberFormatException) {
        } catch (e: StringIndexOutOfBoundsException) {
        }

        return osVersion
    }

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The check is case-sensitive. Manufacturer "Acme" with model "Acme X1" gives "Acme X1",
        // and model "X1" gives "Acme X1" as well.
        return if (model.contains(manufacturer)) {
            capitalizeWords(model)
        } else {
            capitalizeWords(manufacturer) + " " + model
        }
    }

    /**
     * Uppercases the first letter at the start and after each whitespace, and leaves every other
     * character as it is. Non-letters do not consume the flag, so "4g phone" becomes "4G Phone".
     */
    private fun capitalizeWords(str: String): String {
        if (TextUtils.isEmpty(str)) return str
        val arr = str.toCharArray()
        var capitalizeNext = true

        val phrase = StringBuilder()
        for (c in arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase.append(c)
        }

        return phrase.toString()
    }

    private fun showAppVersion() {
        // Only versionName is read, although the flag also asks for the activity list.
        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        tvVersion.text = tvVersion.text.toString() + packageInfo.versionName
    }

    private fun shareApp(link: String) {
        var desc = getString(R.string.share_the_app_desc)
        // Replaces the literal "@link" placeholder in the resource text, and the match is
        // case-sensitive.
        desc = desc.replace("@link", link, false)

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, desc)
        sendIntent.type = "text/plain"

        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_the_app)))
    }

    override fun showNotificationsEnabled(enabled: Boolean) {
        sbNotifications.isChecked = enabled
        // Each state change, including a programmatic one, is also recorded as a user property.
        PackageTrackerApplication.instance!!.setUserProperty("Push notifications", if (enabled) "Enabled" else "Disabled")
    }

    override fun onConnectivityChanged(connection: ConnectionEvent) {
        when (connection) {
            is ConnectionEvent.Connected -> {
                // Only Connected events update the field. Every other event type is ignored.
                connected = connection.isConnected()
                Log.v("SettingsActivity", "Connected $connected")
            }
            else -> {}
        }
    }

    override fun onPause() {
        super.onPause()

        // The overlay is hidden on pause so that it is not left covering the screen when the user
        // comes back.
        vProgressOverlay.visibility = View.GONE
    }

    private fun openPaywallFromBanner() {
        val intent = Intent(this, PaywallActivity::class.java)
        intent.putExtra("EXTRA_FROM_ACTIVITY", "ACTIVITY_SETTINGS_BANNER")
        // If a paywall instance already exists in the task, it is brought forward instead of being
        // stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivityForResult(intent, paywallRequestCode)
    }

    private fun openPaywallForNotifications() {
        val intent = Intent(this, PaywallActivity::class.java)
        intent.putExtra("EXTRA_FROM_ACTIVITY", "ACTIVITY_SETTINGS_ENABLE_NOTIFICATIONS")
        startActivityForResult(intent, paywallRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_OK turns the switch on and RESULT_CANCELED turns it off. Any other code leaves
        // the switch unchanged. Neither branch calls syncUser.
        if (requestCode == paywallRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                showNotificationsEnabled(true)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showNotificationsEnabled(false)
            }
        }
    }

    /**
     * Uses the same gate as onNotificationsToggle. When the banner is shown, the switch is also
     * forced off, and apply makes the application object the result.
     */
    private fun updateBannerVisibility() = PackageTrackerApplication.instance!!.apply {
        val isRegularUser = !this.isPremium()
        if (!this.isNotificationsAllowed() && isRegularUser) {
            vBanner.visibility = View.VISIBLE
            showNotificationsEnabled(false)
        } else {
            vBanner.visibility = View.GONE
        }
    }
}
