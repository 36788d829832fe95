/*
 * Reports keyboard visibility to the callback by checking KeyboardUtils on every global layout
 * pass of the activity's root view. Construction first reports the current state, then registers
 * for lifecycle events, then attaches the layout listener. The listener keeps its own last-known
 * state and calls back only when that state changes. On pause the listener is detached, and only
 * another addLayoutListener call reattaches it.
 */
package tortafen.common

import android.view.ViewTreeObserver
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import keyboard.KeyboardUtils

/**
 * Сообщает в [callback] о появлении и скрытии клавиатуры.
 */
class KeyboardEventListener(
    private val activity: FragmentActivity,
    private val callback: (visible: Boolean) -> Unit,
) : LifecycleObserver {

    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Initialized before the init block runs, so it matches the state reported there and the
        // first layout pass does not repeat it.
        private var keyboardOpen = KeyboardUtils.isKeyboardOpen(activity)
        override fun onGlobalLayout() {
            val freshValue = KeyboardUtils.isKeyboardOpen(activity)
            // Layout passes happen often, so unchanged results are dropped here.
            if (freshValue == keyboardOpen) return

            callback(freshValue)
            // Stored after the callback, so if the callback throws, the next layout pass reports
            // the change again.
            keyboardOpen = freshValue
        }
    }

    init {
        notifyCallback(KeyboardUtils.isKeyboardOpen(activity))
        activity.lifecycle.addObserver(this)
        addLayoutListener()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @CallSuper
    fun onLifecyclePause() {
        KeyboardUtils.getRootView(activity).viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    fun addLayoutListener() {
        KeyboardUtils.getRootView(activity).viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun notifyCallback(state: Boolean) {
        callback(state)
    }
}
