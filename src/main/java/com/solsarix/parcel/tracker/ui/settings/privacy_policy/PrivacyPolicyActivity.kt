/*
 * Shows either the privacy policy or the terms of use in a WebView, chosen by the EXTRA_PAGE
 * intent extra; only EXTRA_VAL_PRIVACY_POLICY picks the policy, and anything else, including no
 * extra, picks the terms. onCreate inflates the layout and calls initViews. initViews sets up the
 * toolbar, the title, the progress overlay and the web client, then starts the page load. The web
 * client hides the overlay when a page finishes. The toolbar's close icon finishes the screen.
 */
package com.solsarix.parcel.tracker.ui.settings.privacy_policy

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar

import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.base.BaseActivity

class PrivacyPolicyActivity : BaseActivity() {

    /**
     * All three are assigned in initViews; touching them before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView
    lateinit var toolbar: Toolbar
    lateinit var vProgressOverlay: FrameLayout


    private fun showProgress() {
        vProgressOverlay.visibility = View.VISIBLE
    }


    private fun close() {
        finish()
    }

    private fun showTitle(title: String) {
        with(supportActionBar!!) {
            setTitle(title)
        }
    }


    private fun initViews() {
        webView = findViewById(R.id.webView)
        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)
        with(supportActionBar!!) {
            setHomeAsUpIndicator(R.drawable.ic_close_screen)
            setDisplayHomeAsUpEnabled(true)
        }
        // Title and URL are chosen separately by the same test, so a null or unknown extra gives
        // both the terms title and the terms URL.
        when (intent.getStringExtra(EXTRA_PAGE)) {
            EXTRA_VAL_PRIVACY_POLICY -> {
                showTitle(getString(R.string.privacy_policy))
            }
            else -> {
                showTitle(getString(R.string.terms_of_use))
            }
        }
        vProgressOverlay = findViewById(R.id.vProgressOverlay)
        // The overlay must be found before this line because the client holds it and hides it when
        // the page finishes.
        webView.webViewClient = PrivacyWebViewClient(vProgressOverlay)

        // The overlay stays visible from here until the first onPageFinished.
        showProgress()

        with(intent.getStringExtra(EXTRA_PAGE)) {
            when (this) {
                EXTRA_VAL_PRIVACY_POLICY -> webView.loadUrl(getString(R.string.privacy_policy_url))
                else -> webView.loadUrl(getString(R.string.terms_url))
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the toolbar's up button, which shows the close icon set in initViews.
        return if (item.itemId == android.R.id.home) {
            close()
            true
        } else
            super.onOptionsItemSelected(item)
    }


    /**
     * Hides the progress view on every page finish but never shows it again, so later link loads
     * run without the overlay.
     */
    class PrivacyWebViewClient(private val progressView: View) : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressView.visibility = View.GONE

        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

        }

        /**
         * Loads every clicked link in this same WebView and returns true, so the link is not
         * passed on to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)

            return true
        }

    }

    companion object {

        private const val EXTRA_PAGE = "EXTRA_PAGE"
        const val EXTRA_VAL_PRIVACY_POLICY = "EXTRA_VAL_PRIVACY_POLICY"

    }
}
