package tracker.presenter

import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import app.prefs.PrefStore
import background.IoScheduler
import base.BasePresenter
import com.solsarix.parcel.tracker.PackageTrackerApplication
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import mainthread.MainScheduler
import model.PaidStatusResponse
import net.quavotia.ApiException
import usecase.GetUserUseCase
import usecase.SetPaidStatusUseCase
import usecase.SetUserUseCase

class SettingsPresenter(private val mGetUserUseCase: GetUserUseCase, private val mSetUserUseCase: SetUserUseCase, private val mSetPaidStatusUseCase: SetPaidStatusUseCase) : BasePresenter<SettingsView?>() {

    private var disposable: Disposable? = null

    private val disposables = CompositeDisposable()

    lateinit var prefStore: PrefStore

    /**
     * Disposing the composite cancels any pending user request, so no result reaches a destroyed
     * view.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    /**
     * A failed sign-in or a null token is ignored, and nothing is saved.
     */
    fun syncUser(forceSync: Boolean) {
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) {
                    saveUser(token, forceSync)
                }
            }

            override fun onFailure() {}
        })
    }

    fun refreshView() {
        // Shows the cached flag first, so the screen has a state before sign-in completes.
        view!!.showPaidStatus(prefStore.isNotificationChecked())
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) {
                    val shouldShowPaywalls: Boolean = !PackageTrackerApplication.getInstance()!!.isPaywallsDisabled()
                    // Only non-premium users with paywalls enabled are shown as unpaid and
                    // rechecked against the server. Everyone else keeps the cached flag.
                    if (!PackageTrackerApplication.getInstance()!!.isPremium() && shouldShowPaywalls) {
                        view!!.showPaidStatus(false)
                        saveUser(token, false)
                        prefStore.setSettingsScreenFirstShow(false)
                    } else {
                        view!!.showPaidStatus(prefStore.isNotificationChecked())
                    }
                }
            }

            override fun onFailure() {}
        })
    }

    private fun saveUser(token: String, forceSync: Boolean) {
        // remove() also disposes the previous subscription, so only the latest request can update
        // the view.
        if (disposable != null) {
            disposables.remove(disposable!!)
        }
        mSetUserUseCase.execute(SetUserUseCase.Params(token, null, forceSync))
        disposable = mSetUserUseCase.observe()
            .subscribeOn(IoScheduler.get())
            .observeOn(MainScheduler.get())
            .subscribe(
                { response -> onUserLoaded(response) },
                { error -> onUserError(error) }) as Disposable
        disposables.add(disposable!!)
    }

    private fun onUserLoaded(user: PaidStatusResponse?) {
        if (user != null) {
            view!!.showPaidStatus(user.isPaid())
            // Caches the paid flag so the next refreshView can show it immediately.
            prefStore.setSettingsNotificationChecked(user.isPaid())
        }
    }

    private fun onUserError(error: Throwable) {
        // Only ApiException is shown to the user and logged; other errors are just printed.
        if (error is ApiException) {
            showError(error.statusCode.toString() + ":" + error.message)
            PackageTrackerApplication.getInstance()!!.getLimitTracker().logServerError(
                error.statusCode, error.errorCode, error.request
            )
        }
        error.printStackTrace()
    }

    companion object {
        private val TAG: String = SettingsPresenter::class.java.getName()
    }
}
