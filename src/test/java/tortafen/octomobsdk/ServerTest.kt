/*
 * Tests server change by external id, by number and through the server dialog, and checks that
 * failures reach the game's callback. change clears the callback log, asks for a change and
 * returns the last callback line once one has arrived.
 */
package tortafen.octomobsdk

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import dialog.ServerDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.Backend
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.ui.server.ServerWebView

/** Job 5: server change. */
class ServerTest : SdkTest() {
    /**
     * Clearing first stops an earlier callback from ending the wait.
     */
    private fun change(choice: Int?, id: String?): String {
        received.clear()
        sdk.server.changeServer(choice, id)
        waitFor { received.isNotEmpty() }
        return received.last()
    }

    @Test
    fun byExternalIdAndByNumber() {
        signedIn()
        // External id "ext-beta" and number 2 both select Beta, number 1 selects Alpha, and
        // serverId follows the last choice.
        assertEquals("onServerChanged(Beta)", change(null, "ext-beta"))
        assertEquals("onServerChanged(Alpha)", change(1, null))
        assertEquals(1L, PrefSession.serverId)
    }

    @Test
    fun theDialogSwitchesToTheServerPickedOnItsPage() {
        signedIn()
        received.clear()
        sdk.server.changeServer()
        val fragments = game.get().supportFragmentManager
        waitFor { fragments.findFragmentByTag("server") != null }
        val web = (fragments.findFragmentByTag("server") as ServerDialogFragment).view as ServerWebView
        // The dialog page is requested with the current session key as a query parameter.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/api/v2/game-servers/window?session_key=${PrefSession.sessionKey}"))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "server://2")
        // Waits for two callbacks since the clear; the last must be the change to Beta, and the
        // dialog must be gone.
        waitFor { received.size == 2 }
        assertEquals("onServerChanged(Beta)", received.last())
        assertNull(fragments.findFragmentByTag("server"))
    }

    @Test
    fun failuresReachTheGameAndNothingIsSentBeforeReady() {
        signedIn()
        // An unknown external id fails with a message carrying code 1404.
        assertEquals("onServerChangeError(Unexpected error. Code 1404)", change(null, "ext-gamma"))

        val connectivity = game.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // With no active network the change fails with the connection message.
        assertEquals("onServerChangeError(Internet connection required.)", change(2, null))

        received.clear()
        // While the SDK is not ready, changeServer reports nothing. The external-id request count
        // stays at the single one made for ext-gamma.
        sdk.isReadyForUse = false
        sdk.server.changeServer("ext-beta")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(received.isEmpty())
        assertEquals(1, Backend.requests.count { it.path.endsWith("select-server-by-external-id") })
    }
}
