/*
 * Tests the auth window and sign-in through VK and Twitch. beforeStart turns off Backend's
 * automatic guest sign-in and registers configs for both providers before the game starts. Each
 * test taps a provider button and feeds the sign-in screen's result back through the game
 * activity. It then checks the window's error text, Backend's users or the signed-in state.
 */
package tortafen.octomobsdk

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.auth.AuthActivity
import app.base.ConfigProvider
import app.provider.Provider
import app.twitch.TwitchConfig
import app.vk.VKConfig
import com.vk.api.sdk.VK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import standin.Backend
import tortafen.octomobsdk.features.auth.AuthWindow

/** Job 8: the auth window and social sign-in. */
class SocialTest : SdkTest() {
    override fun beforeStart() {
        // Set before start so the run begins without Backend's automatic guest sign-in, and the
        // tests expect the auth window instead.
        Backend.autoGuest = false
        ConfigProvider.setConfig(Provider.VK, VKConfig())
        ConfigProvider.setConfig(Provider.TWITCH,
            TwitchConfig("twitch-client", "twitch-secret", "https://game.example/twitch", "https://id.twitch.tv/oauth2/token"))
    }

    private fun window(): AuthWindow {
        // The buttons live in the fragment's view, so the wait is for the view, not just the
        // fragment.
        waitFor { game.get().supportFragmentManager.findFragmentByTag("auth")?.view != null }
        return game.get().supportFragmentManager.findFragmentByTag("auth") as AuthWindow
    }

    /**
     * Clicks the first Button whose text equals the provider name, then returns what that click
     * started for a result; first throws if no such button exists.
     */
    private fun AuthWindow.tap(provider: String): ShadowActivity.IntentForResult {
        val buttons = view as LinearLayout
        (0 until buttons.childCount).map { buttons.getChildAt(it) }.first { it is Button && it.text == provider }.performClick()
        return shadowOf(game.get()).nextStartedActivityForResult
    }

    /**
     * The error text is the first child of the window's layout.
     */
    private fun AuthWindow.error() = ((view as LinearLayout).getChildAt(0) as TextView).text.toString()

    @Test
    fun vkSignIn() {
        VK.initialize(game.get().application)
        val window = window()
        val login = window.tap("VK")
        // VK sign-in is started with request code 282, which the later direct onActivityResult
        // call reuses.
        assertEquals(282, login.requestCode)
        val token = Backend.vkToken(5, "Ivan", "Petrov")
        // The result carries a token Backend issued for user 5, along with the matching user_id.
        shadowOf(game.get()).receiveResult(login.intent, Activity.RESULT_OK,
            Intent().putExtra("access_token", token).putExtra("user_id", "5"))
        signedIn()
        // The user's login is "vk:" plus the VK user id, and the window has been removed.
        assertEquals("vk:5", Backend.users.single().login)
        assertFalse(window.isAdded)
    }

    @Test
    fun twitchSignIn() {
        val login = window().tap("Twitch")
        // Twitch sign-in starts AuthActivity with request code 105.
        assertEquals(105, login.requestCode)
        val screen = Robolectric.buildActivity(AuthActivity::class.java, login.intent).setup().get()
        assertEquals("Login to Platform", screen.title)
        val web = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // A redirect to the configured redirect URL with a code Backend made for "streamer" ends
        // the web login, and the screen finishes with a result.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://game.example/twitch?code=${Backend.twitchCode("streamer")}&state=s")
        waitFor { screen.isFinishing }
        // Hands the result AuthActivity set back to the game activity.
        shadowOf(game.get()).receiveResult(login.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        signedIn()
        // The expected login is "twitch:" followed by the Int hashCode of "streamer".
        assertEquals("twitch:${"streamer".hashCode()}", Backend.users.single().login)
    }

    @Test
    fun cancelledAndFailedSignInsShowInTheWindow() {
        VK.initialize(game.get().application)
        val window = window()
        val twitch = window.tap("Twitch")
        val screen = Robolectric.buildActivity(AuthActivity::class.java, twitch.intent).setup().get()
        val web = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // An error redirect finishes with RESULT_CANCELED, which the window shows as a
        // cancellation.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://game.example/twitch?error=access_denied")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        shadowOf(game.get()).receiveResult(twitch.intent, Activity.RESULT_CANCELED, null)
        assertEquals("User has cancelled the job.", window.error())

        window.tap("VK")
        // Passing the result straight to sdk.onActivityResult with the VK code gives the same
        // cancellation text.
        sdk.onActivityResult(282, Activity.RESULT_CANCELED, null)
        assertEquals("User has cancelled the job.", window.error())
        val vk = window.tap("VK")
        // An access token Backend does not know makes the sign-in fail. The test waits for the
        // error text, and no user is created.
        shadowOf(game.get()).receiveResult(vk.intent, Activity.RESULT_OK, Intent().putExtra("access_token", "unknown").putExtra("user_id", "9"))
        waitFor { window.error() == "Failed to get results." }
        assertEquals(0, Backend.users.size)
    }
}
