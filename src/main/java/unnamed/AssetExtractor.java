/*
 * Copies the asset folder "sdcard" into /sdcard/<appName> on the thread that
 * WebBridge.extractAssets starts. It then closes the loading dialogs when an activity owns the
 * bridge and fires the script's OnStart(); any exception goes to OnError instead, and OnStart() is
 * not sent.
 */
package unnamed;

import android.content.res.AssetManager;

final class AssetExtractor implements Runnable {
	private WebBridge bridge;
	private boolean overwrite;
	AssetExtractor(WebBridge bridge, boolean overwrite) {
		this.bridge=bridge;
		this.overwrite=overwrite;
	}
    public final void run() {
    	try {
	    	AssetManager mgr=bridge.context.getAssets();
	        ScriptFileUtils.extractAssets(mgr, "sdcard", "/sdcard/"+bridge.appName, overwrite,false, "");
	        if(WebBridge.activityOf(bridge)!=null) bridge.dismissDialogs();
	        bridge.sendEvent("OnStart()");
    	} catch (Exception e) {
    		bridge.OnError("ExtractAssets failed: " + e.toString());
    	}
    }
}
