/*
 * Configures a WebView for script-driven pages: up() binds a JavaScriptInterface as JSInterface,
 * turns on JavaScript, DOM storage and multiple windows, turns off zoom and app cache, and sets a
 * DefaultWebViewClient. up() runs from init while parentRef is still null, so reInit must follow a
 * parent change to bind the bridge to it.
 */
package tortafen.octomobsdk.ui.views

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import tortafen.octomobsdk.JavaScriptInterface
import web.DefaultWebViewClient
import web.WebViewContext

open class InformWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0, defStyleRes: Int = 0):
        WebView(WebViewContext.wrap(context), attrs, defStyleAttr) {

    private var parentRef: Any? = null

    init {
        up()
    }

    open fun up() {
        addJavascriptInterface(JavaScriptInterface(parentRef), "JSInterface")

        clearSslPreferences()

        settings.apply {
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = false
            // Disable touch zoom & control
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false;
            // Enable support for multiple windows
            setSupportMultipleWindows(true)
            // Enable java script
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets HTTPS pages load some mixed content instead of blocking it; the setting
                // exists only from Lollipop.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            mediaPlaybackRequiresUserGesture = false
            setAppCacheEnabled(false)
        }

        // Remote debugging follows the app's debuggable flag and applies to every WebView in the
        // process, since the call is static.
        WebView.setWebContentsDebuggingEnabled(
                (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        isFocusable = true
        isFocusableInTouchMode = true

        // Every call to up() replaces the current client with a DefaultWebViewClient, unlike
        // reInit.
        webViewClient = DefaultWebViewClient()
    }

    /** Binds the JS interface to the parent set since, keeping the clients already set. */
    fun reInit() {
        addJavascriptInterface(JavaScriptInterface(parentRef), "JSInterface")
    }

    open var parent: Any?
        get() = parentRef
        set(value) {
            parentRef = value
        }

    companion object
}
