/*
 * Second onboarding step: it shows its layout and logs the view as step 2. Next opens the third
 * step and finishes this one, so Back skips it.
 */
package com.solsarix.parcel.tracker.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.button.MaterialButton
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.base.BaseActivity

class Onboarding2Activity : BaseActivity() {

    private fun openOnboarding3(v: View) {
        val intent = Intent(this, Onboarding3Activity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * The view is logged only after the layout and Next handler are in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding2)

        val nextButton = findViewById<MaterialButton>(R.id.btnNext)
        nextButton.setOnClickListener { openOnboarding3(it) }

        PackageTrackerApplication.instance!!.analytics.logViewOnboarding(2)
    }
}
