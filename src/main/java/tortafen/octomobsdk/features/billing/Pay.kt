/*
 * Runs a purchase. pay opens a payment session, then either uses the given sku or shows the
 * recharge popup for the player to pick a pack, and creates a transaction for it. The transaction
 * id is kept in a field; on Huawei builds the store purchase is started, and its result, arriving
 * through onActivityResult with request code 6666, is sent back as a pingback with that id and the
 * purchase data. Failures are only logged.
 */
package tortafen.octomobsdk.features.billing

import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.billing.PurchaseSuccessListener
import app.extensions.enqueue
import app.network.TortaFenApi
import com.huawei.hms.iap.Iap
import dialog.RechargeDialogFragment
import model.billing.BillingPingVerificationRequest
import model.billing.BillingTransactionRequest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PublishType

/**
 * Payment: a session, the pack chosen in the recharge popup (or given), its transaction, and on
 * Huawei the store's purchase confirmed to the backend by a pingback.
 */
class Pay {
    private val tag = "TortaFen.Pay"
    /**
     * Holds only the latest transaction; a second purchase overwrites it before the first one's
     * pingback.
     */
    private var transactionId: String? = null

    internal val activity: FragmentActivity
        /**
         * Read on each access, so the popup shows over the screen the player sees at that moment.
         */
        @JvmName("getActivity") get() = TortaFen.instance.currentActivity

    fun pay(sku: String? = null, transit: BillingTransitData? = null) = TortaFenApi.configure("https://core.") { api ->
        api.createPaymentSession(gameId = PrefSession.gameId).enqueue({ session ->
            if (sku != null) {
                // A given sku skips the popup and is bought as consumable with no price.
                createTransaction(session.id, sku, null, "consumable", transit)
            } else {
                RechargeDialogFragment.show(activity, session.url) { selected, price, type ->
                    createTransaction(session.id, selected, price, type, transit)
                }
            }
        }, { onErrorProcess(0, it) })
    }

    private fun createTransaction(sessionId: String, sku: String, price: Int?, type: String, transit: BillingTransitData?) =
        TortaFenApi.configure("https://core.") { api ->
            api.createTransaction(BillingTransactionRequest(sku, price, type, transit?.data), sessionId).enqueue({
                transactionId = it.id
                if (PrefGame.publishType == PublishType.HUAWEI) {
                    // Other publish types stop once the transaction is created.
                    Iap.createPurchaseIntent(sku, it.id, PurchaseSuccessListener(this))
                }
            }, { onErrorProcess(0, it) })
        }

    /** The store's answer to the resolution started with request code 6666. */
    internal fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 6666) return
        // purchaseData is null when the store returned no intent.
        val request = BillingPingVerificationRequest(transactionId, data?.getStringExtra(Iap.PURCHASE_DATA))
        TortaFenApi.configure("https://core.") {
            it.sendPaymentPingback(PrefGame.platformName, request, PrefGame.gameBundle)
                .enqueue({ Log.i(tag, "Payment confirmed: $transactionId") }, { e -> onErrorProcess(resultCode, e) })
        }
    }

    @JvmName("onErrorProcess")
    internal fun onErrorProcess(code: Int, e: Throwable) {
        // Code 0 marks failures before the store; pingback failures carry the store's resultCode.
        Log.e(tag, "Payment failed, code $code: ${e.message}", e)
    }
}
