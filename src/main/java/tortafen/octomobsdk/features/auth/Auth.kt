/*
 * Decides how the player is signed in and then loads the game data. resume(true) takes a stored
 * access token straight to loading, otherwise tries an automatic guest login, otherwise opens the
 * auth window; resume(false) only sends a heartbeat. Social logins run through a BaseAuthJob whose
 * user is registered with the auth gateway. Every successful sign-in saves the response, closes
 * the window and loads the game data, which marks the SDK ready.
 */
package tortafen.octomobsdk.features.auth

import android.content.Intent
import android.util.Log
import app.base.BaseAuthJob
import app.extensions.enqueue
import app.network.TortaFenApi
import app.provider.Provider
import app.provider.ProviderUserBuilder
import app.twitch.TwitchLoginJob
import app.vk.VkLoginJob
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.request.auth.GuestLoginRequest
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/**
 * Signs the player in (stored tokens, auto guest or the auth window), then loads the game data.
 */
class Auth(private val callBack: TortaFen.TortaFenCallBack?) {
    /**
     * Only the latest login job; forwarded activity results go to it.
     */
    private var job: BaseAuthJob? = null
    private var window: AuthWindow? = null

    /** With [force], signs in and loads the game data; without, keeps the session alive. */
    fun resume(force: Boolean) {
        if (!force) {
            TortaFenApi.configure("https://core.") {
                // Heartbeat failures are only logged.
                it.sendHeartbeat(PrefGame.platformName, "${PrefSession.gameId}").enqueue({}, ::log)
            }
            return
        }
        when {
            // A blank stored token counts as missing and falls through to the guest or window
            // path.
            !PrefSession.accessToken.isNullOrBlank() -> loadGameData()
            PrefGame.isAutoGuestAllowed -> TortaFenApi.configure("https://auth.") {
                // A failed guest login is only logged; no window opens then.
                it.guestLogin(PrefGame.platformName, PrefGame.gameBundle, GuestLoginRequest(PrefGame.currentLang))
                    .enqueue(::signedIn, ::log)
            }
            else -> foreAuth()
        }
    }

    /** Opens the auth window over the screen the player sees. */
    fun foreAuth() {
        // Kept so that errors and the close after sign-in reach it.
        window = AuthWindow().also { it.show(TortaFen.instance.currentActivity.supportFragmentManager, "auth") }
    }

    internal fun login(provider: Provider) {
        val activity = TortaFen.instance.currentActivity
        // The when must cover every Provider, so a new provider needs its job here.
        job = when (provider) {
            Provider.VK -> VkLoginJob(activity)
            Provider.TWITCH -> TwitchLoginJob(activity)
        }.also {
            // Callbacks are set before startLogin, so an early result still reaches them.
            it.onUser = { user -> registerExternal(provider, user) }
            it.onError = { e -> window?.showError(e.message) }
            it.startLogin()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        job?.onActivityResult(requestCode, resultCode, data)
    }

    private fun registerExternal(provider: Provider, user: ProviderUserBuilder) = TortaFenApi.configure("https://auth.") {
        // The provider goes as its lowercase name, e.g. TWITCH becomes twitch.
        it.registerExternal(PrefGame.platformName, user.build(), provider.name.lowercase(), PrefGame.gameBundle, PrefGame.gameBundle)
            .enqueue(::signedIn) { e -> window?.showError(e.message) }
    }

    private fun signedIn(response: AuthResponse) {
        response.save()
        window?.close()
        loadGameData()
    }

    private fun loadGameData() = TortaFenApi.configure("https://core.") {
        it.getApp(PrefGame.platformName, PrefGame.gameBundle).enqueue({ data ->
            TortaFen.instance.isReadyForUse = true
            data.applyAuthResponse(callBack)
        }, ::log)
    }

    private fun log(e: Throwable) {
        Log.e("TortaFen.Auth", e.message, e)
    }

    companion object {
        /**
         * Shared by all instances; SessionRefresher clears it after each renewal.
         */
        @Volatile
        var isSessionRefreshing = false
    }
}
