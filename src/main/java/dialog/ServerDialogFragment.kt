/*
 * A web dialog with the server page, whose selection goes to the listener as text.
 */
package dialog

import tortafen.octomobsdk.ui.server.ServerWebView

/** The server page; the server picked there goes to [listener] and the dialog closes. */
class ServerDialogFragment : WebDialogFragment() {
    interface OnServerSelectListener {
        fun onClick(item: String)
    }

    var listener: OnServerSelectListener? = null

    override fun createWebView() = ServerWebView(requireContext()).apply {
        // The selection is passed on through toString after the dialog closes; a null listener
        // drops it.
        onServerSelected = {
            close()
            listener?.onClick(it.toString())
        }
        loadServerPage()
    }
}
