package tortafen.octomobsdk.ui.pay

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import web.BaseWebView
import web.WebViewContext

class BillingWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0, defStyleRes: Int = 0
): BaseWebView(WebViewContext.wrap(context), attrs, defStyleAttr) {
    override val TAG = "BillingWebView"

    lateinit var onSkuSelected: (sku: String, price: Int, type: String) -> Unit

    init {
        up()
    }

    override var parent: Any?
        get() = super.parent
        set(value) {
            super.parent = value
            // Reruns up() whenever parent changes.
            super.up()
        }

    override fun up() {
        super.up()
    }

    override fun handleUrl(url: String?) {
        if (url != null && url.startsWith("buy://")) {
            val uri = Uri.parse(url)
            val sku = uri.host
            val price = uri.lastPathSegment?.toInt() ?: 0
            val type = uri.getQueryParameter("type") ?: "consumable"

            if (sku != null && price != 0) {
                onSkuSelected(sku, price, type)
            }
        }
    }
}
