/*
 * Runnable that extracts the "sdcard" assets into /sdcard/ followed by the app name, for example
 * /sdcard/Demo, then refreshes the console and fires the script start events. Any failure is
 * reported through the script's OnError instead of propagating.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

final class ExtractAssetsTask implements Runnable {
	private ScriptBindings owner;

	private boolean overwrite;

	ExtractAssetsTask(ScriptBindings owner, boolean overwrite) {
		this.owner = owner;
		this.overwrite = overwrite;
	}

	public final void run() {
		try {
			StringBuilder path = new StringBuilder("/sdcard/");
			IOIOScript scp = this.owner.script;
 			ScriptFileUtils.extractAssets(scp.getAssets(), "sdcard", path.append(IOIOScript.appName).toString(), this.overwrite, false, "");
			this.owner.script.console.refresh();
			// OnStart and the prompt call run only when extraction and the console refresh did not
			// throw.
			this.owner.script.OnEvent("OnStart()");
			this.owner.script.OnEvent("prompt('@','_Start')");
		} catch (Exception ex) {
			this.owner.script.OnError("ExtractAssets failed: " + ex.toString());
		}

	}
}
