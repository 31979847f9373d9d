/*
 * Shows the invite-a-friend screen, or redirects at once when invites are turned off. The Invite
 * button builds an invite link with ShareInviteHelper and hands the result to the system share
 * sheet. A progress overlay covers the screen while the link is built and is hidden from both
 * response callbacks. The `connected` flag starts from ConnectionManager and changes only through
 * onConnectivityChanged. The Invite button reads that flag to choose between building a link and
 * showing the no-internet dialog.
 */
package com.solsarix.parcel.tracker.ui.invite

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.appsflyer.CreateOneLinkHttpTask
import com.appsflyer.share.ShareInviteHelper
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.base.BaseActivity
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import connectivity.ConnectionEvent
import connectivity.ConnectionListener
import connectivity.ConnectionManager
import java.util.UUID

class InviteActivity : BaseActivity(), ConnectionListener {
    lateinit var closeIcon: ImageView
    lateinit var inviteButton: MaterialButton
    lateinit var vGetFullVersion: View
    lateinit var progressOverlay: FrameLayout
    private var fromActivity: String? = null
    /**
     * Read once when the activity is constructed, so it holds the state at that moment until a
     * Connected event changes it.
     */
    private var connected: Boolean = ConnectionManager.Connectivity.isConnected()

    /**
     * Premium users go straight to the main screen with no extras. Other users get the paywall
     * with the caller tag and, if requested, the return-to-invite flag. The activity itself is not
     * finished here; callers decide that.
     */
    private fun launchPaywall(returnFromInvite: Boolean) {
        val premium = PackageTrackerApplication.instance!!.isPremium()
        if (!premium) {
            val intent = Intent(this, PaywallActivity::class.java)
            intent.putExtra("EXTRA_FROM_ACTIVITY", fromActivity)
            if (returnFromInvite) {
                Log.v("InviteActivity", "intent.putExtra(PaywallActivity.EXTRA_RETURN_INVITE, true)")
                intent.putExtra("EXTRA_RETURN_INVITE", true)
            }
            startActivity(intent)
        } else {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Does the same as onBackPressed: logs the close tap, opens the main screen and removes this
     * screen from the back stack.
     */
    private fun exitToMain(v: View) {
        PackageTrackerApplication.instance!!.analytics.logCloseInviteFriendTap()

        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun onInviteClicked(v: View) {
        PackageTrackerApplication.instance!!.analytics.logInviteFriendTap()

        if (connected) {
            generateInviteLink()
        } else {
            showNoInternetDialog()
        }
    }

    private fun onFullVersionClicked(v: View) {
        launchPaywall(true)
    }

    internal fun shareInviteLink(generatedLink: String) {
        // String.replace swaps every "@link" placeholder in the localized text for the generated
        // URL.
        val shareMessage = getString(R.string.share_the_app_desc).replace("@link", generatedLink)
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareMessage)
            type = "text/plain"
        }
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_the_app)))
    }

    private fun showProgressOverlay() {
        progressOverlay.visibility = View.VISIBLE
    }

    /**
     * Posts through runOnUiThread, so the link callbacks can call it from any thread. On the UI
     * thread it runs at once.
     */
    internal fun postHideProgressOverlay() {
        runOnUiThread {
            progressOverlay.visibility = View.GONE
        }
    }

    private fun generateInviteLink() {
        // The overlay stays visible until one of the two callbacks below hides it.
        showProgressOverlay()
        val linkGenerator = ShareInviteHelper.generateInviteUrl(this)
        linkGenerator.setChannel("share-link")
        // The referrer id is attached only when a user is signed in; otherwise the link carries no
        // customer id.
        Firebase.auth.currentUser?.let {
            linkGenerator.setReferrerCustomerId(it.uid)
        }
        // A fresh random id tells apart links generated on repeated taps.
        linkGenerator.addParameter("invite_id", UUID.randomUUID().toString())
        // Unix time in seconds, e.g. 12345678 ms becomes "12345".
        linkGenerator.addParameter("ts", (System.currentTimeMillis() / 1000).toString())
        linkGenerator.generateLink(this, object : CreateOneLinkHttpTask.ResponseListener {
            override fun onResponse(generatedLink: String) {
                shareInviteLink(generatedLink)
                PackageTrackerApplication.instance!!.analytics.logShareAppTap("Invite")
                ShareInviteHelper.logInvite(this@InviteActivity, "share-link", null)
                Log.d("Invite Link", generatedLink)
                postHideProgressOverlay()
            }
            override fun onResponseError(error: String) {
                Log.d("Invite Link", "response error")
                postHideProgressOverlay()
            }
        })
    }

    override fun onConnectivityChanged(event: ConnectionEvent) {
        // Only Connected events update the flag; any other event type leaves `connected` as it
        // was.
        if (event is ConnectionEvent.Connected) {
            connected = event.isConnected()
            Log.v("InviteActivity", "Connected $connected")
        }
    }

    override fun onBackPressed() {
        PackageTrackerApplication.instance!!.analytics.logCloseInviteFriendTap()

        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the invite check, because launchPaywall forwards it even on the early-exit
        // path.
        fromActivity = intent.getStringExtra("EXTRA_FROM_ACTIVITY")
        val app = PackageTrackerApplication.instance!!
        if (!app.isInviteEnabled()) {
            launchPaywall(false)
            finish()
            // Returning here skips setContentView, so the lateinit views are never assigned and no
            // click handlers are wired.
            return
        }
        PackageTrackerApplication.instance!!.analytics.logViewInviteFriend()
        setContentView(R.layout.activity_invite)

        closeIcon = findViewById(R.id.ivClose)
        inviteButton = findViewById(R.id.btnInvite)
        vGetFullVersion = findViewById(R.id.vGetFullVersion)
        progressOverlay = findViewById(R.id.vProgressOverlay)

        closeIcon.setOnClickListener { exitToMain(it) }
        inviteButton.setOnClickListener { onInviteClicked(it) }
        vGetFullVersion.setOnClickListener { onFullVersionClicked(it) }
    }

}
