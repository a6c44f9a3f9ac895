/*
 * WebViewClient that tells the script engine's JavaScript bridge when a page has finished loading
 * by setting its pageLoaded flag, and ignores load errors without any reaction.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.ScriptEng;

public final class ScriptWebViewClient extends WebViewClient {
    private final ScriptEng engine;

    public ScriptWebViewClient(ScriptEng context) {
        engine = context;
    }

    /** From now on the bridge may call the page back. */
    @Override
    public final void onPageFinished(WebView view, String url) {
        // The flag is set after every finished page and is never cleared here, so it stays true
        // through later navigations.
        engine.jsBridge.pageLoaded = true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onReceivedError(
            @SuppressWarnings("unused") WebView view,
            @SuppressWarnings("unused") int errorCode,
            @SuppressWarnings("unused") String description,
            @SuppressWarnings("unused") String failingUrl) {
        // Errors are ignored
    }
}
