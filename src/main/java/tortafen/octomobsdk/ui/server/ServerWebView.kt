package tortafen.octomobsdk.ui.server

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession
import web.BaseWebView
import web.WebViewContext

class ServerWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0, defStyleRes: Int = 0
): BaseWebView(WebViewContext.wrap(context), attrs, defStyleAttr) {
    override val TAG = "ServerWebView"

    lateinit var onServerSelected: (gsId: Int) -> Unit

    init {
        up()
    }

    override var parent: Any?
        get() = super.parent
        set(value) {
            super.parent = value
            super.up()
        }

    /**
     * Rebuilt on every read, so it picks up the current baseUrl and session key.
     */
    private val serverUrl get() = "https://core.${TortaFen.instance.baseUrl}/api/v2/game-servers/window?session_key=${PrefSession.sessionKey}"

    override fun up() {
        super.up()
    }

    override fun handleUrl(url: String?) {
        if (url != null && url.startsWith("server://")) {
            val uri = Uri.parse(url)
            val gsId = uri.host?.toIntOrNull() ?: 0

            onServerSelected(gsId)
        }
    }

    fun loadServerPage() {
        loadUrl(serverUrl)
    }
}
