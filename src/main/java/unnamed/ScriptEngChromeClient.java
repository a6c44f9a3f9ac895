/*
 * Turns JavaScript prompt dialogs raised in a WebView into calls on native Android objects, and
 * routes script console errors back to the script or to a toast. onJsPrompt reads the prompt text
 * as the id of a target object and the default value as a command string. In that string a
 * three-letter prefix selects the kind of object, the command name is matched from index 4, and
 * the arguments begin one separator later and are split on form feeds. Create commands store new
 * objects in the bridge's objects map and return the registry id string, so later prompts look
 * them up by that id and cast them to the type their prefix implies. App SetOnError hands a name
 * to engine.setScriptName, and onConsoleMessage builds its error call from engine.scriptName.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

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
import com.lanrino.ioioscript.ISmartWatch;
import com.lanrino.ioioscript.ListIF;
import com.lanrino.ioioscript.ScriptEng;
import com.lanrino.ioioscript.SwImageView;
import com.lanrino.ioioscript.SwLinearLayout;
import com.lanrino.ioioscript.SwTextView;

/**
 ** Web Chrome Client callback methods
 **
 ** onJsPrompt is used to invoke Android methods from html
 ** onConsoleMessage is used as an error handler
 **/

public final class ScriptEngChromeClient extends WebChromeClient
{
    /*-------------------------- private variables -------------------------*/

    private ScriptEng engine;
    /**
     * Set to true when the engine's handler name is the Broadcast value. Nothing in this class
     * clears it again, so from then on console errors only reach the log.
     */
    private boolean suppressErrors;

    // =================================
    // -------- Constructor  ----------
    // =================================
    
    public ScriptEngChromeClient(ScriptEng eng)
    {
        // Runs the WebChromeClient constructor before the fields are set. Errors start
        // unsuppressed, so the first console message is routed normally.
        super();
        suppressErrors = false;
        // The engine supplies the context, bridge, handler name and ready flag that the callbacks
        // here read. It is not null-checked, so a null engine fails on the first callback that
        // touches it.
        engine = eng;
    }

    // =======================================
    // -------- onConsoleMessage()  ----------
    // =======================================

    // Script errors reported on the console are passed to the script's error
    // handler, or shown as a toast when no handler is set.

    @Override
    public final void onConsoleMessage(String msg, int lineNum, String sourceID)
    {
    	// Logged before the suppression test, so even suppressed errors reach the debug log with
    	// their line and source.
    	Log.d(ScriptEng.logTag, "ScriptError: "+msg+" Line:"+lineNum+" Source:"+sourceID);

    	if (!suppressErrors)
    	{
    		// Drops everything up to and including the first colon. For example, "Uncaught
    		// ReferenceError: x is not defined" becomes " x is not defined" with its leading space
    		// kept, and a message without a colon passes through unchanged.
    		int pos = msg.indexOf(":");
    		if (pos >=0) msg = msg.substring(pos+1);
    		// Removes both object-tag spellings, each with its trailing space, wherever they
    		// appear in the remaining text.
    		msg = msg.replace("#<Obj> ", "").replace("#<an Obj> ", "");
    		// The handler name doubles as a mode switch. When it holds the Broadcast value, this
    		// error is swallowed and suppressErrors stops reporting for the life of this client.
    		if (engine.scriptName == "Broadcast")  // stop reporting further errors
    		{
    			suppressErrors = true;
    		}
    		else if (engine.scriptName != null)  // use named error handler
            {
                String script = engine.scriptName+"(\\\""+msg+"\\\", "+lineNum+", \\\""+sourceID+"\\\")"; 
    			// sendEvent receives the finished call text, so the script's own error handler
    			// sees the stripped message, the line and the source.
    			engine.jsBridge.sendEvent(script);
            }
            else                        // display toast...    
            {
                // With no handler name set, the user sees a long toast built from the stripped
                // message and the line number, and the source is left out.
                msg = "Script Error: "+msg+" Line:"+lineNum;
            	Toast.makeText(engine.context, msg, Toast.LENGTH_LONG).show();
        		// The same text is broadcast on the Debug channel only while the engine's ready
        		// flag is on, which App SetDebugEnabled sets.
        		if (engine.ready) engine.jsBridge.broadcastMessage("Debug", msg, false);
            }
    	}
    }
    
    // ===================================
    // -------- onJsAlert() --------------
    // ===================================

