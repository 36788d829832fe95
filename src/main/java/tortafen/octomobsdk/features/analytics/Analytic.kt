/*
 * Sends game events to the core gateway, each as a Base64 string of its JSON.
 */
package tortafen.octomobsdk.features.analytics

import android.util.Base64
import android.util.Log
import app.extensions.enqueue
import app.network.TortaFenApi
import org.json.JSONObject
import tortafen.octomobsdk.shared.PrefSession

/**
 * Posts the game's events, each as its JSON in Base64.
 */
class Analytic {
    fun pubEvent(name: String, value: String) {
        // E.g. name "level" and value "5" give {"name":"level","value":"5","game_user_id":…} with
        // the stored user id.
        val event = JSONObject().put("name", name).put("value", value).put("game_user_id", PrefSession.userId)
        // NO_WRAP keeps the Base64 on one line with no line breaks.
        val base64 = Base64.encodeToString(event.toString().toByteArray(), Base64.NO_WRAP)
        TortaFenApi.configure("https://core.") {
            it.postEvent(base64).enqueue({}, { e -> Log.e("TortaFen.Analytic", e.message, e) })
        }
    }
}
