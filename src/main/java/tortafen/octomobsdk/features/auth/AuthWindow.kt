/*
 * A dialog with a button per Provider, in enum order and labelled with its title, below a text
 * line for the last sign-in error. A click starts that provider's login through Auth, which later
 * calls showError or close on this window.
 */
package tortafen.octomobsdk.features.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.provider.Provider
import dialog.DialogCloser
import tortafen.octomobsdk.TortaFen

/**
 * The auth window: a sign-in button for each provider and the last error.
 */
class AuthWindow : DialogFragment(), DialogCloser {
    /**
     * Set only in onCreateView, so showError before the view exists throws.
     */
    private lateinit var error: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            error = TextView(context).also { addView(it) }
            Provider.values().forEach { provider ->
                addView(Button(context).apply {
                    text = provider.title
                    setOnClickListener { TortaFen.instance.auth.login(provider) }
                })
            }
        }

    fun showError(message: String?) {
        error.text = message
    }

    /**
     * Allowing state loss lets sign-in close it even after the activity has saved its state.
     */
    override fun close() = dismissAllowingStateLoss()
}
