/*
 * Tests two keyboard helpers on a bare activity, with no SDK start-up. KeyboardEventListener is
 * fed by a root view whose visible frame shrinks while a flag is set. KeyWebViewClient is checked
 * for how it handles the Enter key.
 */
package tortafen.octomobsdk

import android.content.Context
import android.graphics.Rect
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.keys.KeyWebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tortafen.common.KeyboardEventListener

/** Job 12: keyboard helpers. */
@RunWith(RobolectricTestRunner::class)
class KeyboardTest {
    /** A root whose lower half the keyboard covers while [keyboard] is up. */
    class Root(context: Context) : FrameLayout(context) {
        /**
         * Toggled by the test to simulate the keyboard being up or down.
         */
        var keyboard = false
        /**
         * While keyboard is true, the frame ends at half the height; with the 480×800 layout used
         * below, the frame's bottom drops from 800 to 400.
         */
        override fun getWindowVisibleDisplayFrame(outRect: Rect) = outRect.set(0, 0, width, if (keyboard) height / 2 else height)
    }

    private val game = Robolectric.buildActivity(FragmentActivity::class.java).setup()

    @Test
    fun eachChangeIsReportedOnceUntilPaused() {
        val root = Root(game.get())
        game.get().setContentView(root)
        // Gives the root a real size; unlayouted, width and height are zero and both frames would
        // be identical.
        root.layout(0, 0, 480, 800)
        val seen = mutableListOf<Boolean>()
        KeyboardEventListener(game.get()) { seen += it }
        // Lays out three times with the keyboard up, up and down; the repeated "up" must not
        // produce a second report.
        for (up in listOf(true, true, false)) {
            root.keyboard = up
            root.viewTreeObserver.dispatchOnGlobalLayout()
        }
        game.pause()
        root.keyboard = true
        root.viewTreeObserver.dispatchOnGlobalLayout()
        // The leading false is reported before any change, while the keyboard is still down. The
        // repeated up adds nothing, and the layout after pause() adds nothing.
        assertEquals(listOf(false, true, false), seen)
    }

    @Test
    fun enterReleasedHidesTheKeyboard() {
        val web = WebView(game.get())
        game.get().setContentView(web)
        val manager = game.get().getSystemService(InputMethodManager::class.java)
        val keyboard = shadowOf(manager)
        manager.showSoftInput(web, 0)
        // Pressing Enter leaves the keyboard open; only the key-up event hides it.
        KeyWebViewClient().onUnhandledKeyEvent(web, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertTrue(keyboard.isSoftInputVisible)
        KeyWebViewClient().onUnhandledKeyEvent(web, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertFalse(keyboard.isSoftInputVisible)
    }
}
