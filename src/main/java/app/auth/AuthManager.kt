/*
 * Runs an OAuth sign-in on a WebView screen and returns the token JSON as the activity result.
 * startAuth packs the page URL, title, token URL and request parameters into the intent.
 * AuthActivity loads the page and catches the redirect to the parameters' redirect_uri. It then
 * posts the code with the same parameters to the token URL and puts the response body under TOKEN
 * before finishing.
 */
package app.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import app.provider.Provider
import app.util.HttpRequestExecutor
import com.github.kittinunf.fuel.httpPost
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Opens the SDK's OAuth screen; its result carries the token JSON as [TOKEN]. */
object AuthManager {
    /**
     * Extra key shared by both sides: AuthActivity writes the body under it, and the caller of
     * startAuth reads it from the result intent.
     */
    const val TOKEN = "5007b400-fe6c-4e65-834b-42ec5b91cd6e"

    fun startAuth(activity: Activity?, requestCode: Int, provider: Provider, url: String, title: String,
                  tokenUrl: String, params: HashMap<String, String>) {
        val intent = Intent(activity, AuthActivity::class.java)
            .putExtra("provider", provider.name)
            .putExtra("url", url)
            .putExtra("title", title)
            .putExtra("tokenUrl", tokenUrl)
            .putExtra("params", params)
        // With a null activity nothing starts, so no result ever arrives for requestCode.
        activity?.startActivityForResult(intent, requestCode)
    }
}

/**
 * The OAuth screen: at the redirect to the callback URL the `code` is exchanged at the token URL,
 * and the token JSON is the result. Closed before that, the result is RESULT_CANCELED.
 */
class AuthActivity : Activity() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        // startAuth put the map as a Serializable extra, so it comes back as a HashMap; without a
        // redirect_uri entry no redirect is ever caught.
        @Suppress("UNCHECKED_CAST")
        val params = intent.getSerializableExtra("params") as HashMap<String, String>
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val callback = params["redirect_uri"]
                // Returning false lets the WebView keep loading every page that is not the
                // callback.
                if (url == null || callback == null || !url.startsWith(callback)) return false
                val code = Uri.parse(url).getQueryParameter("code")
                // A callback without code ends with the default cancelled result; otherwise the
                // token request carries the original parameters plus the code, e.g. client_id and
                // redirect_uri plus code=abc.
                if (code == null) finish() else exchange(params + ("code" to code))
                return true
            }
        }
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url")!!)
    }

    private fun exchange(params: Map<String, String>) {
        disposables.add(HttpRequestExecutor.execute(intent.getStringExtra("tokenUrl")!!.httpPost(params.toList()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ body ->
                setResult(RESULT_OK, Intent().putExtra(AuthManager.TOKEN, body))
                finish()
            }, { finish() }))
    }

    override fun onDestroy() {
        // Disposing drops a token request still running, so no result is set after the screen is
        // gone.
        disposables.clear()
        super.onDestroy()
    }
}
