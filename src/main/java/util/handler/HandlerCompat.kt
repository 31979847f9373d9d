/*
 * Creates Handlers that post asynchronous messages, which Looper sync barriers do not hold back,
 * and exposes one for the main looper as a MainDispatcher. On API 28 and above it calls
 * Handler.createAsync reflectively. Below that it uses the hidden three-argument constructor,
 * falling back to a plain Handler when that constructor is missing.
 */
package util.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@JvmField
val MAIN_HANDLER: MainDispatcher? = runCatching { HandlerContext(createHandler(Looper.getMainLooper(), true)) }.getOrNull()

@Volatile
private var choreographer: Choreographer? = null

fun createHandler(looper: Looper, async: Boolean): Handler {
    if (!async) return Handler(looper)

    if (Build.VERSION.SDK_INT >= 28) {
        // API 28+ has an newInstance-style method.
        return Handler::class.java
            .getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
    }

    val constructor = try {
        Handler::class.java
            .getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType)
    } catch (ignored: NoSuchMethodException) {
        // Hidden methods were not found, fall back to normal handler
        return Handler(looper)
    }
    return constructor.newInstance(looper, null, true)
}
