/*
 * Runs the premium purchase and restore flows for a screen and reports each outcome to the
 * attached PremiumView. A purchase goes through BillingManager, whose events arrive through
 * billingListener, or through Adapty. A successful purchase or restore marks the app and PrefStore
 * as premium and starts a server chain: Firebase sign-in, service-provider registration,
 * paid-status update, then a user update whose notification flag is saved. Each server step runs
 * on the io scheduler, returns on the main thread and is held in one CompositeDisposable that
 * detachView disposes. prefStore and billingManager are lateinit and must be assigned before any
 * path that uses them.
 */
package app.premium

import android.app.Activity
import net.ApiException
import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import app.base.BasePresenter
import app.billing.BillingListener
import app.billing.BillingManager
import model.PaidStatusResponse
import connectivity.ConnectionManager
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import user.SetPaidStatusUseCase
import user.SetServiceProviderUseCase
import user.SetUserUseCase
import com.adapty.Adapty
import com.adapty.models.ProductModel
import com.adapty.models.PurchaserInfoModel
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.solsarix.parcel.tracker.PackageTrackerApplication
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PremiumPresenter constructor(mSetPaidStatusUseCase : SetPaidStatusUseCase,
    mSetUserUseCase : SetUserUseCase,
    mSetServiceProviderUseCase : SetServiceProviderUseCase) :
    BasePresenter<PremiumView>() {

    private val setPaidStatusUseCase : SetPaidStatusUseCase
    private val setUserUseCase : SetUserUseCase
    private val setServiceProviderUseCase : SetServiceProviderUseCase

    /**
     * Holds every in-flight server request so detachView can cancel them together; once disposed,
     * any disposable added later is disposed at once.
     */
    private val disposables : CompositeDisposable = CompositeDisposable()
    /**
     * One handle per request kind, so starting a new request of that kind can cancel the previous
     * one.
     */
    private var userDisposable : Disposable? = null
    private var purchaseDisposable : Disposable? = null
    private var providerDisposable : Disposable? = null

    /**
     * Only stored and returned by the accessor pair below; no method in this class reads it.
     */
    private var pendingToken : String? = null

    lateinit var prefStore: PrefStore
    lateinit var billingManager: BillingManager
    /**
     * When true, purchase hands off to billingManager and ignores its product argument; otherwise
     * Adapty is used.
     */
    var useBillingManager: Boolean = false

    init {
        setPaidStatusUseCase = mSetPaidStatusUseCase
        setUserUseCase = mSetUserUseCase
        setServiceProviderUseCase = mSetServiceProviderUseCase
    }

    var paid : Boolean = ConnectionManager.Connectivity.isConnected()
    /**
     * Passed to every analytics log call here; it stays empty until a caller assigns it.
     */
    var accountId : String = ""

    // Forwards billing manager events to the view
    private val billingListener = object : BillingListener {
        override fun onPriceLoaded(price: String) {
            view!!.showPrice(price)
        }
        override fun onPurchaseFailed(message: String) {
            view!!.showPurchaseFailed()
            view!!.hideLoading()
        }
        override fun onBillingUnavailable() {
            view!!.showMessage("Service unavaiable. Please try again later.")
            view!!.showLoading()
        }
        override fun onPurchaseSuccess() {
            view!!.showPurchaseFailed()
            view!!.hideLoading()
            // A billing-manager purchase carries neither purchaser info nor a product model, so
            // completion reports no purchaser info and logs by the fixed product id.
            onPurchaseCompleted(null, null)
        }
        override fun onBillingReady() {
            view!!.refreshProducts()
        }
        override fun onBillingDisconnected() {
            view!!.refreshProducts()
        }
        override fun onProductsUnlocked() {
            view!!.hideLoading()
            view!!.showProductsUnlocked()
        }
    }

    /**
     * Third server step: sends the token with paid status true; CompositeDisposable.remove also
     * disposes, so an earlier call still running is cancelled.
     */
    private fun verifyPurchase(token: String){
        purchaseDisposable?.let { disposables.remove(it) }
        setPaidStatusUseCase.setParams(
            SetPaidStatusUseCase.Params(
                token,
                true
            )
        )
        purchaseDisposable = setPaidStatusUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onPurchaseVerified(token, it) },
                { onPurchaseError(it) }
            )
        disposables.add(purchaseDisposable!!)
    }

    /**
     * A null response stops the chain here; only a non-null one moves on to fetchUser with the
     * paid status the server returned.
     */
    private fun onPurchaseVerified(token: String, response: PaidStatusResponse?) {
        response?.let {
            fetchUser(token, it.paidStatus)
        }
    }

    /**
     * ApiException failures reach showError as status code and message, e.g. code 402 with message
     * "Payment required" gives "402:Payment required", and are logged to analytics; any error then
     * ends loading and the request.
     */
    private fun onPurchaseError(t: Throwable) {
        if (t is ApiException) {
            showError(t.statusCode.toString() + ":" + t.message)
            val application =
                PackageTrackerApplication.instance!!
            application.analytics
                .logServerError(t.statusCode, t.errorCode, t.request)
        }
        t.printStackTrace()
        view!!.hideLoading()
        view!!.onRequestFinished()
    }

    /**
     * Second server step: registers the application's service provider for the token and, on a
     * non-null response, calls verifyPurchase with the same token.
     */
    private fun registerServiceProvider(token: String){
        providerDisposable?.let { disposables.remove(it) }
        setServiceProviderUseCase.setParams(
            SetServiceProviderUseCase.Params(
                token,
                PackageTrackerApplication.instance!!
                    .serviceProvider
            )
        )
        providerDisposable = setServiceProviderUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onServiceProviderLoaded(token, it) },
                { onServiceProviderError(it) }
            )
        disposables.add(providerDisposable!!)
    }

    private fun onServiceProviderLoaded(token: String, response: PaidStatusResponse?) {
        response?.let {
            verifyPurchase(token)
        }
    }

    /**
     * Ends loading and logs ApiException details; this step passes no error text to showError and
     * does not call onRequestFinished.
     */
    private fun onServiceProviderError(t: Throwable) {
        view!!.hideLoading()
        if (t is ApiException) {
            val application =
                PackageTrackerApplication.instance!!
            application.analytics
                .logServerError(t.statusCode, t.errorCode, t.request)
        }
        t.printStackTrace()
    }

    /**
     * Last server step: sends the token and premium flag, with the middle parameter left null.
     */
    private fun fetchUser(token: String, premium: Boolean){
        userDisposable?.let { disposables.remove(it) }
        setUserUseCase.setParams(
            SetUserUseCase.Params(
                token,
                null,
                premium
            )
        )
        userDisposable = setUserUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onUserFetched(it) },
                { onUserFetchError(it) }
            )
        disposables.add(userDisposable!!)
    }

    /**
     * Saves the server's notification setting to PrefStore before telling the view the chain has
     * finished.
     */
    private fun onUserFetched(response: PaidStatusResponse?) {
        response?.let {
            prefStore.isNotificationChecked = it.notificationEnabled
            view!!.hideLoading()
            view!!.onRequestFinished()
        }
    }

    private fun onUserFetchError(t: Throwable) {
        view!!.hideLoading()
        if (t is ApiException) {
            showError(t.statusCode.toString() + ":" + t.message)
            val application =
                PackageTrackerApplication.instance!!
            application.analytics
                .logServerError(t.statusCode, t.errorCode, t.request)
        }
        t.printStackTrace()
        view!!.onRequestFinished()
    }

    /**
     * Runs initPurchases and syncUserProfile on the application, then logs a purchase tap only
     * when a product is given.
     */
    private fun applyProductFeatures(product: ProductModel?) {
        val application =
            PackageTrackerApplication.instance!!
        application.initPurchases()
        val application2 =
            PackageTrackerApplication.instance!!
        application2.syncUserProfile()
        product?.let {
            val application3 =
                PackageTrackerApplication.instance!!
            application3.analytics.logPurchaseTap(it, accountId)
        }
    }

    /**
     * Needs a signed-in Firebase user: with none, it signs in first and applies only on a non-null
     * token; a failed sign-in applies nothing.
     */
    fun applyProductWhenReady(product: ProductModel?) {
        if (Firebase.auth.currentUser == null) {
            FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
                override fun onSuccess(token: String?) {
                    token?.let { applyProductFeatures(product) }
                }

                override fun onFailure() {
                }
            })
        } else {
            applyProductFeatures(product)
        }
    }

    /**
     * Shared end of the successful purchase paths: marks premium in both the application and
     * PrefStore, reports Adapty purchaser info when given, logs analytics, then starts the server
     * chain through registerPushToken.
     */
    private fun onPurchaseCompleted(info: PurchaserInfoModel?, product: ProductModel?) {
        view!!.showPurchaseSuccess()
        val application =
            PackageTrackerApplication.instance!!
        application.setPremium(true)
        prefStore.isPremium = true

        info?.let {
            val application2 =
                PackageTrackerApplication.instance!!
            val logger = application2.purchaseInfoReporter
            val application3 =
                PackageTrackerApplication.instance!!
            logger.reportPurchaserInfo(
                it,
                application3.products
            )
        }

        if (product != null) {
            val application3 =
                PackageTrackerApplication.instance!!
            application3.analytics.logPurchaseCompleted(
                product,
                accountId
            )
        } else {
            // Without a product model the purchase is logged by its fixed product id
            val application3 =
                PackageTrackerApplication.instance!!
            application3.analytics.logPurchaseCompletedBySku(
                "pta.trial7d.1year.19.99",
                accountId
            )
        }
        registerPushToken()
    }

    /**
     * Disposing the composite cancels all pending server requests, so their callbacks do not run
     * against a detached view.
     */
    override fun detachView() {
        super.detachView()
        disposables.dispose()
    }

    fun getPendingToken() : String? {
        return this.pendingToken
    }

    fun setPendingToken(token : String?) {
        this.pendingToken = token
    }

    /**
     * Must run after billingManager is assigned; the connection's events then arrive through
     * billingListener.
     */
    fun startBilling() {
        billingManager.startConnection(billingListener)
    }

    /**
     * True when the application already holds at least one product.
     */
    fun hasCachedProducts() : Boolean {
        return !PackageTrackerApplication.instance!!
            .products
            .isEmpty()
    }

    /**
     * Shows loading first; on Adapty success it ends in onPurchaseCompleted, and on failure it
     * clears premium in the application and PrefStore and logs the failure.
     */
    fun purchase(activity: Activity, product: ProductModel?) {
        view!!.showLoading()
        if (useBillingManager) {
            billingManager.launchPurchase(activity)
            return
        }

        if (product != null) {
            Adapty.makePurchase(activity, product) { info, _, _, purchasedProduct, error ->
                if (error == null) {
                    onPurchaseCompleted(info, purchasedProduct)
                } else {
                    view!!.showPurchaseFailed()
                    val application =
                        PackageTrackerApplication.instance!!
                    application.setPremium(false)
                    prefStore.isPremium = false
                    val application2 =
                        PackageTrackerApplication.instance!!
                    application2.analytics.logPurchaseFailed(
                        purchasedProduct,
                        accountId
                    )
                }
            }
        } else {
            view!!.showMessage("Target product not found")
        }
    }

    /**
     * First server step: signs in to Firebase and hands the token to registerServiceProvider; a
     * null token or a failed sign-in only ends loading.
     */
    private fun registerPushToken() {
        FirebaseAuthHelper.getInstance()
            .signIn(object : AuthCallback {
                override fun onSuccess(token: String?) {
                    if (token != null) {
                        registerServiceProvider(token);
                    } else {
                        view!!.hideLoading()
                    }
                }

                override fun onFailure() {
                    view!!.hideLoading()
                }
            })
    }

    /**
     * Counts as restored only when the "premium" access level is active; null info or a missing
     * level gives false and a restore failure, while an error also clears both premium flags.
     */
    fun restorePurchases() {
        Adapty.restorePurchases { info, _, error ->
            if (error == null) {
                val paid =
                    info?.accessLevels?.get("premium")?.isActive ?: false
                if (paid) {
                    val application =
                        PackageTrackerApplication.instance!!
                    application.setPremium(true)
                    prefStore.isPremium = true
                    registerPushToken()
                    view!!.showPremiumActive()
                } else {
                    view!!.showRestoreFailed()
                }
            } else {
                val application =
                    PackageTrackerApplication.instance!!
                application.setPremium(false)
                prefStore.isPremium = false
                view!!.showRestoreFailed()
            }
        }
    }

    companion object {
        private val TAG = PremiumPresenter::class.java.name
    }

}
