/*
 * Exposes methods that page scripts in a WebView can call. Each one forwards to a feature of the
 * shared TortaFen instance (pay, auth, server, analytic or restart) or closes the dialog that
 * hosts the page. parent is optional and used only for closing: a DialogCloser is closed, a
 * DialogFragment is dismissed allowing state loss, and anything else, including null, is ignored.
 * Every method first logs its arguments under the "TortaFen" tag.
 */
package tortafen.octomobsdk

import android.util.Log
import android.webkit.JavascriptInterface
import androidx.fragment.app.DialogFragment
import app.network.TortaFenApi
import dialog.DialogCloser
import tortafen.octomobsdk.TortaFen.Companion.instance
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefSession
import org.json.JSONException
import org.json.JSONObject

@Suppress("KDocUnresolvedReference", "UNUSED_PARAMETER")
class JavaScriptInterface(val parent: Any? = null) {

    private fun closeCurrentDialog() {
        // DialogCloser is checked first, so a parent that is both gets only close().
        when (parent) {
            is DialogCloser -> parent.close()
            is DialogFragment -> parent.dismissAllowingStateLoss()
        }
    }

    /**
     * A malformed transit string makes JSONObject throw here, before pay is called.
     * @param sku ID продукта.
     */
    @Throws(JSONException::class)
    @JavascriptInterface
    fun showRechargePopup(sku: String? = null, transit: String? = null) {
        Log.d("TortaFen", "showRechargePopup 1 sku=$sku transit=$transit")

        // Without transit, pay receives null for it, and sku is passed on as given, possibly null.
        val transitObj = if (transit != null) {
            val jsonObj = JSONObject(transit)
            BillingTransitData(jsonObj)
        } else {
            null
        }
        Log.d("TortaFen", "showRechargePopup 2 sku=$sku transit=$transitObj")

        instance.pay.pay(sku, transitObj)
    }

    @JavascriptInterface
    fun openAuthWindow() {
        Log.d("TortaFen", "openAuthWindow")
        instance.auth.foreAuth()
    }

    @JavascriptInterface
    fun onClosePopup(popupName: String) {
        Log.d("TortaFen", "onClosePopup popupName=$popupName")
        closeCurrentDialog()
    }

    @JavascriptInterface
    fun showServerChoosePopup() {
        Log.d("TortaFen", "showServerChoosePopup")
        instance.server.changeServer()
    }

    @JavascriptInterface
    fun reloadGame() {
        Log.d("TortaFen", "reloadGame")
        // The hosting dialog is closed first, then the activity restart is requested.
        closeCurrentDialog()
        instance.restartActivity()
    }

    @JavascriptInterface
    fun onGameEntrance(nickname: String) {
        Log.d("TortaFen", "onGameEntrance nickname=$nickname")
        instance.analytic.pubEvent("game.entrance", nickname)
    }

    @JavascriptInterface
    fun onGameLevelUp(level: Int) {
        Log.d("TortaFen", "onGameLevelUp level=$level")
        // A level-up is reported only when the stored session user id is positive; otherwise the
        // call does nothing beyond logging.
        if (PrefSession.userId > 0) {
            TortaFenApi.configure("https://core.", GameLevelUpCallback(level))
        }
    }
}
