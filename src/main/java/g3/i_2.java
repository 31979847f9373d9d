/*
 * Tracks whether the screen is on and calls per-View listeners whenever it turns on or off. The
 * first call to b or d runs f, which reads the current state from PowerManager and registers one
 * receiver on the application context for the screen-on and screen-off actions. The receiver then
 * updates b from each broadcast and calls every listener. Listeners sit in a WeakHashMap keyed by
 * View, so a View that is otherwise unreachable drops out together with its listener.
 */
package g3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.view.View;

import java.util.WeakHashMap;

public class i_2 {
    public interface b_2 {
        void a();
    }

    static final WeakHashMap<View, b_2> c = new WeakHashMap<>();
    private static final IntentFilter e = new IntentFilter();
    private static boolean b;
    private static boolean a;
    private static final BroadcastReceiver d = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            synchronized (i_2.class) {
                // b becomes true only for the screen-on action; the screen-off broadcast sets it
                // false.
                i_2.b = "android.intent.action.SCREEN_ON".equals(intent.getAction());
            }
            synchronized (i_2.c) {
                for (b_2 listener : i_2.c.values()) {
                    boolean screenOn = i_2.b;
                    listener.a();
                }
            }
        }
    };

    static {
        e.addAction("android.intent.action.SCREEN_ON");
        e.addAction("android.intent.action.SCREEN_OFF");
    }

    public static void a(View key) {
        // While a is false, b has never completed, so the map is still empty and there is nothing
        // to remove.
        if (a) {
            synchronized (c) {
                c.remove(key);
            }
        }
    }

    public static void b(View key, b_2 listener) {
        f(key.getContext());
        synchronized (c) {
            c.put(key, listener);
        }
    }

    public static boolean d(Context context) {
        f(context);
        return b;
    }

    private static void f(Context context) {
        synchronized (i_2.class) {
            if (a) {
                return;
            }
            synchronized (i_2.class) {
                if (!a) {
                    b = ((PowerManager) context.getSystemService("power")).isScreenOn();
                    // Registering on the application context keeps the receiver independent of the
                    // lifetime of the Context passed in.
                    context.getApplicationContext().registerReceiver(d, e);
                    a = true;
                }
            }
        }
    }
}
