/*
 * After InformWebView's own up() has run, installs a client that lets http and https links load
 * normally. Every other URL goes to the subclass's handleUrl and is reported as handled, so the
 * page does not navigate.
 */
package web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import tortafen.octomobsdk.ui.views.InformWebView

/** InformWebView whose custom-scheme links (buy://, server://) go to [handleUrl] instead of loading. */
abstract class BaseWebView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    InformWebView(context, attrs, defStyleAttr) {

    abstract val TAG: String

    abstract fun handleUrl(url: String?)

    override fun up() {
        // The parent's setup runs first, so the client assigned below replaces any client set
        // there.
        super.up()
        webViewClient = object : DefaultWebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A null URL, or one starting with "http" (which also matches "https"), returns
                // false so the WebView loads it itself.
                if (url == null || url.startsWith("http")) return false
                handleUrl(url)
                return true
            }
        }
    }
}
