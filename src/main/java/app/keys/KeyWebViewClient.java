/*
 * Acts only on key events the WebView did not consume, handing the view and its context to
 * KeyboardHider. Other keys and key-down events are ignored.
 */
package app.keys;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.utils.KeyboardHider;

import org.jetbrains.annotations.Nullable;

public final class KeyWebViewClient extends WebViewClient {

    // Hides the soft keyboard when an unhandled ENTER key is released
    @Override
    public void onUnhandledKeyEvent(@Nullable WebView view, @Nullable KeyEvent event) {

        if(event == null){

            return;

        }

        // Acting only on release hides the keyboard once per press, not on both down and up.
        boolean isKeyUp = (event.getAction() == KeyEvent.ACTION_UP);

        if(isKeyUp && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){

            if(view == null){

                return;

            }

            Context context = view.getContext();

            // A view without a context is skipped silently.
            if(context != null){

                KeyboardHider.hide(context, view);

            }

        }

    }

}
