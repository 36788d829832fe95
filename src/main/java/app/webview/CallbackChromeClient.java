/*
 * Forwards WebView loading progress to the host's current callback. When progress reaches 100 it
 * also reports a finished page with the view's URL.
 */
package app.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import tortafen.octomobsdk.TortaFen;

import org.jetbrains.annotations.Nullable;

public final class CallbackChromeClient extends WebChromeClient {

    public final TortaFenWebHost host;

    public CallbackChromeClient(TortaFenWebHost host) {

        this.host = host;

    }

    @Override
    public void onProgressChanged(@Nullable WebView view, int newProgress) {

        super.onProgressChanged(view, newProgress);

        TortaFen.TortaFenHTMLCallBack cb = host.callback;

        if (cb != null) {

            cb.onProgressChanged(newProgress);

        }

        if (newProgress == 100) {

            // Re-reading host.callback here instead of reusing cb picks up a callback that was set
            // or cleared during the progress call.
            cb = host.callback;

            if (cb != null) {

                // url stays null when view is null, but onPageFinished is still called.
                String url = null;

                if (view != null) {

                    url = view.getUrl();

                }

                cb.onPageFinished(url);

            }

        }

    }

}
