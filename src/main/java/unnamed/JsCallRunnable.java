/*
 * Sends a script call into the page, wrapped in the bridge's _Run prefix and suffix, at the moment
 * it runs; nothing is sent if the page hasn't loaded by then.
 */
package unnamed;

final class JsCallRunnable implements Runnable {
	private WebBridge bridge;
	private String script;
	
	JsCallRunnable(WebBridge bridge, String script) {
		this.bridge=bridge;
		this.script=script;
	}
    public final void run() {
    	if(bridge.pageLoaded) bridge.webView.loadUrl(bridge.jsCallPrefix+script+bridge.jsCallSuffix);
    }
}
