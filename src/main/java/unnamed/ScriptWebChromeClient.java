/*
 * Bridges a script running in a WebView to native Android features by turning JavaScript prompts
 * into native calls and reporting script errors back. onJsPrompt chooses a branch from the
 * three-letter type prefix of the command and the method name after it. It fetches the target from
 * the registry returned by IOIOScript.getObjects(), calls into WebBridge (script.app), IOIOScript
 * helpers or the registered object, and answers the prompt with a string or null. Create commands
 * register new objects through script.addObject and answer with the id the script later sends back
 * as message. Any exception raised while a command runs is passed to onConsoleMessage, which
 * broadcasts it, calls a script-defined handler or shows an alert, depending on
 * script.errorCallback.
 */
package unnamed;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanrino.ioioscript.CamView;
import com.lanrino.ioioscript.EditTextIF;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.IOIOScript$AbsoluteLayoutIF;
import com.lanrino.ioioscript.IOIOScript$ButtonIF;
import com.lanrino.ioioscript.IOIOScript$CheckBoxIF;
import com.lanrino.ioioscript.IOIOScript$FrameLayoutIF;
import com.lanrino.ioioscript.IOIOScript$ImageBtnIF;
import com.lanrino.ioioscript.IOIOScript$ImageViewIF;
import com.lanrino.ioioscript.IOIOScript$LinearLayoutIF;
import com.lanrino.ioioscript.IOIOScript$ScrollViewIF;
import com.lanrino.ioioscript.IOIOScript$SeekBarIF;
import com.lanrino.ioioscript.IOIOScript$SpinnerIF;
import com.lanrino.ioioscript.IOIOScript$TabHostIF;
import com.lanrino.ioioscript.IOIOScript$TextViewIF;
import com.lanrino.ioioscript.IOIOScript$ToggleButtonIF;
import com.lanrino.ioioscript.IOIOScript$WebViewIF;
import com.lanrino.ioioscript.ListIF;
import com.lanrino.ioioscript.PluginIF;
import com.lanrino.ioioscript.VideoViewIF;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses WebChromeClient so the WebView delivers console messages and JavaScript prompts to
 * the two overrides below; besides errorSent and script the class keeps no state of its own.
 */
public final class ScriptWebChromeClient extends WebChromeClient
{

	/**
	 * Latch raised only in the Broadcast branch of onConsoleMessage; once true, every later
	 * console message and every failed-command report is dropped, and nothing in this class clears
	 * it again.
	 */
	private boolean errorSent = false;
	/**
	 * Shared script instance that supplies the registry helpers, callback names, flags such as
	 * traceEnabled and startDone, screen sizes, and the WebBridge reached as script.app.
	 */
	final IOIOScript script;

	public ScriptWebChromeClient(IOIOScript script)
	{
		super();
		this.script = script;
	}

	// sends error back to script or displays in a dialog
	@Override
	public final void onConsoleMessage(String message, int lineNumber, String sourceID)
	{
		// errorSent is tested before message is touched, so after the first broadcast even a null
		// message returns quietly here.
		if (errorSent) return;

		// line numbers below -1 are not reported to the user
		boolean reportError = true;
		// onJsPrompt reports failed native commands with a lineNumber of -2, so those failures
		// still reach a broadcast or callback listener but never open the error display or the
		// alert below.
		if (lineNumber < (-1))
		{
			reportError = false;
		}

		// Everything up to and including the first colon is dropped. For "Uncaught TypeError: x is
		// undefined" the first colon is at index 18, leaving " x is undefined", which becomes
		// "Script Error:  x is undefined" with the leading space kept. Text without a colon is
		// kept whole; a null message throws a NullPointerException at indexOf.
		int pos = message.indexOf(":");
		if (pos >= 0) message = message.substring(pos + 1);
		// Both replace calls remove every occurrence of the literal markers "#<Obj> " and "#<an
		// Obj> ", trailing space included.
		message = "Script Error: " + message.replace("#<Obj> ", "").replace("#<an Obj> ", "");

		// errorCallback selects one of three modes: the exact text "Broadcast", any other non-null
		// string taken as a script function name, or null for a native alert. Because equals is
		// tried first, a handler function literally named Broadcast would never be called.
		if ("Broadcast".equals(this.script.errorCallback))
		{
			// The payload joins message, lineNumber and sourceID with "|", for example "Script
			// Error: bad|12|app.js".
			script.broadcastMessage("ScriptError", message + "|" + lineNumber + "|" + sourceID);
			// The display is skipped for a lineNumber of -2 or below; its last argument is true
			// for 0 and above and false for exactly -1.
			if (reportError) script.showError(message, lineNumber, sourceID, (lineNumber >= 0));
			// Set even when nothing was displayed, so only the first error is ever broadcast.
			errorSent = true;
		}
		else if (this.script.errorCallback != null)
		{
			// Builds call text whose string arguments sit inside backslash-escaped quotes: with
			// errorCallback "OnErr", lineNumber 5 and sourceID "app.js" the text is
			// OnErr(\"<message>\", 5, \"app.js\"). Only the message goes through
			// escapeForCallback; sourceID is inserted unchanged. errorSent stays false on this
			// path, so every later error is forwarded as well.
			script.OnEvent(script.errorCallback + "(\\\"" + ExtensionHelper.escapeForCallback(message) + "\\\", " + lineNumber + ", \\\"" + sourceID + "\\\")");
		}
		else
		{
			// With no handler configured, only errors with lineNumber -1 or above show an alert;
			// failed native commands then appear only in the log written by onJsPrompt's catch.
			if (reportError)
			{
				// Example alert body: "Script Error: x", a blank line, "Line: 7", then "Source:
				// app.js", shown under the title "Script Error".
				String msg = message + "\n\nLine: " + lineNumber + "\nSource: " + sourceID;
				script.showAlert(msg, "Script Error");
			}
		}
	}

