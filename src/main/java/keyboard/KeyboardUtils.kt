/*
 * Keyboard checks on an activity's content root.
 */
package keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

object KeyboardUtils {
    /** The keyboard counts as open when it hides more than a quarter of the root view. */
    fun isKeyboardOpen(activity: Activity): Boolean {
        val root = getRootView(activity)
        val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
        // E.g. a root 2000 high with 1200 visible: 800 is more than 500, so open; with 1900
        // visible: 100, so closed.
        return root.height - visible.height() > root.height / 4
    }

    /** The root of the activity's content. */
    fun getRootView(activity: Activity): View = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
}
