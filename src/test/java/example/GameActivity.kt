/*
 * Minimal host activity. onCreate starts the SDK with this activity, a bundle id and Callback, and
 * every activity result is passed on to the SDK. Callback turns each SDK callback into one text
 * line in received, which the tests read and clear.
 */
package example

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.errors.SdkException
import tortafen.octomobsdk.TortaFen

/** The example host game: its activity starts the SDK and prints what the SDK reports. */
class GameActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TortaFen.instance.init(this, "tortafen.test", Callback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forward, results of screens started from this activity, such as the VK and
        // Twitch sign-in screens in SocialTest, never reach the SDK.
        TortaFen.instance.onActivityResult(requestCode, resultCode, data)
    }

    object Callback : TortaFen.TortaFenCallBack {
        /**
         * Callback is an object, so received is shared by all tests; SdkTest clears it before each
         * start.
         */
        val received = mutableListOf<String>()

        override fun onUserAuthSuccess(userId: Long, sig: String?) = report("onUserAuthSuccess($userId)")
        override fun onServerChanged(name: String) = report("onServerChanged($name)")
        override fun onServerChangeError(e: SdkException) = report("onServerChangeError(${e.message})")

        private fun report(line: String) {
            println("game: $line")
            received += line
        }
    }
}
