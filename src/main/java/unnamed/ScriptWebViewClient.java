package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.ScriptEng;

public final class ScriptWebViewClient extends WebViewClient {
    public ScriptWebViewClient(@SuppressWarnings("unused") ScriptEng context) {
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
