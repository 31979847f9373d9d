/*
 * First onboarding step: it shows its layout and logs the view as step 1. Next opens the second
 * step and finishes this activity. Because each step finishes itself on Next, pressing Back never
 * returns to an earlier step.
 */
package com.solsarix.parcel.tracker.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.button.MaterialButton
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.base.BaseActivity

class OnboardingActivity : BaseActivity() {

    private fun openOnboarding2(v: View) {
        val intent = Intent(this, Onboarding2Activity::class.java)
        startActivity(intent)
        // Removes this step from the back stack.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        val nextButton = findViewById<MaterialButton>(R.id.btnNext)
        nextButton.setOnClickListener { openOnboarding2(it) }

        PackageTrackerApplication.instance!!.analytics.logViewOnboarding(1)
    }
}
