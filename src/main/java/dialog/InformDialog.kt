/*
 * A confirm/cancel alert built from title and message arguments, running caller-set lambdas on
 * each button.
 */
package dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** A question with confirm and cancel. */
class InformDialog : DialogFragment() {
    /**
     * Not kept in the arguments, so a fragment the system recreates has the no-op defaults.
     */
    var onConfirm: () -> Unit = {}
    var onCancel: () -> Unit = {}

    /**
     * requireArguments throws unless the dialog came from create.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(requireArguments().getString("title"))
        .setMessage(requireArguments().getString("message"))
        .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
        .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
        .create()

    companion object {
        // Title and message go in the arguments so they survive recreation.
        fun create(title: String, message: String) = InformDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("message", message)
            }
        }
    }
}
