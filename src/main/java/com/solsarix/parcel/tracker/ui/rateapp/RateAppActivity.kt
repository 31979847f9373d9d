/*
 * Runs a five-star rating screen. Each star tap records `rating`, redraws the stars and box image,
 * and sets `btnNext` to either the feedback email (1–3 stars) or the store page (4–5 stars). The
 * close icon records when the screen was dismissed. `onCreate` must inject `prefStore` through
 * `initDependencies` before it reads or writes preferences. It must also bind every `lateinit`
 * view before `resetStars` and the click listeners use them. Analytics records the view on
 * creation, an "action" when the button is used and a "cross" when the screen is closed.
 */
package com.solsarix.parcel.tracker.ui.rateapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.base.BaseActivity
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import java.util.Locale

class RateAppActivity : BaseActivity() {

    companion object {

    }

    /**
     * Filled by `injectRateApp` in `initDependencies`; reading it earlier throws because it is
     * `lateinit`.
     */
    lateinit var prefStore: PrefStore

    lateinit var ivBox: ImageView
    lateinit var ivStar1: ImageView
    lateinit var ivStar2: ImageView
    lateinit var ivStar3: ImageView
    lateinit var ivStar4: ImageView
    lateinit var ivStar5: ImageView
    lateinit var ivClose: ImageView
    lateinit var btnNext: MaterialButton

    /**
     * Stays 0 until a star is tapped, so closing the screen before any tap logs a rating of 0.
     */
    private var rating: Int = 0
    /**
     * Read from the "EXTRA_SOURCE" extra; a missing value is logged as an empty string.
     */
    private var source: String? = null

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves other characters as
     * given. A non-letter keeps the flag set, so "samsung galaxy" becomes "Samsung Galaxy" and
     * "3com x" becomes "3Com X".
     */
    private fun capitalizeWords(str: String): String {
        if (TextUtils.isEmpty(str)) return str
        val stringArr: CharArray = str.toCharArray()
        var capitalizeNext = true
        val sb = StringBuilder()
        for (c in stringArr) {
            if (capitalizeNext && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c))
                capitalizeNext = false
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                }
                sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Builds the email body: a separator, the app version, a device line and the Firebase UID when
     * a user is signed in. If the package lookup fails, the version is left blank and the rest is
     * still built.
     */
    private fun buildFeedbackInfo(): String {
        val sb = StringBuilder()
        sb.append("\n")
        sb.append("---").append("\n")
        sb.append("App version: ")
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            sb.append(version)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        sb.append("\n")
        sb.append("Device: " + getDeviceName() + ", Android " + parseAndroidVersion() + ", " + Locale.getDefault().displayName).append("\n")

        Firebase.auth.currentUser?.let { user ->
            sb.append("UID: ${user.uid}").append("\n")
        }

        return sb.toString()
    }

    /**
     * Parses only the first two characters of the release string. "13" gives 13.0, and a
     * one-character release such as "9" throws on `substring`, so it falls back to 1.0.
     */
    private fun parseAndroidVersion(): Float {
        return try {
            java.lang.Float.parseFloat(Build.VERSION.RELEASE.substring(0, 2))
        } catch (e: NumberFormatException) {
            1f
        } catch (e: StringIndexOutOfBoundsException) {
            1f
        }
    }

