/*
 * Drives the HTML game screen and its JavaScript bridge. Each test first waits for sign-in. It
 * then either builds HTMLGameActivity from the intent the game started, or calls a
 * JavaScriptInterface directly and checks what reached Backend, the fragment manager or the host
 * callbacks. beforeStart seeds an English translation so the localized quit title can be checked.
 */
package tortafen.octomobsdk

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.webkit.WebView
import dialog.DialogCloser
import dialog.ServerDialogFragment
import example.GameActivity
import localization.LocaleHelper
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.Backend
import tortafen.octomobsdk.features.auth.AuthWindow
import tortafen.octomobsdk.ui.html.HTMLGameActivity
import tortafen.octomobsdk.ui.views.InformWebView
import java.time.Duration

/** Job 2 (the HTML game screen), job 3 (the JS bridge), job 10 (localization) and job 11 (page callbacks). */
class HtmlGameTest : SdkTest() {
    /**
     * Runs before GameActivity is built, so the "Quit game" translation is already in Backend when
     * the SDK starts.
     */
    override fun beforeStart() {
        Backend.translations["en"] = mapOf("Quit game" to "Leave the game")
    }

    /**
     * Returns the object the WebView registered under the name JSInterface; the cast throws if
     * something else was registered there.
     */
    private fun bridge(web: WebView) = shadowOf(web).getJavascriptInterface("JSInterface") as JavaScriptInterface

    @Test
    fun theScreenPlaysTheGameAndAsksBeforeQuitting() {
        signedIn()
        // generateSequence stops at the first null, so this takes the earliest started activity's
        // intent. first() throws if nothing was started.
        val intent = generateSequence { shadowOf(game.get()).nextStartedActivity }.first()
        val screen = Robolectric.buildActivity(HTMLGameActivity::class.java, intent).setup().get()
        val web = screen.findViewById<InformWebView>(R.id.omwv)
        assertEquals(Backend.gameSrc, shadowOf(web).lastLoadedUrl)
        assertSame(screen, bridge(web).parent)
        // Advances the main looper by one second so posted and delayed work runs before the action
        // bar is checked as hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(screen.supportActionBar!!.isShowing)

        // Back opens a confirmation dialog instead of finishing. Its title comes from the
        // translation seeded in beforeStart, while its message stays in plain English.
        screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val quit = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Leave the game", shadowOf(quit).title)
        assertEquals("Are you sure you want to quit the game?", shadowOf(quit).message)
        // The negative button closes the dialog and leaves the screen running.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(quit.isShowing)
        assertFalse(screen.isFinishing)
        assertEquals("Leave the game", LocaleHelper.localize("Quit game"))
    }

    @Test
    fun pageCallsReachTheirParts() {
        signedIn()
        val page = JavaScriptInterface(game.get())
        page.onGameEntrance("Hero")
        page.onGameLevelUp(12)
        // The entrance event and the level change arrive asynchronously, so the test polls until
        // both are recorded.
        waitFor { Backend.events.isNotEmpty() && Backend.users[0].level == 12 }
        assertTrue(Backend.events[0], Backend.events[0].contains("\"name\":\"game.entrance\"") && Backend.events[0].contains("Hero"))
        // "{order" is not valid JSON, so showRechargePopup throws JSONException straight to the
        // page's caller.
        assertThrows(JSONException::class.java) { page.showRechargePopup("gems100", "{order") }
        page.openAuthWindow()
        waitFor { game.get().supportFragmentManager.findFragmentByTag("auth") is AuthWindow }
    }

    @Test
    fun aPageClosesItsDialogAndReloadsTheGame() {
        signedIn()
        // A bridge created with no argument still opens the server dialog in the game activity's
        // fragment manager.
        JavaScriptInterface().showServerChoosePopup()
        val fragments = game.get().supportFragmentManager
        waitFor { fragments.findFragmentByTag("server") != null }
        // The bridge of the dialog's own WebView is asked to close "servers". After the looper
        // runs, the server fragment must be gone.
        bridge((fragments.findFragmentByTag("server") as ServerDialogFragment).view as WebView).onClosePopup("servers")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fragments.findFragmentByTag("server"))

        var closed = false
        // Given a DialogCloser, reloadGame calls its close() and also starts GameActivity again.
        JavaScriptInterface(object : DialogCloser { override fun close() { closed = true } }).reloadGame()
        assertTrue(closed)
        // Searches every started intent, not only the first, for one aimed at GameActivity.
        assertTrue(generateSequence { shadowOf(game.get()).nextStartedActivity }.any { it.component?.className == GameActivity::class.java.name })
    }

    @Test
    fun aGamesOwnWebViewReportsThroughTheHost() {
        val seen = mutableListOf<String>()
        // The host callback is set before attach so the WebView the game made itself reports
        // through it.
        sdk.webHost.callback = object : TortaFen.TortaFenHTMLCallBack {
            override fun onProgressChanged(progress: Int) { seen += "progress $progress" }
            override fun onPageFinished(url: String?) { seen += "finished $url" }
        }
        val web = WebView(game.get())
        sdk.webHost.attach(web)
        web.loadUrl("https://game.example/index.html")
        shadowOf(web).webViewClient.onPageFinished(web, "https://game.example/a.html")
        shadowOf(web).webChromeClient!!.onProgressChanged(web, 100)
        // The two direct client calls must be reported first, in the order made, and the finish of
        // the page loaded with loadUrl last.
        assertEquals(listOf("finished https://game.example/a.html", "progress 100", "finished https://game.example/index.html"), seen)
    }
}
