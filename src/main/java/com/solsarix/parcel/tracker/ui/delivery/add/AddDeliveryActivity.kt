/*
 * Runs the screen for adding a new tracked delivery or editing an existing one, and serves as the
 * view for AddDeliveryPresenter. User input goes to the presenter: debounced tracking-number
 * changes, the carrier picked in SelectCarrierActivity, and the add button. The presenter then
 * calls back view methods that show detection progress, field errors, the loading overlay and
 * navigation. onCreate must inject, attach the view and bind views before initFromIntent runs,
 * because that step uses both the presenter and the widgets. The pasted and autoPasted flags are
 * set by paste and clipboard handling and consumed by the text watcher to tag
 * presenter.inputSource. The searching flag, cleared by a 10-second handler timeout, blocks the
 * carrier picker while detection runs.
 */
package com.solsarix.parcel.tracker.ui.delivery.add

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChangeEvents
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.domain.entity.Carrier
import com.solsarix.parcel.tracker.tracking_number.TrackingNumber
import com.solsarix.parcel.tracker.ui.base.BaseActivity
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity
import com.solsarix.parcel.tracker.ui.delivery.select_carrier.SelectCarrierActivity
import com.solsarix.parcel.tracker.ui.detect.DetectTrackingNumberActivity
import com.solsarix.parcel.tracker.ui.invite.InviteActivity
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.solsarix.parcel.tracker.util.ext.PasteTextInputEditText
import com.squareup.picasso.Picasso
import app.adddelivery.AddDeliveryPresenter
import app.adddelivery.AddDeliveryView
import model.Delivery
import icons.CarrierIconRegistry
import icons.CarrierLogoTransform
import paste.PasteListener
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class AddDeliveryActivity : BaseActivity(), AddDeliveryView {

    /**
     * Request codes that onActivityResult uses to tell a carrier-picker result from a
     * tracking-number-detection result.
     */
    private val carrierRequestCode = 1
    private val detectRequestCode = 2

    lateinit var toolbar: Toolbar

    lateinit var tilTrackingNumber: TextInputLayout

    lateinit var tilSelectCarrier: TextInputLayout

    lateinit var tilTitle: TextInputLayout

    lateinit var etTrackingNumber: PasteTextInputEditText

    lateinit var etSelectCarrier: TextInputEditText

    lateinit var ivCarrierLogo: ImageView

    lateinit var pbDetect: ProgressBar

    lateinit var tvDetect: TextView

    lateinit var etTitle: TextInputEditText

    lateinit var vSelectCarrierDelegate: View

    lateinit var btnAdd: MaterialButton

    lateinit var vProgressOverlay: FrameLayout

    lateinit var vScroll: ScrollView

    /**
     * Assigned in initFromIntent, so it must run before onReleaseResources disposes it.
     */
    private lateinit var trackingNumberChanges: Disposable
    /**
     * Set by the paste listener and cleared by the next onTextChanged, which records the input
     * source as "pasted".
     */
    private var pasted = false
    /**
     * Set when text is filled in from the clipboard, either from the intent extra or from
     * checkClipboard; consumed like pasted, giving "autopasted".
     */
    private var autoPasted = false
    /**
     * True while the detection indicator is visible; while it is true, taps on the carrier
     * selector are ignored.
     */
    private var searching = false

    @Inject
    lateinit var presenter: AddDeliveryPresenter
    @Inject
    lateinit var prefStore: PrefStore
    @Inject
    lateinit var carrierIcons: CarrierIconRegistry

    /**
     * Created on the main thread with the activity, so the delayed detection timeout runs on the
     * UI thread; pending callbacks are removed in onDestroy.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_delivery)
        toolbar = this.findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_screen)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle(getString(R.string.add_package))

        // The presenter field is filled by injection, so injection has to happen before
        // attachPresenterView touches it.
        initPresenter()
        attachPresenterView()
        bindViews()
        // Runs last because it writes to bound views and may query the presenter immediately.
        initFromIntent()
    }

    override fun attachPresenterView() {
        super.attachPresenterView()
        presenter.attachView(this)
    }

    /**
     * Disposes the debounced text subscription, so no late query reaches the presenter, then lets
     * the presenter release its own resources.
     */
    override fun onReleaseResources() {
        super.onReleaseResources()

        if (!trackingNumberChanges.isDisposed)
            trackingNumberChanges.dispose()

        presenter.onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending detection timeout so clearRecommendations does not fire after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    private fun initPresenter() {
        // The container is initialized first, then injects presenter, prefStore and carrierIcons
        // into this activity.
        getAppContainer()!!.initialize()
        getAppContainer()!!.mainComponent()
                .injectAddDelivery(this)
    }

    override fun onPause() {
        super.onPause()
        hideSoftInputMode()
    }

    /**
     * Back does nothing while the presenter is loading; otherwise it opens the main screen and
     * finishes before the default back handling.
     */
    override fun onBackPressed() {
        if (presenter.loading) {
            return
        }

        navigateToMain()

        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // In add mode the cancel is logged with the current inputs and the selected carrier
            // title, or an empty title if none, and the screen returns to main. In edit mode it
            // returns to details using the slug and the tracking number the edit started from.
            android.R.id.home -> {
                if (!presenter.editMode) {
                    val source = if (presenter.selectedCarrier != null) {
                        presenter.selectedCarrier!!.title
                    } else {
                        ""
                    }
                    PackageTrackerApplication.instance!!.analytics.logCancelAddPackage(etTrackingNumber.text.toString(), etTitle.text.toString(), source)

                    close()
                } else {
                    val intent = Intent(this@AddDeliveryActivity, DetailsActivity::class.java)
                    intent.putExtra(EXTRA_SLUG, presenter.slug)
                    intent.putExtra(EXTRA_TRACKING_NUMBER, presenter.originalTrackingNumber)

                    startActivity(intent)
                    finish()
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Edit mode needs all four extras, for example tracking number, slug, slug title and title. If
     * any one is missing, the screen opens in add mode instead.
     */
    private fun initFromIntent() {
        val trackingNumber = intent.getStringExtra(EXTRA_TRACKING_NUMBER)
        val slug = intent.getStringExtra(EXTRA_SLUG)
        val slugTitle = intent.getStringExtra(EXTRA_SLUG_TITLE)
        val title = intent.getStringExtra(EXTRA_TITLE)
        val clipboardTrackingNumber = intent.getStringExtra(EXTRA_CLIPBOARD_TRACKING_NUMBER)

        if (trackingNumber != null && slug != null && slugTitle != null && title != null) {
            presenter.loadExistingDelivery(trackingNumber, slug, slugTitle, title)

            btnAdd.text = getString(R.string.save)
            setToolbarTitle(getString(R.string.edit_package))
        } else {
            // When invites are enabled, the user has not invited anyone and the package limit is
            // reached, the invite screen opens and this one finishes. The code below still runs in
            // that case.
            if (PackageTrackerApplication.instance!!.isInviteEnabled()
                    && !PackageTrackerApplication.instance!!.hasInvited()
                    && PackageTrackerApplication.instance!!.isPackageLimitReached()) {
                openInvite()
                finish()
            } else if (clipboardTrackingNumber != null) {
                autoPasted = true
                // The text change consumes autoPasted in the watcher, so the source becomes
                // "autopasted". The explicit query below reaches the presenter without waiting for
                // the debounce.
                setTrackingNumber(clipboardTrackingNumber)

                Log.v("AddDeliveryActivity", "initPresenter ")

                presenter.onQueryChanged(clipboardTrackingNumber)
            }
        }

        // Queries reach the presenter only after 200 ms without a change, so typing "AB12" quickly
        // sends one trimmed query rather than four. Repeated equal change events are dropped.
        trackingNumberChanges = etTrackingNumber.textChangeEvents()
                .debounce(200, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    Log.v("AddDeliveryActivity", "textChangeEvents ")

                    presenter.onQueryChanged(event.text.toString().trim())
                }

        // The watcher runs synchronously on every change, ahead of the debounce, so the detection
        // indicator and carrier hint update at once.
        etTrackingNumber.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(query: CharSequence, start: Int, before: Int, count: Int) {
                // While presenter.suppressNext is set, the input source is left unchanged, so the
                // source recorded for a submit survives text the presenter writes back.
                if (!presenter.suppressNext) {
                    when {
                        // Paste only gives "pasted" and auto-paste only gives "autopasted"; both
                        // or neither gives "typed". Each flag is reset after use, so later
                        // keystrokes count as typed.
                        pasted && !autoPasted -> {
                            presenter.inputSource = "pasted"
                            pasted = false
                        }
                        autoPasted && !pasted -> {
                            presenter.inputSource = "autopasted"
                            autoPasted = false
                        }
                        else -> presenter.inputSource = "typed"
                    }
                }

                // Text equal to the presenter's detected number leaves the indicators untouched.
                if (presenter.detectedNumber == query.toString()) {
                    return
                }

                // Lengths 4 to 50 start detection. For example, "123" or a 51-character string
                // instead clears any selected carrier and shows the "select courier" hint.
                if (query.length >= 4 && query.length <= 50) {
                    hideCarrierOptions()
                    showDetectingCarriers()
                } else {
                    clearRecommendations()
                    presenter.selectedCarrier = null
                    showNoRecommendations()
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Only in add mode does the tracking field take focus and the keyboard open.
        if (!presenter.editMode) {
            etTrackingNumber.requestFocus()
            showSoftInputMode()
        }
    }

    private fun close() {
        navigateToMain()
    }

    private fun setToolbarTitle(title: String) {
        supportActionBar!!.title = title
    }

    private fun bindViews() {
        tilTrackingNumber = this.findViewById(R.id.tilTrackingNumber)
        tilSelectCarrier = this.findViewById(R.id.tilSelectCarrier)
        tilTitle = this.findViewById(R.id.tilTitle)
        tilTrackingNumber.endIconDrawable = null
        tilTrackingNumber.endIconMode = TextInputLayout.END_ICON_NONE
        // A click on the tracking field's end icon opens the tracking-number detection screen.
        tilTrackingNumber.setEndIconOnClickListener {
            startTrackingNumberDetection()
        }
        etTrackingNumber = this.findViewById(R.id.etTrackingNumber)
        etSelectCarrier = this.findViewById(R.id.etSelectCarrier)
        // Focusing the carrier field hides the keyboard, since the carrier is chosen through the
        // picker rather than by typing.
        tilSelectCarrier.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                hideKeyboard(v)
            }
        }
        ivCarrierLogo = this.findViewById(R.id.ivCarrierLogo)
        pbDetect = this.findViewById(R.id.pbDetect)
        tvDetect = this.findViewById(R.id.tvDetect)
        vScroll = this.findViewById(R.id.vScroll)
        // Tapping the scroll content outside the fields hides the keyboard.
        vScroll.getChildAt(0).setOnClickListener { view -> hideKeyboard(view) }
        etTitle = this.findViewById(R.id.etTitle)
        vSelectCarrierDelegate = this.findViewById(R.id.vSelectCarrierDelegate)
        btnAdd = this.findViewById(R.id.btnAdd)
        vProgressOverlay = this.findViewById(R.id.vProgressOverlay)


        btnAdd.setOnClickListener {
            validateTrackingNumber(etTrackingNumber.text.toString().trim())
        }

        vSelectCarrierDelegate.setOnClickListener {
            if (!searching) {
                val intent = Intent(this, SelectCarrierActivity::class.java)
                // Recommended carriers, when present, are sent to the picker as JSON under
                // EXTRA_RECOMMENDED_CARRIERS.
                if (presenter.recommendedCarriers != null) {
                    intent.putExtra(EXTRA_RECOMMENDED_CARRIERS, Json.encodeToString(presenter.recommendedCarriers))
                }
                startActivityForResult(intent, carrierRequestCode)
            }
        }


        etTrackingNumber.pasteListener = object : PasteListener {
                override fun onPaste() {
                    pasted = true
                }
            }

        // The screen starts with no carrier logo shown.
        clearCarrier()
    }

    private fun showSoftInputMode() {
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    private fun hideSoftInputMode() {
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun clearCarrier() {
        tilSelectCarrier.startIconDrawable = null
        ivCarrierLogo.visibility = View.GONE
    }

    /**
     * When the layout has exactly two children, the second is hidden before the error state is
     * turned off; the same pattern appears in clearCarrierError and clearTitleError.
     */
    private fun clearTrackingNumberError() {
        if (tilTrackingNumber.childCount == 2) {
            tilTrackingNumber.getChildAt(1).visibility = View.GONE
        }
        tilTrackingNumber.isErrorEnabled = false
    }

    override fun clearCarrierError() {
        if (tilSelectCarrier.childCount == 2) {
            tilSelectCarrier.getChildAt(1).visibility = View.GONE
        }
        tilSelectCarrier.isErrorEnabled = false
    }

    private fun clearTitleError() {
        if (tilTitle.childCount == 2) {
            tilTitle.getChildAt(1).visibility = View.GONE
        }
        tilTitle.isErrorEnabled = false
    }

    /**
     * Reads the first clipboard item, trimmed and upper-cased, and returns silently on any
     * exception, such as an empty clipboard. Text is inserted only if it differs from the last
     * stored value, has 4 to 50 characters and has a courier recognized by TrackingNumber.parse.
     * For example, " abc123 " becomes "ABC123".
     */
    private fun checkClipboard() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var lastClipboardText: String

        try {
            lastClipboardText = clipboard.primaryClip!!.getItemAt(0).text.toString().trim().uppercase()
        } catch (e: Exception) {
            return
        }

        if (prefStore.lastClipboardTrackingNumber != lastClipboardText) {
            if (lastClipboardText.length in 4..50) {
                val parsedNumber = TrackingNumber.parse(lastClipboardText)

                if (parsedNumber.isCourierRecognized) {
                    autoPasted = true

                    etTrackingNumber.setText(lastClipboardText)
                    // Moves the cursor to the end of the inserted text.
                    etTrackingNumber.setSelection(etTrackingNumber.text.toString().length)

                    // Storing the value means the same clipboard text is inserted only once across
                    // visits.
                    prefStore.lastClipboardTrackingNumber = lastClipboardText
                }
            }
        }
    }

    /**
     * A single-space error switches on the error state without showing message text, because the
     * second child is hidden.
     */
    override fun showEmptyTrackingNumber(trackingNumber: String) {
        etTrackingNumber.setText(trackingNumber)

        tilTrackingNumber.isErrorEnabled = true
        tilTrackingNumber.error = " "

        if (tilTrackingNumber.childCount == 2) {
            tilTrackingNumber.getChildAt(1).visibility = View.GONE
        }
    }

    /**
     * Unlike the empty case, the second child is made visible so the minimum-length message shows.
     */
    override fun showShortTrackingNumber(trackingNumber: String) {
        etTrackingNumber.setText(trackingNumber)

        tilTrackingNumber.isErrorEnabled = true

        if (tilTrackingNumber.childCount == 2) {
            tilTrackingNumber.getChildAt(1).visibility = View.VISIBLE
        }

        tilTrackingNumber.error = getString(R.string.error_min_chars)
    }

    override fun showLongTrackingNumber(trackingNumber: String) {
        etTrackingNumber.setText(trackingNumber)

        tilTrackingNumber.isErrorEnabled = true

        if (tilTrackingNumber.childCount == 2) {
            tilTrackingNumber.getChildAt(1).visibility = View.VISIBLE
        }

        tilTrackingNumber.error = getString(R.string.error_max_chars)
    }

    override fun showCarrierRequired() {
        tilSelectCarrier.isErrorEnabled = true
        tilSelectCarrier.error = " "

        if (tilSelectCarrier.childCount == 2) {
            tilSelectCarrier.getChildAt(1).visibility = View.GONE
        }
    }

    /**
     * Clears the carrier field and its hint while detection runs. showNoRecommendations differs
     * only in restoring the "select courier" hint.
     */
    override fun hideCarrierOptions() {
        tilSelectCarrier.hint = ""
        etSelectCarrier.setText("")
        clearCarrier()
    }

    override fun showNoRecommendations() {
        etSelectCarrier.setText("")
        tilSelectCarrier.hint = getString(R.string.select_courier)
        clearCarrier()
    }

    override fun showDetectedCarrier(carrierName: String) {
        tilSelectCarrier.hint = ""
        etSelectCarrier.setText(carrierName)
    }

    /**
     * Each call restarts the 10-second timeout, after which clearRecommendations hides the
     * indicator and resets searching.
     */
    override fun showDetectingCarriers() {
        searching = true

        startDetectTimeout()

        pbDetect.visibility = View.VISIBLE
        tvDetect.visibility = View.VISIBLE
    }

    override fun clearRecommendations() {
        searching = false

        pbDetect.visibility = View.GONE
        tvDetect.visibility = View.GONE
    }

    /**
     * The start-icon slot gets an empty drawable while ivCarrierLogo is shown. The logo is loaded
     * from app assets when the registry has an entry for the slug, and the default carrier picture
     * is used otherwise.
     */
    private fun showCarrierIcon(carrier: Carrier) {
        tilSelectCarrier.startIconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_empty_24)
        ivCarrierLogo.visibility = View.VISIBLE

        val entry = carrierIcons.findIcon(carrier.slug)

        if (entry != null) {
            Picasso.get()
                    .load("file:///android_asset/carriers/" + entry.logo)
                    .transform(CarrierLogoTransform())
                    .into(ivCarrierLogo)
        } else {
            Picasso.get()
                    .load(R.drawable.ic_carrier_default_pic)
                    .into(ivCarrierLogo)
        }
    }

    /**
     * While loading, the tracking-number field is disabled; hideProgress enables it again.
     */
    override fun showLoading() {
        Log.v("AddDeliveryPresenter", "showProgress")

        vProgressOverlay.visibility = View.VISIBLE

        tilTrackingNumber.isEnabled = false
    }

    override fun hideProgress(from: String) {
        Log.v("AddDeliveryPresenter", "hideProgress from $from")

        vProgressOverlay.visibility = View.GONE

        tilTrackingNumber.isEnabled = true
    }

    override fun showTitleTooLong() {
        tilTitle.isErrorEnabled = true

        if (tilTitle.childCount == 2) {
            tilTitle.getChildAt(1).visibility = View.VISIBLE
        }

        tilTitle.error = getString(R.string.error_max_chars)
    }

    private fun openInvite() {
        val intent = Intent(this, InviteActivity::class.java)
        intent.putExtra("EXTRA_FROM_ACTIVITY", "ACTIVITY_ADD_DELIVERY_BEFORE")
        startActivity(intent)
    }

    override fun returnToDetails(trackNumber: String, slug: String) {
        val intent = Intent(this, DetailsActivity::class.java)
        intent.putExtra(EXTRA_SLUG, slug)
        intent.putExtra(EXTRA_TRACKING_NUMBER, trackNumber)
        startActivity(intent)
        finish()
    }

    override fun setTrackingNumber(trackingNumber: String) {
        etTrackingNumber.setText(trackingNumber)
        etTrackingNumber.setSelection(etTrackingNumber.text.toString().length)
        clearTrackingNumberError()
    }

    override fun setTitle(title: String) {
        etTitle.setText(title)
        clearTitleError()
    }

    override fun showSelectedCarrier(carrier: Carrier) {
        showCarrierIcon(carrier)
    }

    /**
     * Increments the stored package total and pushes it to three app-level property setters before
     * logging the addition. The default carrier title is used, or an empty string if there is
     * none.
     */
    override fun showTrackAdded(track: Delivery) {
        prefStore.packagesTotal += 1

        PackageTrackerApplication.instance!!.setUserProperty("Total Packages", prefStore.packagesTotal.toString())
        PackageTrackerApplication.instance!!.setReportingKey("Total Packages", prefStore.packagesTotal.toString())
        PackageTrackerApplication.instance!!.setProfileProperty("Total Packages", prefStore.packagesTotal.toString())

        PackageTrackerApplication.instance!!.analytics.logNewPackageAdded(
                track.trackingNumber,
                track.title ?: "",
                track.slug,
                presenter.defaultCarrier?.title ?: "",
                presenter.inputSource
        )

        // True only when the total is exactly 1 after the increment: going from 0 to 1 gives true,
        // and from 1 to 2 gives false.
        prefStore.isFirstPackageAdded = prefStore.packagesTotal == 1
    }

    override fun returnToMain() {
        hideProgress("activity onTrackCompleted")
        navigateToMain()
    }

    override fun showError(errorName: String) {
        Toast.makeText(this, "Error: $errorName", Toast.LENGTH_SHORT).show()
    }

    /**
     * Opens the invite screen without finishing this one, and tags the origin differently from
     * openInvite.
     */
    override fun showLimitReached() {
        val intent = Intent(this, InviteActivity::class.java)
        intent.putExtra("EXTRA_FROM_ACTIVITY", "ACTIVITY_ADD_DELIVERY")
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == carrierRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val rawCarrier = data.getStringExtra(EXTRA_CARRIER)
                if (rawCarrier != null) {
                    // The picker returns the carrier as JSON. It is decoded, handed to the
                    // presenter and shown with its logo, and then focus moves to the title field.
                    val carrier = Json.decodeFromString<Carrier>(rawCarrier)
                    presenter.selectCarrier(carrier)

                    tilSelectCarrier.hint = ""
                    etSelectCarrier.setText(carrier.title)
                    showCarrierIcon(carrier)
                    etTitle.requestFocus()
                }
            }
        } else if (requestCode == detectRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            // The detected number is set as text, so it goes through the watcher and the debounced
            // query like any other change.
            etTrackingNumber.setText(data.getStringExtra(EXTRA_TRACKING_NUMBER))
        }
    }

    private fun navigateToMain() {
        startActivity(Intent(this@AddDeliveryActivity, MainActivity::class.java))
        finish()
    }

    private fun startDetectTimeout() {
        // All earlier callbacks are removed first, so at most one timeout is pending at a time.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ clearRecommendations() }, 10000)
    }

    private fun validateTrackingNumber(trackingNumber: String) {
        // A warning dialog appears when the number is exactly 4 characters or letters only. For
        // example, "ABCD" or "ABCDEF" ask for confirmation, while "AB1234" submits directly. Yes
        // logs true and submits, and No logs false and stays on the screen.
        if (trackingNumber.length == 4 || isLettersOnly(trackingNumber)) {
            AlertDialog.Builder(this)
                    .setMessage(getString(R.string.tracking_number_warning, trackingNumber))
                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                        PackageTrackerApplication.instance!!.analytics.logTrackingNumberWarning(trackingNumber, true)
                        submitPackage()
                    }
                    .setNegativeButton(getString(R.string.no)) { _, _ ->
                        PackageTrackerApplication.instance!!.analytics.logTrackingNumberWarning(trackingNumber, false)
                    }
                    .show()
        } else {
            submitPackage()
        }
    }

    // True when the text consists of Latin letters only
    fun isLettersOnly(string: String) : Boolean {
        // The check counts only ASCII A–Z and a–z, so "ÄBC" gives false, and an empty string gives
        // true because both lengths are 0.
        return string.filter { it in 'A'..'Z' || it in 'a'..'z' }.length == string.length
    }

    private fun submitPackage() {
        // Set before onAddClick, so text the presenter writes back during submission, for example
        // through showShortTrackingNumber, does not overwrite inputSource.
        presenter.suppressNext = true
        presenter.onAddClick(
                etTrackingNumber.text.toString().trim(),
                etTitle.text.toString().trim())
    }

    private fun startTrackingNumberDetection() {
        startActivityForResult(Intent(this, DetectTrackingNumberActivity::class.java,), detectRequestCode)
    }

    override fun onStart() {
        super.onStart()
        // The app-level clipboard check is off while this screen is visible and switched back on
        // in onStop; this screen checks the clipboard itself, and only in add mode.
        PackageTrackerApplication.instance!!.setClipboardCheckEnabled(false)
        if (!presenter.editMode) checkClipboard()
    }

    override fun onStop() {
        super.onStop()
        PackageTrackerApplication.instance!!.setClipboardCheckEnabled(true)
    }

    /**
     * Intent extra keys used both for reading this screen's launch extras and for the intents it
     * sends to the details, picker and detection screens.
     */
    companion object {

        const val EXTRA_TRACKING_NUMBER = "EXTRA_TRACKING_NUMBER"
        const val EXTRA_SLUG = "EXTRA_SLUG"
        const val EXTRA_SLUG_TITLE = "EXTRA_SLUG_TITLE"
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_RECOMMENDED_CARRIERS = "EXTRA_RECOMMENDED_CARRIERS"
        const val EXTRA_CLIPBOARD_TRACKING_NUMBER = "EXTRA_CLIPBOARD_TRACKING_NUMBER"
        const val EXTRA_CARRIER = "EXTRA_CARRIER"
    }
}
