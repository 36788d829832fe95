// Stand-in for Huawei In-App Purchases (HMS is not served by the registries; billing is not rebuilt).
// The purchase screen answers unpaid unless a test's own call sets [paid].
package com.huawei.hms.iap

import android.app.Activity
import android.content.Intent
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.support.api.client.Status
import org.json.JSONObject
import java.util.UUID

object Iap {
    const val ACTION_PURCHASE = "com.huawei.hms.iap.PURCHASE"
    const val PURCHASE_DATA = "inAppPurchaseData"

    /** Whether the store's purchase screen takes the payment. */
    @Volatile
    var paid = false

    /** A purchase intent for the product; its resolution is the store's purchase screen. */
    fun createPurchaseIntent(productId: String, developerPayload: String, listener: OnSuccessListener<PurchaseIntentResult>) {
        val screen = Intent(ACTION_PURCHASE).putExtra("productId", productId).putExtra("developerPayload", developerPayload)
        // Calls the listener at once and never fails, whereas HMS returns a Task that completes
        // later and may fail.
        listener.onSuccess(PurchaseIntentResult(Status(screen)))
    }

    /** What the purchase screen started by [screen] hands back to the activity. */
    fun purchaseScreenResult(screen: Intent): Pair<Int, Intent> {
        val purchase = JSONObject()
            .put("productId", screen.getStringExtra("productId"))
            .put("developerPayload", screen.getStringExtra("developerPayload"))
            .put("purchaseToken", UUID.randomUUID().toString())
            .put("purchaseState", if (paid) 0 else 1)
        return (if (paid) Activity.RESULT_OK else Activity.RESULT_CANCELED) to Intent().putExtra(PURCHASE_DATA, purchase.toString())
    }
}
