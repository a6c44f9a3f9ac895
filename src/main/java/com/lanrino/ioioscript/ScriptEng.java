/*
 * WebView that runs one JavaScript app. The constructor enables JavaScript, installs the chrome
 * and view clients, and exposes a WebBridge to scripts under the name app. loadScript then builds
 * an HTML page that inlines app.js, loads the chosen script file by relative src, and calls
 * OnCreate from the body's onLoad. The script's folder is the base URL, so that relative src
 * resolves.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import unnamed.ScriptEngChromeClient;
import unnamed.ScriptFileUtils;
import unnamed.ScriptWebViewClient;
import unnamed.WebBridge;

public class ScriptEng extends WebView
{
    public static String logTag = "Nxt";
    public String scriptType;
    private ScriptEngChromeClient chromeClient;
    public WebBridge jsBridge;
    public Context context;
    public boolean ready;
    public boolean autoRun;
    public String scriptName;
    /** The main activity, whose app object makes the views this engine's script asks for. */
    public IOIOScript ioioScript = IOIOScript.instance;
    
    public ScriptEng(Context ctx, String scriptName)
    {
        super(ctx);
        
        this.scriptType = "Script";
        this.ready = false;
        this.autoRun = true;
        this.context = ctx;
        // Stored lower case here, whereas setScriptName stores its argument unchanged.
        this.scriptName = scriptName.toLowerCase();
        WebSettings webSettingz = getSettings();
        webSettingz.setJavaScriptEnabled(true);
        
        chromeClient = new ScriptEngChromeClient(this);
        setWebChromeClient(chromeClient);
        setWebViewClient(new ScriptWebViewClient(this));
        
        jsBridge = new WebBridge(ctx, this);
        addJavascriptInterface(jsBridge, "app");
    }
    
    public final void setScriptName(String name)
    {
        scriptName = name;
    }
    
    public final void loadScript(String scriptFile)
    {
        clearCache(true);
        
        jsBridge.pageLoaded = false;
        ready = true;
	    jsBridge.jsReady = true;
        
        String html = "";
        html += "<script>" + ScriptFileUtils.readAssetText(context.getAssets(), "app.js")+"</script>";
        if (jsBridge.appName=="NxtScript" || jsBridge.appName=="IOIOScript") html += "<script>" + ScriptFileUtils.readAssetText(context.getAssets(), "nxt.js")+"</script>";
        boolean isMain = false;
        String fn = scriptFile.substring(scriptFile.lastIndexOf("/")+1);
        IOIOScript.mainDir = scriptFile.replace(fn, "");
        IOIOScript.mainDir = IOIOScript.mainDir.replace("/assets/", "/android_asset/");    
        Log.d(logTag,"Main base="+IOIOScript.mainDir+" Main title="+fn);
 
	    if (fn.equals("main.js")) isMain = true;
        html += "<script language='JavaScript' src='" + fn +"'></script>";
        
        scriptType = jsBridge.appName + "." + fn;
        
        // isMain is true only for main.js, and jsReady was set true above, so main.js gets
        // _Run('OnCreate(true,true)') once the page loads.
        html += "<body onLoad=\"_Run('OnCreate("+(isMain?"true":"false")+","+(jsBridge.jsReady?"true":"false")+")')\"></body></html>";
        String base = "file://" + IOIOScript.mainDir;
        
        loadDataWithBaseURL(base, html, "text/html", "UTF-8", null);
    }
}
