package web

import android.webkit.WebViewClient

/** The SDK's web views load their pages in place. */
open class DefaultWebViewClient : WebViewClient()
