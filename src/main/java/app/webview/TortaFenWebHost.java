/*
 * Connects a game's WebView to the host: attach installs a client and a chrome client, each given
 * this host, and the host carries the optional HTML callback.
 */
package app.webview;

import android.webkit.WebView;

import tortafen.octomobsdk.TortaFen;

import org.jetbrains.annotations.Nullable;

/**
 * Reports a game's own web view to the game's callback: set {@link #callback}, then {@link #attach} the view.
 */
public final class TortaFenWebHost {

    @Nullable
    public TortaFen.TortaFenHTMLCallBack callback;

    public void attach(WebView webView) {

        // Replaces any client the view already had.
        webView.setWebViewClient(new CallbackWebViewClient(this));

        webView.setWebChromeClient(new CallbackChromeClient(this));

    }

}
