/*
 * Switches the backend server for the SDK. registerServerModule must supply an activity, and the
 * SDK must report readiness, before changeServer does anything. Then a connectivity check decides
 * whether to switch straight to a numeric choice or an external id, to show a server picker
 * dialog, or to report an error through the callback.
 */
package tortafen.octomobsdk.features.server

import android.util.Log
import androidx.fragment.app.FragmentActivity
import dialog.ServerDialogFragment
import app.errors.SdkException
import app.network.TortaFenApi
import tortafen.octomobsdk.TortaFen
import sdk.ConnectivityChecker
import sdk.SdkReadiness
import sdk.ServerDialogHelper
import tasks.SwitchServerExternalTask
import tasks.SwitchServerTask

/**
 * callBack may be null. The switch tasks receive this Server instance and can reach it through the
 * callBack property.
 */
class Server(internal val callBack: TortaFen.TortaFenCallBack?) {
    private val logTag = "TortaFen.Server"
    private lateinit var activity: FragmentActivity

    /**
     * This public entry passes no numeric choice. A null or blank serverId therefore leads to the
     * picker dialog.
     */
    fun changeServer(serverId: String? = null) {
        changeServer(null, serverId)
    }

    internal fun changeServer(_choice: Int? = null, id: String? = null) {
        // If no activity is registered, or the SDK is not ready, the call returns without invoking
        // callBack.
        if (!::activity.isInitialized) return

        if (SdkReadiness.isReady().not()) {
            Log.e(logTag, "Sdk isn't ready yet. Please wait for UserId callback")
            return
        }

        // A numeric choice takes precedence over an id. For example, changeServer(2, "abc")
        // switches to server 2.
        fun onConnectivity(isAcceptable: Boolean) {
            when {
                isAcceptable &&
                        (_choice != null || id.isNullOrBlank().not()) -> {
                    if (_choice != null)
                        switchServer(_choice)
                    else if (id.isNullOrBlank().not()) {
                        switchServerExternal(id!!)
                    }
                }

                // When the device is connected but nothing was requested, the dialog item is
                // parsed as an Int. The item "3" calls switchServer(3), while "eu" is ignored.
                isAcceptable ->
                    ServerDialogHelper.showServerDialog(activity, object : ServerDialogFragment.OnServerSelectListener {
                        override fun onClick(item: String) {
                            val choice = item.toIntOrNull()
                            if (choice != null)
                                switchServer(choice)
                        }
                    })

                else -> {
                    // Without connectivity, the error is reported whatever choice or id was given.
                    Log.w(logTag, "Internet connection required")
                    callBack?.onServerChangeError(SdkException("Internet connection required."))
                }
            }
        }
        // The checker instance is not kept. Its result arrives only through onConnectivity.
        ConnectivityChecker(::onConnectivity)
    }

    private fun switchServer(server: Int) {
        // Both switch paths configure TortaFenApi with the same prefix and differ only in the task
        // passed.
        TortaFenApi.configure("https://core.", SwitchServerTask(this, server))
    }

    private fun switchServerExternal(serverId: String) {
        TortaFenApi.configure("https://core.", SwitchServerExternalTask(this, serverId))
    }

    internal fun registerServerModule(activity: FragmentActivity) {
        this.activity = activity
    }

}
