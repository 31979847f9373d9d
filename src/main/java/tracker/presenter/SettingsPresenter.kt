/*
 * Keeps the settings screen's notifications toggle in step with the server. Each public entry
 * point first signs in through FirebaseAuthHelper to get a token. saveUser then sends the flag
 * through SetUserUseCase on an IO thread, and onUserLoaded shows the returned value on the main
 * thread and caches it in prefStore. A null token or a sign-in failure ends the flow silently.
 * prefStore is lateinit, so it must be assigned before refreshView is called or any save
 * completes.
 */
package tracker.presenter

import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import io.reactivex.schedulers.Schedulers
import app.base.BasePresenter
import com.solsarix.parcel.tracker.PackageTrackerApplication
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import model.PaidStatusResponse
import net.ApiException
import user.GetUserUseCase
import user.SetPaidStatusUseCase
import user.SetUserUseCase

class SettingsPresenter(private val mGetUserUseCase: GetUserUseCase, private val mSetUserUseCase: SetUserUseCase, private val mSetPaidStatusUseCase: SetPaidStatusUseCase) : BasePresenter<SettingsView?>() {

    /**
     * Holds the latest saveUser subscription so the next save can drop it from the composite.
     */
    private var disposable: Disposable? = null

    private val disposables = CompositeDisposable()

    lateinit var prefStore: PrefStore

    /**
     * Disposing the composite stops pending saves; anything added to it after this is disposed at
     * once.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    fun syncUser(notificationEnabled: Boolean) {
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) {
                    saveUser(token, notificationEnabled)
                }
            }

            override fun onFailure() {}
        })
    }

    /**
     * Shows the cached flag at once, then overrides it after sign-in. With isPremium false and
     * paywalls not disabled, the toggle is forced off and false is saved to the server; otherwise
     * the cached flag is shown again.
     */
    fun refreshView() {
        view!!.showNotificationsEnabled(prefStore.isNotificationChecked)
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) {
                    val shouldShowPaywalls: Boolean = !PackageTrackerApplication.instance!!.isPaywallsDisabled
                    if (!PackageTrackerApplication.instance!!.isPremium() && shouldShowPaywalls) {
                        view!!.showNotificationsEnabled(false)
                        saveUser(token, false)
                        prefStore.setSettingsScreenFirstShow(false)
                    } else {
                        view!!.showNotificationsEnabled(prefStore.isNotificationChecked)
                    }
                }
            }

            override fun onFailure() {}
        })
    }

    private fun saveUser(token: String, notificationEnabled: Boolean) {
        // CompositeDisposable.remove also disposes the earlier subscription, so only the newest
        // save can update the view.
        if (disposable != null) {
            disposables.remove(disposable!!)
        }
        mSetUserUseCase.setParams(SetUserUseCase.Params(token, null, notificationEnabled))
        disposable = mSetUserUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> onUserLoaded(response) },
                { error -> onUserError(error) })
        disposables.add(disposable!!)
    }

    private fun onUserLoaded(user: PaidStatusResponse?) {
        if (user != null) {
            view!!.showNotificationsEnabled(user.notificationEnabled)
            // Caches the notifications flag so the next refreshView can show it immediately.
            prefStore.isNotificationChecked = user.notificationEnabled
        }
    }

    private fun onUserError(error: Throwable) {
        if (error is ApiException) {
            // The code and message are joined by a colon, so status 500 with message Internal
            // gives 500:Internal; other error types are only printed.
            showError(error.statusCode.toString() + ":" + error.message)
            PackageTrackerApplication.instance!!.analytics.logServerError(
                error.statusCode, error.errorCode, error.request
            )
        }
        error.printStackTrace()
    }

    companion object {
        private val TAG: String = SettingsPresenter::class.java.getName()
    }
}
