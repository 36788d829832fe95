/*
 * On API levels 21 and 22, wrap returns a context made from an empty Configuration. On any other
 * level it returns the given context unchanged.
 */
package web

import android.content.Context
import android.content.res.Configuration
import android.os.Build

/** Android 5.x WebViews crash on an AppCompat activity's context: they get a fresh configuration context. */
object WebViewContext {
    fun wrap(context: Context): Context =
        if (Build.VERSION.SDK_INT in 21..22) context.createConfigurationContext(Configuration()) else context
}
