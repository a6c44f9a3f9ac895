/*
 * Web view client that reports page load failures by showing the error description in an alert
 * titled "Error". All other web view behaviour stays the default.
 */
package unnamed;

import android.webkit.WebViewClient;

import com.lanrino.ioioscript.IOIOScript;

public final class ErrorWebViewClient extends WebViewClient {
	 private IOIOScript script;
	 public ErrorWebViewClient(IOIOScript script) {
	 	super();
	 	this.script = script;
	 }

	 @Override
	 public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
		script.showAlert(description, "Error");
	 }
	 
}
