/*
 * Runs a Twitch OAuth login in two steps: startLogin builds the authorize URL and the
 * token-exchange form fields and hands both to AuthManager under request code 105. When that
 * result comes back, onActivityResult parses the returned token JSON, stores the access token in
 * AccessTokenProvider, and requests the current user from the Helix users endpoint. The HTTP call
 * runs off the main thread, and its result goes to TwitchUserCallback on the main thread. Any
 * other outcome for code 105 ends the job with an error.
 */
package app.twitch

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.httpGet
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.auth.AuthManager
import app.base.BaseAuthJob
import app.base.ConfigProvider
import app.provider.Provider
import app.util.HttpRequestExecutor
import app.util.JsonUtils
import app.util.RandomStringUtil
import error.AppStateException
import tortafen.authsocial.intenal.oauth.AccessTokenProvider

class TwitchLoginJob(activity: FragmentActivity) : BaseAuthJob(activity) {

    /**
     * Loaded on first use; the cast throws if the config registered for Twitch is not a
     * TwitchConfig.
     */
    val config: TwitchConfig by lazy {
        ConfigProvider.getConfig(Provider.TWITCH) as TwitchConfig
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // 105 is the request code used when starting the Twitch login
        if (resultCode == RESULT_OK && requestCode == 105) {
            // A missing extra becomes "{}" instead of null, and intent!! throws if a RESULT_OK
            // result arrives with no intent.
            val jsonString = intent!!.getStringExtra(AuthManager.TOKEN) ?: "{}"
            val json = JsonUtils.parseObject(jsonString)
            if (json == null) {
                finishWithError(AppStateException("Failed to get results."))
                return
            }
            // An absent or empty access_token ends the job with the same error as an unparseable
            // payload.
            val accessToken = JsonUtils.getString(json, "access_token", "")
            if (accessToken.isEmpty()) {
                finishWithError(AppStateException("Failed to get results."))
                return
            }
            // Stored before the user request is made, and nothing here clears it if that request
            // later fails.
            AccessTokenProvider.accessToken = accessToken
            val token = "Bearer $accessToken"
            val url = "https://api.twitch.tv/helix/users"

            // The request runs on a fresh thread and delivers on the main thread to
            // TwitchUserCallback, which also receives the raw token.
            val subscriber =
                HttpRequestExecutor.execute(url.httpGet().header("Authorization" to token))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(TwitchUserCallback(this, accessToken))
            // Added to the inherited disposables collection, which then holds the subscription.
            disposables.add(subscriber)
        } else if (requestCode == 105) {
            // Error or cancelled
            finishWithError(AppStateException("User has cancelled the job."))
        }
    }

    override fun startLogin() {

        // A 22-character random value sent as the OAuth state parameter.
        val state = RandomStringUtil.randomString(22)
        val redirectUri = config.callbackUrl

        val url = "https://id.twitch.tv/oauth2/authorize?client_id=${config.clientId}" +
                "&response_type=code&redirect_uri=$redirectUri" +
                "&state=$state&scope=user:edit"


        // Form fields for exchanging the authorization code at config.tokenUrl; the code itself is
        // not added here.
        val params = hashMapOf(
            "redirect_uri" to config.callbackUrl,
            "client_id" to config.clientId,
            "client_secret" to config.clientSecret,
            "grant_type" to "authorization_code"
        )

        // Request code 105 must match the check in onActivityResult, or the result is ignored.
        AuthManager.startAuth(activity, 105, Provider.TWITCH, url, "Login to Platform", config.tokenUrl, params)
    }
}
