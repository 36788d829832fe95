/*
 * Shows an HTML game full screen: onCreate wires the layout's omwv with game clients and this
 * activity as parent, then loads the stored game URL, if there is one. onPostCreate and onResume
 * schedule hideActionBarRunnable on the shared handler, which hides the action bar and then queues
 * hideSystemUiRunnable for immersive mode.
 */
package tortafen.octomobsdk.ui.html

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.webview.GameChromeClient
import app.webview.GameWebViewClient
import dialog.InformDialog
import kotlinx.android.synthetic.main.activity_html.*
import localization.LocaleHelper
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import kotlin.system.exitProcess

class HTMLGameActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * Super is never called, so Back cannot finish the activity; confirming ends the process with
     * status 0, and cancelling does nothing.
     */
    override fun onBackPressed() {
        try {
            val d = InformDialog.create(LocaleHelper.localize("Quit game"),
                    LocaleHelper.localize("Are you sure you want to quit the game?")).apply {
                onConfirm = { exitProcess(0) }
                onCancel = {}
            }
            supportFragmentManager.beginTransaction().apply {
                add(d, "Inform")
                // Allowing state loss lets the dialog show after the state was saved; an
                // IllegalStateException still drops the press.
                commitAllowingStateLoss()
            }
        } catch (e: IllegalStateException) {
            // ignore
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passed on after super so TortaFen.instance also sees every result.
        TortaFen.instance.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("ClickableViewAccessibility")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        omwv.webViewClient = GameWebViewClient(this)
        omwv.webChromeClient = GameChromeClient(this)
        omwv.parent = this
        omwv.reInit()
        // When htmlGameUrl is null nothing is loaded.
        PrefGame.htmlGameUrl?.let {
            omwv.loadUrl(it)
        }
    }

    val handler = Handler()

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        scheduleHideActionBar(100)
    }

    public override fun onResume() {
        super.onResume()

        scheduleHideActionBar(100)
    }

    fun scheduleHideActionBar(delayMillis: Int) {
        // Removing first restarts the delay on repeated calls instead of queuing two hides.
        handler.removeCallbacks(hideActionBarRunnable)
        handler.postDelayed(hideActionBarRunnable, delayMillis.toLong())
    }

    val showActionBarRunnable = object: Runnable {
        override fun run() {
            supportActionBar?.show()
        }
    }

    val hideActionBarRunnable = object: Runnable {
        override fun run() {
            supportActionBar?.hide()

            handler.removeCallbacks(showActionBarRunnable)
            // With the 100 ms schedule, the system bars hide about 400 ms after resume.
            handler.postDelayed(hideSystemUiRunnable, 300L)
        }
    }

    @SuppressLint("InlinedApi")
    val hideSystemUiRunnable = object: Runnable {
        override fun run() {
            // DEFAULT_FLAGS is 0, so only these flags apply: sticky immersive mode over a stable
            // layout.
            window.decorView.systemUiVisibility = DEFAULT_FLAGS.or(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }
}
