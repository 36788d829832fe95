/*
 * WebViewClient created for an HTMLGameActivity, which it keeps in a public field. Finished page
 * loads get only the default WebViewClient handling.
 */
package app.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import tortafen.octomobsdk.ui.html.HTMLGameActivity;

import org.jetbrains.annotations.Nullable;

public final class GameWebViewClient extends WebViewClient {

    public final HTMLGameActivity activity;

    public GameWebViewClient(HTMLGameActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onPageFinished(@Nullable WebView view, @Nullable String url) {

        super.onPageFinished(view, url);

    }

}
