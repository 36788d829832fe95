/*
 * Hides the soft keyboard for the window that holds the given view.
 */
package app.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardHider {
    /**
     * Lets Java code call KeyboardHider.hide without INSTANCE.
     */
    @JvmStatic
    fun hide(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
