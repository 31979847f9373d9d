package com.solsarix.parcel.tracker

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import trackingserver.TrackingServer
import java.net.URI
import java.time.Duration

/**
 * The start command: with the tracking server's replacement running, the launcher intent starts
 * through the real Application, and the screen the app reaches is printed.
 */
@RunWith(ObjectBoxTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = startServer()
        try {
            val screen = follow(launcherIntent())
            println("Reached ${screen.javaClass.simpleName}")
            texts(screen.window.decorView).forEach { println("  $it") }
        } finally {
            server.stop()
        }
    }

    companion object {
        /**
         * The tracking server's replacement, on the port of the app's endpoint setting.
         */
        fun startServer(): TrackingServer {
            val app = RuntimeEnvironment.getApplication()
            return TrackingServer.start(URI(app.getString(R.string.endpoint)).port)
        }

        fun launcherIntent(): Intent {
            val app = PackageTrackerApplication.instance!!
            // The device's id, which Robolectric leaves unset (Main sends it with the push token).
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
            return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        }

        /**
         * Starts the intent's activity, then each activity it starts in turn, until one stays: none
         * started within 3 s, in real time as well, since server answers arrive on other threads.
         */
        fun follow(intent: Intent): Activity {
            // Frames don't move the clock on their own, so endless animations can't keep idle() busy.
            ShadowChoreographer.setPaused(true)
            var controller: ActivityController<out Activity> = launch(intent)
            while (true) {
                val next = nextStarted(controller.get()) ?: return controller.get()
                controller = launch(next)
            }
        }

        fun nextStarted(activity: Activity): Intent? {
            repeat(30) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                shadowOf(activity).nextStartedActivity?.let { return it }
                Thread.sleep(100)
            }
            return null
        }

        private fun launch(intent: Intent): ActivityController<out Activity> {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            return Robolectric.buildActivity(type, intent).setup()
        }

        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
