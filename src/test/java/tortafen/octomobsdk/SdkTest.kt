/*
 * Base for the SDK tests. Before each test it resets Backend, the callback log, the agent string
 * and Android id, and both preference stores, then runs beforeStart and launches GameActivity.
 * Tests poll with waitFor, which runs the main looper between checks, and use call for direct API
 * requests.
 */
package tortafen.octomobsdk

import android.os.Looper
import android.provider.Settings
import app.extensions.enqueue
import app.network.TortaFenApi
import com.chibatching.kotpref.Kotpref
import example.GameActivity
import kotlinx.coroutines.Deferred
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.Backend
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/** Starts the example game on a clean device against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    lateinit var game: ActivityController<GameActivity>
    /**
     * TortaFen.instance outlives each test, so startGame resets its ready flag and
     * Auth.isSessionRefreshing by hand.
     */
    val sdk get() = TortaFen.instance
    val received get() = GameActivity.Callback.received

    @Before
    fun startGame() {
        Backend.install()
        Backend.reset()
        received.clear()
        val app = RuntimeEnvironment.getApplication()
        // What a device has: an agent string and an Android id.
        System.setProperty("http.agent", "Dalvik/2.1.0")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // Kotpref needs the application before the preference objects can be cleared or read.
        Kotpref.init(app)
        PrefSession.clear()
        PrefGame.clear()
        sdk.isReadyForUse = false
        Auth.isSessionRefreshing = false
        beforeStart()
        // setup takes the activity through create, start and resume, so the SDK's init runs here.
        game = Robolectric.buildActivity(GameActivity::class.java).setup()
    }

    open fun beforeStart() {}

    /**
     * Waits until the SDK is ready and at least two callbacks have arrived; after a guest sign-in
     * these are onUserAuthSuccess and onServerChanged.
     */
    fun signedIn() = waitFor { sdk.isReadyForUse && received.size >= 2 }

    fun waitFor(done: () -> Boolean) {
        // Fails with IllegalStateException "timed out" after 20 seconds of wall time.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Idling runs posted main-thread work, and the 10 ms sleep gives background threads
            // time between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Makes one API call through the SDK's client and waits for its outcome. */
    fun <T> call(gateway: String, request: (TortaFenApi) -> Deferred<T>): Result<T> {
        var result: Result<T>? = null
        // Exactly one of the two enqueue callbacks fills result, either with the value or with the
        // error.
        TortaFenApi.configure(gateway) { request(it).enqueue({ result = Result.success(it) }, { result = Result.failure(it) }) }
        waitFor { result != null }
        return result!!
    }

    /**
     * True if any recorded request path contains the text, for example "/heartbeat".
     */
    fun requested(pathPart: String) = Backend.requests.any { it.path.contains(pathPart) }
}
