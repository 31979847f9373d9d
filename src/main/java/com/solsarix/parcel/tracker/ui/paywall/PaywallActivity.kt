/*
 * Shows a subscription screen whose layout and screen helper are chosen at creation from the
 * launch-source token, the matching PaywallModel and its decoded JSON payload. onCreate has to run
 * in a fixed order: inject dependencies, store the token, pick the model and theme, inflate the
 * layout in applyTheme, attach the presenter, then bind views, because setupViews looks views up
 * in whichever layout applyTheme set. The injected PremiumPresenter runs purchase and restore and
 * calls back through the PremiumView methods here, which toggle overlays, the subscribe button and
 * the price text. When products are not cached or presenter.paid is false, billing is started
 * after a delay, and connectivity events can schedule it again. Closing or finishing a request
 * either finishes, returns to InviteActivity, opens AddDeliveryActivity, or runs a consent flow
 * that ends in MainActivity.
 */
package com.solsarix.parcel.tracker.ui.paywall

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.adapty.Adapty
import com.adapty.models.PaywallModel
import com.explorestack.consent.Consent
import com.explorestack.consent.ConsentForm
import com.explorestack.consent.ConsentFormListener
import com.explorestack.consent.ConsentManager
import com.explorestack.consent.exception.ConsentManagerException
import com.google.android.material.button.MaterialButton
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.base.BaseActivity
import com.solsarix.parcel.tracker.ui.delivery.add.AddDeliveryActivity
import com.solsarix.parcel.tracker.ui.invite.InviteActivity
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.solsarix.parcel.tracker.ui.settings.privacy_policy.PrivacyPolicyActivity
import com.solsarix.parcel.tracker.util.remoteconfig.payload.Payload
import connectivity.ConnectionEvent
import connectivity.ConnectionListener
import javax.inject.Inject
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import app.paywall.DetailedPaywallScreen
import app.paywall.PaywallBase
import app.paywall.PaywallPricePresenter
import app.paywall.SingleProductPaywallScreen
import app.paywall.TrialPaywallScreen
import app.paywall.YearlyPaywallScreen
import app.paywall.PlanPresenter
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import app.premium.PremiumPresenter
import app.premium.PremiumView
import app.paywall.button.PaywallButtonAnimator

class PaywallActivity : BaseActivity(), PremiumView, ConnectionListener {

	@Inject
	lateinit var presenter: PremiumPresenter
	@Inject
	lateinit var prefStore: PrefStore
	/**
	 * Assigned in setupViews, so any use before setupViews in onCreate would throw
	 * UninitializedPropertyAccessException.
	 */
	lateinit var subscribeButton: MaterialButton
	private lateinit var progressOverlay: FrameLayout
	/**
	 * Nullable and reached through safe calls, so a layout without a tvPrice view just skips the
	 * price updates.
	 */
	private var priceText: TextView? = null

	private var progressOverlayWhite: FrameLayout? = null

	/**
	 * Set by loadPaywallModel. It stays null when no model in the application's list has the
	 * wanted developerId.
	 */
	var paywallModel: PaywallModel? = null
		private set
	/**
	 * Decoded in handleAdapty. It is null when the model is absent, has no custom payload string,
	 * or fails to decode.
	 */
	var payload: Payload? = null
		private set
	/**
	 * Filled by applyPayloadButtons from the l10n entry whose locale equals R.string.lang, and
	 * stays empty when no entry matches.
	 */
	var buttonTitle = ""
		private set
	var buttonSubtitle = ""
		private set

	/**
	 * Every delayed billing start is posted here, and onDestroy clears it so a pending
	 * subscribeIfOnline cannot run after the activity is gone.
	 */
	private val handler = Handler()

	private var returnFromInvite = false
	private var consentForm: ConsentForm? = null
	/**
	 * Guards requestConsentInfo so the consent info update is sent at most once for each activity
	 * instance.
	 */
	private var consentRequested = false
	private var buttonAnimation: String? = null