    // Tell the client to display a javascript alert dialog. 
    // If the client returns true, WebView will assume that the client will handle the dialog. 
    // If the client returns false, it will continue execution.
    //      view : the WebView calling the method
    //      url : the url of the page requesting the dialog 
    //      message : message to be displayed in the window 
    //      result : a JsResult used to send the user's response back to the JavaScript engine 
    // Returns:
    //      boolean : true if the client will handle the alert dialog, otherwise false to show default AlertDialog
    
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        // Only the event is logged; the alert's message text is not.
        Log.d(ScriptEng.logTag, "onJsAlert");
        // The toast shows the fixed word onJsAlert, not the alert's own message.
        Toast.makeText(engine.context, "onJsAlert", Toast.LENGTH_SHORT).show();
        // Returning the superclass result leaves the dialog to WebView's default handling instead
        // of claiming it here.
        return super.onJsAlert(view, url, message, result);
    }
   
    // ====================================
    // -------- onJsPrompt()  -------------
    // ====================================
    
    // Script calls arrive here as prompts:
    //      id : the id of the target object
    //      message : the command, followed by its \f-separated arguments
    //      result : receives the return value of the command
    // Returns:
    //      boolean : always true, the prompt is handled here
    	
    @Override
    public final boolean onJsPrompt(WebView view, String url, String id, String message, JsPromptResult result)
    {
        // Stays null unless a branch stores a result, so commands with no return value confirm the
        // prompt with null.
        String retval = null;
        try
        {
            // Initialization request

            if (message.startsWith("_Init"))
            {
                // WebView passes the prompt's message text as the id parameter and its default
                // value as message, so the handshake is recognised from the default value.
                Log.d(ScriptEng.logTag, "_Init");
                // Only this handshake sets pageLoaded on the bridge in this class.
                engine.jsBridge.pageLoaded = true;
                // Confirms with no value and returns early, so the handshake skips the debug
                // trace, the dispatch and the result logging below.
                result.confirm(null);
                return true;
            }

            // Parse the parameters, broken with \f (Form Feed)
            String[] parts = message.split("\f",-1);
            // Reused by most branches. Many of them split with the default limit, which drops
            // trailing empty fields, so they guard indexes with len and fall back to defaults.
            String[] args;
            int len;

            // Log one liner debug message  
            String dbg = (message.length() > 48) ? message.substring(0,48) + "..." : message;
            // The appended ")" only closes the logged line; it is not part of the message.
            Log.d(ScriptEng.logTag, dbg+")");
            // Mirrors the one-line trace to the Debug broadcast channel only while the engine is
            // ready, so debug traffic stays off until SetDebugEnabled turns it on.
            if (engine.ready) engine.jsBridge.broadcastMessage("Debug", dbg+")", false);

            // Local alias of the engine's bridge, used by most branches. engine.jsBridge is also
            // read directly in places, and both refer to the same bridge here.
            WebBridge jsBridge = engine.jsBridge;

            // App commands address the application as a whole and do not use id. Each test below
            // compares from index 4, so the character at index 3 is never examined.
            if (message.startsWith("App"))
            {
                // Utility functions...
                if (message.startsWith("Alert",4))
                {
                    // Arguments start one character after the command name. Alert fills indices 4
                    // to 8 and the separator sits at 9, so substring(10) gives a tail such as
                    // "Hello\fTitle", which splits into "Hello" and "Title".
                    args = message.substring(10).split("\f");
                    len = args.length;
                    // The len guards matter because a tail made only of separators, such as "\f",
                    // splits to an empty array under the default limit. A missing title becomes
                    // "".
                    jsBridge.showAlert((len > 0)?args[0]:"",(len > 1)?args[1]:"");
                }
                else if (message.startsWith("ShowPopup",4))
                {
                    args = message.substring(14).split("\f");
                    len = args.length;
                    // Same two-field pattern. The second field reaches showToastWithLength as text
                    // and is interpreted there.
                    jsBridge.showToastWithLength((len > 0)?args[0]:"", (len > 1)?args[1]:"");
                }    
                else if (message.startsWith("Execute",4))
                {
                    // The whole tail after Execute and its separator is passed on as script text,
                    // form feeds included.
                    jsBridge.executeJs(message.substring(12));
                }    
                else if (message.startsWith("CreateDebug",4))
                {
                    jsBridge.createEngineDebug();
                }    
                else if (message.startsWith("Debug",4))
                {
                    // The text after Debug goes to a toast, with false as the second flag.
                    jsBridge.showToast(message.substring(10), false);
                }    
                else if (message.startsWith("SetDebugEnabled",4))
                {
                    // One chained assignment sets the bridge's jsReady and the engine's ready flag
                    // to the same parsed value. ready gates the Debug broadcasts in this method
                    // and in onConsoleMessage.
                    engine.jsBridge.jsReady = engine.ready = ScriptFileUtils.parseBoolean(message.substring(20));
                }    
                else if (message.startsWith("ShowDebug",4))
                {
                    // Shows or hides the engine debug view according to the flag parsed by
                    // ScriptFileUtils.parseBoolean.
                    jsBridge.showEngineDebug(ScriptFileUtils.parseBoolean(message.substring(14)));
                }    
                
                // App Properties and Status...            

                else if (message.startsWith("GetName",4))
                {
                    // Returns the bridge's app name. GetPath below builds on the same name.
                    retval = jsBridge.appName;
                }    
                else if (message.startsWith("GetPath",4))
                {
                    // The path joins a fixed storage prefix with the app name. Nothing checks that
                    // the folder exists.
                    retval = "/sdcard/" + jsBridge.appName;  
                }    
            	else if (message.startsWith("GetBuildNum",4))
                {
            		// Build.VERSION.SDK is the platform API level already in string form, so it is
            		// returned without conversion.
            		retval = Build.VERSION.SDK;
                }  
            	else if (message.startsWith("GetModel",4))
                {
            		retval = Build.MODEL;
                }  
                else if (message.startsWith("IsTablet",4))
                {
                    // Booleans go back as "true" or "false" via Boolean.toString, like the other
                    // boolean results here.
                    retval = Boolean.toString(IOIOScript.isTablet);
                }    
                else if (message.startsWith("IsLicensed",4))
                {
                	// Reports the engine's autoRun flag as the answer to IsLicensed.
                	retval = Boolean.toString(engine.autoRun);
                }
    
                // Utility functions            
                else if (message.startsWith("SetOnError",4))
                {
                    // The tail after SetOnError is the handler name. onConsoleMessage later reads
                    // engine.scriptName to choose between calling a handler, suppressing and
                    // showing a toast.
                    engine.setScriptName(message.substring(15));
                }  
                else if (message.startsWith("ExtractAssets",4))
                {
                    // A missing or unparsable flag falls back to false through parseBooleanOr.
                    jsBridge.extractAssets(ScriptFileUtils.parseBooleanOr(message.substring(18),false));
                }  
                else if (message.startsWith("ShowProgress\f",4))
                {
                    // The form feed in the test keeps ShowProgressBar from matching here. The name
                    // plus separator fill indices 4 to 16, so the caption starts at 17.
                    jsBridge.showLoading(message.substring(17));
                }   
                else if (message.startsWith("UpdateProgressBar",4))
                {
                    // UpdateProgressBar fills indices 4 to 20 and its separator sits at 21, so the
                    // value starts at 22 and is rounded to an int before setProgress.
                    jsBridge.setProgress(ScriptFileUtils.parseRoundedInt(message.substring(22)));
                }   
                else if (message.startsWith("HideProgress",4))
                {
                    // HideProgress uses the bridge's general dismissDialogs rather than a call
                    // tied to one dialog.
                    jsBridge.dismissDialogs();
                }   
            	else if (message.startsWith("Exit",4))
                {
                	// The flag after Exit defaults to false and is passed to releaseAll.
                	jsBridge.releaseAll(ScriptFileUtils.parseBooleanOr(message.substring(9),false));
                }
                else if (message.startsWith("Wait",4))
                {
                	// Float.parseFloat throws NumberFormatException on a missing or non-numeric
                	// delay. The outer catch logs it, and the prompt returns null.
                	WebBridge.wait(Float.parseFloat(message.substring(9)));
                }
                else if (message.startsWith("HideKeyboard",4))
                {
                    ScriptFileUtils.parseBooleanOr(message.substring(17), false);
                	jsBridge.hideKeyboard();
                }
                else if (message.startsWith("Vibrate",4))
                {
                	// vibrate receives the raw text after the command, so any parsing of the
                	// pattern happens in the bridge.
                	jsBridge.vibrate(message.substring(12));
                }  
                else if (message.startsWith("GetTop",4))
                {
                    // GetTop returns getStatusBarFraction rendered by Float.toString.
                    retval = Float.toString(jsBridge.getStatusBarFraction());
                }
                else if (message.startsWith("GetScreenWidth",4))
                {
                    // The Screen sizes come from getScreenWidth and getScreenHeight, while the
                    // Display variants below use the bridge's scaled values. All of them return
                    // float strings.
                    retval = Float.toString(jsBridge.getScreenWidth());
                }
                else if (message.startsWith("GetScreenHeight",4))
                {
                    retval = Float.toString(jsBridge.getScreenHeight());
                }
                else if (message.startsWith("GetDisplayWidth",4))
                {
                    retval = Float.toString(jsBridge.getScaledWidth());
                }
                else if (message.startsWith("GetDisplayHeight",4))
                {
                    retval = Float.toString(jsBridge.getScaledHeight());
                }
                else if (message.startsWith("GetScreenDensity",4))
                {
                    // Density is a static int on IOIOScript, so it does not depend on this engine.
                    retval = Integer.toString(IOIOScript.screenDensity);
                }
                else if (message.startsWith("GetOrientation",4))
                {
                    // GetOrientation uses getOrientationLabel, while GetDefaultOrientation below
                    // uses getOrientationName. They are separate lookups.
                    retval = jsBridge.getOrientationLabel();
                }
                else if (message.startsWith("SetOrientation",4))
                {
                	// SetOrientation fills indices 4 to 17 and its separator sits at 18, so the
                	// orientation name starts at 19.
                	jsBridge.setOrientation(message.substring(19));
                }
                else if (message.startsWith("GetDefaultOrientation",4))
                {
                    retval = jsBridge.getOrientationName();
                }
                else if (message.startsWith("GetRotation",4))
                {
                    // Rotation is read from the IOIOScript instance rather than from the bridge.
                    retval = Integer.toString(engine.ioioScript.getRotation());
                }
                else if (message.startsWith("PreventScreenLock",4))
                {
                    // Boolean.parseBoolean yields true only for "true" in any letter case. Any
                    // other text, including an empty tail, passes false to setWakeLock.
                    boolean act = Boolean.parseBoolean(message.substring(22)); 
                    jsBridge.setWakeLock(act);
                } 
                else if (message.startsWith("PreventWifiSleep",4))
                {
                    // PreventWifiSleep takes no argument and always calls acquireWifiLock.
                    jsBridge.acquireWifiLock();
                } 

                // File I/O functions

                else if (message.startsWith("MakeFolder",4))
                {
                	// Folder and file checks use static WebBridge helpers, not the bridge
                	// instance.
                	WebBridge.makeFolder(message.substring(15));
                }
                else if (message.startsWith("FolderExists",4))
                {
                    // FolderExists fills indices 4 to 15 and its separator sits at 16, so the path
                    // starts at 17.
                    retval = Boolean.toString(WebBridge.folderExists(message.substring(17)));
                }
            	else if (message.startsWith("FileExists",4))
                {
            		retval = Boolean.toString(WebBridge.fileExists(message.substring(15)));
                }
            	else if (message.startsWith("GetExternalFolder",4))
                {
                    // GetExternalFolder takes no arguments and returns the storage path string
                    // directly.
                    retval = WebBridge.getExternalStoragePath();
                }
            	else if (message.startsWith("ReadFile",4))
                {
                    // ReadFile goes through readAsset. If that returns null, the prompt is
                    // confirmed with null like any other empty result.
                    retval = jsBridge.readAsset(message.substring(13));
                }

                else if (message.startsWith("StopApp",4))
                {
                	message.substring(12);
                	// StopApp finishes through finishNewActivity.
                	jsBridge.finishNewActivity();
                }
                else if (message.startsWith("StartService",4))
                {
                	// StartService and StopService take no arguments.
                	jsBridge.startBackgroundService();
                }
                else if (message.startsWith("StopService",4))
                {
                	jsBridge.stopBackgroundService();
                }
                else if (message.startsWith("GetOptions",4))
                {
                	jsBridge = engine.jsBridge;
                }
                else if (message.startsWith("KillApp",4))
                {
                	// KillApp rounds its argument to an int for killProcess.
                	jsBridge.killProcess(ScriptFileUtils.parseRoundedInt(message.substring(12)));
                }
                else if (message.startsWith("GetData",4))
                {
                	// GetData returns the stored value for the key after the command; SetData
                	// below writes such values.
                	retval = jsBridge.getData(message.substring(12));
                }
                else if (message.startsWith("SetClipboardText",4))
                {
                	// Everything after SetClipboardText and its separator is copied, form feeds
                	// included.
                	jsBridge.copyToClipboard(message.substring(21));
                }
                else if (message.startsWith("IsBluetoothOn",4))
                {
                	// Bluetooth state is read through a static helper, so it does not depend on
                	// the bridge instance.
                	retval = Boolean.toString(WebBridge.isBluetoothEnabled());
                }
                else if (message.startsWith("IsScreenOn",4))
                {
                	retval = Boolean.toString(jsBridge.isScreenOn());
                }
                else if (message.startsWith("SetScreenBrightness",4))
                {
                	// Reads the brightness from parts[1], the first form-feed field of the whole
                	// message. For example, a message ending in "SetScreenBrightness\f0.5" passes
                	// 0.5 through parseFloatOrMinusOne.
                	jsBridge.setScreenBrightness(ScriptFileUtils.parseFloatOrMinusOne(parts[1]));
                }
                else if (message.startsWith("TextToSpeech",4))
                {
                	args = message.substring(17).split("\f",-1);
                	// The -1 split keeps empty second and third fields, so args[1] and args[2]
                	// exist whenever both separators are sent. Both go through
                	// ScriptFileUtils.parseFloat with 1 as its second argument.
                	jsBridge.speak(args[0], ScriptFileUtils.parseFloat(args[1],1), ScriptFileUtils.parseFloat(args[2],1));
                }
                else if (message.startsWith("CreateShortcut",4))
                {
                	args = message.substring(19).split("\f",-1);
                	// All three shortcut fields are required. A message with fewer separators
                	// throws ArrayIndexOutOfBoundsException, and the outer catch turns that into a
                	// null result.
                	jsBridge.createShortcut(args[0], args[1], args[2]);
                }
                else if (message.startsWith("StartApp",4))
                {
                	args = message.substring(13).split("\f");
                	len = args.length;
                	// The name picks the launcher. Names containing "SWS-" load as a script in
                	// this engine, names containing "SW-" start a smart watch app, and anything
                	// else opens a new activity.
                	if (args[0].indexOf("SWS-") >= 0)
                	{
            			engine.loadScript(args[0]);
                	}
                	else if (args[0].indexOf("SW-") >= 0)
                	{
                		Context ctx = engine.context;
                		// startApp receives only the name and true; no context is handed over.
                		SmartWatchService.startApp(args[0], true);
                	}
                	else
                	{
            			// The optional second field defaults to "" when the name comes alone.
            			jsBridge.startNewActivity(args[0], (len > 1)?args[1]:"");
                	}
                }
                else if (message.startsWith("ListFolder",4))
                {
                	args = message.substring(15).split("\f");
                	len = args.length;
                	// The second field defaults to "" when absent. The listing comes back as the
                	// single string listFolder returns.
                	retval = WebBridge.listFolder(args[0], (len > 1)?args[1]:"");
                }
            	else if (message.startsWith("SetData",4))
                {
            		args = message.substring(12).split("\f");
                	// SetData needs a key and a value. Under the default split a trailing empty
                	// value is dropped, so args[1] throws and the catch returns null without
                	// storing anything.
                	jsBridge.putData(args[0], args[1]);
                }
            	else if (message.startsWith("SetOnBroadcast",4))
                {
                	// The broadcast handler name is stored on the IOIOScript instance, not on the
                	// bridge.
                	engine.ioioScript.setOnBroadcast(message.substring(19));
                }
            	else if (message.startsWith("Broadcast",4))
                {
                	args = message.substring(14).split("\f");
            		// Two fields go to sendMailEvent. As with SetData, a trailing empty second
            		// field drops out and the index throws.
            		jsBridge.sendMailEvent(args[0], args[1]);
                }
            	else if (message.startsWith("EnableBackKey",4))
                {
                	// EnableBackKey falls back to false when the flag is missing or unparsable.
                	jsBridge.enableBackKey(ScriptFileUtils.parseBooleanOr(message.substring(18),false));
                }
            	else if (message.startsWith("SendMail",4))
                {
                	args = message.substring(13).split("\f");
                	len = args.length;
                	// Only the first field is required; the second and third default to "".
                	jsBridge.sendEmail(args[0], (len > 1)?args[1]:"",(len > 2)?args[2]:"");
                }
            	else if (message.startsWith("OpenFile",4))
                {
                	args = message.substring(13).split("\f");
                	len = args.length;
                	// OpenFile uses the same one-required, two-optional pattern as SendMail.
                	jsBridge.openFile(args[0], (len > 1)?args[1]:"",(len > 2)?args[2]:"");
                }
            	else if (message.startsWith("WriteFile",4))
                {
                	args = message.substring(14).split("\f",-1);
                	// The -1 split keeps an empty last field, so args[2] exists. The middle field
                	// passes through nullIfUndefined before saveFile.
                	WebBridge.saveFile(args[0], ScriptFileUtils.nullIfUndefined(args[1]), args[2]);
                }
            	else if (message.startsWith("DeleteFile",4))
                {
                    String filename = message.substring(15).split("\f")[0];
                    // Only the first field is used; it is passed to deleteFile together with
                    // IOIOScript.mainDir.
                    ScriptFileUtils.deleteFile(filename, IOIOScript.mainDir);
                }
            	else if (message.startsWith("DeleteFolder",4))
                {
                    String dirname = message.substring(17).split("\f")[0];
                    // DeleteFolder likewise passes only its first field, with IOIOScript.mainDir,
                    // to deleteRecursively.
                    ScriptFileUtils.deleteRecursively(dirname, IOIOScript.mainDir);
                }
            	else if (message.startsWith("RenameFile",4))
                {
                	args = message.substring(15).split("\f");
                	// RenameFile needs both names. A missing second field throws into the catch.
                	WebBridge.renameFile(args[0], args[1]);
                }
            	else if (message.startsWith("ShowProgressBar",4))
                {
                	args = message.substring(20).split("\f");
                	len = args.length;
                	// The value defaults to 0 when absent. ShowProgress above cannot capture this
                	// command because its test includes the separator.
                	jsBridge.showProgress((len > 0)?args[0]:"", (len > 1)?ScriptFileUtils.parseRoundedInt(args[1]):0);
                }

            	else if (message.startsWith("LoadText",4))
                {
                	args = message.substring(13).split("\f",-1);
                	String filename = ScriptFileUtils.nullIfUndefined(args[2]);
                	// The third field names the storage file. When nullIfUndefined returns null,
                	// the engine's scriptType is used instead, and the Save and Load commands
                	// below repeat this fallback.
                	if (filename == null) filename = engine.scriptType;
                	// The default-value field also passes through nullIfUndefined before loadText.
                	retval = ScriptFileUtils.loadText(engine.context, args[0], ScriptFileUtils.nullIfUndefined(args[1]), filename);
                }
            	
            	else if (message.startsWith("SaveText",4))
                {
                	args = message.substring(13).split("\f",-1);
                	String filename = ScriptFileUtils.nullIfUndefined(args[2]);
                	if (filename == null) filename = engine.scriptType;
                    // SaveText has the same length as LoadText, so both read their fields from
                    // index 13.
                    ScriptFileUtils.saveText(engine.context, args[0], ScriptFileUtils.nullIfUndefined(args[1]), filename);
                }
            	
            	else if (message.startsWith("LoadNumber",4))
                {
                    args = message.substring(15).split("\f",-1);
                    String filename = ScriptFileUtils.nullIfUndefined(args[2]);
                    if (filename == null) filename = engine.scriptType;
                	// The default value is parsed with parseFloatOrMinusOne, and the loaded float
                	// returns as text via Float.toString.
                	retval = Float.toString(ScriptFileUtils.loadFloat(engine.context, args[0], ScriptFileUtils.parseFloatOrMinusOne(args[1]), filename));
                }
                else if (message.startsWith("LoadBoolean",4))
                {
                    args = message.substring(16).split("\f",-1);
                    String filename = ScriptFileUtils.nullIfUndefined(args[2]);
                    if (filename == null) filename = engine.scriptType;
                    // LoadBoolean is one character longer than LoadNumber, so its fields start at
                    // 16, not 15.
                    retval = Boolean.toString(ScriptFileUtils.loadBoolean(engine.context, args[0], ScriptFileUtils.parseBoolean(args[1]), filename));
                }
            	else if (message.startsWith("SaveNumber",4))
                {
                	args = message.substring(15).split("\f",-1);
                	String filename = ScriptFileUtils.nullIfUndefined(args[2]);
                	if (filename == null) filename = engine.scriptType;
                    // SaveNumber stores the float parsed from the second field under the key in
                    // the first field.
                    ScriptFileUtils.saveFloat(engine.context, args[0], ScriptFileUtils.parseFloatOrMinusOne(args[1]), filename);
                }
                else if (message.startsWith("SaveBoolean",4))
                {
                    args = message.substring(16).split("\f",-1);
                    String filename = ScriptFileUtils.nullIfUndefined(args[2]);
                    if (filename == null) filename = engine.scriptType;
                    // SaveBoolean parses its value with parseBoolean before storing it.
                    ScriptFileUtils.saveBoolean(engine.context, args[0], ScriptFileUtils.parseBoolean(args[1]), filename);
                }
                else if (message.startsWith("CreateDialog",4))
                {
                }
                else if (message.startsWith("CreateYesNoDialog",4))
                {
                    // The text after the command goes to createYesNoDialog. registerObject returns
                    // the id that becomes the result, and later Ynd commands look the dialog up by
                    // that id.
                    Object yesno = engine.ioioScript.app.createYesNoDialog(message.substring(22));
                    retval = jsBridge.registerObject(yesno, false);
                }
                
                // ------------ MenuButton ------------

                else if (message.startsWith("SetMenu",4))
                {
                    args = message.substring(12).split("\f");
                    len = args.length;
                    // SetMenu takes two optional fields, each defaulting to "".
                    jsBridge.setMenu((len > 0)?args[0]:"", (len > 1)?args[1]:"");
                }
                else if (message.startsWith("CreateLayout",4))
                {
                    args = message.substring(17).split("\f");
                    len = args.length;
                    // Both fields default to "". The new layout is registered with true, like the
                    // other view-creating commands in this branch.
                    Object layout = engine.ioioScript.app.createLayout((len > 0)?args[0]:"",(len > 1)?args[1]:"");
                    retval = jsBridge.registerObject(layout, true);
                }
                else if (message.startsWith("AddLayout",4))
                {
                    // The same tail serves as lookup key and as id argument, so the layout must be
                    // registered first. An unknown id makes get return null, which the cast passes
                    // on.
                    engine.ioioScript.app.addLayout((ViewGroup)jsBridge.objects.get(message.substring(14)),message.substring(14));
                }
                else if (message.startsWith("RemoveLayout",4))
                {
                    // RemoveLayout reads its id from index 17 and looks it up in the same
                    // registry.
                    engine.ioioScript.app.removeLayout((ViewGroup)jsBridge.objects.get(message.substring(17)));
                }

                // ============ Views & Layouts ============

                // Button -----------------------------------
                else if (message.startsWith("CreateImageButton",4))
                {
                	// CreateImageButton is tested before CreateImage; otherwise the shorter prefix
                	// would capture it.
                	args = message.substring(22).split("\f");
                	len = args.length;
                	// Width and height fall back to -1 when absent and otherwise go through
                	// parseFloatOrMinusOne; the fourth field defaults to "".
                	Object imagebutton = engine.ioioScript.app.createImageButton((len > 0)?args[0]:"",(len > 1)?ScriptFileUtils.parseFloatOrMinusOne(args[1]):-1,(len > 2)?ScriptFileUtils.parseFloatOrMinusOne(args[2]):-1,(len > 3)?args[3]:"");
                	retval = jsBridge.registerObject(imagebutton, true);
                }    
                else if (message.startsWith("CreateImage",4))
                {
                	args = message.substring(16).split("\f");
                	len = args.length;
                	// The file name first passes through IOIOScript.resolvePath with null as the
                	// first argument. The last two optional fields are rounded to ints and default
                	// to 0.
                	Object imageview = engine.ioioScript.app.createImage(IOIOScript.resolvePath(null, args[0]),(len > 1)?ScriptFileUtils.parseFloatOrMinusOne(args[1]):-1,(len > 2)?ScriptFileUtils.parseFloatOrMinusOne(args[2]):-1,(len > 3)?args[3]:"",(len > 4)?ScriptFileUtils.parseRoundedInt(args[4]):0,(len > 5)?ScriptFileUtils.parseRoundedInt(args[5]):0);
                	retval = jsBridge.registerObject(imageview, true);
                }  
                else if (message.startsWith("CreateCameraView",4))
                {
                	args = message.substring(21).split("\f");
                	len = args.length;
                	// Width and height are indexed without a len guard, so both are required; only
                	// the third field is optional.
                	Object camera = engine.ioioScript.app.createCameraView(ScriptFileUtils.parseFloatOrMinusOne(args[0]),ScriptFileUtils.parseFloatOrMinusOne(args[1]),(len > 2)?args[2]:"");
                	retval = jsBridge.registerObject(camera, true);
                }  
                else if (message.startsWith("CreateTextEdit",4))
                {
                	// CreateTextEdit must be tested before CreateText for the same prefix reason.
                	args = message.substring(19).split("\f");
                	len = args.length;
                	Object textedit = engine.ioioScript.app.createTextEdit((args[0]),(len > 1)?ScriptFileUtils.parseFloatOrMinusOne(args[1]):-1,(len > 2)?ScriptFileUtils.parseFloatOrMinusOne(args[2]):-1,(len > 3)?args[3]:""); 
                	retval = jsBridge.registerObject(textedit, true);
                }    
                else if (message.startsWith("CreateText",4))
                {
                	args = message.substring(15).split("\f");
                	len = args.length;
                	// CreateText indexes width and height without a len guard, so a text-only
                	// message throws into the catch.
                	Object textview = engine.ioioScript.app.createText((args[0]),ScriptFileUtils.parseFloatOrMinusOne(args[1]),ScriptFileUtils.parseFloatOrMinusOne(args[2]),(len > 3)?args[3]:"");
                	retval = jsBridge.registerObject(textview, true);
                }    
                else if (message.startsWith("CreateButton",4))
                {
                	Object button = null;
                	args = message.substring(17).split("\f");
                	len = args.length;
                	button = engine.ioioScript.app.createButton((len > 0)?args[0]:"",(len > 1)?ScriptFileUtils.parseFloatOrMinusOne(args[1]):-1,(len > 2)?ScriptFileUtils.parseFloatOrMinusOne(args[2]):-1,(len > 3)?args[3]:"");
                	retval = jsBridge.registerObject(button, true);
                	// The new button receives its own registry id through SetId. The inner catch
                	// only logs a failure, so the id is still returned.
                	try
                	{
                	  ((IOIOScript$ButtonIF)button).SetId(retval);
                	} catch (Exception e) {
                	  Log.e(ScriptEng.logTag, "------ ERROR: Script method failed ------", e);
                	}
                }
                else if (message.startsWith("CreateToggle",4))
                {
                	args = message.substring(17).split("\f");
                	len = args.length;
                	// CreateToggle, CreateCheckBox and CreateSpinner take the same four fields as
                	// CreateButton but are not given their ids.
                	Object toggle = engine.ioioScript.app.createToggle((len > 0)?args[0]:"",(len > 1)?ScriptFileUtils.parseFloatOrMinusOne(args[1]):-1,(len > 2)?ScriptFileUtils.parseFloatOrMinusOne(args[2]):-1,(len > 3)?args[3]:"");
                	retval = jsBridge.registerObject(toggle, true);
                }                
                else if (message.startsWith("CreateCheckBox",4))
                {
                	args = message.substring(19).split("\f");
                	len = args.length;
                	Object checkbox = engine.ioioScript.app.createCheckBox((len > 0)?args[0]:"",(len > 1)?ScriptFileUtils.parseFloatOrMinusOne(args[1]):-1,(len > 2)?ScriptFileUtils.parseFloatOrMinusOne(args[2]):-1,(len > 3)?args[3]:"");
                	retval = jsBridge.registerObject(checkbox, true);
                }
                else if (message.startsWith("CreateSpinner",4))
                {
                	args = message.substring(18).split("\f");
                	len = args.length;
                	Object spinner = engine.ioioScript.app.createSpinner((len > 0)?args[0]:"",(len > 1)?ScriptFileUtils.parseFloatOrMinusOne(args[1]):-1,(len > 2)?ScriptFileUtils.parseFloatOrMinusOne(args[2]):-1,(len > 3)?args[3]:"");
                	retval = jsBridge.registerObject(spinner, true);
                }
                else if (message.startsWith("CreateSeekBar",4))
                {
                	args = message.substring(18).split("\f");
                	len = args.length;
                	// Float.parseFloat is used directly, so both numbers are required and a bad
                	// one throws into the outer catch.
                	Object seekbar = engine.ioioScript.app.createSeekBar(Float.parseFloat(args[0]), Float.parseFloat(args[1]), (len > 2)?args[2]:"");
                	retval = jsBridge.registerObject(seekbar, true);
                }
                else if (message.startsWith("CreateListDialog",4))
                {
                	// CreateListDialog and CreateListView are tested before CreateList so the
                	// shorter prefix does not capture them.
                	args = message.substring(21).split("\f");
                	len = args.length;
                	Object listdialog = engine.ioioScript.app.createListDialog((len > 0)?args[0]:"", (len > 1)?args[1]:"", (len > 2)?args[2]:"");
                	// List dialogs are registered with false, unlike the views above.
                	retval = jsBridge.registerObject(listdialog, false);
                }
                else if (message.startsWith("CreateListView",4))
                {
                	// CreateListView reads parts[1] to parts[3] from the full -1 split, so three
                	// separators must be present even if fields are empty.
                	Object listview = engine.ioioScript.app.createListView(parts[1],parts[2],parts[3]);
                	retval = jsBridge.registerObject(listview, false);
                }               
                else if (message.startsWith("CreateList",4))
                {
                	args = message.substring(15).split("\f");
                	len = args.length;
                	// Like CreateButton: the first field defaults to "", sizes default to -1, and
                	// the fourth field defaults to "".
                	Object lst = engine.ioioScript.app.createList((len > 0)?args[0]:"",(len > 1)?ScriptFileUtils.parseFloatOrMinusOne(args[1]):-1, (len > 2)?ScriptFileUtils.parseFloatOrMinusOne(args[2]):-1,(len > 3)?args[3]:"");
                	retval = jsBridge.registerObject(lst, true);
                }
                else if (message.startsWith("CreateWeb",4))
                {
                	args = message.substring(14).split("\f");
                	len = args.length;
                	// Sizes default to -1 only when missing. A present but empty middle field
                	// reaches Float.parseFloat and throws.
                	Object web = engine.ioioScript.app.createWeb((len > 0)?Float.parseFloat(args[0]):-1,(len > 1)?Float.parseFloat(args[1]):-1, (len > 2)?args[2]:"");
                	retval = jsBridge.registerObject(web, true);
                }

                // Tabs -----------------------------------
                else if (message.startsWith("CreateTabs",4))
                {
                    args = message.substring(15).split("\f");
                    len = args.length;
                    // CreateTabs takes two fields, each defaulting to "", and registers the tab
                    // host with true.
                    Object tab = engine.ioioScript.app.createTabs((len > 0)?args[0]:"",(len > 1)?args[1]:"");
                    retval = jsBridge.registerObject(tab, true);
                }   

                // Scrollview -----------------------------------
                
                else if (message.startsWith("CreateScroller",4))
                {
                	args = message.substring(19).split("\f");
                	len = args.length;

                	// CreateScroller uses the same size parsing and -1 fallbacks as CreateWeb.
                	Object scroller = engine.ioioScript.app.createScroller((len > 0)?Float.parseFloat(args[0]):-1,(len > 1)?Float.parseFloat(args[1]):-1,(len > 2)?args[2]:"");
                	retval = jsBridge.registerObject(scroller, true);
                }   
            	
                else if (message.startsWith("CreateBluetoothList",4))
                {
                	// The whole tail goes to createBluetoothList, and the picker is registered
                	// with false.
                	Object btlist = engine.ioioScript.app.createBluetoothList(message.substring(24));
                	retval = jsBridge.registerObject(btlist, false);
                }                
                else if (message.startsWith("CreateNetClient",4))
                {
                	// The network, audio, sensor, locator, NXT, IOIO, SMS, smart watch and email
                	// helpers are built by the bridge rather than the app, and each is registered
                	// with false.
                	Object net = jsBridge.createNetClient(message.substring(20));
                	retval = jsBridge.registerObject(net, false);
                }
                else if (message.startsWith("CreateMediaPlayer",4))
                {
                	Object audio = jsBridge.createAudioPlayer();
                	retval = jsBridge.registerObject(audio, false);
                }
                else if (message.startsWith("CreateSensor",4))
                {
                	// Two optional fields, each defaulting to "", go to createSensor.
                	String[] sargs = message.substring(17).split("\f");
                    len = sargs.length;
                	Object sensor = jsBridge.createSensor((len > 0)?sargs[0]:"",(len > 1)?sargs[1]:"");
                	retval = jsBridge.registerObject(sensor, false);
                }
                else if (message.startsWith("CreateLocator",4))
                {
                	String[] aargs = message.substring(18).split("\f");
                    len = aargs.length;
                	Object locator = jsBridge.createLocator((len > 0)?aargs[0]:"", (len > 1)?aargs[1]:"");
                	retval = jsBridge.registerObject(locator, false);
                }
                else if (message.startsWith("CreateNxtRemote",4))
                {
                	Object nxtremote = jsBridge.createNxtRemote();
                	retval = jsBridge.registerObject(nxtremote, false);
                }
                else if (message.startsWith("CreateIOIO",4))
                {
                	// The tail goes to createIoio. The IOI branch below casts these registry
                	// entries to IoioManager.
                	Object ioio = jsBridge.createIoio(message.substring(15));
                	retval = jsBridge.registerObject(ioio, false);
                }
                else if (message.startsWith("CreateSMS",4))
                {
                	Object sms = jsBridge.createSms();
                	retval = jsBridge.registerObject(sms, false);
                }
                else if (message.startsWith("CreateSmartWatch",4))
                {
                	// Create SmartWatchClient Client
                	String[] sargs = message.substring(21).split("\f",-1);
                	// Only the first field reaches createSmartWatch. The -1 split guarantees it
                	// exists even when it is empty.
                	Object smartwatch = jsBridge.createSmartWatch(sargs[0]);
                	retval = jsBridge.registerObject(smartwatch, false);
                }
                else if (message.startsWith("CreateEmail",4))
                {
                	String[] eargs = message.substring(16).split("\f",-1);
                	// Two fields are needed. The -1 split keeps an empty second field, so args[1]
                	// exists whenever the separator is sent.
                	Object email = jsBridge.createEmail(eargs[0], eargs[1]);
                	retval = jsBridge.registerObject(email, false);
                }
                
                // Get last clicked button
                else if(message.startsWith("GetLastButton", 4))
                {
                    // Returns lastButton from the IOIOScript instance; nothing in this class
                    // writes it.
                    retval = engine.ioioScript.lastButton;
                }
            }

            // ------- Obj object -------
            else if (message.startsWith("Obj"))
            {
                // Release only removes the registry entry. This branch does not detach the view.
                if (message.startsWith("Release",4))
                {
                    engine.jsBridge.objects.remove(id);
                }
                else
                {
                    // The other Obj commands treat the registry entry as a View. An unknown id
                    // yields null, which the cast lets through.
                    View obj = (View)engine.jsBridge.objects.get(id);
                    if (message.startsWith("SetVisibility",4))
                    {
                        // SetVisibility fills indices 4 to 16 and its separator sits at 17, so the
                        // mode starts at 18.
                        IOIOScript.setVisibility(obj, message.substring(18));
                    }
                    else if (message.startsWith("GetVisibility",4))
                    {
                        retval = IOIOScript.getVisibility(obj);
                    }
                    else if (message.startsWith("SetPosition",4))
                    {
                        args = message.substring(16).split("\f",-1);
                        // The -1 split keeps all four fields. The first two use
                        // parseFloatOrMinusOne, and the last two use parseFloat with -1 as its
                        // second argument.
                        engine.ioioScript.setPosition(obj, ScriptFileUtils.parseFloatOrMinusOne(args[0]), ScriptFileUtils.parseFloatOrMinusOne(args[1]), ScriptFileUtils.parseFloat(args[2],-1), ScriptFileUtils.parseFloat(args[3],-1));
                    }
                    else if (message.startsWith("SetSize",4))
                    {
                        args = message.substring(12).split("\f");
                        engine.ioioScript.setSize(obj, ScriptFileUtils.parseFloatOrMinusOne(args[0]), ScriptFileUtils.parseFloatOrMinusOne(args[1]));
                    }
                    else if (message.startsWith("GetHeight",4))
                    {
                        // Reports a fraction of the screen. For example, a 540-pixel view on a
                        // screenHeight of 1080 returns "0.5"; the float division does not
                        // truncate.
                        float height = obj.getHeight();
                        retval = Float.toString(height / engine.ioioScript.screenHeight);
                    }
                    else if (message.startsWith("GetWidth",4))
                    {
                        float width = obj.getWidth();
                        // Width works the same way, dividing by screenWidth; a 270-pixel view on a
                        // 1080-pixel width returns "0.25".
                        retval = Float.toString(width / engine.ioioScript.screenWidth);
                    }
                    else if (message.startsWith("SetMargins",4))
                    {
                        args = message.substring(15).split("\f");
                        len = args.length;
                        // Missing fields default to 0, but a present non-numeric field makes
                        // Float.parseFloat throw.
                        engine.ioioScript.setMargins(obj, (len > 0)?Float.parseFloat(args[0]):0, (len > 1)?Float.parseFloat(args[1]):0,
                                (len > 2)?Float.parseFloat(args[2]):0, (len > 3)?Float.parseFloat(args[3]):0);
                    }
                    else if (message.startsWith("SetPadding",4))
                    {
                        args = message.substring(15).split("\f");
                        len = args.length;
                        // SetPadding parses its four values exactly like SetMargins.
                        engine.ioioScript.setPadding(obj, (len > 0)?Float.parseFloat(args[0]):0, (len > 1)?Float.parseFloat(args[1]):0,
                                (len > 2)?Float.parseFloat(args[2]):0, (len > 3)?Float.parseFloat(args[3]):0);
                    }
                    else if (message.startsWith("SetBackground",4))
                    {
                        args = message.substring(18).split("\f");
                        len = args.length;
                        // The second field defaults to "" when absent.
                        engine.ioioScript.setBackground(obj, args[0], (len > 1)?args[1]:"");
                    }
                    else if (message.startsWith("SetBackColor",4))
                    {
                        // Color.parseColor accepts forms such as "#RRGGBB" and throws
                        // IllegalArgumentException on an unknown color, which the outer catch
                        // handles.
                        IOIOScript.setBackColor(obj, Color.parseColor(message.substring(17)));
                    }
                    else if (message.startsWith("SetBackGradient",4))
                    {
                        args = message.substring(20).split("\f");
                        len = args.length;
                        // A first field containing "radial" in any letter case selects a radial
                        // gradient built from fields 1 to 5 and, if present, field 7. Otherwise a
                        // linear gradient uses fields 1 and 2 and, if present, field 4.
                        if (args[0].toLowerCase().indexOf("radial") >= 0)
                            engine.ioioScript.setRadialGradient(obj, ScriptFileUtils.parseFloatOrMinusOne(args[1]), ScriptFileUtils.parseFloatOrMinusOne(args[2]), ScriptFileUtils.parseFloatOrMinusOne(args[3]),
                                    args[4], args[5], (len > 7)?args[7]:"");
                        else
                            IOIOScript.setLinearGradient(obj, args[1], args[2], (len > 4)?args[4]:"");
                    }
                }
            }

            // ------- Lay object -------
            else if (message.startsWith("Lay")) 
            {    
                // An unknown id returns null, so getClass throws NullPointerException and the
                // catch returns null.
                Object lay = engine.jsBridge.objects.get(id);
                // type starts as "L" and changes only on an exact class match, so a subclass of
                // the frame or absolute wrapper is handled as linear.
                String type = "L";
                Class<?> laytype = lay.getClass();
                // "F" marks frame layouts and "R" absolute layouts. The later branches use these
                // letters to choose the cast.
                if (laytype == IOIOScript$FrameLayoutIF.class) type = "F";
                else if (laytype == IOIOScript$AbsoluteLayoutIF.class) type = "R";
                         
                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...
                }
                else if (message.startsWith("SetOrientation",4)) 
                {
                    String orient = message.substring(19); 
                    // type only ever holds one of these three literals, so the identity
                    // comparisons work. Only linear layouts react to SetOrientation.
                    if (type == "L") ((IOIOScript$LinearLayoutIF)lay).applyOrientation(orient);
                }
                else if (message.startsWith("AddChild",4)) 
                {
                    String child = message.substring(13);
                    // AddChild looks the child up by its id and passes it to the add call for this
                    // layout kind.
                    if (type == "L") ((IOIOScript$LinearLayoutIF)lay).attachChild((View)jsBridge.objects.get(child));
                    else if (type == "F") ((IOIOScript$FrameLayoutIF)lay).addChildView((View)jsBridge.objects.get(child));
                    else if (type == "R") ((IOIOScript$AbsoluteLayoutIF)lay).addChildView((View)jsBridge.objects.get(child));  
                }        
                else if (message.startsWith("RemoveChild",4)) 
                {
                    String child = message.substring(16);
                    // RemoveChild routes to registerView on linear layouts and to addChildSync on
                    // the other two.
                    if (type == "L") ((IOIOScript$LinearLayoutIF)lay).registerView((View)jsBridge.objects.get(child));
                    else if (type == "F") ((IOIOScript$FrameLayoutIF)lay).addChildSync((View)jsBridge.objects.get(child));
                    else if (type == "R") ((IOIOScript$AbsoluteLayoutIF)lay).addChildSync((View)jsBridge.objects.get(child));
                }
                else if (message.startsWith("Animate", 4))
                {
                    // The -1 split keeps an empty duration, so args[1] exists. nullIfUndefined
                    // converts it before the bind call.
                    args = message.substring(12).split("\f", -1);
                    String propertyName = args[0];
                    String duration = ScriptFileUtils.nullIfUndefined(args[1]);
                    // Linear layouts use bindSource, while frame and absolute layouts use
                    // bindEvent with the same two values.
                    if (type == "L") ((IOIOScript$LinearLayoutIF)lay).bindSource(propertyName, duration);
                    else if (type == "F") ((IOIOScript$FrameLayoutIF)lay).bindEvent(propertyName, duration);
                    else if (type == "R") ((IOIOScript$AbsoluteLayoutIF)lay).bindEvent(propertyName, duration);
                }
            }

            // ------- Img object -------

            else if (message.startsWith("Img"))
            {    
                // Each Img command casts the entry to ImageViewIF once up front. An entry of
                // another kind throws ClassCastException into the catch.
                IOIOScript$ImageViewIF image = (IOIOScript$ImageViewIF)engine.jsBridge.objects.get(id);
                if (message.startsWith("DrawPoint",4))
                {
                    args = message.substring(14).split("\f");
                    // Drawing coordinates go through Float.parseFloat, so each must be present and
                    // numeric.
                    image.setPixel(Float.parseFloat(args[0]),Float.parseFloat(args[1]));
                }
                else if (message.startsWith("DrawCircle",4))
                {
                    args = message.substring(15).split("\f");
                    image.drawCircle(Float.parseFloat(args[0]),Float.parseFloat(args[1]),Float.parseFloat(args[2]));
                }
                else if (message.startsWith("DrawArc",4))
                {
                    args = message.substring(12).split("\f",-1);
                    // DrawArc needs six numbers; the -1 split keeps trailing empties, but an empty
                    // one still fails to parse.
                    image.drawArc(Float.parseFloat(args[0]),Float.parseFloat(args[1]),Float.parseFloat(args[2]),Float.parseFloat(args[3]),Float.parseFloat(args[4]),Float.parseFloat(args[5]));
                }
                else if (message.startsWith("DrawLine",4))
                {
                    args = message.substring(13).split("\f");
                    image.drawLine(Float.parseFloat(args[0]),Float.parseFloat(args[1]),Float.parseFloat(args[2]),Float.parseFloat(args[3]));
                }
                else if (message.startsWith("DrawRect",4))
                {
                    args = message.substring(13).split("\f");
                    image.drawRect(Float.parseFloat(args[0]),Float.parseFloat(args[1]),Float.parseFloat(args[2]),Float.parseFloat(args[3]));
                }
                else if (message.startsWith("DrawText",4)) 
                {
                    args = message.substring(13).split("\f");
                    image.drawText(args[0],Float.parseFloat(args[1]),Float.parseFloat(args[2]));
                }
                else if (message.startsWith("Rotate",4))
                {
                    args = message.substring(11).split("\f",-1);
                    // The -1 split keeps empty second and third fields, which parseFloat handles
                    // with 0.5f as its second argument.
                    image.rotate(ScriptFileUtils.parseFloatOrMinusOne(args[0]),ScriptFileUtils.parseFloat(args[1],0.5f),ScriptFileUtils.parseFloat(args[2],0.5f));
                }
                else if (message.startsWith("Move",4))
                {
                    args = message.substring(9).split("\f");
                    // Move and Scale each pass two values through parseFloatOrMinusOne.
                    image.translate(ScriptFileUtils.parseFloatOrMinusOne(args[0]),ScriptFileUtils.parseFloatOrMinusOne(args[1]));
                }
                else if (message.startsWith("Scale",4))
                {
                    args = message.substring(10).split("\f");
                    image.scale(ScriptFileUtils.parseFloatOrMinusOne(args[0]),ScriptFileUtils.parseFloatOrMinusOne(args[1]));
                }
                else if (message.startsWith("SetColor",4)) 
                {    
                    String colorhex = message.substring(13);
                    // SetColor fills the whole canvas, while SetPaintColor only changes the paint
                    // used by later drawing calls.
                    image.fillCanvas(Color.parseColor(colorhex)); 
                }
                else if (message.startsWith("SetPaintColor",4)) 
                {    
                    String colorhex = message.substring(18);
                    image.setPaintColor(Color.parseColor(colorhex)); 
                }
                else if (message.startsWith("SetPaintStyle",4)) 
                {    
                    String styleName = message.substring(18);
                    // The style name is passed as text to setPaintStyle.
                    image.setPaintStyle(styleName); 
                }
                else if (message.startsWith("SetTextSize",4)) 
                {    
                    float size = Float.parseFloat(message.substring(16));
                    // Text size and line width are passed to the dp setters setTextSizeDp and
                    // setStrokeWidthDp.
                    image.setTextSizeDp(size); 
                }
                else if (message.startsWith("SetLineWidth",4)) 
                {    
                    float width = Float.parseFloat(message.substring(17));
                    image.setStrokeWidthDp(width); 
                }
                else if (message.startsWith("SetName",4))
                {
                    // Unlike the SetName branches of most other kinds, this one calls a method,
                    // setCaption.
                    image.setCaption(message.substring(12)); 
                }
                else if (message.startsWith("SetOnTouch",4))
                {
                    // The touch handler name is stored through setOverrideHandler.
                    image.setOverrideHandler(message.substring(15)); 
                }
                else if (message.startsWith("GetHeight",4)) 
                {
                    // GetHeight and GetWidth return relative floats, while GetAbsHeight and
                    // GetAbsWidth return the layout's integer sizes.
                    retval = Float.toString(image.getRelativeHeight());
                }
                else if (message.startsWith("GetWidth",4)) 
                {
                    retval = Float.toString(image.getRelativeWidth());
                }
                else if (message.startsWith("GetAbsHeight", 4))
                {
                    retval = Integer.toString(image.getLayoutHeight());
                }
                else if (message.startsWith("GetAbsWidth", 4))
                {
                    retval = Integer.toString(image.getLayoutWidth());
                }
                else if (message.startsWith("SetAlpha",4))
                {
                    // The opacity goes through parseFloatOrMinusOne before setOpacity.
                    image.setOpacity(ScriptFileUtils.parseFloatOrMinusOne(message.substring(13))); 
                }
                else if (message.startsWith("SetTouchable",4))
                {
                    // Only "true" in any letter case enables touch.
                    boolean touchState = Boolean.parseBoolean(message.substring(17));
                    image.setTouchEnabled(touchState);
                }
                else if (message.startsWith("SetImage",4))
                {
                	args = message.substring(13).split("\f",-1);
                	len = args.length;
                	// The -1 split keeps the size fields, which parseFloat handles with -1 as its
                	// second argument. The file defaults to "".
                	image.loadImage((len > 0)?args[0]:"", ScriptFileUtils.parseFloat(args[1],-1),ScriptFileUtils.parseFloat(args[2],-1),0,0,parts[3]);
                }
            }

            // ------- Btn object -------

            else if (message.startsWith("Btn", 0))
            {    
            	// startsWith with offset 0 is the same test as the one-argument form.
            	IOIOScript$ButtonIF button = (IOIOScript$ButtonIF)engine.jsBridge.objects.get(id);
                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                	// The click handler name is handed to setClickAction.
                	button.setClickAction(fxname);
                }
                else if (message.startsWith("SetTextSize",4)) 
                {
                	float size = Float.parseFloat(message.substring(16));
                	// The size must be numeric; Float.parseFloat throws otherwise.
                	button.setTextScale(size);
                }
                else if (message.startsWith("SetTextColor",4)) 
                {    
                    String colorhex = message.substring(17);
                    // SetTextSize and SetTextColor must stay ahead of SetText. All three share
                    // that prefix, so putting SetText first would pass "Color..." text into
                    // setText.
                    IOIOScript.setTextColor(button, Color.parseColor(colorhex));
                }
                else if (message.startsWith("SetText",4)) 
                {
                    String text = message.substring(12);
                    button.setText(text);
                }
                else if (message.startsWith("GetText",4)) 
                {
                    // GetText reads the label through getLabel.
                    retval = button.getLabel();
                }
            }
        
            // ------- Tgl object -------

            else if (message.startsWith("Tgl"))
            {    
                // Toggle commands mirror the button ones, with GetChecked and SetChecked added.
                IOIOScript$ToggleButtonIF toggle = (IOIOScript$ToggleButtonIF)engine.jsBridge.objects.get(id);
                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                	// The toggle stores its handler through setClickHandler rather than
                	// setClickAction.
                	toggle.setClickHandler(fxname); 
                }
                else if (message.startsWith("SetTextSize",4)) 
                {
                	float size = Float.parseFloat(message.substring(16));
                	toggle.setScale(size);
                }
                else if (message.startsWith("SetTextColor",4)) 
                {    
                    String colorhex = message.substring(17);
                    IOIOScript.setTextColor(toggle, Color.parseColor(colorhex));
                }
                else if (message.startsWith("SetText",4)) 
                {
                    String text = message.substring(12);
                    toggle.setText(text);
                }
                else if (message.startsWith("GetText",4)) 
                {
                    retval = toggle.getLabel();
                }
                else if (message.startsWith("GetChecked",4)) 
                {
                	// GetChecked returns isOn as "true" or "false".
                	retval = Boolean.toString(toggle.isOn());
                }
                 else if (message.startsWith("SetChecked",4)) 
                {
                     // A missing or unparsable state passes false to setChecked.
                     boolean act = ScriptFileUtils.parseBooleanOr(message.substring(15),false);
                     toggle.setChecked(act);
                }
            }

            // ------- Chk object -------
            
            else if (message.startsWith("Chk"))
            {    
                // Checkbox commands match the toggle ones.
                IOIOScript$CheckBoxIF checkbox = (IOIOScript$CheckBoxIF)engine.jsBridge.objects.get(id);
                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                	// The checkbox stores its click handler through setChangeAction.
                	checkbox.setChangeAction(fxname);
                }
                else if (message.startsWith("SetTextSize",4)) 
                {
                	float size = Float.parseFloat(message.substring(16));
                	checkbox.setTextScale(size);
                }
                else if (message.startsWith("SetTextColor",4)) 
                {    
                    String colorhex = message.substring(17);
                    IOIOScript.setTextColor(checkbox, Color.parseColor(colorhex));
                }
                else if (message.startsWith("SetText",4)) 
                {
                    String text = message.substring(12);
                    checkbox.setText(text);
                }
                else if (message.startsWith("GetText",4)) 
                {
                    retval = checkbox.getLabel();
                }
                else if (message.startsWith("GetChecked",4)) 
                {
                	retval = Boolean.toString(checkbox.isOn());
                }
                 else if (message.startsWith("SetChecked",4)) 
                {
                     boolean act = ScriptFileUtils.parseBooleanOr(message.substring(15),false);
                     // As with the toggle, an unparsable flag falls back to false.
                     checkbox.setChecked(act);
                }
            }

            // ------- Skb object -------
            
            else if (message.startsWith("Skb"))
            {    
                // Seek bar commands read and write one float value.
                IOIOScript$SeekBarIF seekbar = (IOIOScript$SeekBarIF)engine.jsBridge.objects.get(id);
                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                	// SetOnClick stores the handler through setValueKey.
                	seekbar.setValueKey(fxname);
                }
                else if (message.startsWith("GetValue",4)) 
                {
                    // GetValue returns the current value as a float string.
                    retval = Float.toString(seekbar.getValue());
                }
                else if (message.startsWith("SetValue",4)) 
                {
                	seekbar.setValue(ScriptFileUtils.parseFloatOrMinusOne(message.substring(13))); 
                }
                else if (message.startsWith("SetRange",4)) 
                {
                	// SetRange passes a single number to setMaxValue.
                	seekbar.setMaxValue(ScriptFileUtils.parseFloatOrMinusOne(message.substring(13)));
                }
            }
            
            // ------- Spn object -------
            
            else if (message.startsWith("Spn"))
            {    
                // Spinner text styling applies to the selected item.
                IOIOScript$SpinnerIF spinner = (IOIOScript$SpinnerIF)engine.jsBridge.objects.get(id);
                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                	spinner.setSelectionKey(fxname);
                }
                else if (message.startsWith("SetTextSize",4)) 
                {
                    float size = Float.parseFloat(message.substring(16));
                    // Size and color go to setSelectedTextSize and setSelectedTextColor.
                    spinner.setSelectedTextSize(size);
                }
                else if (message.startsWith("SetTextColor",4)) 
                {    
                    String colorhex = message.substring(17);
                    spinner.setSelectedTextColor(Color.parseColor(colorhex));
                }
                else if (message.startsWith("SetText",4)) 
                {
                    String text = message.substring(12);
                    // SetText calls selectItem with the text rather than changing a label.
                    spinner.selectItem(text);
                }
                else if (message.startsWith("GetText",4)) 
                {
                    retval = spinner.getSelectedText();
                }
                else if (message.startsWith("SetList",4)) 
                {
                	args = message.split("\f",-1);
            		// SetList splits the whole message with -1, so args[1] is the list and args[2]
            		// the delimiter field, passed to nullIfUndefined with "," as its second
            		// argument.
            		spinner.setItems(args[1], ScriptFileUtils.nullIfUndefined(args[2],","));
                }
            }

            // ------- Ibn object -------
            
            else if (message.startsWith("Ibn"))
            {    
                // Of these commands, only SetOnClick reaches the image button.
                IOIOScript$ImageBtnIF imagebutton = (IOIOScript$ImageBtnIF)engine.jsBridge.objects.get(id);
                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...
                }
                if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                	// The handler name goes to setClickAction.
                	imagebutton.setClickAction(fxname); 
                }
                else if (message.startsWith("SetTextSize",4)) 
                {
                	float size = Float.parseFloat(message.substring(16));
                }
                else if (message.startsWith("SetTextColor",4)) 
                {    
                    String colorhex = message.substring(17);
                    Color.parseColor(colorhex);
                }
                else if (message.startsWith("SetText",4)) 
                {
                    String text = message.substring(12);
                }
            }

            // ------- Txt object -------
            
            else if (message.startsWith("Txt"))
            {            	
            	// Text view commands; SetTextSize and SetTextColor are ordered ahead of SetText
            	// for the shared-prefix reason.
            	IOIOScript$TextViewIF textview = (IOIOScript$TextViewIF)engine.jsBridge.objects.get(id);

            	if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12); 
                    // no java method...
                }
                else if (message.startsWith("SetTextSize",4)) 
                {
                	float size = Float.parseFloat(message.substring(16));
                	// The size is passed to setTextScale.
                	textview.setTextScale(size);
                }
                else if (message.startsWith("SetTextColor",4)) 
                {    
                    String colorhex = message.substring(17);
                    IOIOScript.setTextColor(textview, Color.parseColor(colorhex));
                }
                else if (message.startsWith("SetText",4)) 
                {
                    String text = message.substring(12);
                    // setText receives the tail as plain text, form feeds included.
                    textview.setText(text);
                }
                else if (message.startsWith("SetHtml",4)) 
                {
                    String text = message.substring(12);
                    // SetHtml hands the markup to setHtml.
                    textview.setHtml(text);
                }
                else if (message.startsWith("GetText",4)) 
                {
                    retval = textview.getTextString();
                }
                else if (message.startsWith("GetLineCount",4)) 
                {
                    // GetLineCount counts all lines, while GetMaxLines below returns
                    // getVisibleLineCount.
                    retval = Integer.toString(textview.countLines());
                }
                else if (message.startsWith("GetMaxLines",4)) 
                {
                    retval = Integer.toString(textview.getVisibleLineCount());
                }
                else if (message.startsWith("GetLineTop",4)) 
                {
                    int line = ScriptFileUtils.parseRoundedInt(message.substring(15));
                    // The line is rounded to an int, and getLineTopFraction returns as a float
                    // string.
                    retval = Float.toString(textview.getLineTopFraction(line));
                }
                else if (message.startsWith("GetLineStart",4)) 
                {
                    int line = ScriptFileUtils.parseRoundedInt(message.substring(17));
                	// GetLineStart fills indices 4 to 15 and its separator sits at 16, so the line
                	// starts at 17.
                	retval = Integer.toString(textview.getLineStartOffset(line));
                }
            }
            
            // ------- Txe object -------
            
            else if (message.startsWith("Txe"))
            {            	
                // Edit text commands add cursor, undo and change-handler support to the text view
                // set.
                EditTextIF edittext = (EditTextIF)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...
                }
                else if (message.startsWith("SetTextSize",4)) 
                {
                	float size = Float.parseFloat(message.substring(16));
                    // The size goes to setFontSize.
                    edittext.setFontSize(size);
                }
                else if (message.startsWith("SetTextColor",4)) 
                {    
                    String colorhex = message.substring(17);
                    IOIOScript.setTextColor(edittext, Color.parseColor(colorhex));
                }
                else if (message.startsWith("SetText",4)) 
                {
                    String text = message.substring(12);
                    edittext.setText(text);
                }
                else if (message.startsWith("SetHtml",4)) 
                {
                    String text = message.substring(12);
                    // SetHtml goes to setHtmlText.
                    edittext.setHtmlText(text);
                }
                else if (message.startsWith("GetText",4)) 
                {
                    // GetText returns getPlainText.
                    retval = edittext.getPlainText();
                }
                else if (message.startsWith("GetLineTop",4)) 
                {
                    int line = ScriptFileUtils.parseRoundedInt(message.substring(15));
                    // GetLineTop returns getLineTopRatio for the rounded line.
                    retval = Float.toString(edittext.getLineTopRatio(line));
                }
                else if (message.startsWith("GetLineStart",4)) 
                {
                    int line = ScriptFileUtils.parseRoundedInt(message.substring(17));
                	retval = Integer.toString(edittext.getLineStartOffset(line));
                }
                else if (message.startsWith("SetCursorPos",4)) 
                {
                    int pos = ScriptFileUtils.parseRoundedInt(message.substring(17));
                	// The position is rounded before setCursorPosition.
                	edittext.setCursorPosition(pos);
                }
                else if (message.startsWith("GetCursorPos",4)) 
                {
                    retval = Integer.toString(edittext.getCursorPosition());
                }
                else if (message.startsWith("GetCursorLine",4)) 
                {
                    retval = Integer.toString(edittext.getCurrentLine());
                }
                else if (message.startsWith("Undo",4)) 
                {
                    // Undo, Redo and ClearHistory take no arguments.
                    edittext.undo();
                }
                else if (message.startsWith("Redo",4)) 
                {
                    edittext.redo();
                }
                else if (message.startsWith("ClearHistory",4)) 
                {
                    edittext.clearHistory();
                }
                else if (message.startsWith("SetOnChange",4)) 
                {
                    String text = message.substring(16);
                    // The change handler name is stored through setLabel.
                    edittext.setLabel(text);                    
                }
                else if (message.startsWith("GetLineCount",4)) 
                {
                    retval = Integer.toString(edittext.countLines());
                }
                else if (message.startsWith("GetMaxLines",4)) 
                {
                    // GetMaxLines returns getTextAreaHeight.
                    retval = Integer.toString(edittext.getTextAreaHeight());
                }
            }

            // ------- Tab object -------
            
            else if (message.startsWith("Tab"))
            {    
                // Tab host commands add tabs and register their content.
                IOIOScript$TabHostIF tabhost = (IOIOScript$TabHostIF)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...
                }
                else if (message.startsWith("AddTab",4)) 
                {
                    String name = message.substring(11);
                    // AddTab passes the whole tail as the tab name.
                    tabhost.addNamedTab(name);
                }
                else if (message.startsWith("GetTab",4)) 
                {
                    String fxname = message.substring(11);
                    // GetTab fetches the content for the name after the command.
                    Object content = tabhost.getTabContent(fxname);
                    // The content is registered with false, and its id is returned.
                    retval = jsBridge.registerObject(content, false);
                }
                else if (message.startsWith("SetOnCreate",4)) 
                {
                    String fxname = message.substring(16);
                    // SetOnCreate goes to setSelectFunction, and SetOnClick below goes to
                    // setChangeFunction.
                    tabhost.setSelectFunction(fxname);
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                    String fxname = message.substring(15);
                    tabhost.setChangeFunction(fxname);
                }
            }
        
        
            // ------- Lst object -------
    
            else if (message.startsWith("Lst"))
            {    
                // List commands; SetList, SelectItem and ScrollToItem split the whole message, so
                // their fields start at args[1].
                ListIF list = (ListIF)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                }
                else if (message.startsWith("SetList",4)) 
                {
                	// The default split drops trailing empties. A missing list makes txt "", and a
                	// missing delimiter becomes ",".
                	args = message.split("\f");
                	len = args.length;
                	String txt = (len > 1)?args[1]:"";
                	String val = (len > 2)?args[2]:",";
                	list.setItems(txt, val);
                }
                else if (message.startsWith("GetList",4)) 
                {
                	String delim = message.substring(12); 
                    // GetList joins the labels with the delimiter text after the command.
                    retval = list.joinLabels(delim);
                }
                else if (message.startsWith("SelectItem",4)) 
                {
                	args = message.split("\f");
                	len = args.length;
                    String needle = (len > 1)?args[1]:"";
                    String delim  = (len > 2)?args[2]:null;
                    boolean focus = ScriptFileUtils.parseBoolean((len > 3)?args[3]:"false");
                    // The delimiter is null when absent, and focus reads "false" then.
                    list.selectItem(needle, delim, focus);
                }
                else if (message.startsWith("ScrollToItem",4)) 
                {
                	args = message.split("\f");
                	len = args.length;
                    String needle = (len > 1)?args[1]:"";
                    String delim  = (len > 2)?args[2]:null;
                    // ScrollToItem uses the same needle and delimiter fallbacks as SelectItem.
                    list.scrollToItem(needle, delim);
                }
                else if (message.startsWith("SetTextMargins",4)) 
                {
                	args = message.substring(19).split("\f");
                	len = args.length;
                	float left   = (len > 0)?Float.parseFloat(args[0]):0;
                	float top    = (len > 1)?Float.parseFloat(args[1]):0;
                	float right  = (len > 2)?Float.parseFloat(args[2]):0;
                	float bottom = (len > 3)?Float.parseFloat(args[3]):0;
                	// Missing margins default to 0, but present ones must parse as floats.
                	list.setItemPadding(left, top, right, bottom);
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                	list.setClickHandler(fxname);
                }
                else if (message.startsWith("SetOnLongClick",4)) 
                {
                	String fxname = message.substring(19);
                	// SetOnLongClick is tested after SetOnClick. Since "SetOnClick" is not a
                	// prefix of "SetOnLongClick", the order does not matter.
                	list.setLongClickHandler(fxname);  
                }
                else if (message.startsWith("SetTextColor1",4)) 
                {
                	int newcolor = Color.parseColor(message.substring(18));
                	// SetTextColor1 goes to setRowColor and SetTextColor2 to setBorderColor. The
                	// trailing digit keeps each test specific to its own command.
                	list.setRowColor(newcolor);
                }
                else if (message.startsWith("SetTextColor2",4)) 
                {
                	int newcolor = Color.parseColor(message.substring(18));
                	list.setBorderColor(newcolor);
                }
                else if (message.startsWith("SetHiTextColor1",4)) 
                {
                	int newcolor = Color.parseColor(message.substring(20));
                	// SetHiTextColor1 goes to setItemTextColor and SetHiTextColor2 to
                	// setHighlightColor.
                	list.setItemTextColor(newcolor);
                }
                else if (message.startsWith("SetHiTextColor2",4)) 
                {
                	int newcolor = Color.parseColor(message.substring(20));
                	list.setHighlightColor(newcolor);
                }
            }
        
        
            // ------- Web object -------
            
            else if (message.startsWith("Web"))
            {    
            	// Web view commands cover navigation, script execution and loading.
            	IOIOScript$WebViewIF web = (IOIOScript$WebViewIF)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...
                }
                else if (message.startsWith("Back",4)) 
                {
                	web.navigateBack(); 
                }
                else if (message.startsWith("Forward",4)) 
                {
                	web.navigateForward();
                }
                else if (message.startsWith("SetOnProgress",4)) 
                {
                	String fxname = message.substring(18);
                	// The progress handler name is stored through setChromeText.
                	web.setChromeText(fxname);
                }
                else if (message.startsWith("Execute",4)) 
                {
                	String script = message.substring(12);
                	// Execute passes the rest of the message as script text to runScript.
                	web.runScript(script);
                }
                else if (message.startsWith("LoadHtml",4))
                {
                	args = message.split("\f");
                	len = args.length;
                	String src   = (len > 1)?args[1]:"";
                	String mime  = (len > 2)?args[2]:"";
                	String error = (len > 3)?args[3]:"";
                	// LoadHtml splits the whole message, so its fields start at args[1]. Each
                	// missing field becomes "".
                	web.loadHtml(src, mime, error);
                }
                else if (message.startsWith("LoadUrl",4)) 
                {
                	args = message.split("\f");
                	len = args.length;
                	String pageUrl = (len > 1)?args[1]:"";
                	String error = (len > 2)?args[2]:"";
                	// LoadUrl uses the same pattern with two fields.
                	web.loadPage(pageUrl, error);
                }
            }
            
            // Scr object -----------------------------------  
            
            else if (message.startsWith("Scr"))
            {    
            	IOIOScript$ScrollViewIF scroller = (IOIOScript$ScrollViewIF)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...
                }
                if (message.startsWith("AddChild",4)) 
                {
                    String itemid = message.substring(13);
            		View item = (View)jsBridge.objects.get(itemid);
            		// AddChild looks up the child view by its id. An unknown id gives null to
            		// attachChild.
            		scroller.attachChild(item);
                }
                else if (message.startsWith("ScrollTo",4)) 
                {
                    args = message.split("\f");
                    len = args.length;
                    float x = ScriptFileUtils.parseFloatOrMinusOne((len > 1)?args[1]:"");  
                    float y = ScriptFileUtils.parseFloatOrMinusOne((len > 2)?args[2]:"");  
                	// ScrollTo passes the parsed vertical value to scrollToFraction.
                	scroller.scrollToFraction(y);
                }
                else if (message.startsWith("ScrollBy",4)) 
                {
                    args = message.split("\f");
                    len = args.length;
                    int x = ScriptFileUtils.parseRoundedInt((len > 1)?args[1]:"");  
                    int y = ScriptFileUtils.parseRoundedInt((len > 2)?args[2]:"");  
                    // ScrollBy rounds its values to ints and passes the vertical one to
                    // scrollByAmount.
                    scroller.scrollByAmount(y);
                }
            }

            // Ldg object ---------------------------------

            else if (message.startsWith("Ldg"))
            {    
            	// The registry entry is cast to ChoiceDialogListener.
            	ChoiceDialogListener loginDialog = (ChoiceDialogListener)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...       
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                    // The handler name goes to setCallback.
                    loginDialog.setCallback(fxname);
                }
            }
                    
            // Lvw object ---------------------------------

            else if (message.startsWith("Lvw"))
            {    
            	ListViewLauncher filePicker = (ListViewLauncher)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...     
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                	// The handler name is passed to setSelectedItem.
                	filePicker.setSelectedItem(fxname);
                }
            }
            
            // Btl object ---------------------------------

            else if (message.startsWith("Btl"))
            {    
                DeviceListPicker devicePicker = (DeviceListPicker)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...     
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                	// The handler name is passed to setSelectedDevice.
                	devicePicker.setSelectedDevice(fxname);
                }
            }
        			
            // Dlg object ---------------------------------
        
            else if (message.startsWith("Dlg"))
            {    
            	// Dialog commands show, hide and fill a ScriptDialog.
            	ScriptDialog dialog = (ScriptDialog)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...       
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                	// not implemented
                }
                else if (message.startsWith("Show",4)) 
                {
                	// Show, Hide and Dismiss map straight onto the dialog's own calls.
                	dialog.show();
                }
                else if (message.startsWith("Hide",4)) 
                {
                	dialog.hide();
                }
                else if (message.startsWith("Dismiss",4)) 
            	{
                	dialog.dismiss();
                }
                else if (message.startsWith("AddLayout",4)) 
            	{
                	String tabid = message.substring(14);
                	ViewGroup newlayout = (ViewGroup)engine.jsBridge.objects.get(tabid);
                	// AddLayout looks up the layout by the id after the command and adds it to the
                	// dialog.
                	dialog.addView(newlayout);
                }
                else if (message.startsWith("RemoveLayout",4)) 
            	{
                	String parent = message.substring(17);
                	ViewGroup newlayout = (ViewGroup)engine.jsBridge.objects.get(parent);
                	// RemoveLayout passes the looked-up layout to addToScript.
                	dialog.addToScript(newlayout);
                }
            }

            // Ynd object ---------------------------------
        
            else if (message.startsWith("Ynd"))
            {    
            	DialogConfirmListener ynDialog = (DialogConfirmListener)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...       
                }
                else if (message.startsWith("SetOnClick",4)) 
                {
                	String fxname = message.substring(15);
                	// The yes/no handler name goes to setCallbackName.
                	ynDialog.setCallbackName(fxname); 
                }
            }

            // Net object ---------------------------------
        
            else if (message.startsWith("Net"))
            {    
                // Net commands cover connections, text, files and datagrams on a NetClient.
                NetClient net = (NetClient)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...       
                }
                else if (message.startsWith("Connect",4)) 
                {
                	args = message.substring(12).split("\f");
                	len = args.length;
                	String name = (len > 0)?args[0]:"";
                	int timeout = (len > 1)?ScriptFileUtils.parseRoundedInt(args[1]):0;
                	// The timeout is rounded to an int and defaults to 0. connectAsync's boolean
                	// result is returned as text.
                	boolean success = net.connectAsync(name, timeout);
                	retval = Boolean.toString(success);
                }
                else if (message.startsWith("SetOnConnect",4)) 
                {
                	String fxname = message.substring(17);
                	// SetOnConnect does not share a prefix with Connect at index 4, so the order
                	// of the two tests does not matter.
                	net.setConnectCallback(fxname); 
                }
                else if (message.startsWith("Disconnect",4)) 
                {
                	net.disconnect(); 
                }
                else if (message.startsWith("IsConnected",4)) 
                {
                	retval = Boolean.toString(net.isConnected());
                }
                else if (message.startsWith("IsEnabled",4)) 
                {
                	retval = Boolean.toString(net.isEnabled());
                }
                else if (message.startsWith("SetTimeout",4)) 
                {
                	float timeout = ScriptFileUtils.parseFloatOrMinusOne(message.substring(15));
                	// SetTimeout passes a float, unlike Connect's rounded int.
                	net.setTimeout(timeout);
                }
                else if (message.startsWith("GetBroadcastAddress",4)) 
                {
                	retval = net.getBroadcastAddress();
                }
                else if (message.startsWith("SendText",4)) 
                {
                	args = message.substring(13).split("\f");
                	len = args.length;
                	String text  = (len > 0)?args[0]:"";
                	String delim = (len > 1)?args[1]:"";
                	// The delimiter defaults to "".
                	net.sendData(text, delim);
                }
                else if (message.startsWith("ReceiveText",4)) 
                {
                	String delim = message.substring(16);
                	// The whole tail is the delimiter passed to receiveText.
                	retval = net.receiveText(delim);                	
                }
                else if (message.startsWith("ReceiveFile",4)) 
                {
                	args = message.substring(16).split("\f");
                	String filename = args[0];
                	// The second field is indexed without a guard, so it must be sent; its flag
                	// falls back to false. The received count returns as an int string.
                	boolean append  = ScriptFileUtils.parseBooleanOr(args[1],false);
                	int count = net.receiveFile(filename, append);
                	retval = Integer.toString(count);
                }
                else if (message.startsWith("SendDatagram",4)) 
                {
                	args = message.substring(17).split("\f");
                	String ipaddress = args[0];
                	String text = args[1];
                	String port = args[2];
                	int udp = ScriptFileUtils.parseRoundedInt(args[3]);
                	// All four fields are required. The port stays text, while the last field is
                	// rounded to an int.
                	net.sendDatagram(ipaddress, text, port, udp);
                }
                else if (message.startsWith("ReceiveDatagram",4)) 
                {
                	args = message.substring(20).split("\f");
                	String port  = args[0];
                	int length = ScriptFileUtils.parseRoundedInt(args[1]);
                	int timeout = ScriptFileUtils.parseRoundedInt(args[2]);
                	// Length and timeout are rounded; the port stays text.
                	retval = net.receiveDatagram(port, length, timeout);
                }
                else if (message.startsWith("DownloadFile",4)) 
                {
                	String filename = message.substring(17);
                	// The whole tail is the file name.
                	net.downloadFile(filename);         	
                }
                else if (message.startsWith("SetOnDownload",4)) 
                {
                	String fxname = message.substring(18);
                	net.setDownloadCallback(fxname);
                }
                else if (message.startsWith("SetOnReceive",4)) 
                {
                	String fxname = message.substring(17);
                	net.setReceiveCallback(fxname);
                }
                else if (message.startsWith("AutoReceive",4))
                {
                    args = message.substring(16).split("\f");
                    len = args.length;
                    String port      = (len > 0)?args[0]:"";
                    int thres        = (len > 1)?ScriptFileUtils.parseRoundedInt(args[1]):0;
                    String waveform  = (len > 2)?args[2]:"";
                    // The port defaults to "", the threshold to 0 and the waveform text to "".
                    net.startAutoReceive(port, thres, waveform);
                }
            }

            // Aud object ------------------------------
        
            else if (message.startsWith("Aud"))
            {    
                // Audio commands drive a ScriptMediaPlayer.
                ScriptMediaPlayer audio = (ScriptMediaPlayer)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...       
                }
                else if (message.startsWith("SetFile",4))
                {
                    String filename = message.substring(12);
                    // The file name is passed with IOIOScript.mainDir.
                    audio.loadSource(filename, IOIOScript.mainDir);
                }
                else if (message.startsWith("Close",4))
                {
                    audio.releasePlayer();
                }
                else if (message.startsWith("Play",4))
                {
                    audio.play();
                }
                else if (message.startsWith("Pause",4))
                {
                    audio.pausePlayback();
                }
                else if (message.startsWith("Stop",4)) 
                {
                    // Stop calls rewind rather than a separate stop method.
                    audio.rewind();
                }
                else if (message.startsWith("IsReady",4)) 
                {
                    // IsReady reports isPrepared.
                    retval = Boolean.toString(audio.isPrepared());
                }
                else if (message.startsWith("IsPlaying",4)) 
                {
                    retval = Boolean.toString(audio.isRunning());
                }
                else if (message.startsWith("IsLooping",4)) 
                {
                    retval = Boolean.toString(audio.isRepeating());
                }
                else if (message.startsWith("SeekTo",4)) 
                {
                    float seconds = Float.parseFloat(message.substring(11));
                    // Float.parseFloat makes the seconds value required.
                    audio.seekSeconds(seconds);
                }
                else if (message.startsWith("GetPosition",4)) 
                {
                    // Position and duration both return as seconds in float strings.
                    retval = Float.toString(audio.getPositionSeconds());
                }
                else if (message.startsWith("GetDuration",4)) 
                {
                    retval = Float.toString(audio.getDurationSeconds());
                }
                else if (message.startsWith("SetVolume",4)) 
                {
                    args = message.substring(14).split("\f");
                    len = args.length;
                    float leftVol  = (len > 0)?Float.parseFloat(args[0]):(float)0.5;
                    float rightVol = (len > 1)?Float.parseFloat(args[1]):(float)0.5;
                    // Each channel defaults to 0.5 when missing, so a tail of "0.8" sets 0.8 on
                    // the left and 0.5 on the right.
                    audio.setVolumes(leftVol, rightVol);
                }
                else if (message.startsWith("SetOnReady",4)) 
                {
                    String fxname = message.substring(15);
                    audio.setPreparedEvent(fxname);
                }
                else if (message.startsWith("SetOnComplete",4)) 
                {
                    String fxname = message.substring(18);
                    audio.setCompletionEvent(fxname);
                }
                else if (message.startsWith("SetOnSeekDone",4)) 
                {
                    String fxname = message.substring(18);
                    audio.setSeekEvent(fxname);
                }
            }

            // Sns object ------------------------------
        
            else if (message.startsWith("Sns"))
            {    
                // Sensor commands set a handler and a threshold and start or stop updates.
                SensorHelper sensor = (SensorHelper)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...       
                }
                else if (message.startsWith("SetOnChange",4)) 
                {
                    String fxname = message.substring(16);
                    // The handler name goes to setEventName.
                    sensor.setEventName(fxname);
                }
                else if (message.startsWith("SetMinChange",4)) 
                {
                    float value = ScriptFileUtils.parseFloatOrMinusOne(message.substring(17));
                    // The threshold goes through parseFloatOrMinusOne.
                    sensor.setThreshold(value);
                }
                else if (message.startsWith("Start",4)) 
                {
                    sensor.start();
                }
                else if (message.startsWith("Stop",4)) 
                {
                    sensor.stop();
                }
            }

            // Loc object ------------------------------
        
            else if (message.startsWith("Loc"))
            {    
            	// Location commands set a handler, a rate and distance queries.
            	LocationTracker gplocator = (LocationTracker)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...       
                }
                else if (message.startsWith("SetOnChange",4)) 
                {
                	String fxname = message.substring(16);
                	gplocator.setCallbackName(fxname);
                }
                else if (message.startsWith("Start",4)) 
                {
                	gplocator.startUpdates();
                }
                else if (message.startsWith("Stop",4)) 
                {
                	gplocator.stopUpdates();
                }
                else if (message.startsWith("SetRate",4)) 
                {
                	float value = ScriptFileUtils.parseFloatOrMinusOne(message.substring(12));
                	// The rate is passed to setMinTimeSeconds.
                	gplocator.setMinTimeSeconds(value);
                }
                else if (message.startsWith("GetDistanceTo",4)) 
                {
                	args = message.substring(18).split("\f", -1);
                    float lat  = ScriptFileUtils.parseFloatOrMinusOne(args[0]);
                    float lon  = ScriptFileUtils.parseFloatOrMinusOne(args[1]);
                    // The -1 split makes both coordinate fields exist once the separator is sent.
                    // Both go through parseFloatOrMinusOne, and the distance returns as a float
                    // string.
                    retval = Float.toString(gplocator.distanceTo(lat, lon));
                }
                else if (message.startsWith("GetBearingTo",4)) 
                {
                	args = message.substring(17).split("\f", -1);
                    float lat  = ScriptFileUtils.parseFloatOrMinusOne(args[0]);
                    float lon  = ScriptFileUtils.parseFloatOrMinusOne(args[1]);
                    // GetBearingTo parses the same two coordinates and returns bearingTo.
                    retval = Float.toString(gplocator.bearingTo(lat, lon));
                }
            }

            // Cam object ------------------------------
        
            else if (message.startsWith("Cam"))
            { 
            	// Camera commands drive a CamView.
            	CamView camera = (CamView)engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String text = message.substring(12);
                    // SetName passes its text to ignore.
                    camera.ignore(text);
                }
                else if (message.startsWith("GetImageWidth",4))
                {
                    retval = Integer.toString(camera.getPreviewWidth());
                }
                else if (message.startsWith("GetImageHeight",4))
                {
                    retval = Integer.toString(camera.getPreviewHeight());
                }
                else if (message.startsWith("GetCameraCount",4))
                {
                    retval = Integer.toString(camera.getCameraCount());
                }
                else if (message.startsWith("SetPreviewImage",4))
                {
                    String imageid = message.substring(20);
                    // The preview image is another registered view, found by the id after the
                    // command.
                    camera.setPictureView((IOIOScript$ImageViewIF)engine.jsBridge.objects.get(imageid));
                }
                else if (message.startsWith("StartPreview",4)) 
                {
                	camera.startPreview();
                }
                else if (message.startsWith("StopPreview",4)) 
                {
                	camera.stopPreview();
                }
                else if (message.startsWith("TakePicture",4)) 
                {
                	String filename = IOIOScript.resolvePath(null, message.substring(16));
                	// The file name is resolved through IOIOScript.resolvePath with null as the
                	// first argument.
                	camera.takePicture(filename);
                }
                else if (message.startsWith("SetFlash",4)) 
                {
                	boolean act = ScriptFileUtils.parseBooleanOr(message.substring(13),false);
                	// SetFlash and SetSound fall back to false on an unparsable flag.
                	camera.setFlash(act);
                }
                else if (message.startsWith("SetSound",4)) 
                {
                	boolean act = ScriptFileUtils.parseBooleanOr(message.substring(13),false);
                	camera.setPlaySound(act);
                }
                else if (message.startsWith("Focus",4)) 
                {
                	camera.focus();
                }
                else if (message.startsWith("SetFocusMode",4)) 
                {
                	// SetFocusMode reads the mode from parts[1] and passes null and true with it.
                	camera.setFocusMode(parts[1], null, true);
                }
                else if (message.startsWith("GetPictureSizes",4)) 
                {
                	retval = camera.getPictureSizes();
                }
                else if (message.startsWith("Stream",4)) 
                {
                	args = message.substring(11).split("\f");
                	len = args.length;
                	String ipaddr = (len > 0)?args[0]:"";
                	int net = (len > 1)?ScriptFileUtils.parseRoundedInt(args[1]):0;
                	int width = (len > 2)?ScriptFileUtils.parseRoundedInt(args[2]):80;
                	int quality = (len > 3)?ScriptFileUtils.parseRoundedInt(args[3]):20;
                	int port = (len > 4)?ScriptFileUtils.parseRoundedInt(args[4]):8800;
                	// Missing values fall back to net 0, width 80, quality 20 and port 8800, so a
                	// message with only the first field uses all four defaults.
                	camera.setUdpTarget(ipaddr, net, width, quality, port);
                }
                else if (message.startsWith("SetPictureSize",4)) 
                {
                	args = message.substring(19).split("\f", -1);
                    int width  = ScriptFileUtils.parseRoundedInt(args[0]);
                    int height = ScriptFileUtils.parseRoundedInt(args[1]);
                	// Both sizes are rounded before setNearestPictureSize.
                	camera.setNearestPictureSize(width, height);
                }
                else if (message.startsWith("MotionMosaic",4)) 
                {
                	args = message.substring(17).split("\f", -1);
                    int width  = ScriptFileUtils.parseRoundedInt(args[0]);
                    int height = ScriptFileUtils.parseRoundedInt(args[1]);
                    int zone = ScriptFileUtils.parseRoundedInt(args[2]);
                    int sens = ScriptFileUtils.parseRoundedInt(args[3]);
                    IOIOScript$ImageViewIF imageView = (IOIOScript$ImageViewIF)engine.jsBridge.objects.get(args[4]);
                    // Five fields are required; the fifth is the id of a registered image view.
                    camera.setMotionDetection(width, height, zone, sens, imageView);
                }
                else if (message.startsWith("AutoCapture",4)) 
                {
                	args = message.substring(16).split("\f", -1);
                	String event  = IOIOScript.resolvePath(null, args[0]);
                	String folder = args[1];
                    int time = ScriptFileUtils.parseRoundedInt(args[2]);
                    // The first field is resolved as a path, and the third is rounded to an int.
                    camera.setSaveLocation(event, folder, time);
                }
                else if (message.startsWith("SetOnReady",4)) 
                {
                	String fxname = message.substring(15);
                	camera.setSurfaceCreatedEvent(fxname);
                }
                else if (message.startsWith("SetOnMotion",4)) 
                {
                	String fxname = message.substring(16);
                	camera.setMotionEventName(fxname);
                }
            }

            // Nxt object ------------------------------
        
            else if (message.startsWith("Nxt"))
            {    
                // NXT commands drive an NxtRemote.
                NxtRemote nxt = (NxtRemote)engine.jsBridge.objects.get(id);

                if (message.startsWith("Drive", 4))
                {
                    args = message.substring(10).split("\f",-1);
                    String motor = args[0];
                    int power = ScriptFileUtils.parseRoundedInt(args[1]);
                    float degrees = Float.parseFloat(args[2]);
                    String stopfx = args[3];
                    // The -1 split keeps four fields. Power is rounded, but degrees go through
                    // Float.parseFloat, so an empty angle throws.
                    nxt.drive(motor,power,degrees,stopfx);
                }
                else if (message.startsWith("SendMail", 4))
                {
                    args = message.substring(13).split("\f");
                    int id2 = ScriptFileUtils.parseRoundedInt(args[0]);
                    String box = args[1];
                    String msg = args[2];
                    // Under the default split a trailing empty message drops out, and args[2]
                    // throws into the catch.
                    nxt.sendMail(id2,box,msg);
                }
                else if (message.startsWith("ReadMail", 4))
                {
                    args = message.substring(13).split("\f");
                    len = args.length;
                    int id2 = ScriptFileUtils.parseRoundedInt(args[0]);
                    String box = (len > 1)?args[1]:"";
                    boolean clear = (len > 2)?ScriptFileUtils.parseBoolean(args[2]):true;
                    // Mail is cleared by default when the third field is absent.
                    retval = nxt.readMail(id2,box,clear);
                }
                // This test starts a second if chain, so it is evaluated even after Drive,
                // SendMail or ReadMail ran. No name below shares their prefixes, so at most one
                // branch runs.
                if (message.startsWith("Connect",4))
                {
                    String addr = message.substring(12);
                    // connect's boolean result is returned as text.
                    boolean success = nxt.connect(addr);
                    retval = Boolean.toString(success);
                }
                else if (message.startsWith("SetOnConnect",4))
                {
                    String fxname = message.substring(17);
                    nxt.setOnConnect(fxname);
                }
                else if (message.startsWith("Disconnect",4))
                {
                    nxt.disconnect();
                }
                else if (message.startsWith("IsConnected",4))
                {
                    retval = Boolean.toString(nxt.isConnected());
                }
                else if (message.startsWith("IsEnabled",4))
                {
                    retval = Boolean.toString(nxt.isEnabled());
                }
                else if (message.startsWith("IsMotorIdle",4))
                {
                    String motors = message.substring(16);
                    boolean success = nxt.isMotorIdle(motors);
                    retval = Boolean.toString(success);
                }
                else if (message.startsWith("RequestEnable",4))
                {
                    // The engine's IOIOScript instance is cast to Activity for requestEnable. The
                    // cast throws if that instance is not an activity.
                    nxt.requestEnable((Activity)engine.ioioScript);
                }
                else if (message.startsWith("IsPaired",4))
                {
                    String partial = message.substring(13);
                    boolean isPaired = nxt.isPaired(partial);
                    retval = Boolean.toString(isPaired); 
                }
                else if (message.startsWith("GetCurrentProgram",4))
                {
                    retval = nxt.getCurrentProgram();
                }
                else if (message.startsWith("StartProgram",4))
                {
                    String filename = message.substring(17);
                    nxt.startProgram(filename);
                }
                else if (message.startsWith("StopProgram",4))
                {
                    // StopProgram is tested before Stop so the shorter prefix does not capture it.
                    nxt.stopProgram();
                }
                else if (message.startsWith("Stop",4))
                {
                    String motors = message.substring(9);
                    // Stop fills indices 4 to 7 and its separator sits at 8, so the motor list
                    // starts at 9.
                    nxt.stop(motors);
                }
                else if (message.startsWith("Brake",4))
                {
                    String motors = message.substring(10);
                    nxt.brake(motors);
                }
                else if (message.startsWith("SetInvert",4))
                {
                    boolean active = ScriptFileUtils.parseBooleanOr(message.substring(14),false);
                    // SetInvert falls back to false on an unparsable flag.
                    nxt.setInvert(active);
                }
                else if (message.startsWith("Beep",4))
                {
                    args = message.substring(9).split("\f");
                    len = args.length;
                    int freq = (len > 0)?ScriptFileUtils.parseRoundedInt(args[0]):0;
                    int duration = (len > 1)?ScriptFileUtils.parseRoundedInt(args[1]):0;
                    // Frequency and duration default to 0.
                    nxt.beep(freq,duration);
                }
                else if (message.startsWith("SetLampColor",4))
                {
                    args = message.substring(17).split("\f");
                    len = args.length;
                    int colorId = (len > 0)?ScriptFileUtils.parseRoundedInt(args[0]):0;
                    String mode = (len > 1)?args[1]:"";
                    // The color id defaults to 0 and the mode to "".
                    nxt.setLampColor(colorId,mode);
                }
                else if (message.startsWith("PlaySoundFile",4))
                {
                    args = message.substring(18).split("\f");
                    len = args.length;
                    String filename = (len > 0)?args[0]:"";
                    int loop = (len > 1)?ScriptFileUtils.parseRoundedInt(args[1]):0;
                    // The loop count defaults to 0.
                    nxt.playSoundFile(filename,loop);
                }
                else if (message.startsWith("ReadSoundSensor",4))
                {
                    args = message.substring(20).split("\f");
                    len = args.length;
                    int port = (len > 0)?ScriptFileUtils.parseRoundedInt(args[0]):0;
                    String mode = (len > 1)?args[1]:"";
                    int value = nxt.readSoundSensor(port,mode);
                    // ReadSoundSensor returns an int string; the port defaults to 0.
                    retval = Integer.toString(value);
                }
                else if (message.startsWith("ReadColorSensor",4))
                {
                    args = message.substring(20).split("\f");
                    len = args.length;
                    int port = (len > 0)?ScriptFileUtils.parseRoundedInt(args[0]):0;
                    String mode = (len > 1)?args[1]:"";
                    int value = nxt.readColorSensor(port,mode);
                    // ReadColorSensor follows the same pattern.
                    retval = Integer.toString(value);
                }
                else if (message.startsWith("ToColorName",4))
                {
                    int value = ScriptFileUtils.parseRoundedInt(message.substring(16));
                    // ToColorName is static, so it works even if nxt is null.
                    retval = NxtRemote.toColorName(value);
                }
                else if (message.startsWith("ReadLightSensor",4))
                {
                    args = message.substring(20).split("\f",-1);
                    int port = ScriptFileUtils.parseRoundedInt(args[0]);
                    boolean active = ScriptFileUtils.parseBoolean(args[1]);
                    // The active flag is converted to 1 or 0 for readLightSensor.
                    int value = nxt.readLightSensor(port,active?1:0);
                    retval = Integer.toString(value);
                }
                else if (message.startsWith("ReadTouchSensor",4))
                {
                    int port = ScriptFileUtils.parseRoundedInt(message.substring(20));
                    int value = nxt.readTouchSensor(port);
                    retval = Integer.toString(value);
                }
                else if (message.startsWith("ReadDistanceSensor",4))
                {
                    int port = ScriptFileUtils.parseRoundedInt(message.substring(23));
                    // The distance sensor port starts at 23 because the name fills indices 4 to
                    // 21.
                    int value = nxt.readDistanceSensor(port);
                    retval = Integer.toString(value);
                }
                else if (message.startsWith("FileFindFirst",4))
                {
                    String pattern = message.substring(18);
                    Object info = nxt.fileFindFirst(pattern);
                    // The returned info object is registered so Inf commands can read it by id.
                    retval = jsBridge.registerObject(info, false);
                }
                else if (message.startsWith("FileFindNext",4))
                {
                    // Byte.parseByte accepts only -128 to 127, so a handle of 200 throws
                    // NumberFormatException into the catch.
                    byte handle = Byte.parseByte(message.substring(17));
                    Object info = nxt.fileFindNext(handle);
                    retval = jsBridge.registerObject(info, false);
                }
            }

            // Inf object ------------------------------
        
            else if (message.startsWith("Inf"))
            {    
                // Inf commands read a registered NxtFileInfo.
                NxtFileInfo fileInfo = (NxtFileInfo)engine.jsBridge.objects.get(id);

                if (message.startsWith("GetName",4))
                {
                    retval = fileInfo.getFileName();
                }
                else if (message.startsWith("GetHandle",4))
                {
                    // Handle and size return as int strings.
                    retval = Integer.toString(fileInfo.getHandle());
                }
                else if (message.startsWith("GetSize",4))
                {
                    retval = Integer.toString(fileInfo.getSize());
                }
            }

            // IOI object ------------------------------
        
            else if (message.startsWith("IOI"))
            {  
            	// IOI commands manage one IoioManager and create pin objects from it.
            	IoioManager ioio = (IoioManager)engine.jsBridge.objects.get(id);

                if (message.startsWith("Release",4))
                {
                   // Release closes the manager before dropping its registry entry, unlike Obj
                   // Release, which only removes the entry.
                   ioio.close();
                   engine.jsBridge.objects.remove(id);
                }
                else if (message.startsWith("SetOnConnect",4))
                {
                    String fxname = message.substring(17);
                    ioio.setConnectedCallback(fxname);
                }
                else if (message.startsWith("SetOnError",4))
                {
                    String fxname = message.substring(15);
                    ioio.setErrorCallback(fxname);
                }
                else if (message.startsWith("CheckConnection",4))
                {
                    // CheckConnection takes no arguments.
                    ioio.checkConnection();
                }
                else if (message.startsWith("IsConnected",4))
                {
                    retval = Boolean.toString(ioio.isConnected());
                }
                else if (message.startsWith("CreateDigitalOutput",4))
                {
            		args = message.substring(24).split("\f");
            		len = args.length;
            		// Pin and open flag are required, and the mode defaults to "".
            		int pin    = ScriptFileUtils.parseRoundedInt(args[0]);
            		boolean open = ScriptFileUtils.parseBoolean(args[1]);
            		String mode = (len > 2)?args[2]:"";
            		Object digitalout = ioio.openDigitalOutput(pin, open, mode);
            		// The IDO branch below casts these registry entries to DigitalOutput.
            		retval = engine.jsBridge.registerObject(digitalout, false);
                }
                else if (message.startsWith("CreateDigitalInput",4))
                {
            		// The -1 split keeps an empty mode field, so args[1] exists.
            		args = message.substring(23).split("\f", -1);
            		int pin    = ScriptFileUtils.parseRoundedInt(args[0]);
            		String mode = args[1];
            		Object digitalin = ioio.openDigitalInput(pin, mode);
            		retval = engine.jsBridge.registerObject(digitalin, false);
                }
                else if (message.startsWith("CreatePulseInput",4))
                {
            		args = message.substring(21).split("\f", -1);
            		int pin    = ScriptFileUtils.parseRoundedInt(args[0]);
            		String mode1 = args[1];
            		String mode2 = args[2];
            		// Pulse inputs take a pin and two mode fields, all required.
            		Object pulsein = ioio.openPulseInput(pin, mode1, mode2);
            		retval = engine.jsBridge.registerObject(pulsein, false);
                }
                else if (message.startsWith("CreatePwmOutput",4))
                {
            		args = message.substring(20).split("\f");
            		len = args.length;
            		int pin   = ScriptFileUtils.parseRoundedInt(args[0]);
            		int freq  = ScriptFileUtils.parseRoundedInt(args[1]);
            		String mode = (len > 2)?args[2]:"";
            		// Pin and frequency are rounded and required; the mode defaults to "".
            		Object pwmout = ioio.openPwmOutput(pin, freq, mode);
            		retval = engine.jsBridge.registerObject(pwmout, false);
                }
                else if (message.startsWith("CreateAnalogInput",4))
                {
            		args = message.substring(22).split("\f");
            		int pin   = ScriptFileUtils.parseRoundedInt(args[0]);
            		// Analog inputs need only the pin.
            		Object analogin = ioio.openAnalogInput(pin);
            		retval = engine.jsBridge.registerObject(analogin, false);
                }
                else if (message.startsWith("CreateUart",4))
                {
            		args = message.substring(15).split("\f");
            		len = args.length;
            		int rx    = ScriptFileUtils.parseRoundedInt(args[0]);
            		int tx    = ScriptFileUtils.parseRoundedInt(args[1]);
            		int baud  = ScriptFileUtils.parseRoundedInt(args[2]);
            		String parity = args[3];
            		int stopBits = ScriptFileUtils.parseRoundedInt(args[4]);
            		String flags = (len > 5)?args[5]:"";
            		// Five fields are required, with pins, baud and stop bits rounded to ints; the
            		// sixth defaults to "".
            		Object uart = ioio.openUart(rx, tx, baud, parity, stopBits, flags);
            		retval = engine.jsBridge.registerObject(uart, false);
                }
            }

            // IDO object ------------------------------
        
            else if (message.startsWith("IDO"))
            {    
            	// Digital output commands close the pin or write a level.
            	DigitalOutput digitalout = (DigitalOutput)engine.jsBridge.objects.get(id);

                if (message.startsWith("Close",4))
                {
                	digitalout.close();
                }
                else if (message.startsWith("Write",4))
                {
                	boolean value = ScriptFileUtils.parseBoolean(message.substring(10));
                	// The level goes through parseBoolean before write.
                	digitalout.write(value);
                }
            }

           // IDI object ------------------------------
        
            else if (message.startsWith("IDI"))
            {    
            	DigitalInput digitalin = (DigitalInput)engine.jsBridge.objects.get(id);

                if (message.startsWith("Close",4))
                {
                	digitalin.close();
                }
                else if (message.startsWith("Read",4))
                {
                	// Read returns the pin state as "true" or "false".
                	boolean value = digitalin.read();
                	retval = Boolean.toString(value);
                }
                else if (message.startsWith("WatchForValue",4))  
                {
                	boolean value = ScriptFileUtils.parseBoolean(message.substring(18));
                	// WatchForValue passes the parsed value to publish.
                	digitalin.publish(value);
                }
                else if (message.startsWith("SetOnValue",4))  
                {
                	String fxname = message.substring(15);
                	// The handler name goes to setChangeCallback.
                	digitalin.setChangeCallback(fxname);
                }
            }

           // IPI object ------------------------------
        
            else if (message.startsWith("IPI"))
            {    
            	PulseInput pulsein = (PulseInput)engine.jsBridge.objects.get(id);

                if (message.startsWith("Close",4))
                {
                	pulsein.close();
                }
                else if (message.startsWith("GetDuration",4))
                {
                	boolean units = ScriptFileUtils.parseBoolean(message.substring(16));
                	// The boolean argument after the command is passed to getDuration.
                	float value = pulsein.getDuration(units);
                	retval = Float.toString(value);
                }
                else if (message.startsWith("GetFrequency",4))
                {
                	boolean units = ScriptFileUtils.parseBoolean(message.substring(17));
                	// GetFrequency parses its flag the same way.
                	float value = pulsein.getFrequency(units);
                	retval = Float.toString(value);
                }
            }
            
           // IPW object ------------------------------
        
            else if (message.startsWith("IPW"))
            {    
            	PwmOutput pwmout = (PwmOutput)engine.jsBridge.objects.get(id);

                if (message.startsWith("Close",4))
                {
                	pwmout.close();
                }
                else if (message.startsWith("SetPulseWidth",4))
                {
                	int value = ScriptFileUtils.parseRoundedInt(message.substring(18));
                	// The pulse width is rounded to an int.
                	pwmout.setPulseWidth(value);
                }
                else if (message.startsWith("SetDutyCycle",4))
                {
                	float value = ScriptFileUtils.parseFloatOrMinusOne(message.substring(17));
                	// The duty cycle stays a float.
                	pwmout.setDutyCycle(value);
                }
            }
            
           // IAI object ------------------------------
        
            else if (message.startsWith("IAI"))
            {    
            	AnalogInput analogin = (AnalogInput)engine.jsBridge.objects.get(id);

                if (message.startsWith("Close",4))
                {
                	analogin.close();
                }
                else if (message.startsWith("Read",4))
                {
                	// Read, GetReference and GetVoltage each return float strings.
                	float value = analogin.read();
                	retval = Float.toString(value);
                }
                else if (message.startsWith("GetReference",4))
                {
                	float value = analogin.getReference();
                	retval = Float.toString(value);
                }
                else if (message.startsWith("GetVoltage",4))
                {
                	float value = analogin.getVoltage();
                	retval = Float.toString(value);
                }
            }
            
           // IUA object ------------------------------
        
            else if (message.startsWith("IUA"))
            {    
            	// UART commands drive a UartPort.
            	UartPort serialport = (UartPort)engine.jsBridge.objects.get(id);

                if (message.startsWith("Close",4))
                {
                	serialport.close();
                }
                else if (message.startsWith("Write",4))
                {
                	String value = message.substring(10);
                	// Write sends the whole tail, form feeds included.
                	serialport.write(value);
                }
                else if (message.startsWith("SetOnReceive",4))
                {
                	String fxname = message.substring(17);  
                	serialport.setDataCallback(fxname);
                }
                else if (message.startsWith("SetSplitMode",4))
                {
                	args = message.substring(17).split("\f");
                	len = args.length;
                	String mode1 = args[0];
                	String mode2 = (len > 1)?args[1]:"";
                	String delim = (len > 2)?args[2]:"";
                	// The first mode is required; the second mode and the delimiter default to "".
                	serialport.configure(mode1, mode2, delim);
                }
                else if (message.startsWith("Clear",4))
                {
                	serialport.clearBuffer();
                }
                else if (message.startsWith("SetTimeout",4))
                {
                	// Long.parseLong rejects decimals, so "1.5" throws into the catch.
                	long value = Long.parseLong(message.substring(15));
                	serialport.setTimeout(value);
                }
            }
            
           // SMS object ------------------------------
        
            else if (message.startsWith("SMS"))
            {    
            	// SMS commands send messages and set handlers.
            	SmsSender sms = (SmsSender)engine.jsBridge.objects.get(id);

                if (message.startsWith("Send",4))
                {
                   // The -1 split keeps an empty message body, so args[1] exists.
                   args = message.substring(9).split("\f", -1);
                   String address = args[0];
                   String message2 = args[1];
                   sms.sendSms(address, message2);
                }
                else if (message.startsWith("SetOnStatus",4))
                {
                   String fxname = message.substring(16);
                   sms.setSendCallback(fxname);
                }
                else if (message.startsWith("SetOnMessage",4))
                {
                   String fxname = message.substring(17);
                   sms.setReceiveCallback(fxname);
                }
            }
            
           // SMW object ------------------------------
        
            else if (message.startsWith("SMW"))
            {    
            	// Smart watch commands; some of them cast the watch to SmartWatchClient.
            	ISmartWatch smartwatch = (ISmartWatch)engine.jsBridge.objects.get(id);

                if (message.startsWith("ShowImage",4))
                {
                   args = message.substring(14).split("\f", -1);
                   String text     = args[0];
                   int vibrateMask = ScriptFileUtils.parseRoundedInt(args[1]);
                   // Mask and duration are rounded to ints.
                   int duration    = ScriptFileUtils.parseRoundedInt(args[2]);
                   // Text starting with "/" is treated as a file path. Anything else is used as
                   // the id of a registered linear layout.
                   if (text.startsWith("/"))
                	   smartwatch.ShowImage(text, vibrateMask, duration);
                   else {
                       IOIOScript$LinearLayoutIF layout = (IOIOScript$LinearLayoutIF)engine.jsBridge.objects.get(args[0]);
                	   smartwatch.ShowImage(layout, vibrateMask, duration);
                   }
                }
                
                else if (message.startsWith("ShowMessage",4))
                {
                	// ShowMessage passes the whole tail.
                	smartwatch.ShowMessage(message.substring(16));
                }
                        
                else if (message.startsWith("StopApp",4))
                {
                	smartwatch.StopApp();
                }
                
                else if (message.startsWith("Vibrate",4))
                {
                   args = message.substring(12).split("\f", -1);
                   int pattern = ScriptFileUtils.parseRoundedInt(args[0]);
                   int cycles  = ScriptFileUtils.parseRoundedInt(args[1]);
                   int delay   = ScriptFileUtils.parseRoundedInt(args[2]);
                   // All three vibration values are required and rounded.
                   smartwatch.Vibrate(pattern, cycles, delay);
                }
                        
                else if (message.startsWith("SetMenu",4))
                {
                   args = message.substring(12).split("\f");
                   len = args.length;
                   String events     = (len > 0)?args[0]:"";
                   String menutitles = (len > 1)?args[1]:"";
                   // Both fields default to "".
                   smartwatch.SetMenu(events, menutitles);
                }
                        
                else if (message.startsWith("SetScreenState",4))
                {
                   String onoff = message.substring(19);
                   // The screen state is passed as text.
                   smartwatch.SetScreenState(onoff);
                }
                            
                else if (message.startsWith("SetOnTouch",4))
                {
                   String handler = message.substring(15);
                   // SetOnTouch through SetOnMenu each pass the tail as a handler name to the
                   // matching watch setter.
                   smartwatch.SetOnTouch(handler);
                }
                        
                else if (message.startsWith("SetOnSwipe",4))
                {
                   String handler = message.substring(15);
                   smartwatch.SetOnSwipe(handler);
                }
                        
                else if (message.startsWith("SetOnStart",4))
                {
                   String handler = message.substring(15);
                   smartwatch.SetOnStart(handler);
                }
                            
                else if (message.startsWith("SetOnStop",4))
                {
                   String handler = message.substring(14);
                   smartwatch.SetOnStop(handler);
                }
                            
                else if (message.startsWith("SetOnShow",4))
                {
                   String handler = message.substring(14);
                   smartwatch.SetOnShow(handler);
                }
                        
                else if (message.startsWith("SetOnHide",4))
                {
                   String handler = message.substring(14);
                   smartwatch.SetOnHide(handler);
                }
                        
                else if (message.startsWith("SetOnBack",4))
                {
                   String handler = message.substring(14);
                   smartwatch.SetOnBack(handler);
                }
                        
                else if (message.startsWith("SetOnMenu",4))
                    {
                       String handler = message.substring(14);
                       smartwatch.SetOnMenu(handler);
                    }
    			
                else if (message.startsWith("ShowLayout",4))
                {
                    ((SmartWatchClient)smartwatch).renderRoot();
                }

                else if (message.startsWith("CreateLayout",4))
                {
                    args = message.substring(17).split("\f");
                    len = args.length;
                	String orientation = (len > 0)?args[0]:"";
                	String color  = (len > 1)?args[1]:"";
                    // The cast to SmartWatchClient throws if the watch is another ISmartWatch
                    // kind. The layout is registered with true.
                    Object dualLayout = ((SmartWatchClient)smartwatch).createLayout(orientation, color);
                    retval = jsBridge.registerObject(dualLayout, true);
                }
    			
                else if (message.startsWith("AddLayout",4))
                {
                    // The item id is looked up and the layout is added as a root view.
                    String itemid = message.substring(14);
            		((SmartWatchClient)smartwatch).addRootView((ViewGroup)jsBridge.objects.get(itemid));
                }
                
                else if (message.startsWith("CreateText",4))
                {
                    args = message.substring(15).split("\f");
                    len = args.length;
                	String content   = args[0];
                	float  width   = ScriptFileUtils.parseFloatOrMinusOne(args[1]);
                	float  height   = ScriptFileUtils.parseFloatOrMinusOne(args[2]);
                	String backColor = (len > 3)?args[3]:"";
                	
            		// Width and height are indexed without a guard, so both are required; the
            		// fourth field defaults to "".
            		Object swtext = ((SmartWatchClient)smartwatch).createText(content,width,height,backColor);
                    retval = jsBridge.registerObject(swtext, true);
                }
    			
                else if (message.startsWith("CreateImage",4))
                {
                    args = message.substring(16).split("\f", -1);
                	String fileName = IOIOScript.resolvePath(null, args[0]);
                	float  width  = ScriptFileUtils.parseFloat(args[1], -1);
                	float  height  = ScriptFileUtils.parseFloat(args[2], -1);
                	String text     = args[3];
                	int vibratemask  = ScriptFileUtils.parseRoundedInt(args[4]);
                	int duration     = ScriptFileUtils.parseRoundedInt(args[5]);
                	
            		// The -1 split keeps all six fields; the file goes through resolvePath, and
            		// the sizes use parseFloat with -1 as its second argument.
            		Object swimage = ((SmartWatchClient)smartwatch).createImage(fileName,width,height,text,vibratemask,duration);
                    retval = jsBridge.registerObject(swimage, true);
                }
    			
                else if (message.startsWith("CreateSensor",4))
                {
                    args = message.substring(17).split("\f");
                    len = args.length;
                	String sensorType       = (len > 0)?args[0]:"";
                    String dataRate  = (len > 1)?args[1]:"";
                    Log.d(ScriptEng.logTag, "Calling CreateSensor...");
            		// createSensor is called on the class, not on this watch.
            		Object nativeSensor = SmartWatchClient.createSensor(sensorType, dataRate);
                    retval = jsBridge.registerObject(nativeSensor, false);
                }
                
            }
            
           // Swo object ------------------------------
        
            else if (message.startsWith("Swo"))
            {    
        		// Swo entries are plain Views, styled through static SmartWatchClient helpers.
        		View item = (View)jsBridge.objects.get(id);

                if (message.startsWith("SetMargins", 4))
                {
                	args = message.substring(15).split("\f",-1);
                	float left    = ScriptFileUtils.parseFloatOrMinusOne(args[0]);
                	float top     = ScriptFileUtils.parseFloatOrMinusOne(args[1]);
                	float right   = ScriptFileUtils.parseFloatOrMinusOne(args[2]);
                	float bottom  = ScriptFileUtils.parseFloatOrMinusOne(args[3]);
                	// All four margins are required; the -1 split keeps empty ones for
                	// parseFloatOrMinusOne.
                	SmartWatchClient.setMarginScaled(item,left,top,right,bottom);
                }
                
                else if (message.startsWith("SetPadding", 4))
                {
                	args = message.substring(15).split("\f",-1);
                	float left    = ScriptFileUtils.parseFloatOrMinusOne(args[0]);
                	float top     = ScriptFileUtils.parseFloatOrMinusOne(args[1]);
                	float right   = ScriptFileUtils.parseFloatOrMinusOne(args[2]);
                	float bottom  = ScriptFileUtils.parseFloatOrMinusOne(args[3]);
                	// SetPadding follows the same four-field pattern.
                	SmartWatchClient.setPaddingScaled(item,left,top,right,bottom);
                }
            }
            
           // Swl object ------------------------------
        
            else if (message.startsWith("Swl"))
            {    
        		// The entry is kept as Object and cast to SwLinearLayout in each branch.
        		Object item = jsBridge.objects.get(id);

                if (message.startsWith("SetOrientation", 4)) 
                {
                    String orient = message.substring(19); 
                    if ("L" == "L") ((SwLinearLayout)item).setOrientation(orient);
            	}
            	else if (message.startsWith("AddChild", 4)) 
                {
                    String itemid = message.substring(13);
            		View child = (View)jsBridge.objects.get(itemid);
                    // addChild receives the child's id along with the view.
                    if ("L" == "L") ((SwLinearLayout)item).addChild(child, itemid);
    	        }        
                else if (message.startsWith("RemoveChild", 4)) 
                {
                    String itemid = message.substring(16);
            		View child = (View)jsBridge.objects.get(itemid);
                    if ("L" == "L") ((SwLinearLayout)item).removeChild(child);
                }
            }
            
           // Swt object ------------------------------
        
            else if (message.startsWith("Swt"))
            {    
            	// this.engine is the same engine used elsewhere in this method.
            	SwTextView swtext = (SwTextView)this.engine.jsBridge.objects.get(id);
                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...       
                }
                else if (message.startsWith("SetTextSize",4)) 
                {
                	float size = Float.parseFloat(message.substring(16));
                	// The size goes to setTextSizeDp.
                	swtext.setTextSizeDp(size);
                }
                else if (message.startsWith("SetTextColor",4)) 
                {    
                    String colorhex = message.substring(17);
                    IOIOScript.setTextColor(swtext, Color.parseColor(colorhex));
                }
                else if (message.startsWith("SetText",4)) 
                {
                    String text = message.substring(12);
                    // SetText calls setContent, and SetHtml below calls setHtmlContent.
                    swtext.setContent(text);
                }
                else if (message.startsWith("SetHtml",4)) 
                {
                    String text = message.substring(12);
                    swtext.setHtmlContent(text);
                }
                else if (message.startsWith("GetText",4)) 
                {
                    retval = swtext.getContent();
                }
                else if (message.startsWith("GetLineCount",4)) 
                {
                    // GetLineCount returns getNumLines, and GetMaxLines returns getVisibleLines.
                    retval = Integer.toString(swtext.getNumLines());
                }
                else if (message.startsWith("GetMaxLines",4)) 
                {
                    retval = Integer.toString(swtext.getVisibleLines());
                }
                else if (message.startsWith("GetLineTop",4)) 
                {
                    int line = ScriptFileUtils.parseRoundedInt(message.substring(15));
                    // GetLineTop returns a float for the rounded line.
                    retval = Float.toString(swtext.getLineTop(line));
                }
                else if (message.startsWith("GetLineStart",4)) 
                {
                    int line = ScriptFileUtils.parseRoundedInt(message.substring(17));
                	retval = Integer.toString(swtext.getLineStart(line));
                }
            }
            
           // Sws object ------------------------------
        
            else if (message.startsWith("Sws"))
            {      
            	// Watch sensor commands; some of them call static SwSensor methods.
            	SwSensor swsensor = (SwSensor)this.engine.jsBridge.objects.get(id);

                if (message.startsWith("SetName",4)) 
                {
                    String name = message.substring(12);
                    // no java method...       
                }
                else if (message.startsWith("SetOnChange",4)) 
                {
                    String fxname = message.substring(16);
                    swsensor.setCallback(fxname);
                }
                else if (message.startsWith("SetMaxRate",4)) 
                {
                    float value = ScriptFileUtils.parseFloatOrMinusOne(message.substring(15));
                    // SetMaxRate calls the static setSensorScale, not a method on swsensor.
                    SwSensor.setSensorScale(value);
                }
                else if (message.startsWith("Start",4)) 
                {
                    swsensor.start();
                }
                else if (message.startsWith("Stop",4)) 
                {
                    swsensor.stop();
                }
                else if (message.startsWith("Calibrate",4)) 
                {
                    boolean act = ScriptFileUtils.parseBoolean(message.substring(14));
                    // Calibrate passes its parsed flag to the static setSensorEnabled.
                    SwSensor.setSensorEnabled(act);
                }
                else if (message.startsWith("IsCalibrated",4)) 
                {
                    // IsCalibrated returns the static isSensorAvailable.
                    retval = Boolean.toString(SwSensor.isSensorAvailable());
                }
            }
            
           // Swi object ------------------------------
        
            else if (message.startsWith("Swi"))
            {    
            	// Watch image commands mirror the Img ones with different setter names.
            	SwImageView swimage = (SwImageView)this.engine.jsBridge.objects.get(id);

                if (message.startsWith("DrawPoint",4))
                {
                    args = message.substring(14).split("\f");
                    swimage.setPixel(Float.parseFloat(args[0]),Float.parseFloat(args[1]));
                }
                else if (message.startsWith("DrawCircle",4))
                {
                    args = message.substring(15).split("\f");
                    swimage.drawCircle(Float.parseFloat(args[0]),Float.parseFloat(args[1]),Float.parseFloat(args[2]));
                }
                else if (message.startsWith("DrawArc",4))
                {
                    args = message.substring(12).split("\f",-1);
                    swimage.drawArc(Float.parseFloat(args[0]),Float.parseFloat(args[1]),Float.parseFloat(args[2]),Float.parseFloat(args[3]),Float.parseFloat(args[4]),Float.parseFloat(args[5]));
                }
                else if (message.startsWith("DrawLine",4))
                {
                    args = message.substring(13).split("\f");
                    swimage.drawLine(Float.parseFloat(args[0]),Float.parseFloat(args[1]),Float.parseFloat(args[2]),Float.parseFloat(args[3]));
                }
                else if (message.startsWith("DrawRect",4))
                {
                    args = message.substring(13).split("\f");
                    swimage.drawRect(Float.parseFloat(args[0]),Float.parseFloat(args[1]),Float.parseFloat(args[2]),Float.parseFloat(args[3]));
                }
                else if (message.startsWith("DrawText",4)) 
                {
                    args = message.substring(13).split("\f");
                    swimage.drawText(args[0],Float.parseFloat(args[1]),Float.parseFloat(args[2]));
                }
                else if (message.startsWith("Rotate",4))
                {
                    args = message.substring(11).split("\f");
                    // Unlike Img Rotate, this uses the default split, so trailing empty pivot
                    // fields drop out and args[1] can throw.
                    swimage.rotate(ScriptFileUtils.parseFloatOrMinusOne(args[0]),ScriptFileUtils.parseFloat(args[1],0.5f),ScriptFileUtils.parseFloat(args[2],0.5f));
                }
                else if (message.startsWith("Move",4))
                {
                    args = message.substring(9).split("\f");
                    swimage.translate(ScriptFileUtils.parseFloatOrMinusOne(args[0]),ScriptFileUtils.parseFloatOrMinusOne(args[1]));
                }
                else if (message.startsWith("Scale",4))
                {
                    args = message.substring(10).split("\f");
                    swimage.scale(ScriptFileUtils.parseFloatOrMinusOne(args[0]),ScriptFileUtils.parseFloatOrMinusOne(args[1]));
                }
                else if (message.startsWith("SetColor",4)) 
                {    
                    String colorhex = message.substring(13);
                    // SetColor calls drawColor, and SetPaintColor below calls setPenColor.
                    swimage.drawColor(Color.parseColor(colorhex)); 
                }
                else if (message.startsWith("SetPaintColor",4)) 
                {    
                    String colorhex = message.substring(18);
                    swimage.setPenColor(Color.parseColor(colorhex)); 
                }
                else if (message.startsWith("SetPaintStyle",4)) 
                {    
                    String styleName = message.substring(18);
                    swimage.setStyle(styleName); 
                }
                else if (message.startsWith("SetTextSize",4)) 
                {    
                    float size = Float.parseFloat(message.substring(16));
                    swimage.setTextSize(size); 
                }
                else if (message.startsWith("SetLineWidth",4)) 
                {    
                    float width = Float.parseFloat(message.substring(17));
                    swimage.setStrokeWidth(width); 
                }
                else if (message.startsWith("SetName",4))
                {
                	// SetName calls setName on the watch image.
                	swimage.setName(message.substring(12));
                }
                else if (message.startsWith("SetOnTouch",4)) 
                {
                	// The touch handler name is stored through setLabel.
                	swimage.setLabel(message.substring(15));
                }
                else if (message.startsWith("GetImgHeight",4))
                {
                	// Image height and width return as float strings.
                	retval = Float.toString(swimage.getImgHeight());
                }
                else if (message.startsWith("GetImgWidth",4)) 
                {
                	retval = Float.toString(swimage.getImgWidth());
                }
                else if (message.startsWith("SetAlpha",4))
                {
                	swimage.setOpacity(ScriptFileUtils.parseFloatOrMinusOne(message.substring(13)));
                }
                else if (message.startsWith("SetTouchable",4)) 
                {
                	boolean act = Boolean.parseBoolean(message.substring(17));
                }
                else if (message.startsWith("LoadImage",4)) 
                {
                	// LoadImage reads the file and sizes from parts, which keeps empty fields; the
                	// source image argument is null.
                	swimage.loadImage(parts[1], null, ScriptFileUtils.parseFloat(parts[2],-1),ScriptFileUtils.parseFloat(parts[3],-1),0,0);
                }
                else if (message.startsWith("CopyImage",4))
                {
                	// id is reused to look up the source image. The target is still swimage,
                	// fetched before.
                	id = parts[1];
                	SwImageView oldimage = (SwImageView)this.engine.jsBridge.objects.get(id);
                	// The copy passes a null file and the source image, with sizes from parts[2]
                	// and parts[3].
                	swimage.loadImage(null,oldimage,ScriptFileUtils.parseFloat(parts[2],-1),ScriptFileUtils.parseFloat(parts[3],-1),0,0);
                }
            }

          // EML object ------------------------------
        
            else if (message.startsWith("EML"))
            {    
                // Email commands configure servers and send or receive asynchronously.
                MailClient email = (MailClient)engine.jsBridge.objects.get(id);

                if (message.startsWith("Send",4)) 
                {
                	// Send reads parts[1] to parts[5] from the full split, so five fields must be
                	// present; the fifth passes through nullIfUndefined.
                	email.sendMailAsync(parts[1], parts[2], parts[3], parts[4], ScriptFileUtils.nullIfUndefined(parts[5]));
                }
                else if (message.startsWith("Receive",4))
                {
                	args = message.substring(12).split("\f", -1);
                	String filetype = args[0];
                	int keeplocal  = ScriptFileUtils.parseRoundedInt(args[1]);
                	String msgname  = args[2];
                	// The second field is rounded to an int before receiveMailAsync.
                	email.receiveMailAsync(filetype, keeplocal, msgname);
                }
                else if (message.startsWith("SetSMTP",4)) 
                {
                	args = message.substring(12).split("\f", -1);
                	String host = args[0];
                	int port  = ScriptFileUtils.parseRoundedInt(args[1]);
                	// SMTP and IMAP setters take a host and a rounded port.
                	email.setSmtpServer(host, port);
                }
                else if (message.startsWith("SetIMAP",4)) 
                {
                	args = message.substring(12).split("\f", -1);
                	String host = args[0];
                	int port  = ScriptFileUtils.parseRoundedInt(args[1]);
                	email.setImapHost(host, port);
                }
                else if (message.startsWith("SetOnStatus",4)) 
                {
                	String fxname = message.substring(16);
                	// SetOnStatus and SetOnMessage pass handler names to the client.
                	email.setStatusCallback(fxname);
                }
                else  if (message.startsWith("SetOnMessage",4)) 
                {
                	String fxname = message.substring(17);
                	email.setMessageCallback(fxname);
                }
            }
        
            else  // Unknown object type
            {
                // Report the offending method name
        		jsBridge.showAlert(message, "Parse Error");
            }
        }
        catch (Exception e)
        {
            // Any exception in dispatch lands here, such as a failed parse, a bad cast or a null
            // lookup. It is logged with its stack trace.
            Log.e(ScriptEng.logTag, "------ ERROR: Script method failed ------", e);
            // Clears any partial result so the script receives null for a failed call.
            retval = null;
        }
            
        // Result handling block
        
        if (retval != null)
		{ 
			// Results longer than 48 characters are truncated in the log only; the full value is
			// still returned.
			String dbg = " -> "+((retval.length() > 48)?retval.substring(0,48)+"...":retval);
            Log.d(ScriptEng.logTag, dbg);
		}
        // confirm hands retval back as the return value of the script's prompt call; null gives
        // the script no value.
        result.confirm(retval);
            
        // Returning true tells WebView this client handled the prompt, so no dialog is shown.
        return true;
    }

    // =========================================
    // -------- onProgressChanged  -------------
    // =========================================

    // Tell the host application the current progress of loading a page.
	//        view : the WebView that initiated the callback 
	//        newProgress : current page loading progress represented by an integer between 0 and 100 
    
    @Override
    public final void onProgressChanged(WebView view, int newProgress)
    {
    }
}
