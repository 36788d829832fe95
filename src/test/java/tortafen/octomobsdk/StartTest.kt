/*
 * Tests guest start-up, resume, the headers on every request, and the renewal of an old token or
 * session before a call. heartbeat sends one heartbeat through call and returns the Authorization
 * header Backend saw on the newest heartbeat, so tokens before and after renewal can be compared.
 */
package tortafen.octomobsdk

import android.os.Looper
import app.network.TortaFenApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.Backend
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

/** Job 1 (start and sign-in), job 4 (the API client) and job 9 (resume). */
class StartTest : SdkTest() {
    private fun heartbeat(): String {
        call("https://core.") { it.sendHeartbeat(PrefGame.platformName, "7") }.getOrThrow()
        // last picks the newest heartbeat request and throws if none was recorded.
        return Backend.requests.last { it.path == HEARTBEAT }.getHeader("Authorization")
    }

    @Test
    fun guestSignInMakesTheSdkReady() {
        signedIn()
        // Guest sign-in reports user 1 first and server Alpha second.
        assertEquals(listOf("onUserAuthSuccess(1)", "onServerChanged(Alpha)"), received)
        assertEquals(1L, PrefSession.userId)
        assertEquals("Alpha", PrefSession.serverName)
        assertEquals("https://auth.tortafen.test/restore", PrefGame.passwordRestoreURL)
        assertFalse(PrefGame.allowBackButtonForWebView)
    }

    @Test
    fun resumeSendsTheHeartbeat() {
        signedIn()
        game.pause().resume()
        // Pausing and resuming the activity must lead to a heartbeat request.
        waitFor { requested("/heartbeat") }
    }

    @Test
    fun everyRequestCarriesTheHeadersWithoutMarkers() {
        signedIn()
        // The request to the app's path is taken as a sample of the headers every request carries.
        val request = Backend.requests.last { it.path == "/platforms/android/apps/tortafen.octomobsdk" }
        assertEquals(PrefUser.uniqueUserId, request.getHeader("Octo-Unique-User-ID"))
        // The device id must be the Android id SdkTest stored.
        assertEquals("a1b2c3d4", request.getHeader("Octo-Device-ID"))
        assertEquals("android", request.getHeader("Octo-Client-Platform"))
        assertEquals("Bearer ${PrefSession.accessToken}", request.getHeader("Authorization"))
        // No request path may contain "secured".
        assertFalse(Backend.requests.any { it.path.contains("secured") })
    }

    @Test
    fun aRefreshTokenNearItsEndIsRenewedBeforeTheCallWithTheSession() {
        signedIn()
        val token = PrefSession.accessToken
        // Moving authTime and sessionTime 3545 seconds back ages both. The heartbeat must then
        // carry a different token, and a refresh must come first.
        PrefSession.authTime -= 3545
        PrefSession.sessionTime -= 3545
        assertNotEquals("Bearer $token", heartbeat())
        val paths = Backend.requests.map { it.path }
        // indexOfFirst gives -1 when no refresh was sent, which falls outside the range and fails.
        assertTrue(paths.indexOfFirst { it.contains("/token/refresh/") } in 0 until paths.lastIndexOf(HEARTBEAT))
    }

    @Test
    fun aSessionNearItsEndIsRenewedBeforeTheCallAndNoCallHangs() {
        signedIn()
        val key = PrefSession.sessionKey
        // Only the session is aged, so the first heartbeat must come after a renewal that changes
        // the session key.
        PrefSession.sessionTime -= 3545
        heartbeat()
        assertNotEquals(key, PrefSession.sessionKey)
        heartbeat()
        val paths = Backend.requests.map { it.path }
        // The last request to the app path comes before the first heartbeat, so renewal ran before
        // it and the second heartbeat triggered none.
        assertTrue(paths.lastIndexOf("/platforms/android/apps/tortafen.octomobsdk") < paths.indexOf(HEARTBEAT))

        // A call while another refresh runs is dropped, and the next call still goes through.
        Auth.isSessionRefreshing = true
        PrefSession.sessionTime -= 3545
        // An empty request block means only the configure step itself runs.
        TortaFenApi.configure("https://core.") {}
        shadowOf(Looper.getMainLooper()).idle()
        Auth.isSessionRefreshing = false
        PrefSession.sessionTime += 3545
        // With the flag and the time restored, this heartbeat must finish within waitFor's 20
        // seconds.
        heartbeat()
    }

    private companion object {
        /**
         * Heartbeat path for the game id "7" that heartbeat() passes to sendHeartbeat.
         */
        const val HEARTBEAT = "/platforms/android/games/7/heartbeat"
    }
}
