/*
 * Chrome client that filters JavaScript prompts from the web view. Prompts whose message starts
 * with "@" or equals "null" are treated as script commands and handed to the script's own chrome
 * client; all others get default handling. Page load progress is forwarded to a script function
 * when progressCallback is set.
 */
package unnamed;

import android.util.Log;
import android.webkit.WebChromeClient;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.IOIOScript$WebViewIF;

public final class ScriptChromeClient extends WebChromeClient {
	public  IOIOScript$WebViewIF   webView;
	private IOIOScript  script;
	public  String      progressCallback;

	public ScriptChromeClient(IOIOScript script) {
		this.script = script;
	}

    @Override 
    public void onConsoleMessage(String message, int lineNumber, String sourceId) {
    }

    @Override 
    public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {   
    	boolean ret = false;
    	// compareTo == 0 is an exact match, so besides the "@" prefix only the literal text "null"
    	// qualifies.
    	if (message.startsWith("@") || message.compareTo("null") == 0)
    	{
    		Log.d(IOIOScript.TAG, "Webview execute url: " + url);
    		// For pages whose URL starts with http, only the three plugin App.Execute calls are
    		// passed on; any other command is denied.
    		if (url.startsWith("http")) //deny remote execution except for plugin management calls
    		{
    			if (defaultValue.startsWith("App.Execute(BuyPlugin") || defaultValue.startsWith("App.Execute(InstallPlugin") || defaultValue.startsWith("App.Execute(UpdatePluginInfo"))
    			{
    				ret = IOIOScript.getChromeClient(script).onJsPrompt(view, url, message, defaultValue, result);
    			}
    			else
    			{
	    			// Confirming with "" and returning true marks the prompt as handled, so the
	    			// page receives an empty string and no default dialog appears.
	    			result.confirm("");
	    			Log.d(IOIOScript.TAG, "Webview remote execute denied");
	    			ret = true;
    			}
    		}
    		else
    		{
    			ret = IOIOScript.getChromeClient(script).onJsPrompt(view, url, message, defaultValue, result);
    		}
    	}
    	else
    	{
    		ret = super.onJsPrompt(view, url, message, defaultValue, result);
    	}
    	
    	return ret;
    }

    @Override 
    public void onProgressChanged(android.webkit.WebView view, int newProgress) 
    {
    	if (progressCallback != null)
    	{
    		// When progressCallback is non-null, webView must already be set; the percentage is
    		// passed as text, so 75 becomes "75".
    		script.callScriptFunction(webView.elementId, progressCallback, newProgress + "");
    	}
    }   
}
