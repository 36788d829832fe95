/*
 * Shows the payment session's page in a BillingWebView dialog and reports the pack picked there.
 * show sets the URL and the callback and then shows the dialog; createWebView loads that URL and
 * wires the selection.
 */
package dialog

import androidx.fragment.app.FragmentActivity
import tortafen.octomobsdk.ui.pay.BillingWebView

/** The recharge popup: the payment session's page; the pack picked there goes to [onSku] and the popup closes. */
class RechargeDialogFragment : WebDialogFragment() {
    /**
     * Set only by show and not kept in the arguments, so a recreated fragment loses it.
     */
    private var pageUrl = ""
    private var onSku: (sku: String, price: Int, type: String) -> Unit = { _, _, _ -> }

    override fun createWebView() = BillingWebView(requireContext()).apply {
        // Closed first, so the popup is gone before the purchase continues.
        onSkuSelected = { sku, price, type ->
            close()
            onSku(sku, price, type)
        }
        loadUrl(pageUrl)
    }

    companion object {
        fun show(activity: FragmentActivity, url: String, onSku: (sku: String, price: Int, type: String) -> Unit) =
            RechargeDialogFragment().also {
                it.pageUrl = url
                it.onSku = onSku
                it.show(activity.supportFragmentManager, "recharge")
            }
    }
}
