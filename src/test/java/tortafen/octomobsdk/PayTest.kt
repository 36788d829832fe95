/*
 * Exercises payment three ways: the web recharge popup, the HUAWEI flow through Iap, and a failure
 * after the activity is gone. Iap.paid decides whether the purchase screen's result counts as
 * paid. It is shared static state, so @After resets it. Failures are detected from the latest log
 * line under the tag TortaFen.Pay.
 */
package tortafen.octomobsdk

import android.os.Looper
import com.huawei.hms.iap.Iap
import dialog.RechargeDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.Backend
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PublishType
import tortafen.octomobsdk.ui.pay.BillingWebView

/** Job 6: payment. */
class PayTest : SdkTest() {
    @After
    fun unpaid() {
        // Keeps a paid flag set by one test from leaking into the next.
        Iap.paid = false
    }

    /**
     * True only when the newest TortaFen.Pay log line starts with the failure text for this code;
     * an empty log gives false.
     */
    private fun failure(code: Int) = ShadowLog.getLogsForTag("TortaFen.Pay").lastOrNull()?.msg?.startsWith("Payment failed, code $code") == true

    @Test
    fun thePackPickedInThePopupBecomesATransactionWithTheTransitData() {
        signedIn()
        // A null sku opens the recharge popup where the pack is picked; the transit data travels
        // on to the resulting transaction.
        sdk.pay.pay(null, BillingTransitData("order-7"))
        val fragments = game.get().supportFragmentManager
        waitFor { fragments.findFragmentByTag("recharge") != null }
        val web = (fragments.findFragmentByTag("recharge") as RechargeDialogFragment).view as BillingWebView
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://core.tortafen.test/pay/"))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "buy://gems100/99?type=consumable")
        waitFor { Backend.transactions.isNotEmpty() }
        val transaction = Backend.transactions.values.single()
        // The price comes back as 99.0, a Double, and the transit data as a map with one
        // billing_data key.
        assertEquals(listOf("gems100", 99.0, "consumable", mapOf("billing_data" to "order-7")),
            listOf(transaction["sku"], transaction["price"], transaction["type"], transaction["transit"]))
    }

    @Test
    fun onHuaweiAPaidPurchaseIsConfirmedAndAnUnpaidOneRefused() {
        signedIn()
        // Switching the publish type after sign-in sends the next purchase through the Iap flow.
        PrefGame.publishType = PublishType.HUAWEI
        val activity = shadowOf(game.get())
        for (paid in listOf(true, false)) {
            // The transit JSON {"order":7} is later read back from Backend with 7.0 as its value.
            JavaScriptInterface().showRechargePopup("gems100", """{"order":7}""")
            var started = activity.nextStartedActivityForResult
            // Fetches the next started intent on every miss until one with request code 6666
            // appears. The run block always returns false, so each miss polls again.
            waitFor { started?.requestCode == 6666 || run { started = activity.nextStartedActivityForResult; false } }
            Iap.paid = paid
            // purchaseScreenResult builds the result code and data the purchase screen returns for
            // this intent, based on Iap.paid.
            val (code, data) = Iap.purchaseScreenResult(started!!.intent)
            activity.receiveResult(started!!.intent, code, data)
            // A paid round must add one Backend payment; an unpaid round must log a failure
            // carrying the returned code.
            if (paid) waitFor { Backend.payments.size == 1 } else waitFor { failure(code) }
        }
        // Only one payment exists after both rounds, so the unpaid purchase was refused.
        assertEquals(1, Backend.payments.size)
        assertEquals(mapOf("order" to 7.0), Backend.transactions[Backend.payments[0]]!!["transit"])
    }

    @Test
    fun aResolutionThatCannotStartIsReported() {
        signedIn()
        PrefGame.publishType = PublishType.HUAWEI
        // With the game activity finished first, pay has no activity to start from and must log a
        // failure with code -1.
        game.get().finish()
        shadowOf(Looper.getMainLooper()).idle()
        sdk.pay.pay("gems100")
        waitFor { failure(-1) }
    }
}
