/*
 * Bridges script code running in a WebView to device features and helper objects. Scripts call its
 * public methods. The create methods build helpers that registerObject can store under string ids
 * in objects, until releaseAll shuts them down. Events go back into the page as javascript: URLs
 * that wrap the call in jsCallPrefix and jsCallSuffix, and they are sent only while pageLoaded is
 * set. Most UI methods work through the owning IOIOScript activity returned by activityOf. Alerts,
 * remote-mode toasts and delayed events are posted to mainHandler rather than run in place. The
 * constructor measures the screen once and sets the static isTablet flag.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.AlarmReceiver;
import com.lanrino.ioioscript.CamView;
import com.lanrino.ioioscript.EditTextIF;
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
import android.view.ViewGroup;

import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.MyService;
import com.lanrino.ioioscript.NewActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class WebBridge implements IEvent {
    /**
     * showLoading uses progressDialogAlt for an empty message and progressDialog otherwise;
     * dismissDialogs and AlertRunnable close both.
     */
    public WaitDialog progressDialogAlt;
    public ProgressDialog progressDialog;
    /**
     * While false, fireEvent and JsCallRunnable drop events instead of loading them into the page.
     */
    public boolean pageLoaded = false;
    /**
     * Keyed by the ids registerObject hands out ("G" prefix for global objects); releaseAll shuts
     * down and removes every entry.
     */
    public HashMap objects=new HashMap();
    public String appName;
    public boolean jsReady=false;
	private Intent serviceIntent;
	private static String logTag="Nxt";
	private long lastToastTime=0;
    /**
     * Created without a looper argument, so it runs posted work on the looper of the thread that
     * built the bridge.
     */
    private Handler mainHandler=new Handler();
    private Toast toast;
    private WifiManager.WifiLock wifiLock;
    private TextToSpeech textToSpeech;
    /**
     * The single horizontal progress dialog; showProgress replaces it and hideProgressBar clears
     * it.
     */
    private ProgressDialog progressBar;
    private int screenWidth, screenHeight;
    private int screenDensity=0;
    private HashMap dataStore=new HashMap();
    /**
     * Next number for registerObject; releaseAll does not reset it, so ids are not reused within
     * one bridge.
     */
    private int objectCount=0;
    /**
     * Static, so every new bridge overwrites it with its own screen's result.
     */
    private static boolean isTablet=false;
	private static boolean isNexus7=false;


    Context context;
    WebView webView;

    /**
     * Together with jsCallSuffix, this turns data such as OnStart() into
     * javascript:_Run("OnStart()"). The data sits inside double quotes as given, so it must not
     * itself contain an unescaped double quote.
     */
    public String jsCallPrefix="javascript:_Run(\"";
    public String jsCallSuffix="\")";

    public WebBridge(Context context, WebView webView) {
        this.context=context;
        this.webView=webView;
        // The app name also names the extraction folder /sdcard/<appName> and the broadcast action
        // <appName>_Cmd.
        this.appName=context.getResources().getString(R.string.app_name);
        Log.d(logTag, "App name = " + appName);

        WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d(logTag, "Screen Width = " + screenWidth + "  Screen Height = " + screenHeight);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenDensity=dm.densityDpi;
        Log.d(logTag, "Screen Density = " + screenDensity);
		
		// A substring match, so any model name containing "Nexus 7" counts.
		isNexus7=Build.MODEL.indexOf("Nexus 7")>=0;
        // An estimate of the status bar height from density, used only for the log line. For
        // example, 320 dpi is above 300 and gives 50, a Nexus 7 gives 33, and 100 dpi or less
        // keeps 25.
        int displayTop=25;
		if(isNexus7) displayTop=33;
		else if(screenDensity> 400) displayTop = 75;
		else if(screenDensity> 300) displayTop = 50;
        else if(screenDensity> 200) displayTop = 38;
        else if(screenDensity> 140) displayTop = 25;
        else if(screenDensity> 100) displayTop = 19;
        Log.d(logTag, "Display Top = " + displayTop);

        DisplayMetrics dmi = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dmi);
        // Diagonal in inches from pixels over dpi on each axis. For example, 1280 px at 213 dpi ≈
        // 6.01 and 800 px ≈ 3.76, and sqrt(36.1 + 14.1) ≈ 7.09, which is above 6.5 and so counts
        // as a tablet.
        double x = Math.pow(screenWidth/dmi.xdpi, 2);
        double y = Math.pow(screenHeight/dmi.ydpi, 2);
        double screenInches = Math.sqrt(x+y);
        Log.d(logTag, "Screen inches : " + screenInches);
        isTablet=screenInches>6.5;
        Log.d(logTag, "IsTablet = " + isTablet);
        
        
    }


    /**
     * Blocks the calling thread. seconds × 1000 is cut to an int, so 1.5 sleeps 1500 ms and
     * anything under 0.001 s sleeps 0. An interrupt is only logged.
     */
    public static void wait(float seconds) {
		try {
			Thread.sleep((int)(seconds*1000));
		} catch (Exception e) {
			Log.e(logTag,"Wait failed!",e);
		}
	}
	
	/**
	 * With delayed set, a JsCallRunnable is queued on mainHandler and checks pageLoaded when it
	 * runs. Otherwise the URL is loaded at once on the caller's thread, or dropped if the page
	 * isn't loaded yet.
	 */
	private void fireEvent(String data, boolean delayed) {
    	try {
            Log.d(logTag, "Firing event");
            if(delayed) {
    	    	JsCallRunnable runnable = new JsCallRunnable(this, data);
    	    	mainHandler.post(runnable);
            } else {
                if(pageLoaded) webView.loadUrl(jsCallPrefix + data + jsCallSuffix);
            }
    	}
    	catch (Exception e) {
    		Log.e(logTag,"FireEvent failed!",e);
    	}
    }

	// The activity the bridge belongs to; null in the watch service's engine
	static IOIOScript activityOf(WebBridge bridge) {
		return bridge.context instanceof IOIOScript ? (IOIOScript) bridge.context : null;
	}


	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
  	    return adapter.isEnabled();
	}
	
	public static void saveFile(String fileText, String path, String fileMode) {
		// ScriptFileUtils receives IOIOScript.mainDir as the base directory for the path, as do
		// the other static file helpers here.
		ScriptFileUtils.writeText(fileText, path, fileMode, IOIOScript.mainDir);
    }
	
	public static String listFolder(String path, String sprt) { 
    	// Same as the four-argument overload with limit 0 and no sorting; sprt goes in the filter
    	// position.
    	return ScriptFileUtils.listFiles(path, sprt, ",", false, 0, IOIOScript.mainDir, false);
    }
	
	public static void makeFolder(String path) {
		ScriptFileUtils.createDirs(path, IOIOScript.mainDir);
	}

	public static void renameFile(String sourcePath, String targetPath) {
		ScriptFileUtils.renameFile(sourcePath, targetPath, IOIOScript.mainDir);
	}
	
	public static boolean fileExists(String path) {
		return ScriptFileUtils.fileExists(path, IOIOScript.mainDir);
	}
	
	public static boolean folderExists(String path) {
		return ScriptFileUtils.fileExists(path, IOIOScript.mainDir);
	}
	
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	} 
	
	
	
	 
    //IEvent implementation
    
    final public void OnDebug(String s) {
    	// Always logged; when the activity runs in remote mode, the text is also shown as a
    	// default-length toast with a "--" prefix, posted to mainHandler.
    	Log.d(logTag,s);
    	if(activityOf(this).isRemote) mainHandler.post(() -> showToastWithLength("--"+s, ""));
    }
    final public void OnError(String s) {
    	Log.d(logTag,s);
    	// Like OnDebug, but the toast shows the message without a prefix.
    	if(activityOf(this).isRemote) mainHandler.post(() -> showToastWithLength(s, ""));
    }
    final public void OnEvent(String functionCall) {
        fireEvent(functionCall,false);
    }
    final public void OnEventFast(String data) {
    }
    final public void OnEvent(String name, String args, String resultVar) {
    	// For example, name OnTouch, args 1,2 and resultVar r give _Call('OnTouch',1,2,[r]), which
    	// fireEvent then wraps in _Run. args goes in unquoted, so it must already be a valid
    	// argument list.
    	String call="_Call('"+name+"',"+args+",["+resultVar+"])";
    	fireEvent(call,false);
    }
    final public void OnEvent(String functionCall, boolean delayed) {
    	fireEvent(functionCall,delayed);
    }
	
    
    
    
    /**
     * Locks go first, then each registered helper is shut down and removed. An exception from any
     * step ends the loop and leaves the remaining entries registered, but the activity is still
     * finished. With killScriptProcess, the process is killed only after finish() has been called.
     */
    public void releaseAll(boolean killScriptProcess) {
		try {
			Log.d(logTag, "Releasing all objects");
			if (activityOf(this).wakeLock != null)
				activityOf(this).wakeLock.release();
			if(wifiLock!=null) wifiLock.release();
			
			Iterator all=objects.keySet().iterator();
		    while(all.hasNext()) {
		    	String key= (String) all.next();
		    	Object item=objects.get(key);
		    	// getClass() equality matches only the exact class, so a subclass of one of these
		    	// helpers is removed without being shut down.
		    	if(item.getClass()==ScriptMediaPlayer.class) ((ScriptMediaPlayer)objects.get(key)).releasePlayer();
		    	if(item.getClass()==SynthClient.class)((SynthClient)objects.get(key)).shutdown();
		    	if(item.getClass()==NxtRemote.class){
		    		NxtRemote nxt=((NxtRemote)objects.get(key));
		    		if(nxt.isConnected()) nxt.disconnect();
		    	}
		    	if(item.getClass()==BluetoothBridge.class){
		    		BluetoothBridge bt=((BluetoothBridge)objects.get(key));
		    		if(bt.isConnected()) bt.disconnect();
		    	}
		    	if(item.getClass()==LocationTracker.class)((LocationTracker)objects.get(key)).stopUpdates();
		    	if(item.getClass()==IoioManager.class)((IoioManager)objects.get(key)).close();
                if(item.getClass()==WatchExtensionClient.class)((WatchExtensionClient)objects.get(key)).disconnect();
		    	// Removing through the iterator keeps the keySet walk valid while the map shrinks.
		    	all.remove();
		    }
		} catch (Exception e) {
			Log.e(logTag,"Failed to release objects!",e);
		}
		activityOf(this).finish();
		if (killScriptProcess) {
    	      Log.d(logTag, "Killing process");
    	      android.os.Process.killProcess(android.os.Process.myPid());
        } 
    }
    
    
    public void broadcastMessage(String message, String sender, boolean isEvent) {
    	// isEvent only controls logging; the broadcast goes out either way.
    	if(isEvent) Log.d(logTag,"Broadcasting message:" + message +" " + sender);
    	// Receivers listen for the action <appName>_Cmd; the message goes in the Type extra and
    	// the sender in Msg.
    	Intent intent = new Intent(appName + "_Cmd");
		intent.putExtra("Type", message);
		intent.putExtra("Msg", sender);
		context.sendBroadcast(intent);
    }

    public void copyToClipboard(String text) {
    	ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
    	clipboard.setText(text);
    }
    
    
    public boolean extractAssets(boolean overwrite) {
    	// The true returned below is immediate and says nothing about success. Completion shows up
    	// as OnStart() and failure as OnError from the AssetExtractor thread.
    	Thread runner=new Thread(new AssetExtractor(this,overwrite));
    	runner.start();
        return true;
    }
    
    public String readAsset(String path) {
    	// Paths under /assets are read from the APK after dropping the 8 characters of "/assets/",
    	// so "/assets/img/a.txt" reads asset "img/a.txt"; any other path is read as a file against
    	// mainDir.
    	if(!path.startsWith("/assets")) {
    		return ScriptFileUtils.readFileText(path, IOIOScript.mainDir);
    	} 
    	return ScriptFileUtils.readAssetText(context.getAssets(), path.substring(8));
    }
    
    public void finishNewActivity() {
    	// 42 is the request code startNewActivity uses, so this closes the activity started there.
    	activityOf(this).finishActivity(42);
    }

    public void dismissDialogs() {
    	if(progressDialogAlt!=null) progressDialogAlt.dismiss();
    	if(progressDialog!=null) progressDialog.dismiss();
    }
    public void showLoading(String message) {
    	// Closing both dialogs first keeps only one loading dialog on screen. An empty message
    	// picks the text-less WaitDialog, and any other message an indeterminate ProgressDialog.
    	dismissDialogs();
    	if(message.length()==0) {
			progressDialogAlt=WaitDialog.show(context, "", message, true);
    	} else {
			progressDialog=ProgressDialog.show(context, "", message, true);
    	}
    }
    public void showProgress(String message, int progress) {
    	// Each call replaces the previous bar. The value is set after show(), on the default 0–100
    	// range.
    	if(progressBar!=null) progressBar.dismiss();
    	progressBar=new ProgressDialog(context);
    	progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	progressBar.setMessage(message);
    	progressBar.setCancelable(false);
    	progressBar.setOwnerActivity(activityOf(this));
    	progressBar.show();
    	progressBar.setProgress(progress);
    }
    public void setProgress(int progress) {
    	// Ignored when no bar is showing, including after hideProgressBar.
    	if(progressBar!=null) progressBar.setProgress(progress);
    }

    public String getOrientationName() {
    	int orientation=activityOf(this).getWindowManager().getDefaultDisplay().getOrientation();
    	// Display rotations 1 and 3 (90° and 270°) count as landscape, and 0 and 2 as portrait.
    	if(orientation==1 || orientation==3) return "Landscape";
    	return "Portrait";
    }

    public String getOrientationLabel() {
    	int orientation=context.getResources().getConfiguration().orientation;
    	// Read from the configuration rather than the rotation; anything other than landscape,
    	// including undefined, reports Portrait.
    	String name = (orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");
    	return name;
    }

    public void executeJs(String statement) {
    	Log.d(logTag, "Executing statement...");
    	// Unlike fireEvent, this neither checks pageLoaded nor wraps the statement in _Run.
    	webView.loadUrl("javascript:"+statement);
    }
    public void enableBackKey(boolean val) {
    	// The activity's flag holds the inverse: enabling the back key clears backPressHandled.
    	activityOf(this).backPressHandled=!val;
    }

    void showAlert(String message, String title) {
    	// The parameters arrive as message, title, but AlertRunnable takes title first, and that
    	// is the order used here.
    	AlertRunnable runner = new AlertRunnable(this,title,message);
    	mainHandler.post(runner);
    }
    
    public int getScaledWidth() {
    	return activityOf(this).scaledWidth;
    }
    public int getScaledHeight() {
    	return activityOf(this).scaledHeight;
    }
    public int getScreenWidth() {
    	return activityOf(this).screenWidth;
    }
    public int getScreenHeight() {
    	return activityOf(this).screenHeight;
    }
    public float getStatusBarFraction() {
    	View contentView = activityOf(this).getWindow().findViewById(Window.ID_ANDROID_CONTENT);
    	int contentTop = contentView.getTop();
    	// The content view's top over the scaled height; for example, a top of 50 px with
    	// scaledHeight 1280 gives about 0.039.
    	return (float)contentTop/(float)activityOf(this).scaledHeight;
    }



    //Toast
    public void showToastWithLength(String msg, String length) {
    	// Case is ignored: any length containing "short" gives LENGTH_SHORT, and anything else,
    	// including "", gives LENGTH_LONG.
    	length=length.toLowerCase();
    	// A call within 10 ms of the last shown toast is dropped; otherwise the previous toast is
    	// cancelled so toasts don't queue up.
    	if(System.currentTimeMillis()-lastToastTime>10) {
	    	lastToastTime=System.currentTimeMillis();
	    	if(toast!=null) toast.cancel();
	    	int len=Toast.LENGTH_LONG;
	    	if(length.indexOf("short")>=0) len=Toast.LENGTH_SHORT;
	    	toast=Toast.makeText(context, msg, len);
	    	length.indexOf("bottom");
	    	toast.show();
    	}
    }
	public void vibrate(String pattern) {
		try {
			// The pattern is comma-separated milliseconds, alternating off and on, starting with
			// the delay, for example "0,200,100,200"; -1 plays it once. A non-numeric or
			// space-padded part makes parseLong throw, and then nothing vibrates and the error is
			// only logged.
			String[] parts=pattern.split(",");
			long[] patternArray=new long[parts.length];
			for(int i=0;i<parts.length;i++) patternArray[i]=Long.parseLong(parts[i]);
			Vibrator vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(patternArray,-1);
		} catch (Exception e) {
			Log.e(logTag,"Failed to vibrate!",e);
		}
    }
	
	//setScreenBrightness
    public void setScreenBrightness(float brightness){
    	WindowManager.LayoutParams lp=activityOf(this).getWindow().getAttributes();
    	// Brightness runs from 0 to 1; a negative value returns control to the system setting.
    	lp.screenBrightness = brightness;
    	activityOf(this).getWindow().setAttributes(lp);
    }
	public void setWakeLock(boolean enable){
		try {
		if (enable) {
			// The lock is created once and kept on the activity, where releaseAll and goToSleep
			// also release it.
			if (activityOf(this).wakeLock == null) {
				activityOf(this).wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "NoScrnLock");
			}
			activityOf(this).wakeLock.acquire();
		} else {
			if (activityOf(this).wakeLock != null)
				activityOf(this).wakeLock.release();
			// The reference is dropped after release, so the next enable creates a fresh lock.
			activityOf(this).wakeLock=null;
		}
		} catch (Exception e) {
			Log.e(logTag,"Failed to set wakelock!",e);
		}
	}
	
	public void acquireWifiLock() {
		// Any lock held by this bridge is released before a new one is acquired; releaseAll
		// releases the last one.
		if(wifiLock!=null) wifiLock.release();
		wifiLock=null;
		wifiLock=((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLock");
		wifiLock.acquire();
		Log.d(logTag,"Aquired wifi lock");
	}
	
	public boolean isScreenOn() {
		return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
	}

	public void setOrientation(String type) {
		// Exact, case-insensitive names; any other value hands orientation back to the system.
		if(type.compareToIgnoreCase("landscape")==0) {
			activityOf(this).setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if(type.compareToIgnoreCase("portrait")==0) {
			activityOf(this).setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activityOf(this).setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
    }
	public void killProcess(int pid) {
		try {
			// pid 0 skips the kill, but the wait below still runs.
			if (pid!=0) {
				Log.d(logTag,"Killing process: " + pid);
				android.os.Process.killProcess(pid);
		    }
		    ActivityManager am=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    boolean running=true;
			// Polls every 1 ms until the process list no longer contains pid, blocking the caller;
			// a null list counts as still running.
			while(running) {
				Thread.sleep(1);
				List<ActivityManager.RunningAppProcessInfo> pidsTask = am.getRunningAppProcesses();
				if(pidsTask!=null) {
					running=false;
					for(int i=0;i<pidsTask.size();i++) {
						if(pidsTask.get(i).pid==pid) running=true;
					}	
				}
			}
		} catch (Exception e) {
			Log.d(logTag,"Failed to kill process");
		}
	}

	public void startBackgroundService() {
		// The intent is kept so stopBackgroundService stops the same service.
		serviceIntent=new Intent(context,MyService.class);
		context.startService(serviceIntent);
	}

	public void stopBackgroundService() {
		context.stopService(serviceIntent);
	}
	
	public void startNewActivity(String scriptFile, String options) {
    	options=options.toLowerCase();
    	Intent intent=new Intent(context, NewActivity.class);
    	intent.putExtra(NewActivity.extraAppFile, scriptFile);
    	intent.putExtra(NewActivity.extraAppOptions, options);
    	// Request code 42 ties this activity to finishNewActivity.
    	activityOf(this).startActivityForResult(intent, 42);
    }
	public void sendMailEvent(String message, String sender) {
		broadcastMessage(message,sender,true);
	}
	private int newObjectId = 1;
	public String registerObject(Object response, boolean global) {
		if(response==null) return null;
		// Local and global ids share one counter: registering a local object and then a global one
		// gives "0" and then "G1". A null object is not stored, and the method returns null.
		String id =Integer.toString(objectCount++);
		if(global) id="G"+id;
		objects.put(id, response);
		Log.d(logTag, "Object Count = " + Integer.toString(objects.size()));
		return id;
	}
	
	public void sendEvent(String data) {
		fireEvent(data,false);
	}




	/**
	 * Like the other create methods that catch, this returns null when construction throws, and
	 * the error is only logged.
	 */
	public Object createAudioPlayer() {
		ScriptMediaPlayer mp=null;
		try {
			mp=new ScriptMediaPlayer(context,this);
		} catch (Exception e) {
			Log.e(logTag,"Failed to create Audio player!",e);
		}
		return mp;
	}

	/** The second engine has no debug console: its ShowDebug does nothing. */
	public void showEngineDebug(boolean show) { }
	public void setMenu(String menuString, String title) {
		try {
			activityOf(this).menuHeading = title;
			activityOf(this).menuItems.clear();
			activityOf(this).menuTitles.clear();
			String[] menuItems = menuString.split(",");
			for(int i=0;i<menuItems.length;i++)
			{
				String[] menuItemParts = menuItems[i].split(":");
				activityOf(this).menuItems.add(menuItemParts[0].trim());
				if(menuItemParts.length > 1)
					activityOf(this).menuTitles.add(menuItemParts[1].trim());
				else
					activityOf(this).menuTitles.add("");
			}
		} catch (Exception e) {
			Log.e(logTag,"Failed to set menu!",e);
		}
    }

	/** The second engine has no debug console: its CreateDebug does nothing. */
	public void createEngineDebug() { }
	
	public Object createLocator(String event, String providerString) {
		LocationTracker tracker=null;
		try {
			tracker = new LocationTracker(context, this, event, providerString);
		} catch (Exception e) {
			Log.e(logTag,"Failed to create Locator!",e);
		}
		return tracker;
	}
	
	public Object createNxtRemote() {
		NxtRemote nxt=null;
		try {
			// Build.VERSION.SDK is the API level as a string; below 5, no remote is made and null
			// is returned.
			if(Integer.parseInt(Build.VERSION.SDK)>=5) nxt=new NxtRemote(context, this);
		} catch (Exception e) {
			Log.e(logTag,"Failed to create NxtTRemote!",e);
		}
		return nxt;
	}

	

	public Object createEmail(String serviceName, String server) {
		MailClient mail=null;
		try {
			mail=new MailClient(context, this, serviceName, server);
		} catch (Exception e) {
			Log.e(logTag,"Failed to create Email object!",e);
		}
		return mail;
	}
	

	public Object createSms() {
		SmsSender sms=null;
		try {
			sms=new SmsSender(context, this);
		} catch (Exception e) {
			Log.e(logTag,"Failed to create SMS object!",e);
		}
		return sms;
	}
	
	
	public Object createIoio(String flags) {
		IoioManager ioio=null;
		try {
			ioio=new IoioManager(this,flags);
		} catch (Exception e) {
			Log.e(logTag,"Failed to create IOIO object!",e);
		}
		return ioio;
	}

	public Object createSmartWatch(String type) {
		Object watch = null;
		try {
			// "sony" in any case picks SmartWatchClient; every other type gets a
			// WatchExtensionClient built with newObjectId.
			if (type.compareToIgnoreCase("sony") == 0)
				watch = new SmartWatchClient(context, this);
			else
				watch = new WatchExtensionClient(context, this, newObjectId);
		} catch (Exception e) {
			Log.e(logTag, "Failed to create SmartWatch object!", e);
		}
		return watch;
	}
	

	public void sendEmail(String address, String subject, String body) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to mail apps; when none is installed, the
		// exception is caught and a short toast is shown.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] {address});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		try {
		    context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void openFile(String path, String type, String title) {
		if(!path.startsWith("/")) path=IOIOScript.mainDir + path;
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	    Uri fileUri = Uri.parse("file://" + path);
	    intent.setDataAndType(fileUri,type);
	    context.startActivity(Intent.createChooser(intent,title));
	}
	
	public void createShortcut(String filePath, String fileType, String quality) throws Exception {
		Bitmap bmp = activityOf(this).loadBitmap(fileType).getBitmap();
		ScriptFileUtils.createShortcut(context.getApplicationContext(), filePath, bmp, quality);
	}
	
	public void speak(String message, float pitch, float rate) {
		// The first call creates the engine and speaks its phrase from the init listener, which
		// ignores the status, after this call's pitch and rate have been set. Later calls speak at
		// once with QUEUE_FLUSH, which cuts off whatever is playing.
		boolean ready = textToSpeech != null;
		if (!ready) { 
			Log.d(logTag, "Checking for Text-To-Speech engine...");
			Intent checkIntent = new Intent();
			checkIntent.setAction(android.speech.tts.TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			Log.d(logTag, "Creating Text-To-Speech engine");
			// the first phrase is spoken once the engine is ready
			textToSpeech = new android.speech.tts.TextToSpeech(context,
					status -> textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null));
		}
		textToSpeech.setPitch(pitch);
		textToSpeech.setSpeechRate(rate);
		if (ready) {
			Log.d(logTag, "Doing Text-To-Speech...");
			textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
	
	public void hideKeyboard() {
		Log.d(logTag, "Hiding keyboard");
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
		Context.INPUT_METHOD_SERVICE);
		// The window token comes from the activity's mainLayout, so an activity must own the
		// bridge.
		imm.hideSoftInputFromWindow(activityOf(this).mainLayout.getApplicationWindowToken(), 0);
	}
	
	public Object createSensor(String type, String sensorDataType) {
    	SensorHelper sensor=null;
    	try {
    		sensor=new SensorHelper(context,this,type,sensorDataType);
    	} catch (Exception e) {
			Log.e(logTag,"Failed to create Sensor!",e);	
		}
    	return sensor;
    }

    public void putData(String key, Object value) {
    	dataStore.put(key, value);
    }
    
    public String getData(String key) { 
    	// Values stored by putData come back cast to String.
    	String val=(String)dataStore.get(key);
    	Log.d(logTag, "GetData: " + key + "->" + val);
    	return val;
    }

    public Object createNetClient(String host){
    	NetClient netClient=null;
    	try {
    		// A failure yields null, and the error is only logged.
    		netClient=new NetClient(activityOf(this), this, host);
   		} catch(Exception e) {Log.e(logTag,"Failed to create NetClient!",e);}
    return netClient;
    }

	public void showToast(String message, boolean b) {
		showToastWithLength(message, "");
	}

	// ---- The main activity's app object: what the main dispatcher calls beyond the above.
	// Views take their size as fractions of the screen; -1 leaves a size to the view.

	public JettyServer debugServer;

	/**
	 * Passes the screen fractions to the activity's setSize and returns the same view, typed as
	 * given, so callers can keep configuring it.
	 */
	private <T extends View> T sized(T view, float width, float height) {
		activityOf(this).setSize(view, width, height);
		return view;
	}

	/** Traces a command in the debug console; App.Debug shows its text as given, while debugging is enabled. */
	public void debug(String[] command, boolean error) {
		IOIOScript s = activityOf(this);
		// Nothing is traced without an activity or a console logger.
		if (s == null || s.console.logger == null) return;
		if (command[0].equals("App.Debug")) {
			if (s.debugEnabled) s.console.logger.log(error, command[1]);
			return;
		}
		// For example, {"Btn.SetText", "a", "b"} is traced as Btn.SetText(a, b).
		StringBuilder line = new StringBuilder(command[0]).append("(");
		for (int i = 1; i < command.length; i++) line.append(i > 1 ? ", " : "").append(command[i]);
		s.console.logger.log(error, line.append(")").toString());
	}

	/** Traces a command's result (" -> value" from the dispatcher) in the debug console. */
	public void debugResult(String[] result, boolean error, boolean isResult) {
		IOIOScript s = activityOf(this);
		// Results are trimmed only when isResult is set.
		if (s != null && s.console.logger != null) s.console.logger.log(error, isResult ? result[0].trim() : result[0]);
	}

	public void createDebug() {
		activityOf(this).console.show();
	}

	public void showDebug(boolean show) {
		IOIOScript s = activityOf(this);
		// The visibility is stored on the activity as well as applied.
		s.debugVisible = show;
		if (show) s.console.show();
		else s.console.dismiss();
	}

	/** Copies the app's assets to /sdcard/<app>, then starts the script. */
	public void extract(boolean overwrite) {
		activityOf(this).console.extract(overwrite);
	}

	/** Copies the asset folder source to the folder target (/sdcard/<app> when empty). */
	public void extractAssets(String source, String target, boolean overwrite) {
		try {
			// Runs on the caller's thread and, unlike extractAssets(boolean), sends no OnStart().
			ScriptFileUtils.extractAssets(context.getAssets(), source,
					target == null || target.length() == 0 ? "/sdcard/" + appName : target, overwrite, false, "");
		} catch (Exception e) {
			OnError("ExtractAssets failed: " + e);
		}
	}

	public void setAppTitle(String title) {
		activityOf(this).console.setTitle(title);
	}

	/** A folder of the app's own storage, made when missing. */
	public String getPrivateFolder(String name) {
		return context.getDir(name, Context.MODE_PRIVATE).getAbsolutePath();
	}

	public void goToSleep() {
		IOIOScript s = activityOf(this);
		// The wake lock is released only if it is held, and the screen goes to brightness 0; the
		// lock reference stays on the activity.
		if (s.wakeLock != null && s.wakeLock.isHeld()) s.wakeLock.release();
		WindowManager.LayoutParams lp = s.getWindow().getAttributes();
		lp.screenBrightness = 0;
		s.getWindow().setAttributes(lp);
	}

	/**
	 * Starts the app file (or this app) with options after delay ms, and every interval ms when
	 * interval is above 0; callback is called in the started script.
	 */
	public void setAlarm(String file, int requestCode, String options, long delay, long interval) {
		// Delivered to AlarmReceiver, which gets the app file (omitted when empty), the options
		// and OnAlarm as the alarm extra.
		Intent intent = new Intent(context, AlarmReceiver.class);
		if (file != null && file.length() > 0) intent.putExtra(NewActivity.extraAppFile, file);
		intent.putExtra(NewActivity.extraAppOptions, options);
		intent.putExtra(NewActivity.extraAppAlarm, "OnAlarm");
		// With flags 0, an earlier PendingIntent for the same requestCode and an intent differing
		// only in extras is reused, keeping its old extras, and AlarmManager replaces that earlier
		// alarm.
		android.app.PendingIntent pending = android.app.PendingIntent.getBroadcast(context, requestCode, intent, 0);
		android.app.AlarmManager alarms = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Wall-clock time with wakeup; for example, delay 60000 and interval 0 fire once a minute
		// from now.
		long when = System.currentTimeMillis() + delay;
		if (interval > 0) alarms.setRepeating(android.app.AlarmManager.RTC_WAKEUP, when, interval, pending);
		else alarms.set(android.app.AlarmManager.RTC_WAKEUP, when, pending);
	}

	/** The names in a folder matching filter, at most limit (0: all); options "sort" sorts them. */
	public String listFolder(String path, String filter, int limit, String options) {
		return ScriptFileUtils.listFiles(path, filter, ",", false, limit, IOIOScript.mainDir,
				options != null && options.toLowerCase().indexOf("sort") >= 0);
	}

	public static void removeFile(String path) {
		ScriptFileUtils.deleteFile(path, IOIOScript.mainDir);
	}

	/** Opens the mail app with the message; attachment is a file path or empty. */
	public void sendMail(String address, String subject, String body, String attachment) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (attachment != null && attachment.length() > 0)
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachment));
		context.startActivity(Intent.createChooser(intent, "Send mail..."));
	}

	public void openUrl(String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void hideProgressBar() {
		if (progressBar != null) progressBar.dismiss();
		// Clearing the field makes later setProgress calls no-ops.
		progressBar = null;
	}

	public void showMenu() {
		activityOf(this).openOptionsMenu();
	}

	/** Shows a layout over the screen (above the page). */
	public void addLayout(ViewGroup layout, String id) {
		IOIOScript.addView(activityOf(this).mainLayout, layout, -1);
	}

	public void removeLayout(ViewGroup layout) {
		// removeLayout and destroyLayout differ only in the last flag passed to removeChildView.
		activityOf(this).removeChildView(activityOf(this).mainLayout, layout, false);
	}

	public void destroyLayout(ViewGroup layout) {
		activityOf(this).removeChildView(activityOf(this).mainLayout, layout, true);
	}

	public Object createDialog(String title, String options) {
		return new ScriptDialog(context, this, title, options);
	}

	public Object createYesNoDialog(String message) {
		DialogConfirmListener dialog = new DialogConfirmListener(activityOf(this), context);
		dialog.showConfirmDialog(message);
		return dialog;
	}

	/** "Linear", "Frame" or "Absolute". */
	public Object createLayout(String type, String options) {
		// Matching is a case-insensitive substring test, so "FrameLayout" gives a frame. Any type
		// naming neither frame nor absolute gives a linear layout, vertical unless the options
		// contain "horiz".
		String t = type.toLowerCase();
		if (t.indexOf("frame") >= 0) return new IOIOScript$FrameLayoutIF(activityOf(this), context, options);
		if (t.indexOf("absolute") >= 0) return new IOIOScript$AbsoluteLayoutIF(activityOf(this), context, options);
		IOIOScript$LinearLayoutIF layout = new IOIOScript$LinearLayoutIF(activityOf(this), context, options);
		layout.applyOrientation(options.toLowerCase().indexOf("horiz") >= 0 ? "horizontal" : "vertical");
		return layout;
	}

	public Object createImageButton(String file, float width, float height, String options) {
		return sized(new IOIOScript$ImageBtnIF(activityOf(this), context, file, options), width, height);
	}

	public Object createImage(String file, float width, float height, String options, int fixedWidth, int fixedHeight)
			throws Exception {
		// Unlike the other views, the image takes its size through its own constructor rather than
		// sized().
		return new IOIOScript$ImageViewIF(activityOf(this), context, file, width, height, options, fixedWidth, fixedHeight);
	}

	public Object createCameraView(float width, float height, String options) {
		return sized(new CamView(context, activityOf(this), this, options), width, height);
	}

	public Object createVideoView(float width, float height, String options) {
		return sized(new VideoViewIF(context, this, options), width, height);
	}

	public Object createTextEdit(String text, float width, float height, String options) {
		EditTextIF edit = sized(new EditTextIF(context, options), width, height);
		edit.setScriptText(text);
		return edit;
	}

	public Object createText(String text, float width, float height, String options) {
		return sized(new IOIOScript$TextViewIF(activityOf(this), context, text, options), width, height);
	}

	public Object createButton(String text, float width, float height, String options) {
		return sized(new IOIOScript$ButtonIF(activityOf(this), context, text, options), width, height);
	}

	public Object createToggle(String text, float width, float height, String options) {
		return sized(new IOIOScript$ToggleButtonIF(activityOf(this), context, text, options), width, height);
	}

	public Object createCheckBox(String text, float width, float height, String options) {
		IOIOScript$CheckBoxIF box = sized(new IOIOScript$CheckBoxIF(activityOf(this), context, options), width, height);
		box.updateLabel(text);
		return box;
	}

	public Object createSpinner(String list, float width, float height, String options) {
		return sized(new IOIOScript$SpinnerIF(activityOf(this), context, list, options), width, height);
	}

	public Object createSeekBar(float width, float height, String options) {
		return sized(new IOIOScript$SeekBarIF(activityOf(this), context, options), width, height);
	}

	public Object createList(String list, float width, float height, String options) {
		return sized(new ListIF(context, list, options), width, height);
	}

	public Object createListDialog(String title, String list, String options) {
		ChoiceDialogListener dialog = new ChoiceDialogListener(activityOf(this), context, options);
		dialog.showChoices(title, list);
		return dialog;
	}

	public Object createListView(String list, String title, String options) {
		return new ListViewLauncher(activityOf(this), context, list, title, options);
	}

	public Object createWeb(float width, float height, String options) {
		return sized(new IOIOScript$WebViewIF(activityOf(this), context, options), width, height);
	}

	public Object createTabs(String list, String options) {
		IOIOScript$TabHostIF tabs = new IOIOScript$TabHostIF(activityOf(this), context, options);
		// Names are split on commas and trimmed, so "A, B" adds tabs A and B.
		for (String name : list.split(",")) tabs.addNamedTab(name.trim());
		return tabs;
	}

	public Object createScroller(float width, float height, String options) {
		return sized(new IOIOScript$ScrollViewIF(activityOf(this), context, options), width, height);
	}

	public Object createWebServer(int port, String options) {
		return new WebServer(this, port, options);
	}

	public Object createUsbSerial(int baudRate, int dataBits, int stopBits, int parity) throws Exception {
		return new UsbSerial(context, this, baudRate, dataBits, stopBits, parity);
	}

	public Object createPlugin(String className, String options) throws Exception {
		// Any case of "local" in the options sets the plugin's local flag.
		return new PluginIF(context, this, className, options.toLowerCase().indexOf("local") >= 0, null);
	}

	public Object createService(String service, String callback) {
		return new ServiceHelper(context, this, service, callback);
	}

	public Object createSynth(String type) {
		return new SynthClient(context, this, type);
	}

	public Object createBluetoothList(String filter) {
		return new DeviceListPicker(activityOf(this), context, filter);
	}

	public Object createBluetoothSerial(String mode) {
		return new BluetoothBridge(context, this, mode);
	}

	public Object createZipUtil(String options) {
		return new ZipUtil(this);
	}

	public Object createNotification(String options) {
		return new AppNotification(context, this, options);
	}

	public Object createDownloader() {
		return new DownloadController(context, this);
	}

	public Object createMediaStore() {
		return new MediaLibrary(context, this);
	}

	public Object createPlayStore() {
		return new PlayStoreHelper(context, this);
	}

	public Object createCrypt(String options) {
		return new CryptoHelper(this, options);
	}
}
