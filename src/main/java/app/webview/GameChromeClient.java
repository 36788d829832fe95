/*
 * WebChromeClient created for an HTMLGameActivity, which it keeps in a public field. Progress
 * updates get only the default WebChromeClient behaviour.
 */
package app.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import tortafen.octomobsdk.ui.html.HTMLGameActivity;

import org.jetbrains.annotations.Nullable;

public final class GameChromeClient extends WebChromeClient {

    public final HTMLGameActivity activity;

    public GameChromeClient(HTMLGameActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onProgressChanged(@Nullable WebView view, int newProgress) {

        super.onProgressChanged(view, newProgress);

    }

}