    /**
     * The `contains` check is case-sensitive. Manufacturer "Google" with model "Pixel 7" gives
     * "Google Pixel 7", while a model that already includes the manufacturer text is used alone.
     */
    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.contains(manufacturer)) {
            capitalizeWords(model)
        } else capitalizeWords(manufacturer) + " " + model
    }

    /**
     * Logs the action, stores the chosen star count and clears the close flag before leaving the
     * app. If no app can handle the market URI, it shows a toast instead of crashing.
     */
    private fun openPlayStore() {
        trackRatingAction()

        prefStore.ratingStars = rating
        prefStore.isClickedCloseRateTheApp = false

        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Throws if `getAppContainer` returns null; the container is initialized before the component
     * injects this activity.
     */
    private fun initDependencies() {
        getAppContainer()!!.initialize()
        getAppContainer()!!.mainComponent().injectRateApp(this)
    }

    /**
     * Records the same preferences and analytics as the store path. It then opens a chooser for a
     * `mailto` URI whose address, subject and body are each URI-encoded.
     */
    private fun sendFeedbackEmail() {
        trackRatingAction()

        prefStore.ratingStars = rating
        prefStore.isClickedCloseRateTheApp = false
        // Only the email path clears the app-visible flag; the Play Store path leaves it unchanged.
        PackageTrackerApplication.instance!!.setAppVisible(false)

        val emailIntent = Intent(Intent.ACTION_SENDTO)

        val data = Uri.parse(
            "mailto:" + Uri.encode(getString(R.string.support_email)) + "?subject=" +
                    Uri.encode(getString(R.string.app_name)) + "&body=" +
                    Uri.encode(buildFeedbackInfo())
        )
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        emailIntent.data = data
        startActivity(Intent.createChooser(emailIntent, "Send Email Using: "))
    }

    /**
     * Logs with the "action" label; both the email and store paths call this before their
     * preference writes.
     */
    private fun trackRatingAction() {
        val analytics = PackageTrackerApplication.instance!!.analytics
        analytics.logCustomRateClosed(source ?: "", "action", rating)
    }

    /**
     * Same event as `trackRatingAction`, but labelled "cross" for the close icon.
     */
    private fun trackCrossAction() {
        val analytics = PackageTrackerApplication.instance!!.analytics
        analytics.logCustomRateClosed(source ?: "", "cross", rating)
    }

    /**
     * Sets the initial look: all stars off, the box4 image and a hidden button, so nothing can be
     * submitted before a star is chosen.
     */
    private fun resetStars() {
        ivStar1.setBackgroundResource(R.drawable.ic_img_star_disabled)
        ivStar2.setBackgroundResource(R.drawable.ic_img_star_disabled)
        ivStar3.setBackgroundResource(R.drawable.ic_img_star_disabled)
        ivStar4.setBackgroundResource(R.drawable.ic_img_star_disabled)
        ivStar5.setBackgroundResource(R.drawable.ic_img_star_disabled)
        ivBox.setBackgroundResource(R.drawable.ic_img_box4)
        btnNext.visibility = View.GONE
    }

    /**
     * Each star handler replaces the button's click listener, so the most recently tapped star
     * decides where the button leads. One to three stars lead to feedback email.
     */
    private fun showOneStar() {
        rating = 1

        ivStar1.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar2.setBackgroundResource(R.drawable.ic_img_star_disabled)
        ivStar3.setBackgroundResource(R.drawable.ic_img_star_disabled)
        ivStar4.setBackgroundResource(R.drawable.ic_img_star_disabled)
        ivStar5.setBackgroundResource(R.drawable.ic_img_star_disabled)

        ivBox.setBackgroundResource(R.drawable.ic_img_box1)
        btnNext.visibility = View.VISIBLE
        btnNext.text = getString(R.string.rate_app_leave_feedback)
        btnNext.setOnClickListener {
            sendFeedbackEmail()
            finish()
        }
    }


    private fun showTwoStars() {
        rating = 2

        ivStar1.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar2.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar3.setBackgroundResource(R.drawable.ic_img_star_disabled)
        ivStar4.setBackgroundResource(R.drawable.ic_img_star_disabled)
        ivStar5.setBackgroundResource(R.drawable.ic_img_star_disabled)

        ivBox.setBackgroundResource(R.drawable.ic_img_box2)
        btnNext.visibility = View.VISIBLE
        btnNext.text = getString(R.string.rate_app_leave_feedback)
        btnNext.setOnClickListener {
            sendFeedbackEmail()
            finish()
        }

    }

    private fun showThreeStars() {
        rating = 3

        ivStar1.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar2.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar3.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar4.setBackgroundResource(R.drawable.ic_img_star_disabled)
        ivStar5.setBackgroundResource(R.drawable.ic_img_star_disabled)

        ivBox.setBackgroundResource(R.drawable.ic_img_box3)
        btnNext.visibility = View.VISIBLE
        btnNext.text = getString(R.string.rate_app_leave_feedback)
        btnNext.setOnClickListener {
            sendFeedbackEmail()
            finish()
        }
    }

    /**
     * Four and five stars switch the button text to the review prompt and send the user to the
     * store instead of email.
     */
    private fun showFourStars() {
        rating = 4

        ivStar1.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar2.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar3.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar4.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar5.setBackgroundResource(R.drawable.ic_img_star_disabled)

        ivBox.setBackgroundResource(R.drawable.ic_img_box4)
        btnNext.visibility = View.VISIBLE
        btnNext.text = getString(R.string.rate_app_write_review)
        btnNext.setOnClickListener {
            openPlayStore()
            finish()
        }
    }

    private fun showFiveStars() {
        rating = 5

        ivStar1.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar2.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar3.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar4.setBackgroundResource(R.drawable.ic_img_star_enabled)
        ivStar5.setBackgroundResource(R.drawable.ic_img_star_enabled)

        ivBox.setBackgroundResource(R.drawable.ic_img_box5)
        btnNext.visibility = View.VISIBLE
        btnNext.text = getString(R.string.rate_app_write_review)
        btnNext.setOnClickListener {
            openPlayStore()
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_app)

        initDependencies()
        // Incremented on every run of `onCreate`, which needs `prefStore` to have been injected on
        // the line above.
        prefStore.ratingShownCount = prefStore.ratingShownCount + 1

        // Get source from intent for analytics
        source = intent.getStringExtra("EXTRA_SOURCE")

        // Track rate app view (before user action)
        val analytics = PackageTrackerApplication.instance!!.analytics
        // Both a system-prompt event and a custom-view event are logged on each creation, before
        // any user action.
        analytics.logSystemRatingPrompt(source ?: "")
        analytics.logCustomRateView(source ?: "")

        ivBox = findViewById(R.id.ivBox)
        ivStar1 = findViewById(R.id.ivStar1)
        ivStar2 = findViewById(R.id.ivStar2)
        ivStar3 = findViewById(R.id.ivStar3)
        ivStar4 = findViewById(R.id.ivStar4)
        ivStar5 = findViewById(R.id.ivStar5)
        ivClose = findViewById(R.id.ivClose)
        btnNext = findViewById(R.id.btnNext)

        ivStar1.setOnClickListener {
            showOneStar()
        }
        ivStar2.setOnClickListener {
            showTwoStars()
        }
        ivStar3.setOnClickListener {
            showThreeStars()
        }
        ivStar4.setOnClickListener {
            showFourStars()
        }
        ivStar5.setOnClickListener {
            showFiveStars()
        }
        // Stores the dismissal time as epoch milliseconds converted to a string, alongside the
        // close flag, then logs "cross" and finishes.
        ivClose.setOnClickListener {
            prefStore.isClickedCloseRateTheApp = true
            prefStore.timeClickedCloseRateTheApp = System.currentTimeMillis().toString()
            trackCrossAction()
            finish()
        }
        // Must come after the `findViewById` calls because it touches the `lateinit` views.
        resetStars()
    }
}
