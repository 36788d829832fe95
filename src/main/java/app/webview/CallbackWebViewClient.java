/*
 * Relays page-finished events to the host's callback, reading it at each event so the host can
 * swap or clear it. Nothing is sent while it is null.
 */
package app.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import tortafen.octomobsdk.TortaFen;

import org.jetbrains.annotations.Nullable;

public final class CallbackWebViewClient extends WebViewClient {

    public final TortaFenWebHost host;

    public CallbackWebViewClient(TortaFenWebHost host) {

        this.host = host;

    }

    @Override
    public void onPageFinished(@Nullable WebView view, @Nullable String url) {

        super.onPageFinished(view, url);

        TortaFen.TortaFenHTMLCallBack cb = host.callback;

        if (cb != null) {

            cb.onPageFinished(url);

        }

    }

}
