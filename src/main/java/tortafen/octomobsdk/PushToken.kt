/*
 * Fetches the push token asynchronously and registers it with the core gateway under the stored
 * user id.
 */
package tortafen.octomobsdk

import android.util.Log
import app.extensions.enqueue
import app.network.TortaFenApi
import com.google.firebase.messaging.FirebaseMessaging
import model.push.PushTokenUpdateRequest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/** Registers the device's current push token for the signed-in user. */
fun TortaFen.updatePushToken() {
    // Only a successful fetch is handled; a failed one sends nothing.
    FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
        TortaFenApi.configure("https://core.") {
            it.registerPushToken(PrefGame.platformName, PrefGame.gameBundle, PushTokenUpdateRequest(PrefSession.userId, "firebase", token))
                .enqueue({}, { e -> Log.e("TortaFen", e.message, e) })
        }
    }
}
