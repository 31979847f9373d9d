/*
 * Static logging front for the VAST code: each method forwards to one shared f3.e_2 logger tagged
 * "VastLog", except c. That method writes through android.util.Log itself, with the tag in
 * brackets, and only when f3.e_2.f returns true for the error level and message.
 */
package g3;

import android.util.Log;

public class d_2 {
    private static final f3.e_2 a = new f3.e_2("VastLog");

    public static void a(String message) {
        a.c(message);
    }

    public static void b(String tag, String message) {
        a.g(tag, message);
    }

    public static void c(String tag, String message, Throwable throwable) {
        f3.e_2 logger = a;
        if (f3.e_2.f(f3.e_2.a_2.error, message)) {
            Log.e(logger.a, "[" + tag + "] " + message, throwable);
        }
    }

    public static void d(String message, Throwable throwable) {
        a.e(message, throwable);
    }

    public static void e(String tag, String message) {
        a.d(tag, message);
    }

    public static void f(f3.e_2.a_2 logLevel) {
        a.b(logLevel);
    }
}
