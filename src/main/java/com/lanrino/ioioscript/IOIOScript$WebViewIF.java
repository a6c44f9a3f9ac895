/*
 * Wraps a WebView for scripts, with JavaScript, plugins, DOM storage and databases enabled, and
 * history, form data and cache cleared at creation. A ScriptChromeClient linked back to this view
 * and a SilentWebViewClient pass page events to the script. Pages load from asset,
 * script-directory or web addresses, and runScript evaluates code in the loaded page through a
 * javascript: URL.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import unnamed.ConsumeLongClickListener;
import unnamed.ScriptChromeClient;
import unnamed.SilentWebViewClient;

//=============================================================================
// _webView_
//=============================================================================
public class IOIOScript$WebViewIF extends WebView implements IBase {

    public String elementId;
    private String style;
    private ScriptChromeClient chromeClient;

    public IOIOScript$WebViewIF(IOIOScript script, Context context, String options) {

        super(context);
        style = options.toLowerCase();
        IOIOScript.setVisibilityDefault(this, style);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginsEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(false);
        clearHistory();
        clearFormData();
        clearCache(true);

        chromeClient = new ScriptChromeClient(script);
        chromeClient.webView = this;
        this.setWebChromeClient(chromeClient);
        this.setWebViewClient(new SilentWebViewClient(script));

        // This second call overrides the outside-overlay style set earlier, so scrollbars end up
        // inside the content.
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        // swallow long touches when asked to
        if (style.indexOf("nolongtouch") >= 0) {
            this.setLongClickable(false);
            // The listener receives both this view and the script; long-clicking is switched off
            // on the view itself as well.
            this.setOnLongClickListener(new ConsumeLongClickListener(this, script));
        }

    }

    @Override
    public void SetId(String id) {
        elementId = id;
    }

    public final void setChromeText(String topText) {
        chromeClient.progressCallback = topText;
    }

    public final void loadPage(String path, String options) {

        style = options.toLowerCase();
        // "/Sys" paths map onto the packaged asset folder's file URL.
        path = path.replace("/Sys", "file:///android_asset");
        if (path.indexOf("file:") == -1 && path.indexOf("http:") == -1 && path.indexOf("https:") == -1) {
            path = "file://" + IOIOScript.mainDir + path;
        }
        loadUrl(path);
    }

    public final void loadHtml(String html, String baseUrl, String options) {

        style = options.toLowerCase();

        // Here /Sys becomes the plain asset path, with no file: scheme.
        baseUrl = baseUrl.replace("/Sys", "/android_asset");

        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    // call a bit of JS in the current WebView
    public final void runScript(String code) {
        try {
            loadUrl("javascript:" + code);
        } catch (Exception ex) {
            Log.e(IOIOScript.TAG, "Execute failed!", ex);
        }

    }

    public final void navigateForward() {
        goForward();
    }

    public final void navigateBack() {
        goBack();
    }

}
