/*
 * Forwards every broadcast it receives to the listener's power-save callback, ignoring the
 * intent's contents.
 */
package com.solsarix.motivation.quotes.util.battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import powersave.PowerSaveModeMonitor.PowerSaveModeListener

class PowerManagerCompatMonitorPowerSaveModeChangeClosure : BroadcastReceiver() {

    /**
     * Must be assigned before the first broadcast arrives, or onReceive throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: PowerSaveModeListener

    override fun onReceive(context: Context?, intent: Intent?) {
        listener.onPowerSaveModeChanged()
    }
}