	// Commands arrive as "Type.Method\fparam\fparam..." in defaultValue,
	// the target object's id arrives in message.
	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
	{
		// Stays null unless a getter or Create branch assigns it. The final confirm sends whatever
		// it holds, so a value assigned before an exception is still returned to the script.
		String returnVal = null;

		// Every exception below, from a missing argument, a failed number or color parse, a bad
		// cast or a bad registry lookup, ends in the catch at the bottom. Prompts whose message
		// starts with neither "@" nor "null" are ordinary page prompts and go to the default
		// WebChromeClient handling, whose return value is passed on untouched.
		try
		{
			// not a script command
			if (!message.startsWith("@") && !message.startsWith("null")) return super.onJsPrompt(
					view, url, message, defaultValue, result);

			// image batch methods
			if (defaultValue.startsWith("Img.Bat"))
			{
				// Batch commands are checked before the general "Img" branch, so they bypass the
				// logging, tracing and registry cast below. "Img.Batch2" must be tested first
				// because it also starts with "Img.Batch"; its 10 characters plus the separator
				// give offset 11, and the 9 of "Img.Batch" plus one give offset 10. The third
				// argument is false for Batch2 and true for Batch.
				if (defaultValue.startsWith("Img.Batch2"))
				{
					script.imageBatch.Batch(message, defaultValue.substring(11), false);
				}
				else
				{
					script.imageBatch.Batch(message, defaultValue.substring(10), true);
				}
				// The four early-return branches confirm the prompt themselves, because returning
				// here skips the confirm at the end of the method.
				result.confirm(null);
				return true;
			}
			else if (defaultValue.startsWith("GPE")) // fast get pixel event
			{
				// The queue is checked for content before removeFirst, so an empty queue answers
				// the prompt with null. Entries are taken from the front of the queue, one per
				// prompt.
				if (IOIOScript.getPixelEvents(script).size() > 0)
				{
					returnVal = IOIOScript.getPixelEvents(script).removeFirst();
				}
				else
				{
					returnVal = null;
				}
				result.confirm(returnVal);
				return true;
			}
			else if (defaultValue.startsWith("_Init"))
			{
				Log.d(IOIOScript.TAG, "_Init");
				script.initDone = true;
				result.confirm(null);
				return true;
			}
			else if (defaultValue.startsWith("_Start"))
	        {
                Log.d(IOIOScript.TAG, "_Start");
	            // Order matters: startDone is raised before any handler runs, OnConfig is queued
	            // only when isConfigChanged reports a change, then OnData(true) runs when hasData
	            // is set, then the registered start callback. Each built-in handler call is
	            // wrapped in a typeof check, so a script that does not define it raises no
	            // JavaScript error.
	            this.script.startDone = true;
	            if(IOIOScript.isConfigChanged(this.script)) this.script.OnEvent("if(typeof OnConfig=='function') OnConfig()");
	            if(this.script.hasData) {
	                this.script.callScript("if(typeof OnData=='function') OnData(true)", true);
	            }
	            if(this.script.startCallback!=null) {
	                this.script.callScript(this.script.startCallback + "()", true);
	            }
                
	            result.confirm(null);
	            return true;
	        }
			else
			{
				// The -1 limit keeps trailing empty fields, so "Lst.SetList\fa,b\f" splits into
				// ["Lst.SetList", "a,b", ""]: prompt[0] is the command head and prompt[n] is the
				// n-th argument even when blank. Branches that re-split with plain split("\f")
				// lose trailing blanks instead, and so guard their optional fields with a length
				// check.
				String[] prompt = defaultValue.split("\f", -1);
				String[] pars;

				// Logged text is capped at 48 characters plus "..." and always closed with ")", so
				// "App.GetModel" is logged as "App.GetModel)".
				String clipMsg = (defaultValue.length() > 48) ? defaultValue
						.substring(0, 48) + "..." : defaultValue;
				clipMsg += ")";
				Log.d(IOIOScript.TAG, clipMsg);
				// startsWith(name, 4) compares from index 4, just past the three-letter type and
				// its separator, which is not itself checked. Skipping Debug and SetDebug, which
				// also covers SetDebugEnabled, keeps the debug commands out of their own trace.
				// This test runs for every type, not just App.
				if (script.traceEnabled && !defaultValue.startsWith("Debug", 4)
						&& !defaultValue.startsWith("SetDebug", 4)) this.script.app.debug(prompt, false);

				// App commands target no registered object: message is not read and calls go to
				// script.app. Matching takes the first prefix that fits, so a name that begins
				// with another name has to be tested before it, as GetCountryCode is before
				// GetCountry and GetLanguageCode before GetLanguage. An App method matching no
				// branch has no effect beyond the logging above and is answered with null.
				if (defaultValue.startsWith("App"))
				{
					WebBridge app = script.app;
					// Alerts
					if (defaultValue.startsWith("Alert", 4))
					{
						// Offsets throughout are the length of "Type.Method" plus one for the
						// separator: "App.Alert" is 9 characters, so substring(10) starts at the
						// first argument. A bare "App.Alert" with no separator makes substring(10)
						// throw. A missing message or title becomes "".
						pars = defaultValue.substring(10).split("\f");
						int plen = pars.length;
						String msg = (plen > 0) ? pars[0] : "";
						String title = (plen > 1) ? pars[1] : "";
						app.showAlert(msg, title);
					}
					else if (defaultValue.startsWith("ShowPopup", 4))
					{
						// "App.ShowPopup" is 13 characters, giving offset 14; the second field is
						// passed as the second argument of showToastWithLength, "" when absent.
						pars = defaultValue.substring(14).split("\f");
						int plen = pars.length;
						String msg = (plen > 0) ? pars[0] : "";
						String title = (plen > 1) ? pars[1] : "";
						app.showToastWithLength(msg, title);
					}
					else if (defaultValue.startsWith("Execute", 4))
					{
						// Everything after "App.Execute" and its separator is passed on unchanged,
						// including any further \f characters.
						app.executeJs(defaultValue.substring(12));
					}
					// Debug
					else if (defaultValue.startsWith("CreateDebug", 4)) app.createDebug();
					else if (defaultValue.startsWith("Debug", 4))
					{
						// The whole split prompt, head included, is passed with false, the same
						// call the trace step above makes; because that step skips Debug, the
						// prompt is written to the debug output once even with tracing on.
						app.debug(prompt, false);
					}
					else if (defaultValue.startsWith("SetDebugEnabled", 4))
					{
						// One parsed value is assigned to debugEnabled, debugVisible and
						// traceEnabled together, so turning debugging on also turns on command
						// tracing for every later prompt.
						script.debugEnabled = script.debugVisible = script.traceEnabled = IOIOScript.toBool(script, defaultValue.substring(20));
					}
					else if (defaultValue.startsWith("Try", 4)) {
						 Log.d(IOIOScript.TAG, "Trying...");
						 // Each call creates its own single-thread scheduler that runs a
						 // DrawFrameTask bound to this client at once and then every 1000/24 = 41
						 // ms (integer division), about 24 times a second. The scheduler is not
						 // stored, so nothing in this class cancels it, and repeated calls add
						 // further schedules.
						 Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(new DrawFrameTask(this), 0, 1000/24, TimeUnit.MILLISECONDS);
					}
					// Properties
					else if (defaultValue.startsWith("ShowDebug", 4)) app.showDebug(IOIOScript.toBool(script, defaultValue.substring(14)));
					else if (defaultValue.startsWith("GetName", 4)) returnVal = IOIOScript.appName;
					else if (defaultValue.startsWith("GetAppName", 4)) returnVal = IOIOScript.getAppName(script);
					else if (defaultValue.startsWith("GetVersion", 4)) returnVal = Float.toString(IOIOScript.version);
					else if (defaultValue.startsWith("IsNewVersion", 4)) returnVal = Boolean.toString(IOIOScript.newVersion);
					// GetCountryCode()
					else if (defaultValue.startsWith("GetCountryCode", 4)) returnVal = Locale.getDefault()
							.getCountry();
					// GetLanguageCode()
					else if (defaultValue.startsWith("GetLanguageCode", 4)) returnVal = Locale.getDefault()
							.getLanguage();
					// GetCountry()
					else if (defaultValue.startsWith("GetCountry", 4)) returnVal = Locale.getDefault()
							.getDisplayCountry();
					// GetLanguage()
					else if (defaultValue.startsWith("GetLanguage", 4)) returnVal = Locale.getDefault()
							.getDisplayLanguage();
					else if (defaultValue.startsWith("IsPro", 4)) returnVal = Boolean.toString(script.isPro);
					else if (defaultValue.startsWith("GetPath", 4)) returnVal = "/sdcard/" + IOIOScript.appName;
					else if (defaultValue.startsWith("GetAppPath", 4)) returnVal = (IOIOScript.fromAssets) ? "/Assets" : "/sdcard/" + IOIOScript.appName + "/"
							+ IOIOScript.getAppName(script);
					// GetBuildNum()
					else if (defaultValue.startsWith("GetBuildNum", 4)) returnVal = Build.VERSION.SDK;
					// GetModel()
					else if (defaultValue.startsWith("GetModel", 4)) returnVal = Build.MODEL;
					else if (defaultValue.startsWith("IsTablet", 4)) returnVal = Boolean.toString(IOIOScript.isTablet);
					else if (defaultValue.startsWith("SetOnError", 4)) script.setOnError(defaultValue.substring(15));
					// methods
					// _Extract(lib)
					else if (defaultValue.startsWith("_Extract", 4))
					{
						// "App._Extract" is 12 characters, so the flag starts at 13; toBoolOr is
						// given false as its fallback.
						app.extract(IOIOScript.toBoolOr(script, defaultValue.substring(13), false));
					}
					// ExtractAssets(source, upd, exec)
					else if (defaultValue.startsWith("ExtractAssets", 4))
					{
						// Reads from the full split, so source, target and flag are prompt[1] to
						// prompt[3], and the target goes through resolvePath first. Fewer than
						// three separators after the head raises ArrayIndexOutOfBoundsException
						// and ends in the catch.
						app.extractAssets(prompt[1], IOIOScript.resolvePath(script, prompt[2]), IOIOScript.toBool(script, prompt[3]));
					}
					// Exit(finish)
					else if (defaultValue.startsWith("Exit", 4)) app.releaseAll(IOIOScript.toBoolOr(script, defaultValue.substring(9), false));
					// Wait(secs)
					else if (defaultValue.startsWith("Wait", 4)) WebBridge.wait(Float.parseFloat(defaultValue.substring(9)));
					// HideKeyboard
					else if (defaultValue.startsWith("HideKeyboard", 4)) {
						IOIOScript.toBoolOr(script, defaultValue.substring(17), false);
						app.hideKeyboard();
					}
					// Vibrate(milliSecs)
					else if (defaultValue.startsWith("Vibrate", 4)) app.vibrate(defaultValue.substring(12));
					// GetTop()
					else if (defaultValue.startsWith("GetTop", 4)) returnVal = Float.toString(app.getStatusBarFraction());
					// GetScreenWidth()
					else if (defaultValue.startsWith("GetScreenWidth", 4)) returnVal = Float.toString(app.getScreenWidth());
					// GetScreenHeight()
					else if (defaultValue.startsWith("GetScreenHeight", 4)) returnVal = Float.toString(app.getScreenHeight());
					// GetDisplayWidth()
					else if (defaultValue.startsWith("GetDisplayWidth", 4)) returnVal = Float.toString(app.getScaledWidth());
					// GetDisplayHeight()
					else if (defaultValue.startsWith("GetDisplayHeight", 4)) returnVal = Float.toString(app.getScaledHeight());
					// GetScreenDensity()
					else if (defaultValue.startsWith("GetScreenDensity", 4)) returnVal = Integer.toString(IOIOScript.screenDensity);
					// GetOrientation()
					else if (defaultValue.startsWith("GetOrientation", 4)) returnVal = app.getOrientationLabel();
					// SetOrientation(ori)
					else if (defaultValue.startsWith("SetOrientation", 4)) app.setOrientation(defaultValue.substring(19));
					// GetDefaultOrientation()
					else if (defaultValue.startsWith("GetDefaultOrientation", 4)) returnVal = app.getOrientationName();
					// GetRotation()
					else if (defaultValue.startsWith("GetRotation", 4)) {
						returnVal = Integer.toString(script.getRotation());
					} 
					// PreventScreenLock(mode)
					else if (defaultValue.startsWith("PreventScreenLock", 4)) app
							.setWakeLock(IOIOScript.toBool(script, defaultValue.substring(22)));
					// PreventWifiSleep()
					else if (defaultValue.startsWith("PreventWifiSleep", 4)) app.acquireWifiLock();
					// SetTitle(value)
					else if (defaultValue.startsWith("SetTitle", 4)) app.setAppTitle(defaultValue.substring(13));
					// MakeFolder(dir)
					else if (defaultValue.startsWith("MakeFolder", 4)) WebBridge.makeFolder(defaultValue.substring(15));
					// GetPrivateFolder(dir)
					else if (defaultValue.startsWith("GetPrivateFolder", 4)) returnVal = app.getPrivateFolder(prompt[1]);
					// FolderExists(dir)
					else if (defaultValue.startsWith("FolderExists", 4)) returnVal = Boolean.toString(app
							.folderExists(defaultValue.substring(17)));
					// FileExists(file)
					else if (defaultValue.startsWith("FileExists", 4)) returnVal = Boolean.toString(app
							.fileExists(defaultValue.substring(15)));
					// IsFolder(dir)
					else if (defaultValue.startsWith("IsFolder", 4)) returnVal = Boolean.toString(ScriptFileUtils.isDirectory(defaultValue
							.substring(13), IOIOScript.mainDir));
					// GetExternalFolder()
					else if (defaultValue.startsWith("GetExternalFolder", 4)) returnVal = WebBridge.getExternalStoragePath();
					// ReadFile(file)
					else if (defaultValue.startsWith("ReadFile", 4))
					{
						// "App.ReadFile" is 12 characters, so the file name starts at 13; whatever
						// readAsset returns becomes the prompt answer.
						returnVal = app.readAsset(defaultValue.substring(13));
					}
					// StopApp(prog)
					else if (defaultValue.startsWith("StopApp", 4))
					{
						defaultValue.substring(12);
						app.finishNewActivity();
					}
					// StartService()
					else if (defaultValue.startsWith("StartService", 4))
					{
						app.startBackgroundService();
					}
					// StopService()
					else if (defaultValue.startsWith("StopService", 4))
					{
						app.stopBackgroundService();
					}
					// GetOptions()
					else if (defaultValue.startsWith("GetOptions", 4))
					{
						// The stored options string is returned as it is; when it is null the
						// prompt is answered with null and nothing is logged for the result.
						returnVal = script.options;
					}
					// KillApp(prog)
					else if (defaultValue.startsWith("KillApp", 4))
					{
						// The target is parsed with toInt from the text after "App.KillApp" and
						// its separator.
						app.killProcess(IOIOScript.toInt(script, defaultValue.substring(12)));
					}
					// GetData(extra)
					else if (defaultValue.startsWith("GetData", 4))
					{
						returnVal = app.getData(defaultValue.substring(12));
					}
					// SetClipboardText(text)
					else if (defaultValue.startsWith("SetClipboardText", 4))
					{
						app.copyToClipboard(defaultValue.substring(21));
					}
					// IsBluetoothOn()
					else if (defaultValue.startsWith("IsBluetoothOn", 4))
					{
						returnVal = Boolean.toString(WebBridge.isBluetoothEnabled());
					}
					// IsScreenOn()
					else if (defaultValue.startsWith("IsScreenOn", 4))
					{
						returnVal = Boolean.toString(app.isScreenOn());
					}
					// SetScreenBrightness(value)
					else if (defaultValue.startsWith("SetScreenBrightness", 4))
					{
						// The brightness is prompt[1] parsed as a float; any range rule is left to
						// setScreenBrightness.
						app.setScreenBrightness(IOIOScript.toFloat(script, prompt[1]));
					}
					// GoToSleep()
					else if (defaultValue.startsWith("GoToSleep", 4))
					{
						app.goToSleep();
					}
					// GetMetadata(filename, tag)
					else if (defaultValue.startsWith("GetMetadata", 4))
					{
						// File name and tag come from prompt[1] and prompt[2], and the helper's
						// answer is returned directly.
						returnVal = ScriptFileUtils.readMediaMetadata(prompt[1], prompt[2]);
					}
					// SetAlarm(...)
					else if (defaultValue.startsWith("SetAlarm", 4))
					{
						// Five arguments come from prompt[1] to prompt[5]: text, an int, text, and
						// two longs parsed by toLong. All five positions must be present, though
						// they may be blank.
						app.setAlarm(prompt[1], IOIOScript.toInt(script, prompt[2]), prompt[3], IOIOScript.toLong(script,
								prompt[4]), IOIOScript.toLong(script, prompt[5]));
					}
					// GetIPAddress()
					else if (defaultValue.startsWith("GetIPAddress", 4))
					{
						returnVal = NetUtils.getIpAddress(script);
					}
					// GetMacAddress()
					else if (defaultValue.startsWith("GetMacAddress", 4))
					{
						returnVal = NetUtils.getMacAddress(script);
					}
					else if (defaultValue.startsWith("StartDebugServer", 4))
					{
						if (script.app.debugServer == null)
						{
							// Created and started only while debugServer is null; later
							// StartDebugServer calls leave the existing instance alone.
							script.app.debugServer = new JettyServer(script, 8088);
							script.app.debugServer.start();
						}
					}
					else if (defaultValue.startsWith("GetSharedText", 4))
					{
						// The -1 limit keeps a blank index as "", which is passed to toInt as it
						// is.
						pars = defaultValue.substring(18).split("\f", -1);
						returnVal = script.getSharedText(IOIOScript.toInt(script, pars[0]));
					}
					else if (defaultValue.startsWith("GetSharedFiles", 4)) returnVal = script.getSharedFiles();
					else if (defaultValue.startsWith("SetSharedApp", 4))
					{
						// Stored under key "_SharedApp" in the "spremote" store of prefsContext; a
						// value that toStringOrNull turns into null is saved as null.
						ScriptFileUtils.saveText(script.prefsContext, "_SharedApp", IOIOScript
								.toStringOrNull(script, defaultValue.substring(17)), "spremote");
					}
					else if (defaultValue.startsWith("TextToSpeech", 4)) {
						pars = defaultValue.substring(17).split("\f", -1);
						// The text is pars[0]; the next two fields fall back to 1 through
						// toFloatOr when blank, and both positions must exist because of the -1
						// limit.
						app.speak(pars[0], IOIOScript.toFloatOr(script, pars[1], 1F), IOIOScript.toFloatOr(script, pars[2], 1F));
					}
					else if (defaultValue.startsWith("CreateShortcut", 4)) 
					{
						pars = defaultValue.substring(19).split("\f", -1);
						// Needs at least two separators after the head; blank fields reach
						// createShortcut as "".
						app.createShortcut(pars[0], pars[1], pars[2]);
					}
					// StartApp(uri, extras)
					else if (defaultValue.startsWith("StartApp", 4))
					{
						// separate uri and extra parameters
						pars = defaultValue.substring(13).split("\f");
						// The plain split drops a blank trailing extras field, so a missing or
						// empty second field reaches startNewActivity as "".
						int plen = pars.length;
						app.startNewActivity(pars[0], (plen > 1) ? pars[1] : "");
					}
					// ListFolder(dir, mask, ...)
					else if (defaultValue.startsWith("ListFolder", 4))
					{
						defaultValue.substring(15).split("\f", -1);
						// Arguments come from the full split, prompt[1] to prompt[4]; prompt[2] is
						// passed through toStringOrNull and prompt[3] is parsed as an int.
						returnVal = app.listFolder(prompt[1], IOIOScript.toStringOrNull(script, prompt[2]), IOIOScript
								.toInt(script, prompt[3]), prompt[4]);
					}
					// SetData(extra, data)
					else if (defaultValue.startsWith("SetData", 4))
					{
						pars = defaultValue.substring(12).split("\f");
						// Key and data are pars[0] and pars[1]; the plain split drops an empty
						// trailing data field, which leaves pars[1] out of range and sends the
						// command to the catch.
						app.putData(pars[0], pars[1]);
					}
					// SetOnBroadcast(callback)
					else if (defaultValue.startsWith("SetOnBroadcast", 4))
					{
						// The callback name is stored on the script object, not on the bridge.
						script.setOnBroadcast(defaultValue.substring(19));
					}
					// Broadcast(action, data)
					else if (defaultValue.startsWith("Broadcast", 4))
					{
						pars = defaultValue.substring(14).split("\f");
						// Action and data go to sendMailEvent as pars[0] and pars[1].
						app.sendMailEvent(pars[0], pars[1]);
					}
					// EnableBackKey(enable)
					else if (defaultValue.startsWith("EnableBackKey", 4)) app.enableBackKey(IOIOScript.toBoolOr(script, defaultValue
							.substring(18), false));
					// SendMail(addr, subj, msg, file)
					else if (defaultValue.startsWith("SendMail", 4))
					{
						pars = defaultValue.substring(13).split("\f", -1);
						// The address is passed raw while subject, body and attachment each go
						// through decodeText; the -1 limit keeps blank positions.
						app.sendMail(pars[0], ScriptFileUtils.decodeText(pars[1]), ScriptFileUtils
								.decodeText(pars[2]), ScriptFileUtils.decodeText(pars[3]));
					}
					// OpenFile(path, type, choose)
					else if (defaultValue.startsWith("OpenFile", 4))
					{
						pars = defaultValue.substring(13).split("\f");
						int plen = pars.length;
						// Example: "App.OpenFile\fdoc.pdf\f\f" leaves "doc.pdf\f\f" after offset
						// 13; the plain split drops both blanks, plen is 1, and type and choose
						// are passed as "".
						app.openFile(pars[0], (plen > 1) ? pars[1] : "", (plen > 2) ? pars[2] : "");
					}
					// OpenUrl(url)
					else if (defaultValue.startsWith("OpenUrl", 4))
					{
						String[] uri = defaultValue.substring(12).split("\f", -1);
						// Only the first field is used; anything after a further separator is
						// ignored.
						app.openUrl(uri[0]);
					}
					// WriteFile(path, text, mode)
					else if (defaultValue.startsWith("WriteFile", 4))
					{
						pars = defaultValue.substring(14).split("\f", -1);
						// Path and mode are passed raw and the text goes through decodeText; all
						// three positions must be present.
						WebBridge.saveFile(pars[0], ScriptFileUtils.decodeText(pars[1]), pars[2]);
					}
					// DeleteFile(path)
					else if (defaultValue.startsWith("DeleteFile", 4))
					{
						// Only the first field names the file; any further fields are ignored.
						WebBridge.removeFile(defaultValue.substring(15).split("\f")[0]);
					}
					// DeleteFolder(path)
					else if (defaultValue.startsWith("DeleteFolder", 4))
					{
						// The first field names the folder, and IOIOScript.mainDir is passed along
						// to the recursive delete.
						ScriptFileUtils.deleteRecursively(defaultValue.substring(17).split("\f")[0], IOIOScript.mainDir);
					}
					// RenameFile(oldPath, newPath)
					else if (defaultValue.startsWith("RenameFile", 4))
					{
						pars = defaultValue.substring(15).split("\f");
						// Old and new paths are pars[0] and pars[1].
						WebBridge.renameFile(pars[0], pars[1]);
					}
					// CopyFile(src, dst)
					else if (defaultValue.startsWith("CopyFile", 4))
					{
						pars = defaultValue.substring(13).split("\f");
						// Copies through copyAsset with the script's AssetManager and mainDir, so
						// the source is resolved by an asset-aware helper.
						ScriptFileUtils.copyAsset(script.getAssets(), pars[0], pars[1], IOIOScript.mainDir);
					}
					// CopyFolder(srcPath, tgtPath, flag)
					else if (defaultValue.startsWith("CopyFolder", 4))
					{
						// CopyFolder maps onto copyFile with prompt[3] parsed as a boolean flag
						// and mainDir passed along.
						ScriptFileUtils.copyFile(prompt[1], prompt[2], IOIOScript.toBool(script, prompt[3]), IOIOScript.mainDir);
					}
					// ShowProgressBar(title, value)
					else if (defaultValue.startsWith("ShowProgressBar", 4))
					{
						// The value is parsed as a float and cast to int, which truncates toward
						// zero: "42.9" becomes 42 and "-0.5" becomes 0.
						app.showProgress(prompt[1], (int) IOIOScript.toFloat(script, prompt[2]));
					}
					// UpdateProgressBar(value)
					else if (defaultValue.startsWith("UpdateProgressBar", 4))
					{
						app.setProgress((int) IOIOScript.toFloat(script, prompt[1]));
					}
					// HideProgressBar()
					else if (defaultValue.startsWith("HideProgressBar", 4))
					{
						app.hideProgressBar();
					}
					// ShowProgress(title)
					else if (defaultValue.startsWith("ShowProgress", 4))
					{
						// ShowProgress is tested after ShowProgressBar because the bar name starts
						// with it; the title is the rest of the command.
						app.showLoading(defaultValue.substring(17));
					}
					// HideProgress()
					else if (defaultValue.startsWith("HideProgress", 4))
					{
						// HideProgressBar is matched first for the same reason; HideProgress
						// closes dialogs through dismissDialogs.
						app.dismissDialogs();
					}
					// LoadText(key, default, file)
					else if (defaultValue.startsWith("LoadText", 4))
					{
						pars = defaultValue.substring(13).split("\f", -1);
						// When toStringOrNull returns null for the file field, script.prefsFile is
						// used instead; the same fallback is repeated in the five load and save
						// branches below.
						String entry = IOIOScript.toStringOrNull(script, pars[2]);
						if (entry == null) entry = script.prefsFile;
						// The default value also goes through toStringOrNull, and the loaded text
						// becomes the answer.
						returnVal = ScriptFileUtils.loadText(script.prefsContext, pars[0], IOIOScript.toStringOrNull(script, pars[1]), entry);
					}
					// SaveText(key, value, file)
					else if (defaultValue.startsWith("SaveText", 4))
					{
						pars = defaultValue.substring(13).split("\f", -1);
						String entry = IOIOScript.toStringOrNull(script, pars[2]);
						if (entry == null) entry = script.prefsFile;
						ScriptFileUtils.saveText(script.prefsContext, pars[0], IOIOScript.toStringOrNull(script, pars[1]), entry);
					}
					// LoadNumber(key, default, file)
					else if (defaultValue.startsWith("LoadNumber", 4))
					{
						pars = defaultValue.substring(15).split("\f", -1);
						String entry = IOIOScript.toStringOrNull(script, pars[2]);
						if (entry == null) entry = script.prefsFile;
						// The default is parsed with toFloat, and the answer is Float.toString of
						// the loaded value, so a whole number comes back as "3.0".
						returnVal = Float.toString(ScriptFileUtils.loadFloat(script.prefsContext, pars[0], IOIOScript
								.toFloat(script, pars[1]), entry));
					}
					// LoadBoolean(key, default, file)
					else if (defaultValue.startsWith("LoadBoolean", 4))
					{
						pars = defaultValue.substring(16).split("\f", -1);
						String entry = IOIOScript.toStringOrNull(script, pars[2]);
						if (entry == null) entry = script.prefsFile;
						// The answer is "true" or "false" from Boolean.toString.
						returnVal = Boolean.toString(ScriptFileUtils.loadBoolean(script.prefsContext, pars[0], IOIOScript.toBool(
								script, pars[1]), entry));
					}
					// SaveNumber(key, value, file)
					else if (defaultValue.startsWith("SaveNumber", 4))
					{
						pars = defaultValue.substring(15).split("\f", -1);
						String entry = IOIOScript.toStringOrNull(script, pars[2]);
						if (entry == null) entry = script.prefsFile;
						ScriptFileUtils.saveFloat(script.prefsContext, pars[0], IOIOScript.toFloat(script, pars[1]), entry);
					}
					// SaveBoolean(key, value, file)
					else if (defaultValue.startsWith("SaveBoolean", 4))
					{
						pars = defaultValue.substring(16).split("\f", -1);
						String entry = IOIOScript.toStringOrNull(script, pars[2]);
						if (entry == null) entry = script.prefsFile;
						ScriptFileUtils.saveBoolean(script.prefsContext, pars[0], IOIOScript.toBool(script, pars[1]), entry);
					}
					// Create methods
					else if (defaultValue.startsWith("CreateDialog", 4))
					{
						// The dialog gets prompt[1] and prompt[2], is registered, and its id
						// becomes the answer for later Dlg commands.
						returnVal = script.addObject(app.createDialog(prompt[1], prompt[2]));
					}
					else if (defaultValue.startsWith("CreateYesNoDialog", 4))
					{
						returnVal = script.addObject(app.createYesNoDialog(defaultValue.substring(22)));
					}
					// SetMenu(items, icons)
					else if (defaultValue.startsWith("SetMenu", 4))
					{
						pars = defaultValue.substring(12).split("\f");
						int plen = pars.length;
						// Missing items or icons are passed as "".
						app.setMenu((plen > 0) ? pars[0] : "", (plen > 1) ? pars[1] : "");
					}
					// ShowMenu()
					else if (defaultValue.startsWith("ShowMenu", 4))
					{
						app.showMenu();
					}
					// CreateLayout(type, options)
					else if (defaultValue.startsWith("CreateLayout", 4))
					{
						pars = defaultValue.substring(17).split("\f");
						int plen = pars.length;
						// Type and options become "" when missing; the created layout is
						// registered and its id returned for later Lay commands.
						returnVal = script.addObject(app.createLayout((plen > 0) ? pars[0] : "", (plen > 1) ? pars[1] : ""));
					}
					// AddLayout(layout)
					else if (defaultValue.startsWith("AddLayout", 4))
					{
						// The whole rest of the command is the id, used both to look up the layout
						// and as addLayout's second argument; the registered value must be a
						// ViewGroup.
						app.addLayout((ViewGroup) IOIOScript.getObjects().get(defaultValue.substring(14)).value,
								defaultValue.substring(14));
					}
					// RemoveLayout(layout)
					else if (defaultValue.startsWith("RemoveLayout", 4))
					{
						app.removeLayout((ViewGroup) IOIOScript.getObjects().get(defaultValue.substring(17)).value);
					}
					// DestroyLayout(layout)
					else if (defaultValue.startsWith("DestroyLayout", 4))
					{
						app.destroyLayout((ViewGroup) IOIOScript.getObjects().get(defaultValue.substring(18)).value);
					}
					// CreateImageButton(file, width, height, options)
					else if (defaultValue.startsWith("CreateImageButton", 4))
					{
						pars = defaultValue.substring(22).split("\f");
						int plen = pars.length;
						// A missing file or options value is passed as "", and a missing width or
						// height as -1.
						returnVal = script.addObject(app.createImageButton((plen > 0) ? pars[0] : "",
								(plen > 1) ? IOIOScript.toFloat(script, pars[1]) : -1, (plen > 2) ? IOIOScript
										.toFloat(script, pars[2]) : -1, (plen > 3) ? pars[3] : ""));
					}
					// CreateImage(file, width, height, options, bitmapWidth, bitmapHeight)
					else if (defaultValue.startsWith("CreateImage", 4))
					{
						pars = defaultValue.substring(16).split("\f");
						int plen = pars.length;
						// Six fields: the path through resolvePath, width and height defaulting to
						// -1, options to "", and two ints defaulting to 0.
						Object img = app.createImage(IOIOScript.resolvePath(script, pars[0]),
								(plen > 1) ? IOIOScript.toFloat(script, pars[1]) : -1, (plen > 2) ? IOIOScript
										.toFloat(script, pars[2]) : -1, (plen > 3) ? pars[3] : "",
										(plen > 4) ? IOIOScript.toInt(script, pars[4]) : 0, (plen > 5) ? IOIOScript
												.toInt(script, pars[5]) : 0);
						// SetId is called after addObject because the id exists only once the
						// object is registered; the cast requires createImage to return an
						// ImageViewIF.
						returnVal = script.addObject(img);
						((IOIOScript$ImageViewIF) img).SetId(returnVal);
					}
					// CreateCameraView(width, height, options)
					else if (defaultValue.startsWith("CreateCameraView", 4))
					{
						pars = defaultValue.substring(21).split("\f");
						int plen = pars.length;
						// Width and height are read without a length guard, so both must be
						// present; options default to "".
						returnVal = script.addObject(app.createCameraView(IOIOScript
								.toFloat(script, pars[0]), IOIOScript
								.toFloat(script, pars[1]), (plen > 2) ? pars[2] : ""));
					}
					// CreateVideoView(width, height, options)
					else if (defaultValue.startsWith("CreateVideoView", 4))
					{
						// Uses prompt[1] to prompt[3], so all three positions must be present.
						returnVal = script.addObject(app.createVideoView(IOIOScript
								.toFloat(script, prompt[1]), IOIOScript.toFloat(script, prompt[2]), prompt[3]));
					}
					// CreateTextEdit(text, width, height, options)
					else if (defaultValue.startsWith("CreateTextEdit", 4))
					{
						pars = defaultValue.substring(19).split("\f");
						int plen = pars.length;
						// The text pars[0] is read unguarded, while the other three fields fall
						// back to -1, -1 and "".
						returnVal = script.addObject(app.createTextEdit(pars[0],
								(plen > 1) ? IOIOScript.toFloat(script, pars[1]) : -1,
								(plen > 2) ? IOIOScript.toFloat(script, pars[2]) : -1, (plen > 3) ? pars[3] : ""));
					}
					// CreateText(text, width, height, options)
					else if (defaultValue.startsWith("CreateText", 4))
					{
						pars = defaultValue.substring(15).split("\f");
						int plen = pars.length;
						// Width and height are required here, unlike CreateTextEdit; only the
						// options field has a default.
						Object txt = app.createText(pars[0], IOIOScript.toFloat(
								script, pars[1]), IOIOScript.toFloat(script, pars[2]),
								(plen > 3) ? pars[3] : "");
						returnVal = script.addObject(txt);
						((IOIOScript$TextViewIF) txt).SetId(returnVal);
					}
					// CreateButton(text, width, height, options)
					else if (defaultValue.startsWith("CreateButton", 4))
					{
						pars = defaultValue.substring(17).split("\f");
						Object btn = app.createButton((pars.length > 0) ? pars[0]
								: "", (pars.length > 1) ? IOIOScript.toFloat(script, pars[1]) : -1,
								(pars.length > 2) ? IOIOScript.toFloat(script, pars[2]) : -1,
								(pars.length > 3) ? pars[3] : "");
						// The id is handed back to the button after registration, as with images
						// and text views.
						returnVal = script.addObject(btn);
						((IOIOScript$ButtonIF) btn).SetId(returnVal);
					}
					// CreateToggle(text, width, height, options)
					else if (defaultValue.startsWith("CreateToggle", 4))
					{
						pars = defaultValue.substring(17).split("\f");
						int plen = pars.length;
						Object tgl = app.createToggle((plen > 0) ? pars[0]
								: "", (plen > 1) ? IOIOScript.toFloat(script, pars[1]) : -1,
								(plen > 2) ? IOIOScript.toFloat(script, pars[2]) : -1, (plen > 3) ? pars[3] : "");
						returnVal = script.addObject(tgl);
						((IOIOScript$ToggleButtonIF) tgl).SetId(returnVal);
					}
					// CreateCheckBox(text, width, height, options)
					else if (defaultValue.startsWith("CreateCheckBox", 4))
					{
						pars = defaultValue.substring(19).split("\f");
						int plen = pars.length;
						returnVal = script.addObject(app.createCheckBox((plen > 0) ? pars[0]
								: "", (plen > 1) ? IOIOScript.toFloat(script, pars[1]) : -1,
								(plen > 2) ? IOIOScript.toFloat(script, pars[2]) : -1, (plen > 3) ? pars[3] : ""));
					}
					// CreateSpinner(list, width, height, options)
					else if (defaultValue.startsWith("CreateSpinner", 4))
					{
						pars = defaultValue.substring(18).split("\f");
						int plen = pars.length;
						returnVal = script.addObject(app.createSpinner((plen > 0) ? pars[0]
								: "", (plen > 1) ? IOIOScript.toFloat(script, pars[1]) : -1,
								(plen > 2) ? IOIOScript.toFloat(script, pars[2]) : -1, (plen > 3) ? pars[3] : ""));
					}
					// CreateSeekBar(width, height, options)
					else if (defaultValue.startsWith("CreateSeekBar", 4))
					{
						pars = defaultValue.substring(18).split("\f");
						int plen = pars.length;
						// The first field is read with toFloat and the second falls back to -1
						// through toFloatOr; options default to "".
						returnVal = script.addObject(app.createSeekBar(
							IOIOScript.toFloat(script, pars[0]), IOIOScript.toFloatOr(script,
									pars[1], -1.0F), (plen > 2) ? pars[2] : ""));
					}
					// CreateListDialog(title, list, options)
					else if (defaultValue.startsWith("CreateListDialog", 4))
					{
						pars = defaultValue.substring(21).split("\f");
						int plen = pars.length;
						// Title, list and options each become "" when missing.
						returnVal = script.addObject(app.createListDialog((plen > 0) ? pars[0]
								: "", (plen > 1) ? pars[1] : "", (plen > 2) ? pars[2] : ""));
					}
					// CreateListView(list, title, options)
					else if (defaultValue.startsWith("CreateListView", 4))
					{
						// prompt[2] goes through toStringOrNull, so a blank title can reach
						// createListView as null.
						returnVal = script.addObject(app.createListView(prompt[1], IOIOScript
								.toStringOrNull(script, prompt[2]), prompt[3]));
					}
					// CreateList(list, width, height, options)
					else if (defaultValue.startsWith("CreateList", 4))
					{
						pars = defaultValue.substring(15).split("\f");
						int plen = pars.length;
						// Same defaults as the other widget constructors: "" for text fields and
						// -1 for sizes.
						returnVal = script.addObject(app.createList((plen > 0) ? pars[0]
								: "", (plen > 1) ? IOIOScript.toFloat(script, pars[1]) : -1,
								(plen > 2) ? IOIOScript.toFloat(script, pars[2]) : -1, (plen > 3) ? pars[3] : ""));
					}
					// CreateWebServer(port, options)
					else if (defaultValue.startsWith("CreateWebServer", 4))
					{
						pars = defaultValue.substring(20).split("\f", -1);
						// The port is parsed with toInt and the options sit at pars[1], whose
						// position must exist.
						returnVal = script.addObject(app.createWebServer(IOIOScript.toInt(script, pars[0]), pars[1]));
					}
					// CreateWeb(width, height, options)
					else if (defaultValue.startsWith("CreateWeb", 4))
					{
						pars = defaultValue.substring(14).split("\f");
						int plen = pars.length;
						// This constructor parses with Float.parseFloat directly, so a blank width
						// or height throws NumberFormatException instead of going through toFloat.
						returnVal = script.addObject(app.createWeb((plen > 0) ? Float
								.parseFloat(pars[0]) : -1, (plen > 1) ? Float.parseFloat(pars[1])
								: -1, (plen > 2) ? pars[2] : ""));
					}
					// CreateUSBSerial(...)
					else if (defaultValue.startsWith("CreateUSBSerial", 4))
					{
						// Four integers come from prompt[1] to prompt[4].
						returnVal = script.addObject(app.createUsbSerial(IOIOScript.toInt(script, prompt[1]),
								IOIOScript.toInt(script, prompt[2]), IOIOScript.toInt(script, prompt[3]), IOIOScript
										.toInt(script, prompt[4])));
					}
					// CreatePlugin(name, options)
					else if (defaultValue.startsWith("CreatePlugin", 4))
					{
						pars = defaultValue.substring(17).split("\f", -1);
						// Name and options are pars[0] and pars[1]; the -1 limit keeps a blank
						// options field.
						returnVal = script.addObject(app.createPlugin(pars[0], pars[1]));
					}
					// CreateService(name, options)
					else if (defaultValue.startsWith("CreateService", 4))
					{
						pars = defaultValue.substring(18).split("\f", -1);
						// The options field goes through toStringOrNull before createService.
						returnVal = script.addObject(app.createService(pars[0], IOIOScript.toStringOrNull(
								script, pars[1])));
					}
					// CreateSynth(type)
					else if (defaultValue.startsWith("CreateSynth", 4))
					{
						pars = defaultValue.substring(16).split("\f", -1);
						returnVal = script.addObject(app.createSynth(pars[0]));
					}
					// CreateTabs(list, options)
					else if (defaultValue.startsWith("CreateTabs", 4))
					{
						pars = defaultValue.substring(15).split("\f");
						int plen = pars.length;
						// List and options become "" when missing.
						returnVal = script.addObject(app.createTabs(
								(plen > 0) ? pars[0] : "", (plen > 1) ? pars[1] : ""));
					}
					// CreateScroller(width, height, options)
					else if (defaultValue.startsWith("CreateScroller", 4))
					{
						pars = defaultValue.substring(19).split("\f", -1);
						// Width, height and options must all be present, though options may be
						// blank.
						returnVal = script.addObject(app.createScroller(IOIOScript
								.toFloat(script, pars[0]), IOIOScript.toFloat(script, pars[1]), pars[2]));
					}
					// CreateBluetoothList(filter)
					else if (defaultValue.startsWith("CreateBluetoothList", 4))
					{
						// The filter is the whole rest of the command.
						returnVal = script.addObject(app.createBluetoothList(defaultValue.substring(24)));
					}
					// CreateNetClient(type)
					else if (defaultValue.startsWith("CreateNetClient", 4))
					{
						// The type is the whole rest of the command.
						returnVal = script.addObject(app.createNetClient(defaultValue.substring(20)));
					}
					// CreateMediaPlayer()
					else if (defaultValue.startsWith("CreateMediaPlayer", 4)) returnVal = script
							.addObject(app.createAudioPlayer());
					// CreateSensor(type, options)
					else if (defaultValue.startsWith("CreateSensor", 4))
					{
						pars = defaultValue.substring(17).split("\f");
						int plen = pars.length;
						// Type and options become "" when missing.
						returnVal = script.addObject(app.createSensor(plen > 0 ? pars[0] : "",
								plen > 1 ? pars[1] : ""));
					}
					// CreateLocator(type, options)
					else if (defaultValue.startsWith("CreateLocator", 4))
					{
						pars = defaultValue.substring(18).split("\f");
						int plen = pars.length;
						returnVal = script
								.addObject(app.createLocator(plen > 0 ? pars[0] : "",
										plen > 1 ? pars[1] : ""));
					}
					// CreateNxtRemote()
					else if (defaultValue.startsWith("CreateNxtRemote", 4))
					{
						Object nxt = app.createNxtRemote();
						// The id is set on the NXT object after registration so it knows its own
						// id.
						returnVal = script.addObject(nxt);
						((NxtRemote) nxt).SetId(returnVal);
					}
					// CreateBluetoothSerial(mode)
					else if (defaultValue.startsWith("CreateBluetoothSerial", 4))
					{
						Object serial = app.createBluetoothSerial(prompt[1]);
						// Same pattern for the Bluetooth serial object, whose setter is setId.
						returnVal = script.addObject(serial);
						((BluetoothBridge) serial).setId(returnVal);
					}
					// CreateZipUtil(mode)
					else if (defaultValue.startsWith("CreateZipUtil", 4)) {
						Object zip = app.createZipUtil(prompt[1]);
						// Same pattern for the zip helper, whose mode comes from prompt[1].
						returnVal = script.addObject(zip);
						((ZipUtil) zip).SetId(returnVal);
					} 
					// CreateNotification(options)
					else if (defaultValue.startsWith("CreateNotification", 4)){
						returnVal = script.addObject(app.createNotification(prompt[1]));
					} 
					// CreateDownloader()
					else if (defaultValue.startsWith("CreateDownloader", 4)){
						returnVal = script.addObject(app.createDownloader());
					} 
					// CreateMediaStore()
					else if (defaultValue.startsWith("CreateMediaStore", 4)){
						returnVal = script.addObject(app.createMediaStore());
					} 
					// CreatePlayStore()
					else if (defaultValue.startsWith("CreatePlayStore", 4)){
						returnVal = script.addObject(app.createPlayStore());
					} 
					// CreateIOIO(options)
					else if (defaultValue.startsWith("CreateIOIO", 4)){
						returnVal = script.addObject(app.createIoio(defaultValue.substring(15)));
					} 
					// CreateSMS()
					else if (defaultValue.startsWith("CreateSMS", 4)){
						returnVal = script.addObject(app.createSms());
					} 
					// CreateSmartWatch()
					else if (defaultValue.startsWith("CreateSmartWatch", 4)){
						returnVal = script.addObject(app.createSmartWatch(""));
					} 
					// CreateEmail(account, password)
					else if (defaultValue.startsWith("CreateEmail", 4))
					{
						pars = defaultValue.substring(16).split("\f", -1);
						returnVal = script.addObject(app.createEmail(pars[0], pars[1]));
					}
					// CreateCrypt(options)
					else if (defaultValue.startsWith("CreateCrypt", 4))
					{
						returnVal = script.addObject(app.createCrypt(prompt[1]));
					}
					// GetLastButton()
					else if (defaultValue.startsWith("GetLastButton", 4))
					{
						// These getters return fields kept on the script; a null field answers the
						// prompt with null.
						returnVal = script.lastButton;
					}
					// GetLastToggle()
					else if (defaultValue.startsWith("GetLastToggle", 4))
					{
						returnVal = script.lastToggle;
					}
					// GetLastCheckBox()
					else if (defaultValue.startsWith("GetLastCheckBox", 4))
					{
						returnVal = script.lastCheckBox;
					}
					// GetLastImage()
					else if (defaultValue.startsWith("GetLastImage", 4))
					{
						returnVal = script.lastImage;
					}
				}
				// Obj
				else if (defaultValue.startsWith("Obj"))
				{
					// Release drops the id from the registry. Every other Obj method first fetches
					// the value and casts it to View, so a value that is not a View fails with
					// ClassCastException before any method is matched.
					if (defaultValue.startsWith("Release", 4))
					{
						IOIOScript.getObjects().remove(message);
					}
					else
					{
						View obj = (View) IOIOScript.getObjects().get(message).value;
						int offset;

						if (defaultValue.startsWith("SetVisibility", 4))
						{
							// "Obj.SetVisibility" is 17 characters, so the mode text starts at 18.
							IOIOScript.setVisibility(obj, defaultValue.substring(18));
						}
						else if (defaultValue.startsWith("GetVisibility", 4))
						{
							returnVal = IOIOScript.getVisibility(obj);
						}
						else if (defaultValue.startsWith("SetPosition", 4))
						{
							pars = defaultValue.substring(16).split("\f", -1);
							// x and y are required; width and height fall back to -1 through
							// toFloatOr, and the -1 limit keeps their positions even when blank.
							script.setPosition(obj, IOIOScript.toFloat(script, pars[0]),
									IOIOScript.toFloat(script, pars[1]), IOIOScript.toFloatOr(
											script, pars[2], -1.0F), IOIOScript
											.toFloatOr(script, pars[3], -1.0F));
						}
						else if (defaultValue.startsWith("GetPosition", 4))
						{
							// The answer is JavaScript object-literal text with each edge as a
							// fraction of the screen: a view at left 180 with width 360 on a
							// screenWidth of 720 gives left:0.25 and width:0.5. The float casts
							// keep these divisions from truncating to 0.
							returnVal = "_v={left:" + (float) obj.getLeft() / script.screenWidth + 
								",top:" + (float) obj.getTop() / script.screenHeight  + 
								",width:" + (float) obj.getWidth() / script.screenWidth  + 
								",height:" + (float) obj.getHeight() / script.screenHeight  + "}";
						}
						else if (defaultValue.startsWith("SetSize", 4))
						{
							pars = defaultValue.substring(12).split("\f");
							// Width and height are both required and parsed with toFloat.
							script.setSize(obj, IOIOScript.toFloat(script, pars[0]),
									IOIOScript.toFloat(script, pars[1]));
						}
						else if (defaultValue.startsWith("GetHeight", 4)) returnVal = Float
								.toString((float) obj.getHeight() / script.screenHeight);
						else if (defaultValue.startsWith("GetWidth", 4)) returnVal = Float
								.toString((float) obj.getWidth() / script.screenWidth);
						else if (defaultValue.startsWith("SetMargins", 4))
						{
							// Each of the four margins falls back to 0 through toFloatOr.
							script.setMargins(obj, IOIOScript.toFloatOr(script, prompt[1], 0.0F),
									IOIOScript.toFloatOr(script, prompt[2], 0.0F), IOIOScript
											.toFloatOr(script, prompt[3], 0.0F), IOIOScript
											.toFloatOr(script, prompt[4], 0.0F));
						}
						else if (defaultValue.startsWith("SetPadding", 4))
						{
							pars = defaultValue.substring(15).split("\f");
							offset = pars.length;
							// Up to four paddings are read with Float.parseFloat, and missing ones
							// are 0; offset holds the field count here, not a string position.
							script.setPadding(obj,
									(offset > 0) ? Float.parseFloat(pars[0])
											: 0, (offset > 1) ? Float
											.parseFloat(pars[1]) : 0,
									(offset > 2) ? Float.parseFloat(pars[2])
											: 0, (offset > 3) ? Float
											.parseFloat(pars[3]) : 0);
						}
						else if (defaultValue.startsWith("SetBackground", 4))
						{
							pars = defaultValue.substring(18).split("\f");
							offset = pars.length;
							// The second field is "" when missing.
							script.setBackground(obj, pars[0],
								(offset > 1) ? pars[1] : "");
						}
						else if (defaultValue.startsWith("SetBackColor", 4))
						{
							// parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and
							// throws IllegalArgumentException for text it cannot read, which sends
							// the command to the catch.
							IOIOScript.setBackColor(obj, Color.parseColor(defaultValue.substring(17)));
						}
						// SetBackGradient(type, ...)
						else if (defaultValue.startsWith("SetBackGradient", 4))
						{
							String[] grs = defaultValue.substring(20).split("\f");
							offset = grs.length;
							// A type containing "radial" in any case selects the radial form,
							// which reads grs[1] to grs[5] and an optional grs[7]; any other type
							// is linear and reads grs[1], grs[2] and an optional grs[4].
							if (grs[0].toLowerCase().indexOf("radial") >= 0)
							{
								script.setRadialGradient(obj, IOIOScript.toFloat(script, grs[1]),
										IOIOScript.toFloat(script, grs[2]),
										IOIOScript.toFloat(script, grs[3]), grs[4],
										grs[5], (offset > 7) ? grs[7] : "");
							}
							else
							{
								IOIOScript.setLinearGradient(obj, grs[1], grs[2],
										(offset > 4) ? grs[4] : "");
							}
						}
					}
				}
				// Img
				else if (defaultValue.startsWith("Img"))
				{
					// The value is cast to ImageViewIF before the method is matched, so a wrong id
					// fails even for commands that would do nothing.
					IOIOScript$ImageViewIF obj = (IOIOScript$ImageViewIF) IOIOScript.getObjects()
							.get(message).value;

					// Clear fills the canvas with color 0, which as an Android color int is fully
					// transparent.
					if (defaultValue.startsWith("Update", 4)) obj.redraw();
					else if (defaultValue.startsWith("Clear", 4)) obj
							.fillCanvas(0);
					else if (defaultValue.startsWith("DrawImage", 4) && !defaultValue.startsWith("DrawImageMtx", 4)) obj.drawBitmapTransformed((IOIOScript$ImageViewIF) IOIOScript.getObjects()
							.get(prompt[1]).value, IOIOScript.toFloat(script,
							prompt[2]), IOIOScript.toFloat(script, prompt[3]),
							IOIOScript.toFloatOr(script, prompt[4], -1.0F), IOIOScript
									.toFloatOr(script, prompt[5], -1.0F), IOIOScript
									.toFloatOr(script, prompt[6], 0.0F));
					// DrawImageMtx(src, matrix)
					else if (defaultValue.startsWith("DrawImageMtx", 4))
					{
						// DrawImage excludes DrawImageMtx explicitly because the longer name
						// starts with it. DrawImage draws the image registered under prompt[1] at
						// prompt[2], prompt[3], with prompt[4] to prompt[6] defaulting to -1, -1
						// and 0; this branch passes the source image and the matrix text
						// prompt[2].
						obj.drawBitmapWithMatrix((IOIOScript$ImageViewIF) IOIOScript.getObjects()
								.get(prompt[1]).value, prompt[2]);
					}
					else if (defaultValue.startsWith("SetSize", 4))
					{
						pars = defaultValue.substring(12).split("\f");
						obj.setImageSize(IOIOScript.toFloat(script, pars[0]),
								IOIOScript.toFloat(script, pars[1]));
					}
					else if (defaultValue.startsWith("DrawPoint", 4))
					{
						pars = defaultValue.substring(14).split("\f");
						// Both coordinates are parsed with Float.parseFloat, so a blank value
						// throws.
						obj.setPixel(Float.parseFloat(pars[0]),
								Float.parseFloat(pars[1]));
					}
					else if (defaultValue.startsWith("DrawCircle", 4))
					{
						pars = defaultValue.substring(15).split("\f");
						obj
								.drawCircle(Float.parseFloat(pars[0]),
										Float.parseFloat(pars[1]),
										Float.parseFloat(pars[2]));
					}
					else if (defaultValue.startsWith("DrawArc", 4))
					{
						pars = defaultValue.substring(12).split("\f", -1);
						// All six fields are required and parsed with Float.parseFloat.
						obj.drawArc(Float.parseFloat(pars[0]),
								Float.parseFloat(pars[1]),
								Float.parseFloat(pars[2]),
								Float.parseFloat(pars[3]),
								Float.parseFloat(pars[4]),
								Float.parseFloat(pars[5]));
					}
					else if (defaultValue.startsWith("DrawLine", 4))
					{
						pars = defaultValue.substring(13).split("\f");
						obj
								.drawLine(Float.parseFloat(pars[0]),
										Float.parseFloat(pars[1]),
										Float.parseFloat(pars[2]),
										Float.parseFloat(pars[3]));
					}
					else if (defaultValue.startsWith("DrawRect", 4))
					{
						pars = defaultValue.substring(13).split("\f");
						obj
								.drawRect(Float.parseFloat(pars[0]),
										Float.parseFloat(pars[1]),
										Float.parseFloat(pars[2]),
										Float.parseFloat(pars[3]));
					}
					else if (defaultValue.startsWith("DrawText", 4))
					{
						pars = defaultValue.substring(13).split("\f");
						// The text comes first, then x and y.
						obj.drawText(pars[0], Float.parseFloat(pars[1]),
								Float.parseFloat(pars[2]));
					}
					else if (defaultValue.startsWith("Rotate", 4))
					{
						pars = defaultValue.substring(11).split("\f", -1);
						// The angle is required; the two following values default to 0.5 when
						// blank.
						obj.rotate(IOIOScript.toFloat(script, pars[0]),
								IOIOScript.toFloatOr(script, pars[1], 0.5f),
								IOIOScript.toFloatOr(script, pars[2], 0.5f));
					}
					else if (defaultValue.startsWith("Move", 4))
					{
						pars = defaultValue.substring(9).split("\f");
						obj.translate(IOIOScript.toFloat(script, pars[0]),
								IOIOScript.toFloat(script, pars[1]));
					}
					else if (defaultValue.startsWith("Scale", 4))
					{
						pars = defaultValue.substring(10).split("\f");
						obj.scale(IOIOScript.toFloat(script, pars[0]),
								IOIOScript.toFloat(script, pars[1]));
					}
					else if (defaultValue.startsWith("Skew", 4))
					{
						pars = defaultValue.substring(9).split("\f");
						obj.skew(IOIOScript.toFloat(script, pars[0]),
								IOIOScript.toFloat(script, pars[1]));
					}
					else if (defaultValue.startsWith("Transform", 4))
					{
						// prompt[1] holds nine comma-separated numbers in order, for example
						// "1,0,0,0,1,0,0,0,1"; fewer than nine throws at the first missing index.
						pars = prompt[1].split(",", -1);
						obj.applyMatrixValues(new float[] {
								IOIOScript.toFloat(script, pars[0]),
								IOIOScript.toFloat(script, pars[1]),
								IOIOScript.toFloat(script, pars[2]),
								IOIOScript.toFloat(script, pars[3]),
								IOIOScript.toFloat(script, pars[4]),
								IOIOScript.toFloat(script, pars[5]),
								IOIOScript.toFloat(script, pars[6]),
								IOIOScript.toFloat(script, pars[7]),
								IOIOScript.toFloat(script, pars[8]) });
					}
					else if (defaultValue.startsWith("Reset", 4))
					{
						obj.resetMatrix();
					}
					else if (defaultValue.startsWith("SetColor", 4))
					{
						// SetColor fills the whole canvas; the paint color is changed by
						// SetPaintColor below.
						obj.fillCanvas(Color.parseColor(defaultValue.substring(13)));
					}
					else if (defaultValue.startsWith("SetPaintColor", 4))
					{
						obj.setPaintColor(Color.parseColor(defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("SetPaintStyle", 4))
					{
						obj.setPaintStyle(defaultValue.substring(18));
					}
					else if (defaultValue.startsWith("SetTextSize", 4))
					{
						// The size text is parsed as a float and passed to setTextSizeDp.
						obj.setTextSizeDp(Float.parseFloat(defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("SetFontFile", 4))
					{
						obj.setTypefaceFromAsset(prompt[1]);
					}
					else if (defaultValue.startsWith("SetLineWidth", 4))
					{
						obj.setStrokeWidthDp(Float.parseFloat(defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetName", 4))
					{
						obj.setCaption(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("GetName", 4))
					{
						returnVal = obj.getCaption();
					}
					else if (defaultValue.startsWith("SetOnTouchUp", 4))
					{
						// SetOnTouchUp, SetOnTouchMove and SetOnTouchDown are matched before
						// SetOnTouch because they start with it; SetOnLongTouch does not, so its
						// place in the chain is free.
						obj.setUpHandler(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("SetOnTouchMove", 4))
					{
						obj.setMoveHandler(defaultValue.substring(19));
					}
					else if (defaultValue.startsWith("SetOnTouchDown", 4))
					{
						obj.setDownHandler(defaultValue.substring(19));
					}
					else if (defaultValue.startsWith("SetOnTouch", 4))
					{
						obj.setOverrideHandler(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetOnLongTouch", 4))
					{
						obj.setLongClickHandler(defaultValue.substring(19));
					}
					else if (defaultValue.startsWith("SetTouchable", 4))
					{
						// parseBoolean gives true only for "true" in any letter case; any other
						// text gives false.
						obj.setTouchEnabled(Boolean.parseBoolean(defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetAutoUpdate", 4))
					{
						// The flag comes from the first argument of the full split.
						boolean autoUpdate = Boolean.parseBoolean(prompt[1]);
						obj.setAutoRedraw(autoUpdate);
					}
					else if (defaultValue.startsWith("SetOnLoad", 4))
					{
						obj.setLabel(prompt[1]);
					}
					else if (defaultValue.startsWith("SetMaxRate", 4))
					{
						// The rate text goes through parseRate before reaching setMoveDelay.
						obj.setMoveDelay(ScriptFileUtils.parseRate(defaultValue.substring(15)));
					}
					else if (defaultValue.startsWith("GetHeight", 4))
					{
						// GetHeight and GetWidth return relative sizes as floats, while
						// GetAbsHeight and GetAbsWidth return layout sizes as ints.
						returnVal = Float.toString(obj.getRelativeHeight());
					}
					else if (defaultValue.startsWith("GetWidth", 4))
					{
						returnVal = Float.toString(obj.getRelativeWidth());
					}
					else if (defaultValue.startsWith("GetAbsHeight", 4))
					{
						returnVal = Integer.toString(obj.getLayoutHeight());
					}
					else if (defaultValue.startsWith("GetAbsWidth", 4))
					{
						returnVal = Integer.toString(obj.getLayoutWidth());
					}
					else if (defaultValue.startsWith("SetAlpha", 4)) obj.setOpacity(IOIOScript.toFloat(script, defaultValue.substring(13)));
					// LoadImage(file, width, height, options)
					else if (defaultValue.startsWith("LoadImage", 4))
					{
						// The two bitmap-size arguments are fixed at 0, and prompt[4] is the
						// options text.
						obj.loadImage(prompt[1], IOIOScript.toFloatOr(
								script, prompt[2], -1.0F), IOIOScript.toFloatOr(
								script, prompt[3], -1.0F), 0, 0, prompt[4]);
					}
					// CopyImage(image, width, height, options)
					else if (defaultValue.startsWith("CopyImage", 4))
					{
						// The source is the registered value of prompt[1] cast to ImageView.
						obj.loadFromView((ImageView) IOIOScript.getObjects()
								.get(prompt[1]).value, IOIOScript.toFloatOr(
								script, prompt[2], -1.0F), IOIOScript.toFloatOr(
								script, prompt[3], -1.0F), 0, 0, prompt[4]);
					}
					else if (defaultValue.startsWith("Save", 4)) obj.saveJpeg(prompt[1]);
				}
				// Sns
				else if (defaultValue.startsWith("Sns"))
				{
					// The value must be a SensorHelper, and the cast happens before the method is
					// matched.
					SensorHelper obj = (SensorHelper) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("GetRoll", 4))
					{
						// Roll reads getZ, pitch getY and azimuth getX.
						returnVal = Float.toString(obj.getZ());
					}
					else if (defaultValue.startsWith("GetPitch", 4))
					{
						returnVal = Float.toString(obj.getY());
					}
					else if (defaultValue.startsWith("GetAzimuth", 4))
					{
						returnVal = Float.toString(obj.getX());
					}
					else if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetOnChange", 4))
					{
						obj.setEventName(defaultValue.substring(16));
					}
					else if (defaultValue.startsWith("SetMinChange", 4))
					{
						// The minimum change is parsed with toFloat.
						obj.setThreshold(IOIOScript.toFloat(script, defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("Start", 4))
					{
						obj.start();
					}
					else if (defaultValue.startsWith("Stop", 4))
					{
						obj.stop();
					}
				}
				// Lay
				else if (defaultValue.startsWith("Lay"))
				{
					// The registry node itself is kept because AddChild passes it on together with
					// the child's node.
					ChainNode layUrl = IOIOScript.getObjects().get(message);
					Object lay = layUrl.value;
					// L: linear, F: frame, R: absolute layout
					char type = 'L';
					// Exact class comparison: a subclass of either type, and any other layout
					// class, stays 'L' and is later cast to LinearLayoutIF, which throws if the
					// value is not one.
					if (lay.getClass() == IOIOScript$FrameLayoutIF.class)
					{
						type = 'F';
					}
					else if (lay.getClass() == IOIOScript$AbsoluteLayoutIF.class)
					{
						type = 'R';
					}

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetTouchable", 4))
					{
						// Each layout kind maps the command onto its own method; the flag is read
						// with parseBoolean.
						if (type == 'L') ((IOIOScript$LinearLayoutIF) lay)
								.setChildTouchable(Boolean.parseBoolean(defaultValue.substring(17)));
						else if (type == 'F') ((IOIOScript$FrameLayoutIF) lay)
								.setInteractive(Boolean.parseBoolean(defaultValue.substring(17)));
						else if (type == 'R') ((IOIOScript$AbsoluteLayoutIF) lay)
								.setInteractive(Boolean.parseBoolean(defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetOrientation", 4))
					{
						// Orientation applies to linear layouts only; for the other kinds the
						// command has no effect.
						if (type == 'L') ((IOIOScript$LinearLayoutIF) lay).applyOrientation(defaultValue.substring(19));
					}
					else if (defaultValue.startsWith("AddChild", 4))
					{
						String childId = prompt[1];
						// A blank or unreadable index falls back to -1 through toIntOr.
						int index = IOIOScript.toIntOr(script, prompt[2], -1);
						if (type == 'L') ((IOIOScript$LinearLayoutIF) lay)
								.attachBoundChild(layUrl, IOIOScript.getObjects().get(childId), index);
						else if (type == 'F') ((IOIOScript$FrameLayoutIF) lay)
								.addLayoutChild(layUrl, IOIOScript.getObjects().get(childId), index);
						else if (type == 'R') ((IOIOScript$AbsoluteLayoutIF) lay)
								.addLayoutChild(layUrl, IOIOScript.getObjects().get(childId), index);
					}
					else if (defaultValue.startsWith("RemoveChild", 4))
					{
						// "Lay.RemoveChild" is 15 characters, so the child id starts at 16.
						View child = (View) IOIOScript.getObjects().get(defaultValue.substring(16)).value;
						if (type == 'L') ((IOIOScript$LinearLayoutIF) lay).registerView(child);
						else if (type == 'F') ((IOIOScript$FrameLayoutIF) lay).addChildSync(child);
						else if (type == 'R') ((IOIOScript$AbsoluteLayoutIF) lay).addChildSync(child);
					}
					else if (defaultValue.startsWith("DestroyChild", 4))
					{
						// "Lay.DestroyChild" is 16 characters, so the child id starts at 17.
						View child = (View) IOIOScript.getObjects().get(defaultValue.substring(17)).value;
						if (type == 'L') ((IOIOScript$LinearLayoutIF) lay).registerOverlay(child);
						else if (type == 'F') ((IOIOScript$FrameLayoutIF) lay).addChildDeferred(child);
						else if (type == 'R') ((IOIOScript$AbsoluteLayoutIF) lay).addChildDeferred(child);
					}
					else if (defaultValue.startsWith("ChildToFront", 4))
					{
						View child = (View) IOIOScript.getObjects().get(defaultValue.substring(17)).value;
						if (type == 'L') ((IOIOScript$LinearLayoutIF) lay).raiseChild(child);
						else if (type == 'F') ((IOIOScript$FrameLayoutIF) lay).raiseChild(child);
						else if (type == 'R') ((IOIOScript$AbsoluteLayoutIF) lay).raiseChild(child);
					}
					else if (defaultValue.startsWith("GetChildOrder", 4))
					{
						// The child id is prompt[1], and the answer is its index as text.
						View child = (View) IOIOScript.getObjects().get(prompt[1]).value;
						if (type == 'L') returnVal = Integer.toString(((IOIOScript$LinearLayoutIF) lay).findChildIndex(child));
						else if (type == 'F') returnVal = Integer.toString(((IOIOScript$FrameLayoutIF) lay).getChildIndex(child));
						else if (type == 'R') returnVal = Integer.toString(((IOIOScript$AbsoluteLayoutIF) lay).getChildIndex(child));
					}
					else if (defaultValue.startsWith("Animate", 4))
					{
						// The second field goes through toStringOrNull, so a blank value can be
						// passed as null.
						pars = defaultValue.substring(12).split("\f", -1);
						if (type == 'L') ((IOIOScript$LinearLayoutIF) lay)
								.bindSource(pars[0], IOIOScript.toStringOrNull(script, pars[1]));
						else if (type == 'F') ((IOIOScript$FrameLayoutIF) lay)
								.bindEvent(pars[0], IOIOScript.toStringOrNull(script, pars[1]));
						else if (type == 'R') ((IOIOScript$AbsoluteLayoutIF) lay)
								.bindEvent(pars[0], IOIOScript.toStringOrNull(script, pars[1]));
					}
				}
				// Btn
				else if (defaultValue.startsWith("Btn"))
				{
					IOIOScript$ButtonIF obj = (IOIOScript$ButtonIF) IOIOScript.getObjects()
							.get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetOnClick", 4))
					{
						obj.setClickAction(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetTextSize", 4))
					{
						obj.setTextScale(Float.parseFloat(defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("SetTextColor", 4))
					{
						// Text color goes through the static IOIOScript.setTextColor rather than a
						// method on the button.
						IOIOScript.setTextColor(obj, Color.parseColor(defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetTextShadow", 4))
					{
						// SetTextShadow is tested before SetText because it starts with it;
						// prompt[1] to prompt[3] are floats and prompt[4] is a color string.
						obj.setShadow(IOIOScript.toFloat(script, prompt[1]),
								IOIOScript.toFloat(script, prompt[2]),
								IOIOScript.toFloat(script, prompt[3]),
								Color.parseColor(prompt[4]));
					}
					else if (defaultValue.startsWith("SetText", 4))
					{
						// SetText has to follow SetTextSize, SetTextColor and SetTextShadow, all
						// of which start with it.
						obj.updateText(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("SetHtml", 4))
					{
						obj.updateHtmlText(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("GetText", 4))
					{
						returnVal = obj.getLabel();
					}
					else if (defaultValue.startsWith("SetFontFile", 4))
					{
						obj.setFontAsset(prompt[1]);
					}
				}
				// Tgl
				else if (defaultValue.startsWith("Tgl"))
				{
					IOIOScript$ToggleButtonIF obj = (IOIOScript$ToggleButtonIF) IOIOScript.getObjects()
							.get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetOnClick", 4))
					{
						obj.setClickHandler(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetTextSize", 4))
					{
						obj.setScale(Float.parseFloat(defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("SetTextColor", 4))
					{
						IOIOScript.setTextColor(obj, Color.parseColor(defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetText", 4))
					{
						obj.setLabel(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("GetText", 4))
					{
						returnVal = obj.getLabel();
					}
					else if (defaultValue.startsWith("GetChecked", 4))
					{
						returnVal = Boolean.toString(obj.isOn());
					}
					else if (defaultValue.startsWith("SetChecked", 4))
					{
						// The state is applied through setCheckedSilently, with false as the
						// toBoolOr fallback.
						obj.setCheckedSilently(IOIOScript.toBoolOr(script, defaultValue.substring(15), false));
					}
				}
				// Chk
				else if (defaultValue.startsWith("Chk"))
				{
					IOIOScript$CheckBoxIF obj = (IOIOScript$CheckBoxIF) IOIOScript.getObjects()
							.get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetOnClick", 4))
					{
						obj.setChangeAction(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetTextSize", 4))
					{
						obj.setTextScale(Float.parseFloat(defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("SetTextColor", 4))
					{
						IOIOScript.setTextColor(obj, Color.parseColor(defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetText", 4))
					{
						obj.updateLabel(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("GetText", 4))
					{
						returnVal = obj.getLabel();
					}
					else if (defaultValue.startsWith("GetChecked", 4))
					{
						returnVal = Boolean.toString(obj.isOn());
					}
					else if (defaultValue.startsWith("SetChecked", 4))
					{
						obj.setCheckedSilently(IOIOScript.toBoolOr(script, defaultValue.substring(15), false));
					}
				}
				// Skb
				else if (defaultValue.startsWith("Skb"))
				{
					IOIOScript$SeekBarIF obj = (IOIOScript$SeekBarIF) IOIOScript.getObjects()
							.get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetOnClick", 4))
					{
						// SetOnClick stores its callback through setValueKey.
						obj.setValueKey(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("GetValue", 4))
					{
						returnVal = Float.toString(obj.getValue());
					}
					else if (defaultValue.startsWith("SetValue", 4))
					{
						obj.setValue(IOIOScript.toFloat(script, defaultValue.substring(13)));
					}
					else if (defaultValue.startsWith("SetRange", 4))
					{
						// SetRange passes a single value to setMaxValue.
						obj.setMaxValue(IOIOScript.toFloat(script, defaultValue.substring(13)));
					}
					else if (defaultValue.startsWith("SetMaxRate", 4))
					{
						obj.setThrottle(ScriptFileUtils.parseRate(defaultValue.substring(15)));
					}
				}
				// Spn
				else if (defaultValue.startsWith("Spn"))
				{
					IOIOScript$SpinnerIF obj = (IOIOScript$SpinnerIF) IOIOScript.getObjects()
							.get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetOnClick", 4))
					{
						obj.setSelectionKey(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetTextSize", 4))
					{
						obj.setSelectedTextSize(Float.parseFloat(defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("SetTextColor", 4))
					{
						obj.setSelectedTextColor(Color.parseColor(defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetText", 4))
					{
						obj.selectItem(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("GetText", 4))
					{
						returnVal = obj.getSelectedText();
					}
					else if (defaultValue.startsWith("SetList", 4))
					{
						// The whole command is split here, so pars[1] is the list and pars[2] the
						// delimiter, with "," as the toStringOr fallback.
						pars = defaultValue.split("\f", -1);
						obj.setItems(pars[1], IOIOScript.toStringOr(
								script,  pars[2], ","));
					}
				}
				// Ibn
				else if (defaultValue.startsWith("Ibn"))
				{
					IOIOScript$ImageBtnIF obj = (IOIOScript$ImageBtnIF) IOIOScript.getObjects()
							.get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetOnClick", 4))
					{
						obj.setClickAction(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetTextSize", 4))
					{
						Float.parseFloat(defaultValue.substring(16));
					}
					else if (defaultValue.startsWith("SetTextColor", 4))
					{
						Color.parseColor(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("SetText", 4))
					{
						defaultValue.substring(12);
					}
				}
				// Txt
				else if (defaultValue.startsWith("Txt"))
				{
					IOIOScript$TextViewIF obj = (IOIOScript$TextViewIF) IOIOScript.getObjects()
							.get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetTextSize", 4))
					{
						obj.setTextScale(Float.parseFloat(defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("SetTextColor", 4))
					{
						IOIOScript.setTextColor(obj, Color.parseColor(defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetTextShadow", 4))
					{
						obj.setShadow(IOIOScript.toFloat(script, prompt[1]),
								IOIOScript.toFloat(script, prompt[2]),
								IOIOScript.toFloat(script, prompt[3]),
								Color.parseColor(prompt[4]));
					}
					else if (defaultValue.startsWith("SetText", 4))
					{
						obj.setLabel(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("SetHtml", 4))
					{
						obj.setHtml(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("GetText", 4))
					{
						returnVal = obj.getTextString();
					}
					else if (defaultValue.startsWith("GetLineCount", 4))
					{
						returnVal = Integer.toString(obj.countLines());
					}
					else if (defaultValue.startsWith("GetMaxLines", 4))
					{
						returnVal = Integer.toString(obj.getVisibleLineCount());
					}
					else if (defaultValue.startsWith("GetLineTop", 4))
					{
						// "Txt.GetLineTop" is 14 characters, so the line index starts at 15.
						returnVal = Float.toString(obj
								.getLineTopFraction(IOIOScript.toInt(script,  defaultValue.substring(15))));
					}
					else if (defaultValue.startsWith("GetLineStart", 4))
					{
						// "Txt.GetLineStart" is 16 characters, so the line index starts at 17.
						returnVal = Integer.toString(obj.getLineStartOffset(IOIOScript.toInt(script,  defaultValue
								.substring(17))));
					}
					else if (defaultValue.startsWith("SetEllipsize", 4))
					{
						obj.setEllipsizeMode(prompt[1]);
					}
					else if (defaultValue.startsWith("SetFontFile", 4))
					{
						obj.setFont(prompt[1]);
					}
					else if (defaultValue.startsWith("SetOnTouchUp", 4))
					{
						obj.setUpHandler(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("SetOnTouchMove", 4))
					{
						obj.setMoveHandler(defaultValue.substring(19));
					}
					else if (defaultValue.startsWith("SetOnTouchDown", 4))
					{
						obj.setDownHandler(defaultValue.substring(19));
					}
					else if (defaultValue.startsWith("SetOnTouch", 4))
					{
						obj.setTouchHandler(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetOnLongTouch", 4))
					{
						obj.setLongClickHandler(defaultValue.substring(19));
					}
					else if (defaultValue.startsWith("SetTouchable", 4))
					{
						obj.setTouchEnabled(Boolean.parseBoolean(defaultValue.substring(17)));
					}
				}
				// Txe
				else if (defaultValue.startsWith("Txe"))
				{
					EditTextIF obj = (EditTextIF) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetTextSize", 4))
					{
						obj.setFontSize(Float.parseFloat(defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("SetTextColor", 4))
					{
						IOIOScript.setTextColor(obj, Color.parseColor(defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetText", 4))
					{
						obj.setScriptText(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("SetHtml", 4))
					{
						obj.setHtmlText(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("SetHint", 4))
					{
						obj.setHintText(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("InsertText", 4))
					{
						// The text is prompt[1] and the position prompt[2], parsed as an int.
						obj.insertText(prompt[1], IOIOScript.toInt(script, prompt[2]));
					}
					else if (defaultValue.startsWith("ReplaceText", 4))
					{
						// The text is followed by two int positions from prompt[2] and prompt[3].
						obj.replaceText(prompt[1], IOIOScript.toInt(script, prompt[2]),
								IOIOScript.toInt(script, prompt[3]));
					}					
					else if (defaultValue.startsWith("GetText", 4))
					{
						returnVal = obj.getPlainText();
					}
					else if (defaultValue.startsWith("GetLineTop", 4))
					{
						returnVal = Float.toString(obj
								.getLineTopRatio(IOIOScript.toInt(script,  defaultValue.substring(15))));
					}
					else if (defaultValue.startsWith("GetLineStart", 4))
					{
						returnVal = Integer.toString(obj.getLineStartOffset(IOIOScript.toInt(script,  defaultValue
								.substring(17))));
					}
					else if (defaultValue.startsWith("SetCursorPos", 4))
					{
						obj.setCursorPosition(IOIOScript.toInt(script,  defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("GetCursorPos", 4))
					{
						returnVal = Integer.toString(obj.getCursorPosition());
					}
					else if (defaultValue.startsWith("GetCursorLine", 4))
					{
						returnVal = Integer.toString(obj.getCurrentLine());
					}
					else if (defaultValue.startsWith("Undo", 4))
					{
						obj.undo();
					}
					else if (defaultValue.startsWith("Redo", 4))
					{
						obj.redo();
					}
					else if (defaultValue.startsWith("ClearHistory", 4))
					{
						obj.clearHistory();
					}
					else if (defaultValue.startsWith("SetOnChange", 4))
					{
						obj.setLabel(defaultValue.substring(16));
					}
					else if (defaultValue.startsWith("GetLineCount", 4))
					{
						returnVal = Integer.toString(obj.countLines());
					}
					else if (defaultValue.startsWith("GetMaxLines", 4))
					{
						returnVal = Integer.toString(obj.getTextAreaHeight());
					}
				}
				// Tab
				else if (defaultValue.startsWith("Tab"))
				{
					IOIOScript$TabHostIF obj = (IOIOScript$TabHostIF) IOIOScript.getObjects()
							.get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("AddTab", 4))
					{
						obj.addNamedTab(defaultValue.substring(11));
					}
					else if (defaultValue.startsWith("GetTab", 4))
					{
						// The content of the named tab is registered, and the id addObject gives
						// it becomes the answer.
						returnVal = script.addObject( obj.getTabContent(defaultValue.substring(11)) );
					}
					else if (defaultValue.startsWith("SetOnCreate", 4))
					{
						obj.setSelectFunction(defaultValue.substring(16));
					}
					else if (defaultValue.startsWith("SetOnClick", 4))
					{
						obj.setChangeFunction(defaultValue.substring(15));
					}
				}
				// Lst
				else if (defaultValue.startsWith("Lst"))
				{
					ListIF obj = (ListIF) IOIOScript.getObjects()
							.get(message).value;
					int offset;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetPadding", 4))
					{
						// offset first holds the substring start and is then reused for the field
						// count.
						offset = 15;
						pars = defaultValue.substring(offset).split("\f");
						offset = pars.length;
						obj.setRowMargins((offset > 0) ? Float.parseFloat(pars[0]) : 0,
								(offset > 1) ? Float.parseFloat(pars[1]) : 0,
								(offset > 2) ? Float.parseFloat(pars[2]) : 0,
								(offset > 3) ? Float.parseFloat(pars[3]) : 0);
					}
					else if (defaultValue.startsWith("SetList", 4))
					{
						// The list falls back to "" and the delimiter to "," through toStringOr.
						obj
								.setItems(IOIOScript.toStringOr(script, prompt[1], ""), 
										IOIOScript.toStringOr(script,  prompt[2], ","));
					}
					else if (defaultValue.startsWith("GetList", 4))
					{
						returnVal = obj.joinLabels(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("SelectItemByIndex", 4))
					{
						// SelectItemByIndex is matched before SelectItem because it starts with
						// it.
						obj.setSelectedItem(IOIOScript.toInt(script, prompt[1]),	IOIOScript.toBool(script, prompt[2]));
					}
					else if (defaultValue.startsWith("SelectItem", 4))
					{
						obj.selectItem(prompt[1], IOIOScript.toStringOrNull(script, prompt[2]),
								IOIOScript.toBool(script, prompt[3]));
					}
					else if (defaultValue.startsWith("ScrollToItem", 4))
					{
						obj.scrollToItem(prompt[1], IOIOScript.toStringOrNull(script, prompt[2]));
					}
					else if (defaultValue.startsWith("SetTextSize", 4))
					{
						// The size is passed through scaleTextSize before setRowPadding.
						obj.setRowPadding(IOIOScript.scaleTextSize(Float.parseFloat(defaultValue
								.substring(16))));
					}
					else if (defaultValue.startsWith("SetTextMargins", 4))
					{
						offset = 19;
						pars = defaultValue.substring(offset).split("\f");
						offset = pars.length;
						obj.setItemPadding((offset > 0) ? Float.parseFloat(pars[0]) : 0,
								(offset > 1) ? Float.parseFloat(pars[1]) : 0,
								(offset > 2) ? Float.parseFloat(pars[2]) : 0,
								(offset > 3) ? Float.parseFloat(pars[3]) : 0);
					}
					else if (defaultValue.startsWith("SetOnClick", 4))
					{
						obj.setClickHandler(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetOnLongClick", 4))
					{
						obj.setLongClickHandler(defaultValue.substring(19));
					}
					else if (defaultValue.startsWith("SetTextColor1", 4))
					{
						offset = 18;
						// "Lst.SetTextColor1" is 17 characters, so the color starts at 18.
						obj.setRowColor(Color.parseColor(defaultValue.substring(offset)));
					}
					else if (defaultValue.startsWith("SetTextColor2", 4))
					{
						offset = 18;
						obj.setBorderColor(Color.parseColor(defaultValue.substring(offset)));
					}
					else if (defaultValue.startsWith("SetHiTextColor1", 4))
					{
						offset = 20;
						// "Lst.SetHiTextColor1" is 19 characters, so the color starts at 20.
						obj.setItemTextColor(Color.parseColor(defaultValue.substring(offset)));
					}
					else if (defaultValue.startsWith("SetHiTextColor2", 4))
					{
						offset = 20;
						obj.setHighlightColor(Color.parseColor(defaultValue.substring(offset)));
					}
					else if (defaultValue.startsWith("SetEllipsize1", 4))
					{
						// The digit at the end of the method name selects part 1 or 2, passed as
						// the first argument.
						obj.setEllipsizeMode(1, prompt[1]);
					}
					else if (defaultValue.startsWith("SetEllipsize2", 4))
					{
						obj.setEllipsizeMode(2, prompt[1]);
					}
					else if (defaultValue.startsWith("SetTextShadow1", 4))
					{
						obj.setTextShadow(1, IOIOScript.toFloat(script, prompt[1]),
							IOIOScript.toFloat(script, prompt[2]),
							IOIOScript.toFloat(script, prompt[3]),
							Color.parseColor(prompt[4]));
					}
					else if (defaultValue.startsWith("SetTextShadow2", 4))
					{
						obj.setTextShadow(2, IOIOScript.toFloat(script, prompt[1]),
							IOIOScript.toFloat(script, prompt[2]),
							IOIOScript.toFloat(script, prompt[3]),
							Color.parseColor(prompt[4]));
					}
					else if (defaultValue.startsWith("SetDivider", 4))
					{
						// The divider size is a fraction of screenHeight cast to int: 0.01 on a
						// 1280 screen gives 12.8, truncated to 12.
						obj.setDividerStyle((int) (IOIOScript.toFloat(script,prompt[1]) * script.screenHeight),
								Color.parseColor(prompt[2]));
					}
					else if (defaultValue.startsWith("SetFontFile", 4))
					{
						obj.setFont(prompt[1]);
					}
				}
				// Web
				else if (defaultValue.startsWith("Web"))
				{
					IOIOScript$WebViewIF obj = (IOIOScript$WebViewIF) IOIOScript.getObjects()
							.get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("Back", 4))
					{
						obj.navigateBack();
					}
					else if (defaultValue.startsWith("Forward", 4))
					{
						obj.navigateForward();
					}
					else if (defaultValue.startsWith("SetOnProgress", 4))
					{
						obj.setChromeText(defaultValue.substring(18));
					}
					else if (defaultValue.startsWith("Execute", 4))
					{
						obj.runScript(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("LoadHtml", 4))
					{
						// The whole command is split, so pars[0] is the head; missing fields
						// become "".
						pars = defaultValue.split("\f");
						int plen = pars.length;
						obj.loadHtml((plen > 1) ? pars[1] : "",
								(plen > 2) ? pars[2] : "", (plen > 3) ? pars[3] : "");
					}
					else if (defaultValue.startsWith("LoadUrl", 4))
					{
						// Same split as LoadHtml: URL and options are pars[1] and pars[2], "" when
						// missing.
						pars = defaultValue.split("\f");
						int plen = pars.length;
						obj.loadPage((plen > 1) ? pars[1] : "",
								(plen > 2) ? pars[2] : "");
					}
				}
				// WebSrv
				else if (defaultValue.startsWith("Wbs"))
				{
					WebServer webSrv = (WebServer) IOIOScript.getObjects().get(message).value;

					// Start()
					if (defaultValue.startsWith("Start", 4))
					{
						webSrv.start();
					}
					// SetFolder(path)
					else if (defaultValue.startsWith("SetFolder", 4))
					{
						webSrv.setResourceBase(prompt[1]);
					}
					// SetResponse(data)
					else if (defaultValue.startsWith("SetResponse", 4))
					{
						// setResponse is a static call, so the response applies to the WebServer
						// class rather than only this server; only the first field is used.
						WebServer.setResponse(defaultValue.substring(16).split("\f", -1)[0]);
					}
					// AddServlet(name, callback)
					else if (defaultValue.startsWith("AddServlet", 4))
					{
						pars = defaultValue.substring(15).split("\f", -1);
						webSrv.addCallbackServlet(pars[0], pars[1]);
					}
					// SendText(text, target)
					else if (defaultValue.startsWith("SendText", 4))
					{
						// The target goes through toStringOrNull, so a blank target reaches
						// sendText as null.
						webSrv.sendText(prompt[1], IOIOScript.toStringOrNull(script, prompt[2]));
					}
					// GetWebSockClients()
					else if (defaultValue.startsWith("GetWebSockClients", 4))
					{
						returnVal = webSrv.getWebSockClients();
					}
				}
				// Usb
				else if (defaultValue.startsWith("Usb"))
				{
					UsbSerial usb = (UsbSerial) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Start", 4))
					{
						usb.startIoManager();
					}
					else if (defaultValue.startsWith("Stop", 4))
					{
						usb.stopIoManager();
					}				
					else if (defaultValue.startsWith("Write", 4))
					{
						// Only the first field is sent; anything after a further separator is
						// ignored.
						usb.sendData(defaultValue.substring(10).split("\f", -1)[0]);
					}
					else if (defaultValue.startsWith("SetOnReceive", 4))
					{
						usb.setCallbackName(defaultValue.substring(17));
					}
				}
				// Plg
				else if (defaultValue.startsWith("Plg"))
				{
					PluginIF obj = (PluginIF) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SendImg", 4))
					{
						// SendImg is matched before Send because it starts with it; the image's
						// registered value is passed as it is, with two int fields.
						obj.SendImage(prompt[1], IOIOScript.getObjects().get(prompt[2]).value, 
								IOIOScript.toInt(script, prompt[3]), IOIOScript.toInt(script, prompt[4]));
					}
					else if (defaultValue.startsWith("Send", 4))
					{
						// The whole prompt array, head included, goes to SendParams and its answer
						// becomes the result.
						returnVal = obj.SendParams(prompt);
					}
				}
				// Svc
                else if(defaultValue.startsWith("Svc"))
                {
                    ServiceHelper obj = (ServiceHelper) IOIOScript.getObjects().get(message).value;

                    if(defaultValue.startsWith("SendImg", 4))
                    {
                    	// The image id in prompt[2] is resolved and cast to ImageViewIF.
                    	obj.sendImage(prompt[1], 
                    			(IOIOScript$ImageViewIF) IOIOScript.getObjects().get(prompt[2]).value);
                    }
                    else if(defaultValue.startsWith("Send", 4))
                    {
                    	// The whole prompt array goes to sendParams; nothing is returned to the
                    	// script.
                    	obj.sendParams(prompt);
                    }
                }
				// Syn
				else if (defaultValue.startsWith("Syn"))
				{
					SynthClient synth = (SynthClient) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("PlayTone", 4))
					{
						pars = defaultValue.substring(13).split("\f", -1);
						// The first field is parsed as a float and the second as an int.
						synth.playTone(IOIOScript.toFloat(script, pars[0]),
								IOIOScript.toInt(script, pars[1]));
					}
					else if (defaultValue.startsWith("PlayNote", 4))
					{
						synth.playSample(defaultValue.substring(13));
					}
					else if (defaultValue.startsWith("PlayMidiTune", 4))
					{
						synth.playMelody(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("SetNoteLength", 4))
					{
						synth.setSequenceTempo(IOIOScript.toFloat(script, defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("Start", 4))
					{
						synth.start();
					}
					else if (defaultValue.startsWith("Stop", 4))
					{
						synth.stop();
					}
					else if (defaultValue.startsWith("SetFrequency", 4))
					{
						synth.setPitch(IOIOScript.toFloat(script, defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetWaveShape", 4))
					{
						synth.setWaveform(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("SetVolume", 4))
					{
						pars = defaultValue.substring(14).split("\f");
						int plen = pars.length;
						// Both levels default to 0.5 when missing; parseFloat throws on text that
						// is not a number.
						synth.setEnvelope(
								(plen > 0) ? Float.parseFloat(pars[0]) : 0.5f,
								(plen > 1) ? Float.parseFloat(pars[1]) : 0.5f);
					}
					else if (defaultValue.startsWith("SetVcaEnabled", 4))
					{
						// The specific Vca setters are tested before plain SetVca because they
						// share its prefix; the Vcf, Phaser and Delay families below follow the
						// same order.
						synth.setVcaEnabled(IOIOScript.toBool(script, defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("SetVcaAttack", 4))
					{
						synth.setVcaAttack(IOIOScript.toInt(script, defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetVcaDecay", 4))
					{
						synth.setVcaDecay(IOIOScript.toInt(script, defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("SetVcaSustain", 4))
					{
						synth.setVcaSustain(IOIOScript.toFloat(script, defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("SetVcaRelease", 4))
					{
						synth.setVcaRelease(IOIOScript.toInt(script, defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("SetVca", 4))
					{
						// (attack, decay, sustain, release) as the single setters take them
						synth.setVca(IOIOScript.toInt(script, prompt[1]), IOIOScript.toInt(script, prompt[4]),
								IOIOScript.toFloat(script, prompt[3]), IOIOScript.toInt(script, prompt[2]));
					}
					else if (defaultValue.startsWith("SetVcfEnabled", 4))
					{
						synth.setVcfEnabled(IOIOScript.toBool(script, defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("SetVcfAttack", 4))
					{
						synth.setVcfAttack(IOIOScript.toInt(script, defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetVcfDecay", 4))
					{
						synth.setVcfDecay(IOIOScript.toInt(script, defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("SetVcfSustain", 4))
					{
						synth.setVcfSustain(IOIOScript.toFloat(script, defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("SetVcfRelease", 4))
					{
						synth.setVcfRelease(IOIOScript.toInt(script, defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("SetVcfCutoff", 4))
					{
						synth.setVcfCutoff(IOIOScript.toInt(script, defaultValue.substring(17)));
					}
					else if (defaultValue.startsWith("SetVcfResonance", 4))
					{
						// "Syn.SetVcfResonance" is 19 characters, so the value starts at 20.
						synth.setVcfResonance(IOIOScript.toFloat(script, defaultValue.substring(20)));
					}
					else if (defaultValue.startsWith("SetVcfDepth", 4))
					{
						synth.setVcfDepth(IOIOScript.toFloat(script, defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("SetVcf", 4))
					{
						// (attack, decay, sustain, release, cutoff, resonance, depth) as the single setters take them
						synth.setVcf(IOIOScript.toInt(script, prompt[1]), IOIOScript.toInt(script, prompt[4]),
								IOIOScript.toFloatOr(script, prompt[7], 2.0F), IOIOScript.toInt(script, prompt[2]),
								IOIOScript.toInt(script, prompt[5]), IOIOScript.toFloat(script, prompt[6]),
								IOIOScript.toFloat(script, prompt[3]));
					}
					else if (defaultValue.startsWith("SetPhaserEnabled", 4))
					{
						synth.setPhaserEnabled(IOIOScript.toBool(script, defaultValue.substring(21)));
					}
					else if (defaultValue.startsWith("SetPhaserDryWet", 4))
					{
						synth.setPhaserDryWet(IOIOScript.toFloat(script, defaultValue.substring(20)));
					}
					else if (defaultValue.startsWith("SetPhaserRate", 4))
					{
						synth.setPhaserRate(IOIOScript.toFloat(script, defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("SetPhaserRange", 4))
					{
						synth.setPhaserRange(IOIOScript.toInt(script, defaultValue.substring(19)));
					}
					else if (defaultValue.startsWith("SetPhaserFeedback", 4))
					{
						synth.setPhaserFeedback(IOIOScript.toFloat(script, defaultValue.substring(22)));
					}
					else if (defaultValue.startsWith("SetPhaser", 4))
					{
						synth.setPhaser(IOIOScript.toFloat(script, prompt[1]),
								IOIOScript.toFloat(script, prompt[2]), IOIOScript.toInt(script, prompt[3]),
								IOIOScript.toFloat(script, prompt[4]));
					}
					else if (defaultValue.startsWith("SetDelayEnabled", 4))
					{
						synth.setDelayEnabled(IOIOScript.toBool(script, defaultValue.substring(20)));
					}
					else if (defaultValue.startsWith("SetDelay", 4))
					{
						// SetDelay comes after SetDelayEnabled; the text after "Syn.SetDelay" and
						// its separator is parsed as an int.
						synth.setDelayTime(IOIOScript.toInt(script, defaultValue.substring(13)));
					}
					else if (defaultValue.startsWith("SetFeedback", 4))
					{
						synth.setDelayFeedback(IOIOScript.toFloat(script, defaultValue.substring(16)));
					}
				}
				// Scr
				else if (defaultValue.startsWith("Scr"))
				{
					IOIOScript$ScrollViewIF obj = (IOIOScript$ScrollViewIF) IOIOScript.getObjects()
							.get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("AddChild", 4))
					{
						// "Scr.AddChild" is 12 characters, so the child id starts at 13.
						String childId = defaultValue.substring(13);
						// The scroller's own node and the child's node are both passed, with -1 as
						// the index.
						obj.attachBoundChild(IOIOScript.getObjects().get(message),
								IOIOScript.getObjects().get(childId), -1);
					}
					else if (defaultValue.startsWith("ScrollTo", 4))
					{
						pars = defaultValue.split("\f");
						int plen = pars.length;
						IOIOScript.toFloat(script, (plen > 1) ? pars[1] : "");
						// Uses the full split; the value given to scrollToFraction is the third
						// field, "" when missing, parsed with toFloat.
						obj.scrollToFraction(IOIOScript.toFloat(script, (plen > 2) ? pars[2] : ""));
					}
					else if (defaultValue.startsWith("ScrollBy", 4))
					{
						pars = defaultValue.split("\f");
						int plen = pars.length;
						IOIOScript.toInt(script, (plen > 1) ? pars[1] : "");
						// As ScrollTo, but the amount is the third field parsed with toInt.
						obj.scrollByAmount(IOIOScript.toInt(script, (plen > 2) ? pars[2] : ""));
					}
				}
				// Ldg
				else if (defaultValue.startsWith("Ldg"))
				{
					ChoiceDialogListener obj = (ChoiceDialogListener) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SetName", 4)) defaultValue.substring(12);
					else if (defaultValue.startsWith("SetOnClick", 4)) obj.setCallback(defaultValue.substring(15));
				}
                // Lvw
                else if(defaultValue.startsWith("Lvw"))
                {
                    ListViewLauncher obj = (ListViewLauncher) IOIOScript.getObjects().get(message).value;

                    if(defaultValue.startsWith("SetName", 4)) defaultValue.substring(12);
                    else if(defaultValue.startsWith("SetOnClick", 4)) obj.setSelectedItem(defaultValue.substring(15));
                }
				// Btl
				else if (defaultValue.startsWith("Btl"))
				{
					DeviceListPicker btList = (DeviceListPicker) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetOnClick", 4))
					{
						btList.setSelectedDevice(defaultValue.substring(15));
					}
				}
				// Dlg
				else if (defaultValue.startsWith("Dlg"))
				{
					ScriptDialog dw = (ScriptDialog) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetOnClick", 4))
					{
						defaultValue.substring(15);
					}
					else if (defaultValue.startsWith("Show", 4))
					{
						dw.show();
					}
					else if (defaultValue.startsWith("Hide", 4))
					{
						dw.hide();
					}
					else if (defaultValue.startsWith("Dismiss", 4))
					{
						dw.dismiss();
					}
					else if (defaultValue.startsWith("AddLayout", 4))
					{
						// The layout id is the rest of the command and its value must be a
						// ViewGroup.
						dw.addView((ViewGroup)
								IOIOScript.getObjects().get(defaultValue.substring(14)).value);
					}
					else if (defaultValue.startsWith("RemoveLayout", 4))
					{
						dw.addToScript((ViewGroup)
								IOIOScript.getObjects().get(defaultValue.substring(17)).value);
					}
					else if (defaultValue.startsWith("SetTitle", 4))
					{
						// The title is prompt[1].
						dw.setTitle(prompt[1]);
					}
				}
				// Ynd
				else if (defaultValue.startsWith("Ynd"))
				{
					DialogConfirmListener yobj = (DialogConfirmListener) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetOnClick", 4))
					{
						yobj.setCallbackName(defaultValue.substring(15));
					}
				}
				// Net Client
				else if (defaultValue.startsWith("Net"))
				{
					NetClient netClient = (NetClient) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SetName", 4)) {
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("Connect", 4)) {
						// address, port
						pars = defaultValue.substring(12).split("\f");
						int plen = pars.length;
						// Address and port come from a plain split; the port is 0 when missing,
						// and connectAsync's result is returned as "true" or "false".
						returnVal = Boolean.toString(netClient.connectAsync((plen > 0) ? pars[0] : "",
								(plen > 1) ? IOIOScript.toInt(script, pars[1]) : 0));
					}
					else if (defaultValue.startsWith("SetOnConnect", 4)) {
						netClient.setConnectCallback(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("Disconnect", 4)) {
						netClient.disconnect();
					}
					else if (defaultValue.startsWith("IsConnected", 4)) {
						returnVal = Boolean.toString(netClient.isConnected());
					}
				    else if(defaultValue.startsWith("IsEnabled", 4)) {
						returnVal = Boolean.toString(netClient.isEnabled());
				    }
                    else if(defaultValue.startsWith("SetTimeout", 4)) {
                        // The timeout is parsed with toFloat.
                        netClient.setTimeout(IOIOScript.toFloat(this.script, defaultValue.substring(15)));
                    }
                    else if(defaultValue.startsWith("GetBroadcastAddress", 4)) {
                        returnVal = netClient.getBroadcastAddress();
                    }
					else if (defaultValue.startsWith("SendText", 4)) {
						// text, mode
						pars = defaultValue.substring(13).split("\f");
						int plen = pars.length;
						// Text and mode become "" when missing.
						netClient.sendData((plen > 0) ? pars[0] : "", 
								(plen > 1) ? pars[1] : "");
					}
					else if (defaultValue.startsWith("ReceiveText", 4)) {
						returnVal = netClient.receiveText(defaultValue.substring(16));
					}
					else if (defaultValue.startsWith("ReceiveFile", 4)) {
						pars = defaultValue.substring(16).split("\f");
						// The flag falls back to false through toBoolOr; pars[1] must be present,
						// and the result is an int returned as text.
						returnVal = Integer.toString(netClient.receiveFile(pars[0], IOIOScript.toBoolOr(script, pars[1], false)));
					}
                    else if(defaultValue.startsWith("SendDatagram", 4)) {
                        pars = defaultValue.substring(17).split("\f");
                        // Four fields are required, the last parsed as an int.
                        netClient.sendDatagram(pars[0], pars[1], pars[2], IOIOScript.toInt(script, pars[3]));
                    }
                    else if(defaultValue.startsWith("ReceiveDatagram", 4)) {
                        pars = defaultValue.substring(20).split("\f");
                        // Three fields are required, the last two parsed as ints.
                        returnVal = netClient.receiveDatagram(pars[0],
                        		IOIOScript.toInt(script, pars[1]),
                        		IOIOScript.toInt(script, pars[2]));
                    }
                    else if(defaultValue.startsWith("DownloadFile", 4)) {
                        netClient.downloadFile(defaultValue.substring(17));
                    }
					else if (defaultValue.startsWith("SetOnDownload", 4)) {
						netClient.setDownloadCallback(defaultValue.substring(18));
					}
					else if (defaultValue.startsWith("SetOnReceive", 4)) {
						netClient.setReceiveCallback(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("AutoReceive", 4)) {
						pars = defaultValue.substring(16).split("\f");
						int plen = pars.length;
						// Missing fields become "", 0 and "".
						netClient.startAutoReceive((plen > 0) ? pars[0] : "",
								(plen > 1) ? IOIOScript.toInt(script, pars[1]) : 0,
								(plen > 2) ? pars[2] : "");
					}
				}
				// Aud
				else if (defaultValue.startsWith("Aud"))
				{
					ScriptMediaPlayer ms = (ScriptMediaPlayer) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetFile", 4))
					{
						// IOIOScript.mainDir is passed along with the file name.
						ms.loadSource(defaultValue.substring(12), IOIOScript.mainDir);
					}
					else if (defaultValue.startsWith("Close", 4))
					{
						// Close releases the player but leaves it registered; Release below also
						// removes the registry entry.
						ms.releasePlayer();
					}
					else if (defaultValue.startsWith("Release", 4))
					{
						// The player is released before the entry is removed, while the object can
						// still be reached.
						ms.releasePlayer();
						IOIOScript.getObjects().remove(message);
					}
					else if (defaultValue.startsWith("Play", 4))
					{
						ms.play();
					}
					else if (defaultValue.startsWith("Pause", 4))
					{
						ms.pausePlayback();
					}
					else if (defaultValue.startsWith("Stop", 4))
					{
						// Stop maps onto rewind.
						ms.rewind();
					}
					else if (defaultValue.startsWith("IsReady", 4)) returnVal = Boolean.toString(ms.isPrepared());
					else if (defaultValue.startsWith("IsPlaying", 4)) returnVal = Boolean.toString(ms.isRunning());
					else if (defaultValue.startsWith("IsLooping", 4)) returnVal = Boolean.toString(ms.isRepeating());
					else if (defaultValue.startsWith("SeekTo", 4))
					{
						// The position is parsed with Float.parseFloat and passed to seekSeconds.
						ms.seekSeconds(Float.parseFloat(defaultValue.substring(11)));
					}
					else if (defaultValue.startsWith("GetPosition", 4)) returnVal = Float
							.toString(ms.getPositionSeconds());
					else if (defaultValue.startsWith("GetDuration", 4)) returnVal = Float
							.toString(ms.getDurationSeconds());
					else if (defaultValue.startsWith("SetVolume", 4))
					{
						pars = defaultValue.substring(14).split("\f");
						int plen = pars.length;
						// Both volumes default to 0.5 when missing.
						ms.setVolumes(
								(plen > 0) ? Float.parseFloat(pars[0]) : 0.5f,
								(plen > 1) ? Float.parseFloat(pars[1]) : 0.5f);
					}
					else if (defaultValue.startsWith("SetOnReady", 4))
					{
						ms.setPreparedEvent(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetOnComplete", 4))
					{
						ms.setCompletionEvent(defaultValue.substring(18));
					}
					else if (defaultValue.startsWith("SetOnSeekDone", 4))
					{
						ms.setSeekEvent(defaultValue.substring(18));
					}
				}
				// Loc
				else if (defaultValue.startsWith("Loc"))
				{
					LocationTracker loc = (LocationTracker) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SetName", 4))
					{
						defaultValue.substring(12);
					}
					else if (defaultValue.startsWith("SetOnChange", 4))
					{
						loc.setCallbackName(defaultValue.substring(16));
					}
					else if (defaultValue.startsWith("Start", 4))
					{
						loc.startUpdates();
					}
					else if (defaultValue.startsWith("Stop", 4))
					{
						loc.stopUpdates();
					}
					else if (defaultValue.startsWith("SetRate", 4))
					{
						// The rate is parsed with toFloat and passed to setMinTimeSeconds.
						loc.setMinTimeSeconds(IOIOScript.toFloat(script, defaultValue.substring(12)));
					}
					else if (defaultValue.startsWith("GetDistanceTo", 4))
					{
						pars = defaultValue.substring(18).split("\f", -1);
						// The two fields are parsed as floats, and the distance is returned as
						// text.
						returnVal = Float.toString(loc.distanceTo(IOIOScript.toFloat(script, pars[0]),
								IOIOScript.toFloat(script, pars[1])));
					}
					else if (defaultValue.startsWith("GetBearingTo", 4))
					{
						pars = defaultValue.substring(17).split("\f", -1);
						returnVal = Float.toString(loc.bearingTo(IOIOScript.toFloat(script, pars[0]),
								IOIOScript.toFloat(script, pars[1])));
					}
				}
				// Cam
				else if (defaultValue.startsWith("Cam"))
				{
					CamView obj = (CamView) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SetName", 4)) {
						// SetName passes its text to ignore.
						obj.ignore(defaultValue.substring(12));
					}
					else if (defaultValue.startsWith("GetImageWidth", 4)) {
						returnVal = Integer.toString(obj.getPreviewWidth());
					}
					else if (defaultValue.startsWith("GetImageHeight", 4)) {
						returnVal = Integer.toString(obj.getPreviewHeight());
					}
					else if (defaultValue.startsWith("GetCameraCount", 4)) {
						returnVal = Integer.toString(obj.getCameraCount());
					}
					else if (defaultValue.startsWith("SetPreviewImage", 4)) {
						// The image id is the rest of the command, and its value is cast to
						// ImageViewIF.
						obj.setPictureView((IOIOScript$ImageViewIF) IOIOScript.getObjects().get(defaultValue.substring(20)).value);
					}
					else if (defaultValue.startsWith("StartPreview", 4)) {
						obj.startPreview();
					}					
					else if (defaultValue.startsWith("StopPreview", 4)) {
						obj.stopPreview();
					}
					else if (defaultValue.startsWith("TakePicture", 4)) {
						// The output path goes through resolvePath.
						obj.takePicture(IOIOScript.resolvePath(script, defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("SetFlash", 4)) {
						obj.setFlash(IOIOScript.toBoolOr(script, defaultValue.substring(13), false));
					}
					else if (defaultValue.startsWith("SetSound", 4)) {
						obj.setPlaySound(IOIOScript.toBoolOr(script, defaultValue.substring(13), false));
					}
					else if (defaultValue.startsWith("Focus", 4)) {
						obj.focus();
					}
					else if (defaultValue.startsWith("SetFocusMode", 4)) {
						// The mode is prompt[1]; the other two arguments are fixed at null and
						// true.
						obj.setFocusMode(prompt[1], null, true);
					}
					else if (defaultValue.startsWith("GetPictureSizes", 4)) {
						returnVal = obj.getPictureSizes();
					}
					else if (defaultValue.startsWith("Stream", 4)) {
						pars = defaultValue.substring(11).split("\f");
						int plen = pars.length;
						// The address and four ints come from a plain split; missing values take
						// the defaults written in the call.
						obj.setUdpTarget((plen > 0) ? pars[0] : "",
								(plen > 1) ? IOIOScript.toInt(script, pars[1]) : 0,
								(plen > 2) ? IOIOScript.toInt(script, pars[2]) : 80,
								(plen > 3) ? IOIOScript.toInt(script, pars[3]) : 20,
								(plen > 4) ? IOIOScript.toInt(script, pars[4]) : 8800);
					}
					else if (defaultValue.startsWith("SetPictureSize", 4)) {
						pars = defaultValue.substring(19).split("\f", -1);
						obj.setNearestPictureSize(IOIOScript.toInt(script, pars[0]), IOIOScript.toInt(script, pars[1]));
					}
					else if (defaultValue.startsWith("MotionMosaic", 4)) {
						pars = defaultValue.substring(17).split("\f", -1);
						IOIOScript$ImageViewIF img = null;
						// The fifth field names an optional image; when toStringOrNull returns
						// null, no lookup is made and null is passed.
						if(IOIOScript.toStringOrNull(script, pars[4]) != null) img = (IOIOScript$ImageViewIF) IOIOScript.getObjects().get(pars[4]).value;
						obj.setMotionDetection(IOIOScript.toInt(script, pars[0]), IOIOScript.toInt(script, pars[1]),
								IOIOScript.toInt(script, pars[2]), IOIOScript.toInt(script, pars[3]), img);
					}
					else if (defaultValue.startsWith("ReportColors", 4))
					{
						// The first two fields go through toStringOrNull, then an int and a float
						// follow.
						obj.setColorSampling(IOIOScript.toStringOrNull(script, prompt[1]), IOIOScript.toStringOrNull(script, prompt[2]),
								IOIOScript.toInt(script, prompt[3]), IOIOScript.toFloat(script, prompt[4]));
					}
					else if (defaultValue.startsWith("AutoCapture", 4)) {
						pars = defaultValue.substring(16).split("\f", -1);
						// The folder goes through resolvePath, followed by a text field and an
						// int.
						obj.setSaveLocation(IOIOScript.resolvePath(script, pars[0]), pars[1], IOIOScript.toInt(script, pars[2]));
					}
					else if (defaultValue.startsWith("SetOnReady", 4)) {
						obj.setSurfaceCreatedEvent(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetOnMotion", 4)) {
						obj.setMotionEventName(defaultValue.substring(16));
					}
					else if (defaultValue.startsWith("SetOnPicture", 4)) {
						obj.setPictureEventName(prompt[1]);
					}
				}
				// Vid
				else if (defaultValue.startsWith("Vid"))
				{
					VideoViewIF obj = (VideoViewIF) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SetFile", 4)) obj.setFile(defaultValue.substring(12));
					else if (defaultValue.startsWith("Play", 4)) obj.playVideo();
					else if (defaultValue.startsWith("Pause", 4)) obj.pauseVideo();
					else if (defaultValue.startsWith("Stop", 4)) obj.stopVideo();
					else if (defaultValue.startsWith("IsReady", 4)) returnVal = Boolean.toString(obj.isReady());
					else if (defaultValue.startsWith("IsPlaying", 4)) returnVal = Boolean.toString(obj.isVideoPlaying());
					else if (defaultValue.startsWith("SeekTo", 4)) obj.seekToSeconds(Float.parseFloat(defaultValue.substring(11)));
					else if (defaultValue.startsWith("GetPosition", 4)) returnVal = Float.toString(obj.getPositionSeconds());
					else if (defaultValue.startsWith("GetDuration", 4)) returnVal = Float.toString(obj.getDurationSeconds());
					else if (defaultValue.startsWith("SetOnReady", 4)) obj.setOnReady(defaultValue.substring(15));
					else if (defaultValue.startsWith("SetOnComplete", 4)) obj.setOnComplete(defaultValue.substring(18));
					else if (defaultValue.startsWith("SetOnError", 4)) obj.setOnError(defaultValue.substring(15));
				}
                // Bts
                else if(defaultValue.startsWith("Bts"))
                {
                    BluetoothBridge obj = (BluetoothBridge) IOIOScript.getObjects().get(message).value;

                    if (defaultValue.startsWith("Connect", 4)) {
						pars = defaultValue.substring(12).split("\f", -1);
						// The address is pars[0] and the second field is parsed as an int; the
						// result comes back as "true" or "false".
						returnVal = Boolean.toString(obj.connect(pars[0], IOIOScript.toInt(script, pars[1])));
                    }
					else if (defaultValue.startsWith("SetOnConnect", 4)) {
						obj.setOnConnect(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("Disconnect", 4)) {
						obj.disconnect();
					}
					else if (defaultValue.startsWith("IsConnected", 4)) {
						returnVal = Boolean.toString(obj.isConnected());
					}
				    else if(defaultValue.startsWith("IsEnabled", 4)) {
						returnVal = Boolean.toString(obj.isEnabled());
				    }
					else if (defaultValue.startsWith("RequestEnable", 4)) {
						obj.requestEnable(script);
					}
                    else if(defaultValue.startsWith("IsPaired", 4)) {
						returnVal = Boolean.toString(obj.isPaired(defaultValue.substring(13)));
                    }
					else if (defaultValue.startsWith("Write", 4)) {
						obj.write(defaultValue.substring(10));
					}
					else if (defaultValue.startsWith("SetOnReceive", 4)) {
						obj.setOnData(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("SetSplitMode", 4)) {
						pars = defaultValue.substring(17).split("\f");
						int plen = pars.length;
						// The first marker is required; the other two become "" when missing.
						obj.configureMarkers(pars[0],
								(plen > 1) ? pars[1] : "",
								(plen > 2) ? pars[2] : "");
					}
					else if (defaultValue.startsWith("Clear", 4)) {
						obj.clearBuffer();
					}
					else if (defaultValue.startsWith("SetTimeout", 4)) {
						// parseLong accepts whole numbers only, so "1.5" throws
						// NumberFormatException.
						obj.setTimeout(Long.parseLong(defaultValue.substring(15)));
					}
				}
				// Zip
				else if (defaultValue.startsWith("Zip"))
				{
					// CreateKey and CreateDebugKey are tested before Create because both start
					// with it; those two and Sign are static ZipUtil calls.
					ZipUtil obj = (ZipUtil) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Open", 4)) obj.openZip(prompt[1]);
					else if (defaultValue.startsWith("Close", 4)) obj.close();
					else if (defaultValue.startsWith("List", 4)) returnVal = obj.listEntries(IOIOScript.toStringOrNull(script, prompt[1]));
					else if (defaultValue.startsWith("Extract", 4)) obj.extractEntry(prompt[1], prompt[2]);
					else if (defaultValue.startsWith("AddFile", 4)) obj.addEntry(prompt[1], prompt[2]);
					else if (defaultValue.startsWith("AddText", 4)) obj.addTextEntry(prompt[1], prompt[2]);
					else if (defaultValue.startsWith("CreateKey", 4)) ZipUtil.createKeystore(prompt[1], prompt[2], prompt[3], prompt[4]);
					else if (defaultValue.startsWith("CreateDebugKey", 4)) ZipUtil.createDebugKeystore(prompt[1]);
					else if (defaultValue.startsWith("Create", 4)) obj.createZip(prompt[1]);
					else if (defaultValue.startsWith("Sign", 4)) returnVal = Boolean.toString(ZipUtil.signApk(prompt[1], prompt[2], IOIOScript.toStringOrNull(script, prompt[3]), IOIOScript.toStringOrNull(script, prompt[4])));
					else if (defaultValue.startsWith("UpdateManifest", 4)) obj.packageFile(prompt[1], prompt[2], prompt[3], prompt[4], prompt[5], prompt[6]);
				}
				// Notification
				else if (defaultValue.startsWith("Not"))
				{
					AppNotification obj = (AppNotification) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Notify", 4)) obj.show();
					else if (defaultValue.startsWith("Cancel", 4)) obj.cancel();
					else if (defaultValue.startsWith("SetMessage", 4)) obj.setText(prompt[1], prompt[2], prompt[3]);
					else if (defaultValue.startsWith("SetLargeImage", 4)) obj.setLargeIcon(IOIOScript.toStringOrNull(script, prompt[1]));
					else if (defaultValue.startsWith("SetLights", 4)) obj.setLights(
							Color.parseColor(prompt[1]), 
							IOIOScript.toIntOr(script, prompt[2], 1000),
							IOIOScript.toIntOr(script, prompt[3], 1000));
				}
				// Crp
				else if (defaultValue.startsWith("Crp"))
				{
					Object obj = IOIOScript.getObjects().get(message).value;

					// Hash takes prompt[1] and an optional prompt[2] through toStringOrNull;
					// Encrypt and Decrypt each take two fields.
					if (defaultValue.startsWith("Hash", 4)) returnVal = CryptoHelper.hash(prompt[1], IOIOScript.toStringOrNull(script,prompt[2]));
					else if (defaultValue.startsWith("Encrypt", 4)) returnVal = CryptoHelper.encrypt(prompt[1], prompt[2]);
					else if (defaultValue.startsWith("Decrypt", 4)) returnVal = CryptoHelper.decrypt(prompt[1], prompt[2]);
				}
				// Dwn
				else if (defaultValue.startsWith("Dwn"))
				{
					DownloadController obj = (DownloadController) IOIOScript.getObjects().get(message).value;

					// The URL and folder come from prompt[1] and prompt[2].
					if (defaultValue.startsWith("Download", 4))
					{
						// url, folder
						obj.download(prompt[1],
							prompt[2]);
					}
					else if (defaultValue.startsWith("IsComplete", 4)) returnVal = Boolean
							.toString(obj.isDone());
					else if (defaultValue.startsWith("GetProgress", 4)) returnVal = Float
							.toString(obj.getProgress());
					else if (defaultValue.startsWith("GetSize", 4)) returnVal = Float
							.toString(obj.getTotalBytes());
					else if (defaultValue.startsWith("SetOnComplete", 4)) {
						obj.setDestinationPath(prompt[1]);
					}
				}
				// Med
				else if (defaultValue.startsWith("Med"))
				{
					MediaLibrary obj = (MediaLibrary) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("QueryMedia", 4))
					{
						obj.startSongQuery(IOIOScript.toStringOrNull(script, prompt[1]),
								IOIOScript.toStringOrNull(script, prompt[2]), prompt[3]);
					}
					else if (defaultValue.startsWith("SetOnMediaResult", 4))
					{
						obj.setSongsCallback(prompt[1]);
					}
					else if (defaultValue.startsWith("QueryArtists", 4))
					{
						obj.startArtistQuery(IOIOScript.toStringOrNull(script, prompt[1]),
								IOIOScript.toStringOrNull(script, prompt[2]), prompt[3]);
					}
					else if (defaultValue.startsWith("SetOnArtistsResult", 4))
					{
						obj.setArtistsCallback(prompt[1]);
					}
					else if (defaultValue.startsWith("QueryAlbums", 4))
					{
						obj.startAlbumQuery(IOIOScript.toStringOrNull(script, prompt[1]),
								IOIOScript.toStringOrNull(script, prompt[2]), prompt[3]);
					}
					else if (defaultValue.startsWith("SetOnAlbumsResult", 4))
					{
						obj.setAlbumsCallback(prompt[1]);
					}
					else if (defaultValue.startsWith("GetAlbumArt", 4))
					{
						// GetAlbumArt passes -1 in the second position and the parsed int in the
						// third; GetSongArt below swaps them.
						returnVal = Boolean.toString(obj.loadAlbumArt((IOIOScript$ImageViewIF) IOIOScript.getObjects()
								.get(prompt[1]).value, -1, IOIOScript.toInt(script, prompt[2]), prompt[3]));
					}
					else if (defaultValue.startsWith("GetSongArt", 4))
					{
						returnVal = Boolean.toString(obj.loadAlbumArt((IOIOScript$ImageViewIF) IOIOScript.getObjects()
								.get(prompt[1]).value, IOIOScript.toInt(script, prompt[2]), -1, prompt[3]));
					}
				}
				// Ply
				else if (defaultValue.startsWith("Ply"))
				{
					PlayStoreHelper obj = (PlayStoreHelper) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("GetBillingInfo", 4))
					{
						obj.getBillingInfo(prompt[1], IOIOScript.toStringOrNull(script, prompt[2]));
					}
					else if (defaultValue.startsWith("Purchase", 4))
					{
						obj.purchase(prompt[1], prompt[2], IOIOScript.toStringOrNull(script, prompt[3]));
					}
					else if (defaultValue.startsWith("GetPurchases", 4))
					{
						obj.getPurchases(IOIOScript.toStringOrNull(script, prompt[1]));
					}
				}
				// Nxt
				else if (defaultValue.startsWith("Nxt"))
				{
					NxtRemote nxt = (NxtRemote) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Drive", 4))
					{
						pars = defaultValue.substring(10).split("\f", -1);
						// Four fields: text, an int, a float through Float.parseFloat, and text.
						nxt.drive(pars[0], IOIOScript.toInt(script, pars[1]), Float.parseFloat(pars[2]), pars[3]);
					}
					else if (defaultValue.startsWith("SendMail", 4))
					{
						pars = defaultValue.substring(13).split("\f");
						nxt.sendMail(IOIOScript.toInt(script, pars[0]), pars[1], pars[2]);
					}
					else if (defaultValue.startsWith("ReadMail", 4))
					{
						pars = defaultValue.substring(13).split("\f");
						int plen = pars.length;
						// The second field is "" when missing, and the third defaults to true.
						returnVal = nxt.readMail(IOIOScript.toInt(script, pars[0]),
								(plen > 1) ? pars[1] : "",
								(plen > 2) ? IOIOScript.toBool(script, pars[2]) : true);
					}
					else if (defaultValue.startsWith("Connect", 4))
					{
						returnVal = Boolean.toString(nxt.connect(defaultValue.substring(12)));
					}
					else if (defaultValue.startsWith("SetOnConnect", 4))
					{
						nxt.setOnConnect(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("Disconnect", 4))
					{
						nxt.disconnect();
					}
					else if (defaultValue.startsWith("IsConnected", 4))
					{
						returnVal = Boolean.toString(nxt.isConnected());
					}
					else if (defaultValue.startsWith("IsEnabled", 4))
					{
						returnVal = Boolean.toString(nxt.isEnabled());
					}
					else if (defaultValue.startsWith("IsMotorIdle", 4))
					{
						returnVal = Boolean.toString(nxt.isMotorIdle(defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("RequestEnable", 4))
					{
						nxt.requestEnable(script);
					}
					else if (defaultValue.startsWith("IsPaired", 4))
					{
						returnVal = Boolean.toString(nxt.isPaired(defaultValue.substring(13)));
					}
					else if (defaultValue.startsWith("GetCurrentProgram", 4))
					{
						returnVal = nxt.getCurrentProgram();
					}
					else if (defaultValue.startsWith("StartProgram", 4))
					{
						nxt.startProgram(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("StopProgram", 4))
					{
						nxt.stopProgram();
					}
					else if (defaultValue.startsWith("Stop", 4))
					{
						// StopProgram is matched before Stop because it starts with it.
						nxt.stop(defaultValue.substring(9));
					}
					else if (defaultValue.startsWith("Brake", 4))
					{
						nxt.brake(defaultValue.substring(10));
					}
					else if (defaultValue.startsWith("SetInvert", 4))
					{
						nxt.setInvert(IOIOScript.toBoolOr(script, defaultValue.substring(14), false));
					}
					else if (defaultValue.startsWith("Beep", 4))
					{
						pars = defaultValue.substring(9).split("\f");
						int plen = pars.length;
						nxt.beep((plen > 0) ? IOIOScript.toInt(script, pars[0]) : 0,
								(plen > 1) ? IOIOScript.toInt(script, pars[1]) : 0);
					}
					else if (defaultValue.startsWith("SetLampColor", 4))
					{
						pars = defaultValue.substring(17).split("\f");
						int plen = pars.length;
						nxt.setLampColor((plen > 0) ? IOIOScript.toInt(script, pars[0]) : 0,
								(plen > 1) ? pars[1] : "");
					}
					else if (defaultValue.startsWith("PlaySoundFile", 4))
					{
						pars = defaultValue.substring(18).split("\f");
						int plen = pars.length;
						nxt.playSoundFile((plen > 0) ? pars[0] : "",
								(plen > 1) ? IOIOScript.toInt(script, pars[1]) : 0);
					}
					else if (defaultValue.startsWith("ReadSoundSensor", 4))
					{
						pars = defaultValue.substring(20).split("\f");
						int plen = pars.length;
						returnVal = Integer.toString(nxt.readSoundSensor((plen > 0)
								? IOIOScript.toInt(script, pars[0]) : 0, (plen > 1) ? pars[1] : ""));
					}
					else if (defaultValue.startsWith("ReadColorSensor", 4))
					{
						pars = defaultValue.substring(20).split("\f");
						int plen = pars.length;
						returnVal = Integer.toString(nxt.readColorSensor((plen > 0)
								? IOIOScript.toInt(script, pars[0]) : 0, (plen > 1) ? pars[1] : ""));
					}
					else if (defaultValue.startsWith("ToColorName", 4))
					{
						returnVal = NxtRemote.toColorName(IOIOScript.toInt(script, defaultValue.substring(16)));
					}
					else if (defaultValue.startsWith("ReadLightSensor", 4))
					{
						pars = defaultValue.substring(20).split("\f", -1);
						// The boolean field is converted to 1 or 0 before the call.
						returnVal = Integer.toString(nxt.readLightSensor(IOIOScript.toInt(script, pars[0]),
								IOIOScript.toBool(script, pars[1]) ? 1 : 0));
					}
					else if (defaultValue.startsWith("ReadTouchSensor", 4))
					{
						returnVal = Integer.toString(nxt.readTouchSensor(IOIOScript.toInt(script,
								defaultValue.substring(20))));
					}
					else if (defaultValue.startsWith("ReadDistanceSensor", 4))
					{
						returnVal = Integer.toString(nxt.readDistanceSensor(IOIOScript.toInt(script,
								defaultValue.substring(23))));
					}
					else if (defaultValue.startsWith("FileFindFirst", 4))
					{
						// The returned file-info object is registered and its id answered, to be
						// read with Inf commands.
						returnVal = script.addObject(nxt.fileFindFirst(defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("FileFindNext", 4))
					{
						// parseByte accepts only -128 to 127; other values throw
						// NumberFormatException.
						returnVal = script.addObject(nxt.fileFindNext(Byte.parseByte(defaultValue.substring(17))));
					}
				}
				// Inf
				else if (defaultValue.startsWith("Inf"))
				{
					NxtFileInfo info = (NxtFileInfo) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("GetName", 4)) returnVal = info.getFileName();
					else if (defaultValue.startsWith("GetHandle", 4)) returnVal = Integer.toString(info.getHandle());
					else if (defaultValue.startsWith("GetSize", 4)) returnVal = Integer.toString(info.getSize());
				}
				// IOI
				else if (defaultValue.startsWith("IOI"))
				{
					IoioManager ioio = (IoioManager) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Release", 4))
					{
						// The connection is closed before its registry entry is removed.
						ioio.close();
						IOIOScript.getObjects().remove(message);
					}
					else if (defaultValue.startsWith("SetOnConnect", 4))
					{
						ioio.setConnectedCallback(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("SetOnError", 4))
					{
						ioio.setErrorCallback(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("CheckConnection", 4))
					{
						ioio.checkConnection();
					}
					else if (defaultValue.startsWith("IsConnected", 4))
					{
						returnVal = Boolean.toString(ioio.isConnected());
					}
					// CreateDigitalOutput(pin, value, mode)
					else if (defaultValue.startsWith("CreateDigitalOutput", 4))
					{
						// "IOI.CreateDigitalOutput" is 23 characters, so fields start at 24: pin
						// as int, value as boolean, and an optional mode.
						pars = defaultValue.substring(24).split("\f");
						int plen = pars.length;
						returnVal = script.addObject(ioio.openDigitalOutput(
								IOIOScript.toInt(script, pars[0]),
								IOIOScript.toBool(script, pars[1]),
								(plen > 2) ? pars[2] : ""));
					}
					// CreateDigitalInput(pin, mode)
					else if (defaultValue.startsWith("CreateDigitalInput", 4))
					{
						pars = defaultValue.substring(23).split("\f", -1);
						// Pin and mode positions are both required because of the -1 limit.
						returnVal = script.addObject(ioio.openDigitalInput(IOIOScript.toInt(script,  pars[0]), pars[1]));
					}
					// CreatePulseInput(pin, mode, rate)
					else if (defaultValue.startsWith("CreatePulseInput", 4))
					{
						pars = defaultValue.substring(21).split("\f", -1);
						returnVal = script.addObject(ioio.openPulseInput(IOIOScript.toInt(script,  pars[0]), pars[1],pars[2]));
					}
					// CreatePwmOutput(pin, freq, mode)
					else if (defaultValue.startsWith("CreatePwmOutput", 4))
					{
						pars = defaultValue.substring(20).split("\f");
						int plen = pars.length;
						returnVal = script.addObject(ioio.openPwmOutput(IOIOScript.toInt(script, pars[0]),
								IOIOScript.toInt(script, pars[1]), (plen > 2) ? pars[2] : ""));
					}
					// CreateAnalogInput(pin)
					else if (defaultValue.startsWith("CreateAnalogInput", 4))
					{
						pars = defaultValue.substring(22).split("\f");
						returnVal = script.addObject(ioio.openAnalogInput(IOIOScript.toInt(script, pars[0])));
					}
					// CreateUart(pinRx, pinTx, rate, parity, stopBits, mode)
					else if (defaultValue.startsWith("CreateUart", 4))
					{
						pars = defaultValue.substring(15).split("\f");
						int plen = pars.length;
						// RX pin, TX pin and rate are ints, parity is text and stop bits an int;
						// the first five fields are required and the mode is optional.
						returnVal = script.addObject(ioio.openUart(
								IOIOScript.toInt(script, pars[0]), IOIOScript.toInt(script, pars[1]),
								IOIOScript.toInt(script, pars[2]), pars[3],
								IOIOScript.toInt(script, pars[4]),
								(plen > 5) ? pars[5] : ""));
					}
				}
				// IDO
				else if (defaultValue.startsWith("IDO"))
				{
					DigitalOutput digitalOutput = (DigitalOutput) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Close", 4))
					{
						digitalOutput.close();
					}
					// Write(value)
					else if (defaultValue.startsWith("Write", 4))
					{
						digitalOutput.write(IOIOScript.toBool(script, defaultValue.substring(10)));
					}
				}
				// IDI
				else if (defaultValue.startsWith("IDI"))
				{
					DigitalInput digitalInput = (DigitalInput) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Close", 4))
					{
						digitalInput.close();
					}
					// Read()
					else if (defaultValue.startsWith("Read", 4))
					{
						returnVal = Boolean.toString(
								digitalInput.read());
					}
					else if (defaultValue.startsWith("WatchForValue", 4))
					{
						digitalInput.publish(IOIOScript.toBool(script, defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("SetOnValue", 4))
					{
						digitalInput.setChangeCallback(defaultValue.substring(15));
					}
				}
				// IPI
				else if (defaultValue.startsWith("IPI"))
				{
					PulseInput pulseInput = (PulseInput) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Close", 4))
					{
						pulseInput.close();
					}
					else if (defaultValue.startsWith("GetDuration", 4))
					{
						returnVal = Float.toString(
								pulseInput.getDuration(IOIOScript.toBool(script, defaultValue.substring(16))));
					}
					else if (defaultValue.startsWith("GetFrequency", 4))
					{
						returnVal = Float.toString(
								pulseInput.getFrequency(IOIOScript.toBool(script, defaultValue.substring(17))));
					}
				}
				// IPW
				else if (defaultValue.startsWith("IPW"))
				{
					PwmOutput pwmOutput = (PwmOutput) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Close", 4))
					{
						pwmOutput.close();
					}
					else if (defaultValue.startsWith("SetPulseWidth", 4))
					{
						pwmOutput.setPulseWidth(IOIOScript.toInt(script, defaultValue.substring(18)));
					}
					else if (defaultValue.startsWith("SetDutyCycle", 4))
					{
						pwmOutput.setDutyCycle(IOIOScript.toFloat(script, defaultValue.substring(17)));
					}
				}
				// IAI
				else if (defaultValue.startsWith("IAI"))
				{
					AnalogInput analogInput = (AnalogInput) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Close", 4))
					{
						analogInput.close();
					}
					// Read()
					else if (defaultValue.startsWith("Read", 4))
					{
						returnVal = Float
								.toString(analogInput.read());
					}
					else if (defaultValue.startsWith("GetReference", 4))
					{
						returnVal = Float
						.toString(analogInput.getReference());
					}
					else if (defaultValue.startsWith("GetVoltage", 4))
					{
						returnVal = Float
						.toString(analogInput.getVoltage());
					}
				}
				// IUA
				else if (defaultValue.startsWith("IUA"))
				{
					UartPort uart = (UartPort) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Close", 4))
					{
						uart.close();
					}
					else if (defaultValue.startsWith("Write", 4))
					{
						uart.write(defaultValue.substring(10));
					}
					else if (defaultValue.startsWith("SetOnReceive", 4))
					{
						uart.setDataCallback(defaultValue.substring(17));
					}
					else if (defaultValue.startsWith("SetSplitMode", 4))
					{
						pars = defaultValue.substring(17).split("\f");
						int plen = pars.length;
						uart.configure(pars[0],
								(plen > 1) ? pars[1] : "",
								(plen > 2) ? pars[2] : "");
					}
					else if (defaultValue.startsWith("Clear", 4)) {
						uart.clearBuffer();
					}
					else if (defaultValue.startsWith("SetTimeout", 4)) {
						// parseLong accepts whole numbers only.
						uart.setTimeout(Long.parseLong(defaultValue.substring(15)));
					}
				}
				// SMS
				else if (defaultValue.startsWith("SMS")) {
					SmsSender obj = (SmsSender) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Send", 4)) {
						pars = defaultValue.substring(9).split("\f", -1);
						// Recipient and text are pars[0] and pars[1]; the -1 limit keeps a blank
						// text position.
						obj.sendSms((pars[0]),
							pars[1]);
					}
					else if (defaultValue.startsWith("SetOnStatus", 4)) {
						obj.setSendCallback(defaultValue.substring(16));
					}
					else if (defaultValue.startsWith("SetOnMessage", 4)) {
						obj.setReceiveCallback(defaultValue.substring(17));
					}
				}
				// Smart Watch
				else if (defaultValue.startsWith("SMW")) {
					WatchExtensionClient obj = (WatchExtensionClient) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("GetVersion", 4)) {
						returnVal = Float
								.toString(obj.getWatchVersion());
					}
					else if (defaultValue.startsWith("ShowLayout", 4)) {
						pars = defaultValue.substring(15).split("\f",-1);
						// The layout id in pars[0] must name a LinearLayoutIF, followed by two
						// ints.
						obj.ShowImage (
								(IOIOScript$LinearLayoutIF)
								IOIOScript.getObjects().get(pars[0]).value,
								IOIOScript.toInt(script, pars[1]),
								IOIOScript.toInt(script, pars[2]) );
					}
					else if (defaultValue.startsWith("ShowMessage", 4)) {
						obj.ShowMessage(defaultValue.substring(16));
					}
					else if (defaultValue.startsWith("StopApp", 4)) {
						obj.StopApp();
					}
					else if (defaultValue.startsWith("Vibrate", 4)) {
						pars = defaultValue.substring(12).split("\f",-1);
						// All three fields are required and parsed as ints.
						obj.Vibrate(
								IOIOScript.toInt(script, pars[0]),
								IOIOScript.toInt(script, pars[1]),
								IOIOScript.toInt(script, pars[2])
										);						
					}
					else if (defaultValue.startsWith("SetScreenState", 4)) {
						obj.SetScreenState(defaultValue.substring(19));
					}
					else if (defaultValue.startsWith("SetOnTouch", 4)) {
						obj.SetOnTouch(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetOnSwipe", 4)) {
						obj.SetOnSwipe(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetOnStart", 4)) {
						obj.SetOnStart(defaultValue.substring(15));
					}
					else if (defaultValue.startsWith("SetOnStop", 4)) {
						obj.SetOnStop(defaultValue.substring(14));
					}
					else if (defaultValue.startsWith("SetOnShow", 4)) {
						obj.SetOnShow(defaultValue.substring(14));
					}
					else if (defaultValue.startsWith("SetOnHide", 4)) {
						obj.SetOnHide(defaultValue.substring(14));
					}
					else if (defaultValue.startsWith("SetOnMenu", 4)) {
						obj.SetOnMenu(defaultValue.substring(14));
					}
					else if (defaultValue.startsWith("SetOnBack", 4)) {
						obj.SetOnBack(defaultValue.substring(14));
					}
					else if (defaultValue.startsWith("CreateSensor", 4)) {
						pars = defaultValue.substring(17).split("\f");
						int plen = pars.length;
						Log.d(IOIOScript.TAG, "Calling CreateSensor...");
						String type = (plen > 0) ? pars[0] : "";
						String dataType = (plen > 1) ? pars[1] : "";
						// The sensor returned by the watch object is registered, and its id is
						// answered.
						Object sensor = obj.createSensor(type, dataType);
						returnVal = script.addObject(sensor);
					}
				}
				// Sws
				else if (defaultValue.startsWith("Sws")) {
					SwSensor obj = (SwSensor) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("SetOnChange", 4)) {
						obj.setCallback(defaultValue.substring(16));
					}
					else if (defaultValue.startsWith("SetMaxRate", 4)) {
						// SetMaxRate, Calibrate and IsCalibrated use static SwSensor methods, so
						// they act on the class as a whole rather than on this sensor.
						SwSensor.setSensorScale(ScriptFileUtils.parseRate(defaultValue.substring(15)));
					}
					else if (defaultValue.startsWith("Start", 4)) {
						obj.start();
					}
					else if (defaultValue.startsWith("Stop", 4)) {
						obj.stop();
					}
					else if (defaultValue.startsWith("Calibrate", 4)) {
						SwSensor.setSensorEnabled(ScriptFileUtils.parseCalibration(defaultValue.substring(14)));
					}
					else if (defaultValue.startsWith("IsCalibrated", 4)) {
						returnVal = Boolean.toString(SwSensor.isSensorAvailable());
					}
				}
				// EML
				else if (defaultValue.startsWith("EML"))
				{
					MailClient obj = (MailClient) IOIOScript.getObjects().get(message).value;

					if (defaultValue.startsWith("Send", 4))
					{
						// Five fields: four passed raw and the last through toStringOrNull.
						obj.sendMailAsync(prompt[1], prompt[2], prompt[3], prompt[4],
								IOIOScript.toStringOrNull(script, prompt[5]));
					}
					else if (defaultValue.startsWith("Receive", 4))
					{
						pars = defaultValue.substring(12).split("\f", -1);
						// The first field is text, the second an int and the third text.
						obj.receiveMailAsync(pars[0], IOIOScript.toInt(script, pars[1]), pars[2]);
					}
					else if (defaultValue.startsWith("SetSMTP", 4))
					{
						pars = defaultValue.substring(12).split("\f", -1);
						obj.setSmtpServer(pars[0], IOIOScript.toInt(script, pars[1]));
					}
					else if (defaultValue.startsWith("SetIMAP", 4))
					{
						pars = defaultValue.substring(12).split("\f", -1);
						obj.setImapHost(pars[0], IOIOScript.toInt(script, pars[1]));
					}
					else if (defaultValue.startsWith("SetOnStatus", 4))
					{
						obj.setStatusCallback(defaultValue.substring(16));
					}
					else if (defaultValue.startsWith("SetOnMessage", 4))
					{
						obj.setMessageCallback(defaultValue.substring(17));
					}
				}
				// unknown object type
				else
				{
					// The whole command is shown in an alert titled "Parse Error", and the prompt
					// is answered with null.
					this.script.showAlert(defaultValue, "Parse Error");
				}
			}

			// log the return value
			if (returnVal != null)
			{
				// The answer is logged capped at 48 characters plus "...".
				String clipMsg = " -> " + (returnVal.length() <= 48 ? returnVal : returnVal.substring(0, 48) + "...");
				Log.d(IOIOScript.TAG, clipMsg);
				// When tracing, the logged text split at \f goes to debugResult.
				if (script.traceEnabled) script.app.debugResult(clipMsg.split("\f", -1), false, true);
			}
		}
		// ----- Error messages -----
		catch (Exception e)
		{
			Log.e(IOIOScript.TAG, "------ ERROR: Script method failed ------", e);
			try
			{
				// e.getMessage() can be null, and onConsoleMessage would then throw at indexOf;
				// the inner catch keeps such a failure from skipping the confirm below.
				onConsoleMessage(e.getMessage(), -2, "file://" + script.scriptPath);
			}
			catch (Exception ignored)
			{
			}
		}
		// Every path reaching here confirms once, so the prompt call in the WebView returns
		// returnVal, or null, to the script.
		result.confirm(returnVal);
		return true;
	}

}