	private lateinit var helper: PaywallBase
	private lateinit var closeIcon: ImageView
	private lateinit var restoreText: TextView
	private lateinit var privacyPolicyText: TextView
	private lateinit var termsText: TextView
	private var arrowImage: ImageView? = null
	private var highlightImage: ImageView? = null
	/**
	 * Default theme, kept when products are cached, presenter.paid is true and no model was found,
	 * or when the payload is null.
	 */
	private var theme = "THEME_CALM2"

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		initDependencies()
		presenter.setPendingToken(intent.getStringExtra("EXTRA_FROM_ACTIVITY"))
		returnFromInvite = intent.getBooleanExtra("EXTRA_RETURN_INVITE", false)
		loadPaywallModel()
		handleAdapty()
		applyTheme()
		attachPresenterView()
		setupViews()
		Log.v("PaywallActivity", "onCreate isAdaptyLive ${presenter.hasCachedProducts()} isOnline ${presenter.paid}")
		// The same condition that picked THEME_CALM in handleAdapty. The button gets the default
		// label, restore is hidden, billing starts after 3000 ms, and the white overlay covers the
		// screen until refreshProducts hides it.
		if (!presenter.hasCachedProducts() || !presenter.paid) {
			subscribeButton.text = getString(R.string.subscribe_now)
			restoreText.visibility = View.GONE
			scheduleSubscribe()
			showWhiteOverlay()
		}
	}


	/**
	 * Must run before applyTheme, which reads theme. Adapty.logShowPaywall is called only when the
	 * model will actually drive the screen. The leftover case (products cached, paid true, model
	 * null) matches neither branch and keeps THEME_CALM2.
	 */
	private fun handleAdapty() {
		if (presenter.hasCachedProducts() && paywallModel != null && presenter.paid) {
			Adapty.logShowPaywall(paywallModel!!)
			payload = parseCustomPayload(paywallModel!!)
			payload?.let {
				theme = themeForPayload(it)
			}
		} else if (!presenter.hasCachedProducts() || !presenter.paid) {
			// Switches the presenter to its billing-manager path and forces the single-product
			// CALM layout.
			presenter.useBillingManager = true
			theme = "THEME_CALM"
		}
	}

	fun loadPaywallModel() {
		paywallModel = findModelForPlacement(presenter.getPendingToken())
	}

	/**
	 * Only "ACTIVITY_ONBOARDING" selects "a.prod.ob". Every other token, null included, selects
	 * "a.prod.int".
	 */
	private fun findModelForPlacement(placement: String?): PaywallModel? {
		return if (placement == "ACTIVITY_ONBOARDING") {
			findPaywallModel("a.prod.ob")
		} else {
			findPaywallModel("a.prod.int")
		}
	}

	/**
	 * Any exception while decoding is swallowed and returns null, so a malformed payload leaves
	 * the theme as it was instead of crashing onCreate.
	 */
	private fun parseCustomPayload(model: PaywallModel): Payload? = try {
		model.customPayloadString?.let {
			Json.decodeFromString<Payload>(it)
		}
	} catch (e: Exception) {
		null
	}

	/**
	 * An unmatched or null design falls to THEME_CLASSIC, so every result here is a theme that
	 * applyTheme handles.
	 */
	private fun themeForPayload(payload: Payload): String {
		return when (payload.design) {
			PaywallButtonAnimator.A_PAYWALL_VARIANTS_ID -> "THEME_CALM"
			PaywallButtonAnimator.A_PAYWALL_ID -> "THEME_CALM2"
			"A.Paywall.z" -> "THEME_ZEDGE"
			"A.Paywall.i" -> "THEME_ITRANS"
			"A.Paywall.i2" -> "THEME_ITRANS2"
			PaywallButtonAnimator.A_PAYWALL_DOWNSELL_ID -> "THEME_ITRANS3"
			"A.Paywall.i4" -> "THEME_ITRANS4"
			"A.Paywall.p" -> "THEME_PTRACK"
			"A.Paywall.p2" -> "THEME_PTRACK2"
			"A.Paywall.p3" -> "THEME_PTRACK3"
			"A.Paywall.default" -> "THEME_CLASSIC"
			else -> "THEME_CLASSIC"
		}
	}


	/**
	 * Each call posts another callback, so repeated reconnects can queue more than one
	 * subscribeIfOnline.
	 */
	private fun scheduleSubscribe() {
		handler.postDelayed({ subscribeIfOnline() }, TIMEOUT_START_BILLING)
	}

	/**
	 * Acts only on ConnectionEvent.Connected, and only when isConnected() differs from
	 * presenter.paid. A change to true hides the progress overlay, reconnects the application and
	 * schedules billing again. A change to false only updates the flag.
	 */
	override fun onConnectivityChanged(event: ConnectionEvent) {
		if (event is ConnectionEvent.Connected) {
			if (presenter.paid != event.isConnected()) {
				presenter.paid = event.isConnected()
				Log.v("PaywallActivity", "Connected presenter.isOnline ${presenter.paid}")
				if (presenter.paid) {
					hideLoading()
					PackageTrackerApplication.instance!!.reconnect()
					scheduleSubscribe()
				}
			}
		}
	}

	/**
	 * Linear scan in which the first model with a matching developerId wins and later duplicates
	 * are ignored.
	 */
	fun findPaywallModel(developerId: String): PaywallModel? {
		val models = PackageTrackerApplication.instance!!.paywallModels
		for (model in models) {
			if (model.developerId == developerId) {
				return model
			}
		}
		return null
	}

	override fun showProductsUnlocked() {
		// Uses fixed values, "7 days" and "19.99 $ per year", rather than store prices. The text
		// is posted to the view, which applies it on the UI thread.
		val priceDescription = getString(R.string.calm_product_desc, "7 ${getString(R.string.days)}", "19.99 $ ${getString(R.string.per)} ${getString(R.string.year)}")
		priceText?.post { priceText!!.text = priceDescription }
	}

	override fun refreshProducts() {
		// Hides the white overlay that showWhiteOverlay shows in the fallback path of onCreate.
		progressOverlayWhite?.post { progressOverlayWhite!!.visibility = View.GONE }
	}

	override fun showPurchaseSuccess() {
		// Also used by requestConsentInfo to cover the screen while consent loads.
		progressOverlay.post { progressOverlay.visibility = View.VISIBLE }
	}

	override fun hideLoading() {
		progressOverlay.post { progressOverlay.visibility = View.GONE }
	}

	override fun showPurchaseFailed() {
		subscribeButton.isEnabled = true
		subscribeButton.isClickable = true
	}

	override fun showLoading() {
		// Disabling the button blocks repeat taps while a request runs, and showPurchaseFailed
		// re-enables it.
		subscribeButton.isEnabled = false
		subscribeButton.isClickable = false
	}

	override fun showMessage(message: String) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
	}

	override fun showPremiumActive() {
		// The premium flag is persisted before the toast is shown.
		prefStore.isPremium = true
		showMessage("Restored Successful")
	}

	override fun showRestoreFailed() {
		showMessage(getString(R.string.error))
	}

	/**
	 * The settings sources return RESULT_OK to their caller. Onboarding continues into consent,
	 * and ADD_DELIVERY_BEFORE opens AddDeliveryActivity. A null or unknown token does nothing, so
	 * the activity stays open.
	 */
	override fun onRequestFinished() {
		when (presenter.getPendingToken()) {
			"ACTIVITY_APP_START" -> finish()
			"ACTIVITY_SETTINGS_BANNER" -> {
				setResult(Activity.RESULT_OK, Intent())
				finish()
			}

			"ACTIVITY_SETTINGS_ENABLE_NOTIFICATIONS" -> {
				setResult(Activity.RESULT_OK, Intent())
				finish()
			}

			"ACTIVITY_ADD_DELIVERY" -> finish()
			"ACTIVITY_PUSH_BANNER" -> finish()
			"ACTIVITY_ONBOARDING" -> requestConsent()
			"ACTIVITY_ADD_DELIVERY_BEFORE" -> openAddDelivery()
		}
	}

	/**
	 * Both branches call startBilling. The first one also re-enables the subscribe button through
	 * showPurchaseFailed.
	 */
	private fun subscribeIfOnline() {
		if (presenter.hasCachedProducts() && presenter.paid) {
			showPurchaseFailed()
			if (presenter.paid) presenter.startBilling()
		} else {
			presenter.startBilling()
		}
	}

	/**
	 * Each theme pairs a layout with the PaywallBase helper that setupViews later initialises
	 * through helper.initView.
	 */
	private fun applyTheme() {
		// Taller screens get the full layout, shorter ones the compact variant
		when (theme) {
			"THEME_CLASSIC" -> {
				setContentView(R.layout.activity_paywall)
				helper = DetailedPaywallScreen(this)
			}
			"THEME_CALM" -> {
				setContentView(R.layout.activity_paywall_calm)
				helper = SingleProductPaywallScreen(this, presenter)
			}
			"THEME_CALM2" -> {
				setContentView(R.layout.activity_paywall_calm2)
				helper = TrialPaywallScreen(this)
			}
			"THEME_ZEDGE" -> {
				setContentView(R.layout.activity_paywall_zedge)
				helper = PlanPresenter(this)
			}
			"THEME_ITRANS" -> {
				setContentView(R.layout.activity_paywall_itrans)
				helper = YearlyPaywallScreen(this)
			}
			"THEME_ITRANS2" -> {
				// FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen decorations, and only
				// ITRANS2 and ITRANS3 set it.
				window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
				// The comparison is strict. For example, screenHeightDp 640 picks the _small
				// layout and 641 picks the full one.
				setContentView(if (resources.configuration.screenHeightDp > 640)
					R.layout.activity_paywall_itrans2 else R.layout.activity_paywall_itrans2_small)
				helper = YearlyPaywallScreen(this)
			}
			"THEME_ITRANS3" -> {
				window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
				setContentView(if (resources.configuration.screenHeightDp > 640)
					R.layout.activity_paywall_itrans3 else R.layout.activity_paywall_itrans3_small)
				helper = YearlyPaywallScreen(this)
			}
			"THEME_ITRANS4" -> {
				setContentView(if (resources.configuration.screenHeightDp > 640)
					R.layout.activity_paywall_itrans4 else R.layout.activity_paywall_itrans4_small)
				helper = YearlyPaywallScreen(this)
			}
			"THEME_PTRACK" -> {
				setContentView(R.layout.activity_paywall_period)
				helper = PaywallPricePresenter(this)
			}
			"THEME_PTRACK2" -> {
				setContentView(R.layout.activity_paywall_period2)
				helper = PaywallPricePresenter(this)
			}
			"THEME_PTRACK3" -> {
				setContentView(if (resources.configuration.screenHeightDp > 640)
					R.layout.activity_paywall_period3 else R.layout.activity_paywall_period3_small)
				helper = PaywallPricePresenter(this)
			}
			else -> throw IllegalStateException("No theme")
		}
	}

	override fun attachPresenterView() {
		super.attachPresenterView()
		// Paired with presenter.detachView in onReleaseResources.
		presenter.attachView(this)
	}

	private fun setupViews() {
		// Runs first so presenter.accountId holds the source label before any purchase tap.
		// Onboarding is marked shown even if the user closes at once.
		trackActivitySource()
		if (presenter.getPendingToken() == "ACTIVITY_ONBOARDING") {
			prefStore.isOnboardingShown = true
		}
		progressOverlay = findViewById(R.id.vProgressOverlay)
		progressOverlayWhite = findViewById(R.id.vProgressOverlayWhite)

		subscribeButton = findViewById(R.id.btnSubscribe)
		closeIcon = findViewById(R.id.ivClose)
		priceText = findViewById(R.id.tvPrice)
		arrowImage = findViewById(R.id.ivArrow)
		highlightImage = findViewById(R.id.ivHighlight)

		// Both images start hidden, whatever the layout declares.
		arrowImage?.visibility = View.GONE
		highlightImage?.visibility = View.GONE
		helper.initView()

		closeIcon.setOnClickListener { close() }
		restoreText = findViewById(R.id.tvRestore)
		restoreText.setOnClickListener { presenter.restorePurchases() }
		// The helper's current selection is handed to the presenter twice: once for
		// applyProductWhenReady and once for purchase.
		subscribeButton.setOnClickListener {
			presenter.applyProductWhenReady(helper.selectedProduct)
			presenter.purchase(this, helper.selectedProduct)
		}
		privacyPolicyText = findViewById(R.id.tvPrivacyPolicy)
		privacyPolicyText.setOnClickListener { openPrivacyPolicy() }
		termsText = findViewById(R.id.tvTerms)
		termsText.setOnClickListener { openTerms() }
	}

	/**
	 * The source labels match those in trackActivitySource. An unknown token logs nothing.
	 */
	fun trackScreenView() {
		when (presenter.getPendingToken()) {
			"ACTIVITY_ADD_DELIVERY",
			"ACTIVITY_ADD_DELIVERY_BEFORE",
			-> {
				PackageTrackerApplication.instance!!.analytics.logViewPaywall("Limits", helper.getVendorProductIds())
			}

			"ACTIVITY_SETTINGS_BANNER" -> {
				PackageTrackerApplication.instance!!.analytics.logViewPaywall("Settings banner", helper.getVendorProductIds())
			}

			"ACTIVITY_PUSH_BANNER" -> {
				PackageTrackerApplication.instance!!.analytics.logViewPaywall("Main screen banner", helper.getVendorProductIds())
			}

			"ACTIVITY_ONBOARDING" -> {
				PackageTrackerApplication.instance!!.analytics.logViewPaywall("Onboarding", helper.getVendorProductIds())
			}

			"ACTIVITY_SETTINGS_ENABLE_NOTIFICATIONS" -> {
				PackageTrackerApplication.instance!!.analytics.logViewPaywall("Enable push", helper.getVendorProductIds())
			}

			"ACTIVITY_APP_START" -> {
				PackageTrackerApplication.instance!!.analytics.logViewPaywall("App start", helper.getVendorProductIds())
			}
		}
	}

	private fun close() {
		val analytics = PackageTrackerApplication.instance!!.analytics
		analytics.logClosePaywallTap()
		// The invite route forwards the same source token, so InviteActivity knows where the
		// paywall was opened from.
		if (returnFromInvite) {
			val intent = Intent(this, InviteActivity::class.java)
			intent.putExtra("EXTRA_FROM_ACTIVITY", presenter.getPendingToken())
			startActivity(intent)
			finish()
		} else {
			// The banner, settings and add-delivery sources just finish. Onboarding,
			// add-delivery-before and app start go through consent, which ends in MainActivity.
			when (presenter.getPendingToken()) {
				"ACTIVITY_ADD_DELIVERY" -> finish()
				"ACTIVITY_SETTINGS_BANNER" -> finish()
				"ACTIVITY_SETTINGS_ENABLE_NOTIFICATIONS" -> finish()
				"ACTIVITY_PUSH_BANNER" -> finish()

				"ACTIVITY_ONBOARDING" -> requestConsent()
				"ACTIVITY_ADD_DELIVERY_BEFORE" -> requestConsent()
				"ACTIVITY_APP_START" -> requestConsent()
			}
		}
	}

	fun showWhiteOverlay() {
		// Sets visibility directly rather than posting it, and is called from onCreate.
		progressOverlayWhite?.visibility = View.VISIBLE
	}

	private fun requestConsentInfo() {
		// The progress overlay is shown on every call, even when the guard below skips the
		// request.
		showPurchaseSuccess()
		if (!consentRequested) {
			consentRequested = true
			val publisherId = PackageTrackerApplication.getPublisherId()
			val consentManager = ConsentManager.getInstance(this)
			// The listener receives both the manager and this activity, which receives the rest of
			// the consent flow.
			consentManager.requestConsentInfoUpdate(publisherId, ConsentUpdateListener(consentManager, this))
		}
	}

	private fun requestConsent() {
		requestConsentInfo()
	}

	/**
	 * Both add-delivery tokens share the label "Limits". An unknown token leaves accountId
	 * unchanged.
	 */
	private fun trackActivitySource() {
		when (presenter.getPendingToken()) {
			"ACTIVITY_SETTINGS_BANNER" -> {
				presenter.accountId = "Settings banner"
			}

			"ACTIVITY_SETTINGS_ENABLE_NOTIFICATIONS" -> {
				presenter.accountId = "Enable push"
			}

			"ACTIVITY_ONBOARDING" -> {
				presenter.accountId = "Onboarding"
			}

			"ACTIVITY_ADD_DELIVERY",
			"ACTIVITY_ADD_DELIVERY_BEFORE",
			-> {
				presenter.accountId = "Limits"
			}

			"ACTIVITY_PUSH_BANNER" -> {
				presenter.accountId = "Main screen banner"
			}

			"ACTIVITY_APP_START" -> {
				presenter.accountId = "App start"
			}
		}
	}

	fun showConsentForm() {
		// The form is built once. Its listener shows the form when loading finishes, so the first
		// call loads it and later calls show it at once.
		if (consentForm == null) {
			consentForm = ConsentForm.Builder(this)
				.withListener(object : ConsentFormListener {
					override fun onConsentFormLoaded() {
						consentForm!!.showAsActivity()
					}

					override fun onConsentFormError(error: ConsentManagerException) {
						Toast.makeText(this@PaywallActivity, "Consent form error: " + error.reason, Toast.LENGTH_SHORT).show()
						goToMainScreen()
					}

					override fun onConsentFormOpened() {
					}

					// The status check has no effect here: every close leads to the main screen.
					override fun onConsentFormClosed(consent: Consent) {
						if (consent.status == Consent.Status.UNKNOWN) {
						} else {
						}
						goToMainScreen()
					}
				})
				.build()
		}
		if (consentForm!!.isLoaded) {
			consentForm!!.showAsActivity()
		} else {
			consentForm!!.load()
		}
	}

	fun goToMainScreen() {
		hideLoading()
		startActivity(Intent(this@PaywallActivity, MainActivity::class.java))
		finish()
	}

	fun trackRestoreEvent() {
		// Purchases helper.plan2Product with the same two presenter calls that the subscribe
		// button makes for the selected product.
		presenter.applyProductWhenReady(helper.plan2Product)
		presenter.purchase(this, helper.plan2Product)
	}

	private fun openPrivacyPolicy() {
		val intent = Intent(this, PrivacyPolicyActivity::class.java)
		// Both links open PrivacyPolicyActivity, and only EXTRA_PAGE picks the page shown.
		intent.putExtra("EXTRA_PAGE", "EXTRA_VAL_PRIVACY_POLICY")
		startActivity(intent)
	}

	private fun openTerms() {
		val intent = Intent(this, PrivacyPolicyActivity::class.java)
		intent.putExtra("EXTRA_PAGE", "EXTRA_VAL_TERMS")
		startActivity(intent)
	}

	override fun onBackPressed() {
		// Back is routed through close, so it follows the same invite, finish or consent routing
		// as the close icon.
		close()
	}

	private fun openAddDelivery() {
		startActivity(Intent(this, AddDeliveryActivity::class.java))
		finish()
	}

	private fun initDependencies() {
		// The container is initialised before injection, and injection has to happen before
		// onCreate touches presenter.
		getAppContainer()!!.initialize()
		getAppContainer()!!.settingsComponent().injectPaywall(this)
	}

	override fun showPrice(price: String) {
		// Removes every space, for example "19.99 $" becomes "19.99$". The trial length stays
		// fixed at 7 days.
		val textPrice = price.replace(" ", "")
		val priceDescription = getString(R.string.calm_product_desc, "7 ${getString(R.string.days)}", "$textPrice ${getString(R.string.per)} ${getString(R.string.year)}")
		priceText?.post { priceText!!.text = priceDescription }
	}

	override fun onReleaseResources() {
		super.onReleaseResources()
		presenter.detachView()
		// Clears the application's ready listener along with the presenter's view reference.
		PackageTrackerApplication.instance!!.setOnReadyListener(null)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Passing null removes every pending callback and message, including queued
		// subscribeIfOnline runs.
		handler.removeCallbacksAndMessages(null)
	}

	fun applyPayloadButtons() {
		val currentPayload = payload
		if (currentPayload != null) {
			// When several entries share the locale, the last one wins, because each match
			// overwrites the text.
			currentPayload.l10n?.forEach { button ->
				if (button.locale == getString(R.string.lang)) {
					subscribeButton.text = button.buttonText
					buttonTitle = button.buttonText
					buttonSubtitle = button.buttonTextAlt
				}
			}
			buttonAnimation = currentPayload.buttonAnimation
			// The animator starts only when both buttonAnimation and design are non-null.
			buttonAnimation?.let { content ->
				currentPayload.design?.let { id ->
					PaywallButtonAnimator(this@PaywallActivity, arrowImage, highlightImage, subscribeButton, content, id).start()
				}
			}
		} else {
			subscribeButton.text = getString(R.string.subscribe_now)
		}
		// Catches an empty buttonText from the payload and puts back the default label.
		if (subscribeButton.text == "") {
			subscribeButton.text = getString(R.string.subscribe_now)
		}
	}

	companion object {
		/**
		 * Delay in milliseconds before subscribeIfOnline runs after scheduleSubscribe.
		 */
		private const val TIMEOUT_START_BILLING = 3000L
	}
}
