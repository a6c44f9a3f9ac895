/*
 * WebView client that ignores load errors by overriding onReceivedError with an empty body; the
 * constructor's argument is unused.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.IOIOScript;

public final class SilentWebViewClient extends WebViewClient {

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	public SilentWebViewClient(IOIOScript script) {
	}

}
