/*
 * Base for dialogs whose whole content is the web view from createWebView.
 */
package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import web.BaseWebView

/** A dialog holding one of the SDK's web views, whose page can close it. */
abstract class WebDialogFragment : DialogFragment(), DialogCloser {
    abstract fun createWebView(): BaseWebView

    /**
     * The view gets this dialog as its parent, which is how its page reaches close.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createWebView().also { it.parent = this }

    override fun close() = dismissAllowingStateLoss()
}
