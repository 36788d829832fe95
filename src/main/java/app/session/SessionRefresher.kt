/*
 * Reloads the game data to renew the session, applying it to the callback on success and logging
 * on failure.
 */
package app.session

import android.util.Log
import app.extensions.enqueue
import app.network.TortaFenApi
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefGame

/** Renews the session with the game data, then calls [onDone], whether the renewal worked or not. */
class SessionRefresher(private val callBack: TortaFen.TortaFenCallBack?, private val onDone: () -> Unit) : (TortaFenApi) -> Unit {
    /**
     * Both branches clear Auth.isSessionRefreshing before onDone, so onDone always sees the
     * renewal finished.
     */
    override fun invoke(api: TortaFenApi) {
        api.getApp(PrefGame.platformName, PrefGame.gameBundle).enqueue({
            it.applyAuthResponse(callBack)
            Auth.isSessionRefreshing = false
            onDone()
        }, {
            Log.e("TortaFen.Session", it.message, it)
            Auth.isSessionRefreshing = false
            onDone()
        })
    }
}
