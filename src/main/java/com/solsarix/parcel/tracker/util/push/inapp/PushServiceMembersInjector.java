/*
 * Sets the PrefStore of an InAppPushJobService through its property setter.
 */
package com.solsarix.parcel.tracker.util.push.inapp;

import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class PushServiceMembersInjector {
  private PushServiceMembersInjector() {
  }

  public static void injectPrefStore(InAppPushJobService instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
