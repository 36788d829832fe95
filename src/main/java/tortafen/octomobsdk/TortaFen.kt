/*
 * Holds the SDK's single instance and starts it. init stores the game's activity and base URL,
 * prepares preferences and builds the Auth, Pay, Server and Analytic parts. It then fetches the
 * game's keys and starts sign-in. The lifecycle tracker calls onActivityResumed, which keeps
 * currentActivity pointing at the visible screen for dialogs, and the game's activity results are
 * forwarded to both Auth and Pay.
 */
package tortafen.octomobsdk

import android.app.Application
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.errors.SdkException
import app.extensions.enqueue
import app.lifecycle.ActivityLifecycleTracker
import app.network.TortaFenApi
import app.webview.TortaFenWebHost
import com.chibatching.kotpref.Kotpref
import localization.LocaleHelper
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.ui.html.HTMLGameActivity
import java.util.UUID

/**
 * The SDK's entry point: the game's activity calls [init] once, then uses [auth], [pay] and [server].
 */
class TortaFen private constructor() {

    /**
     * The game's callback for a sign-in, a server change and a failed server change.
     */
    interface TortaFenCallBack {
        fun onUserAuthSuccess(userId: Long, sig: String?)
        fun onServerChanged(name: String)
        fun onServerChangeError(e: SdkException)
    }

    /**
     * Progress and page-finished events for the game's own web view, set on webHost.
     */
    interface TortaFenHTMLCallBack {
        fun onProgressChanged(progress: Int)
        fun onPageFinished(url: String?)
    }

    /**
     * These lateinit properties throw if read before init has run, so every part of the SDK needs
     * init first.
     */
    lateinit var application: Application
    /** The game's activity, given to [init]. */
    lateinit var activity: FragmentActivity
    /** The activity the player sees: the SDK's dialogs show over it. */
    lateinit var currentActivity: FragmentActivity
    /** Gateways are `https://auth.` and `https://core.` followed by this. */
    lateinit var baseUrl: String
    lateinit var auth: Auth
    lateinit var pay: Pay
    lateinit var server: Server
    lateinit var analytic: Analytic
    val webHost = TortaFenWebHost()
    /**
     * Set by Auth once the game data has loaded, and read through SdkReadiness.isReady.
     */
    @Volatile
    var isReadyForUse = false

    fun init(activity: FragmentActivity, baseUrl: String, callBack: TortaFenCallBack?) {
        this.activity = activity
        this.baseUrl = baseUrl
        application = activity.application
        // Kotpref must be initialized before any PrefGame or PrefUser access below.
        Kotpref.init(application)
        PrefGame.gameBundle = application.packageName
        // Generated only while unset, so later init calls keep the existing id.
        if (PrefUser.uniqueUserId == null) PrefUser.uniqueUserId = UUID.randomUUID().toString()
        // The parts are built before onActivityResumed, which already uses server.
        auth = Auth(callBack)
        pay = Pay()
        server = Server(callBack)
        analytic = Analytic()
        onActivityResumed(activity)
        // A restarted game calls init again: the tracker stays registered once.
        application.unregisterActivityLifecycleCallbacks(ActivityLifecycleTracker)
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker)
        LocaleHelper.load()
        // Sign-in starts whether the keys arrive or not; on failure PrefGame keeps whatever values
        // it already held.
        TortaFenApi.configure("https://core.") { api ->
            api.getKeys(PrefGame.platformName, PrefGame.gameBundle).enqueue({
                PrefGame.passwordRestoreURL = it.passwordRestoreURL
                PrefGame.isAutoGuestAllowed = it.isAutoGuestAllowed
                PrefGame.allowBackButtonForWebView = it.allowBackButtonForWebView
                PrefGame.supportURL = it.supportURL
                PrefGame.communityURL = it.communityURL
                auth.resume(true)
            }, { auth.resume(true) })
        }
    }

    internal fun onActivityResumed(activity: FragmentActivity) {
        currentActivity = activity
        // Runs on every resume, so the server module follows the visible activity.
        server.registerServerModule(activity)
    }

    /** The game's activity hands its results here: social logins (282, 105) and payments (6666). */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both get every result; Pay ignores all but its own request code.
        auth.onActivityResult(requestCode, resultCode, data)
        pay.onActivityResult(requestCode, resultCode, data)
    }

    /** Opens the HTML game when the game data gave its URL; a running one is brought back, not reopened. */
    fun checkIfHTMLGame() {
        if (PrefGame.htmlGameUrl.isNullOrBlank()) return
        activity.startActivity(Intent(activity, HTMLGameActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    /** Starts the game's activity again, so the game reloads. */
    fun restartActivity() {
        // Without FLAG_ACTIVITY_SINGLE_TOP, CLEAR_TOP in the standard launch mode finishes the
        // running instance and creates a new one.
        activity.startActivity(Intent(activity, activity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    companion object {
        /**
         * Built eagerly with the class; the private constructor makes this the only instance.
         */
        val instance = TortaFen()
    }
}
