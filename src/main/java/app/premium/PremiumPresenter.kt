package app.premium

import android.app.Activity
import app.api.ApiException
import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import app.base.BasePresenter
import app.billing.BillingListener
import app.billing.BillingManager
import app.model.PaidStatusResponse
import app.network.ConnectionManager
import app.storage.PrefStore
import app.usecase.SetPaidStatusUseCase
import app.usecase.SetServiceProviderUseCase
import app.usecase.SetUserUseCase
import com.adapty.Adapty
import com.adapty.models.ProductModel
import com.adapty.models.PurchaserInfoModel
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.solsarix.parcel.tracker.PackageTrackerApplication
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class PremiumPresenter constructor(mSetPaidStatusUseCase : SetPaidStatusUseCase,
    mSetUserUseCase : SetUserUseCase,
    mSetServiceProviderUseCase : SetServiceProviderUseCase) :
    BasePresenter<PremiumView>() {

    private val setPaidStatusUseCase : SetPaidStatusUseCase
    private val setUserUseCase : SetUserUseCase
    private val setServiceProviderUseCase : SetServiceProviderUseCase

    private val disposables : CompositeDisposable = CompositeDisposable()
    private var userDisposable : Disposable? = null
    private var purchaseDisposable : Disposable? = null
    private var providerDisposable : Disposable? = null

    private var pendingToken : String? = null

    lateinit var prefStore: PrefStore
    lateinit var billingManager: BillingManager
    var useBillingManager: Boolean = false

    init {
        setPaidStatusUseCase = mSetPaidStatusUseCase
        setUserUseCase = mSetUserUseCase
        setServiceProviderUseCase = mSetServiceProviderUseCase
    }

    var paid : Boolean = ConnectionManager.Connectivity.isConnected()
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

    private fun verifyPurchase(token: String){
        purchaseDisposable?.let { disposables.a(it) }
        setPaidStatusUseCase.setParams(
            SetPaidStatusUseCase.Params(
                token,
                true
            )
        )
        purchaseDisposable = setPaidStatusUseCase.buildObservable()
            .subscribeOn(m8.a_2.b())
            .observeOn(b7.a_2.a())
            .subscribe(
                { onPurchaseVerified(token, it) },
                { onPurchaseError(it) }
            )
        disposables.b(purchaseDisposable!!)
    }

    private fun onPurchaseVerified(token: String, response: PaidStatusResponse?) {
        response?.let {
            fetchUser(token, it.isPremium)
        }
    }

    private fun onPurchaseError(t: Throwable) {
        if (t is ApiException) {
            logError(t.code.toString() + ":" + t.message)
            val application =
                PackageTrackerApplication.instance!!
            application.analyticsLogger
                .logServerError(t.code, t.path, t.errorBody)
        }
        t.printStackTrace()
        view!!.hideLoading()
        view!!.onRequestFinished()
    }

    private fun registerServiceProvider(token: String){
        providerDisposable?.let { disposables.a(it) }
        setServiceProviderUseCase.setParams(
            SetServiceProviderUseCase.Params(
                token,
                PackageTrackerApplication.instance!!
                    .serviceProvider
            )
        )
        providerDisposable = setServiceProviderUseCase.buildObservable()
            .subscribeOn(m8.a_2.b())
            .observeOn(b7.a_2.a())
            .subscribe(
                { onServiceProviderLoaded(token, it) },
                { onServiceProviderError(it) }
            )
        disposables.b(providerDisposable!!)
    }

    private fun onServiceProviderLoaded(token: String, response: PaidStatusResponse?) {
        response?.let {
            verifyPurchase(token)
        }
    }

    private fun onServiceProviderError(t: Throwable) {
        view!!.hideLoading()
        if (t is ApiException) {
            val application =
                PackageTrackerApplication.instance!!
            application.analyticsLogger
                .logServerError(t.code, t.path, t.errorBody)
        }
        t.printStackTrace()
    }

    private fun fetchUser(token: String, premium: Boolean){
        userDisposable?.let { disposables.a(it) }
        setUserUseCase.setParams(
            SetUserUseCase.Params(
                token,
                null,
                premium
            )
        )
        userDisposable = setUserUseCase.buildObservable()
            .subscribeOn(m8.a_2.b())
            .observeOn(b7.a_2.a())
            .subscribe(
                { onUserFetched(it) },
                { onUserFetchError(it) }
            )
        disposables.b(userDisposable!!)
    }

    private fun onUserFetched(response: PaidStatusResponse?) {
        response?.let {
            prefStore.setUser(it.user)
            view!!.hideLoading()
            view!!.onRequestFinished()
        }
    }

    private fun onUserFetchError(t: Throwable) {
        view!!.hideLoading()
        if (t is ApiException) {
            logError(t.code.toString() + ":" + t.message)
            val application =
                PackageTrackerApplication.instance!!
            application.analyticsLogger
                .logServerError(t.code, t.path, t.errorBody)
        }
        t.printStackTrace()
        view!!.onRequestFinished()
    }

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
            application3.analyticsLogger.logPurchaseTap(it, accountId)
        }
    }

    fun applyProductWhenReady(product: ProductModel?) {
        if (Firebase.auth.currentUser == null) {
            FirebaseAuthHelper.getInstance().requestToken(object : AuthCallback {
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

    private fun onPurchaseCompleted(info: PurchaserInfoModel?, product: ProductModel?) {
        view!!.showPurchaseSuccess()
        val application =
            PackageTrackerApplication.instance!!
        application.setPremium(true)
        prefStore.setPremium(true)

        info?.let {
            val application2 =
                PackageTrackerApplication.instance!!
            val logger = application2.attributionLogger
            val application3 =
                PackageTrackerApplication.instance!!
            logger.logPurchaserInfo(
                it,
                application3.userId
            )
        }

        if (product != null) {
            val application3 =
                PackageTrackerApplication.instance!!
            application3.analyticsLogger.logPurchaseCompleted(
                product,
                accountId
            )
        } else {
            // Without a product model the purchase is logged by its fixed product id
            val application3 =
                PackageTrackerApplication.instance!!
            application3.analyticsLogger.logPurchaseCompletedBySku(
                "pta.trial7d.1year.19.99",
                accountId
            )
        }
        registerPushToken()
    }

    override fun detachView() {
        super.detachView()
        disposables.d()
    }

    fun getPendingToken() : String? {
        return this.pendingToken
    }

    fun setPendingToken(token : String?) {
        this.pendingToken = token
    }

    fun startBilling() {
        billingManager.startConnection(billingListener)
    }

    fun hasCachedProducts() : Boolean {
        return !PackageTrackerApplication.instance!!
            .products
            .isEmpty()
    }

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
                    prefStore.setPremium(false)
                    val application2 =
                        PackageTrackerApplication.instance!!
                    application2.analyticsLogger.logPurchaseFailed(
                        purchasedProduct,
                        accountId
                    )
                }
            }
        } else {
            view!!.showMessage("Target product not found")
        }
    }

    private fun registerPushToken() {
        FirebaseAuthHelper.getInstance()
            .requestToken(object : AuthCallback {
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

    fun restorePurchases() {
        Adapty.restorePurchases { info, _, error ->
            if (error == null) {
                val paid =
                    info?.accessLevels?.get("premium")?.isActive ?: false
                if (paid) {
                    val application =
                        PackageTrackerApplication.instance!!
                    application.setPremium(true)
                    prefStore.setPremium(true)
                    registerPushToken()
                    view!!.showPremiumActive()
                } else {
                    view!!.showRestoreFailed()
                }
            } else {
                val application =
                    PackageTrackerApplication.instance!!
                application.setPremium(false)
                prefStore.setPremium(false)
                view!!.showRestoreFailed()
            }
        }
    }

    companion object {
        private val TAG = PremiumPresenter::class.java.name
    }

}
