/*
 * Small entry points over the SDK instance: readiness, a one-shot connectivity check and showing
 * the server dialog.
 */
package sdk

import android.content.Context
import android.net.ConnectivityManager
import androidx.fragment.app.FragmentActivity
import dialog.ServerDialogFragment
import tortafen.octomobsdk.TortaFen

object SdkReadiness {
    fun isReady() = TortaFen.instance.isReadyForUse
}

/** Calls [callback] at once with whether the device has a usable connection. */
class ConnectivityChecker(callback: (Boolean) -> Unit) {
    /**
     * Runs in the constructor, so the callback fires before the object is returned.
     */
    init {
        val manager = TortaFen.instance.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as disconnected.
        @Suppress("DEPRECATION")
        callback(manager.activeNetworkInfo?.isConnected == true)
    }
}

object ServerDialogHelper {
    fun showServerDialog(activity: FragmentActivity, listener: ServerDialogFragment.OnServerSelectListener) {
        // The listener is set before show, so the first selection reaches it.
        ServerDialogFragment().also { it.listener = listener }.show(activity.supportFragmentManager, "server")
    }
}
