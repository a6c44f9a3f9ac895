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
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.MyService;
import com.lanrino.ioioscript.NewActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class WebBridge implements IEvent {
    public WaitDialog progressDialogAlt;
    public ProgressDialog progressDialog;
    public boolean pageLoaded = false;
    public HashMap objects=new HashMap();
    public String appName;
    public boolean jsReady=false;
	private Intent serviceIntent;
	private static String logTag="Nxt";
	private long lastToastTime=0;
    private Handler mainHandler=new Handler();
    private Toast toast;
    private WifiManager.WifiLock wifiLock;
    private TextToSpeech textToSpeech;
    private ProgressDialog progressBar;
    private int screenWidth, screenHeight;
    private int screenDensity=0;
    private HashMap dataStore=new HashMap();
    private int objectCount=0;
    private static boolean isTablet=false;
	private static boolean isNexus7=false;


    Context context;
    WebView webView;

    public String jsCallPrefix="javascript:_Run(\"";
    public String jsCallSuffix="\")";

    public WebBridge(Context context, WebView webView) {
        this.context=context;
        this.webView=webView;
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
		
		isNexus7=Build.MODEL.indexOf("Nexus 7")>=0;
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
        double x = Math.pow(screenWidth/dmi.xdpi, 2);
        double y = Math.pow(screenHeight/dmi.ydpi, 2);
        double screenInches = Math.sqrt(x+y);
        Log.d(logTag, "Screen inches : " + screenInches);
        isTablet=screenInches>6.5;
        Log.d(logTag, "IsTablet = " + isTablet);
        
        
    }


    public static void wait(float n) {
		try {
			Thread.sleep((int)(n*1000));
		} catch (Exception e) {
			Log.e(logTag,"Wait failed!",e);
		}
	}
	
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

	// No activity reference is kept here, so this always yields null
	static IOIOScript activityOf(WebBridge bridge) {
		return null;
	}


	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
  	    return adapter.isEnabled();
	}
	
	public static void saveFile(String fileText, String path, String fileMode) {
		ScriptFileUtils.writeText(fileText, path, fileMode, IOIOScript.mainDir);
    }
	
	public static String readFile(String path, String sprt) { 
    	return ScriptFileUtils.listFiles2(path, sprt, ",", false, 0, IOIOScript.mainDir, false);
    }
	
	public static void deleteFile(String path) {
		ScriptFileUtils.createDirs(path, IOIOScript.mainDir);
	}

	public static void copyFile(String sourcePath, String targetPath) {
		ScriptFileUtils.renameFile(sourcePath, targetPath, IOIOScript.mainDir);
	}
	
	public static boolean fileExists(String path) {
		return ScriptFileUtils.fileExistsIn(path, IOIOScript.mainDir);
	}
	
	public static boolean directoryExists(String path) {
		return ScriptFileUtils.fileExistsIn(path, IOIOScript.mainDir);
	}
	
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	} 
	
	
	
	 
    //IEvent implementation
    
    final public void OnDebug(String s) {
    	Log.d(logTag,s);
    	if(((IOIOScript) null).isRemote) showToastWithLength("--"+s, "");
    }
    final public void OnError(String s) {
    	Log.d(logTag,s);
    	if(((IOIOScript) null).isRemote) showToastWithLength(s, "");
    }
    final public void OnEvent(String functionCall) {
        fireEvent(functionCall,false);
    }
    final public void OnEventFast(String data) {
    }
    final public void OnEvent(String name, String args, String resultVar) {
    	String call="_Call('"+name+"',"+args+",["+resultVar+"])";
    	fireEvent(call,false);
    }
    final public void OnEvent(String functionCall, boolean delayed) {
    	fireEvent(functionCall,delayed);
    }
	
    
    
    
    public void releaseAll(boolean killScriptProcess) {
		try {
			Log.d(logTag, "Releasing all objects");
			if (((IOIOScript) null).wakeLock != null)
				((IOIOScript) null).wakeLock.release();
			if(wifiLock!=null) wifiLock.release();
			
			Iterator all=objects.keySet().iterator();
		    while(all.hasNext()) {
		    	String key= (String) all.next();
		    	Object item=(Object) objects.get(key);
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
                if(item.getClass()==ShortcutManager.class)((ShortcutManager)objects.get(key)).release();
		    	all.remove();
		    }
		} catch (Exception e) {
			Log.e(logTag,"Failed to release objects!",e);
		}
		((IOIOScript) null).finish();
		if (killScriptProcess) {
    	      Log.d(logTag, "Killing process");
    	      android.os.Process.killProcess(android.os.Process.myPid());
        } 
    }
    
    
    public void broadcastMessage(String message, String sender, boolean isEvent) {
    	if(isEvent) Log.d(logTag,"Broadcasting message:" + message +" " + sender);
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
    	Thread runner=new Thread(new AssetExtractor(this,overwrite));
    	runner.start();
        return true;
    }
    
    public String readAsset(String path) {
    	if(!path.startsWith("/assets")) {
    		return ScriptFileUtils.readFileText(path, IOIOScript.mainDir);
    	} 
    	return ScriptFileUtils.readAssetText(context.getAssets(), path.substring(8));
    }
    
    public void finishNewActivity() {
    	((IOIOScript) null).finishActivity(42);
    }

    public void dismissDialogs() {
    	if(progressDialogAlt!=null) progressDialogAlt.dismiss();
    	if(progressDialog!=null) progressDialog.dismiss();
    }
    public void showLoading(String message) {
    	dismissDialogs();
    	if(message.length()==0) {
			progressDialogAlt=WaitDialog.show(context, "", message, true);
    	} else {
			progressDialog=ProgressDialog.show(context, "", message, true);
    	}
    }
    public void showProgress(String message, int progress) {
    	if(progressBar!=null) progressBar.dismiss();
    	progressBar=new ProgressDialog(null);
    	progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	progressBar.setMessage(message);
    	progressBar.setCancelable(false);
    	progressBar.setOwnerActivity(null);
    	progressBar.show();
    	progressBar.setProgress(progress);
    }
    public void setProgress(int progress) {
    	if(progressBar!=null) progressBar.setProgress(progress);
    }

    public String getOrientationName() {
    	int orientation=((IOIOScript) null).getWindowManager().getDefaultDisplay().getOrientation();
    	if(orientation==2) return "Landscape";
    	return "Portrait";
    }

    public String getOrientationLabel() {
    	int orientation=context.getResources().getConfiguration().orientation;
    	String name = (orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");
    	return name;
    }

    public void executeJs(String statement) {
    	Log.d(logTag, "Executing statement...");
    	webView.loadUrl("javascript:"+statement);
    }
    public void setScriptFlag(boolean val) {
    	((IOIOScript) null).backPressHandled=val;
    }

    void showAlert(String message, String title) {
    	AlertRunnable runner = new AlertRunnable(this,title,message);
    	mainHandler.post(runner);
    }
    
    public int getScaledWidth() {
    	return ((IOIOScript) null).scaledWidth;
    }
    public int getScaledHeight() {
    	return ((IOIOScript) null).scaledHeight;
    }
    public int getScreenWidth() {
    	return ((IOIOScript) null).screenWidth;
    }
    public int getScreenHeight() {
    	return ((IOIOScript) null).screenHeight;
    }
    public float getStatusBarFraction() {
    	View contentView = ((IOIOScript) null).getWindow().findViewById(Window.ID_ANDROID_CONTENT);
    	int contentTop = contentView.getTop();
    	return (float)contentTop/(float)((IOIOScript) null).scaledHeight;
    }



    //Toast
    public void showToastWithLength(String msg, String length) {
    	length=length.toLowerCase();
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
	public void vibrate3(String pattern) {
		try {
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
    public void setScreenBrightness(float b){
    	WindowManager.LayoutParams lp=((IOIOScript) null).getWindow().getAttributes();
    	lp.screenBrightness = b;
    	((IOIOScript) null).getWindow().setAttributes(lp);
    }
	public void setWakeLock(boolean enable){
		try {
		if (enable) {
			if (((IOIOScript) null).wakeLock == null) {
				((IOIOScript) null).wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "NoScrnLock");
			}
			((IOIOScript) null).wakeLock.acquire();
		} else {
			if (((IOIOScript) null).wakeLock != null)
				((IOIOScript) null).wakeLock.release();
			((IOIOScript) null).wakeLock=null;
		}
		} catch (Exception e) {
			Log.e(logTag,"Failed to set wakelock!",e);
		}
	}
	
	public void acquireWifiLock() {
		if(wifiLock!=null) wifiLock.release();
		wifiLock=null;
		wifiLock=((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLock");
		wifiLock.acquire();
		Log.d(logTag,"Aquired wifi lock");
	}
	
	public boolean isScreenOn3() {
		return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
	}

	public void setOrientation(String type) {
		if(type.compareToIgnoreCase("landscape")==0) {
			((IOIOScript) null).setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if(type.compareToIgnoreCase("portrait")==0) {
			((IOIOScript) null).setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			((IOIOScript) null).setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
    }
	public void killProcess(int pid) {
		try {
			if (pid!=0) {
				Log.d(logTag,"Killing process: " + pid);
				android.os.Process.killProcess(pid);
		    }
		    ActivityManager am=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    boolean running=true;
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
		serviceIntent=new Intent(null,MyService.class);
		context.startService(serviceIntent);
	}

	public void stopBackgroundService() {
		context.stopService(serviceIntent);
	}
	
	public void startNewActivity(String scriptFile, String options) {
    	options=options.toLowerCase();
    	Intent intent=new Intent(null, NewActivity.class);
    	intent.putExtra(NewActivity.extraAppFile, scriptFile);
    	intent.putExtra(NewActivity.extraAppOptions, options);
    	((IOIOScript) null).startActivityForResult(intent, 42);
    }
	public void sendMailEvent(String message, String sender) {
		broadcastMessage(message,sender,true);
	}
	private int newObjectId = 1;
	public String registerObject(Object response, boolean global) {
		if(response==null) return null;
		String id =Integer.toString(objectCount++);
		if(global) id="G"+id;
		objects.put(id, response);
		Log.d(logTag, "Object Count = " + Integer.toString(objects.size()));
		return id;
	}
	
	public void fireEventDelayed(String data,String data2) {
		showAlert(data,data2);
	}

	public void sendEvent(String data) {
		fireEvent(data,false);
	}




	public Object createAudioPlayer() {
		ScriptMediaPlayer mp=null;
		try {
			mp=new ScriptMediaPlayer(context,this);
		} catch (Exception e) {
			Log.e(logTag,"Failed to create Audio player!",e);
		}
		return mp;
	}

	public void setFlag(boolean x) { }
	public void setMenu(String menuString, String title) {
		try {
			((IOIOScript) null).menuHeading = title;
			((IOIOScript) null).menuItems.clear();
			((IOIOScript) null).menuTitles.clear();
			String[] menuItems = menuString.split(",");
			for(int i=0;i<menuItems.length;i++)
			{
				String[] menuItemParts = menuItems[i].split(":");
				((IOIOScript) null).menuItems.add(menuItemParts[0].trim());
				if(menuItemParts.length > 1)
					((IOIOScript) null).menuTitles.add(menuItemParts[1].trim());
				else
					((IOIOScript) null).menuTitles.add("");
			}
		} catch (Exception e) {
			Log.e(logTag,"Failed to set menu!",e);
		}
    }

	public void reset() { }
	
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
			if(Integer.parseInt(Build.VERSION.SDK)>=5) nxt=new NxtRemote(null, null);
		} catch (Exception e) {
			Log.e(logTag,"Failed to create NxtTRemote!",e);
		}
		return nxt;
	}

	

	public Object createEmail(String serviceName, String server) {
		MailClient mail=null;
		try {
			mail=new MailClient(null, null, serviceName, server);
		} catch (Exception e) {
			Log.e(logTag,"Failed to create Email object!",e);
		}
		return mail;
	}
	

	public Object createSms() {
		SmsSender sms=null;
		try {
			sms=new SmsSender(null, null);
		} catch (Exception e) {
			Log.e(logTag,"Failed to create SMS object!",e);
		}
		return sms;
	}
	
	
	public Object createIoio(String flags) {
		IoioManager ioio=null;
		try {
			ioio=new IoioManager(null,flags);
		} catch (Exception e) {
			Log.e(logTag,"Failed to create IOIO object!",e);
		}
		return ioio;
	}

	public Object createSmartWatch(String type) {
		Object watch = null;
		try {
			if (type.compareToIgnoreCase("sony") == 0)
				watch = new SmartWatchClient(context, this);
			else
				watch = new ShortcutManager(null, null, newObjectId);
		} catch (Exception e) {
			Log.e(logTag, "Failed to create SmartWatch object!", e);
		}
		return watch;
	}
	

	public void sendEmail(String address, String subject, String body) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] {address});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		try {
		    context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(null, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void openFile(String path, String type, String title) {
		if(!path.startsWith("/")) path=IOIOScript.mainDir + path;
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	    Uri pdfURI = Uri.parse("file://" + path);
	    intent.setDataAndType(pdfURI,type);
	    context.startActivity(Intent.createChooser(intent,title));
	}
	
	public void saveScreenshot(String filePath, String fileType, String quality) throws Exception {
		Bitmap bmp = ((IOIOScript) null).loadBitmap(fileType).getBitmap();
		ScriptFileUtils.createShortcut(context.getApplicationContext(), filePath, bmp, quality);
	}
	
	public void speak(String message, float pitch, float rate) {
		if (textToSpeech == null) { 
			Log.d(logTag, "Checking for Text-To-Speech engine...");
			Intent checkIntent = new Intent();
			checkIntent.setAction(android.speech.tts.TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			Log.d(logTag, "Creating Text-To-Speech engine");
			textToSpeech = new android.speech.tts.TextToSpeech(null, null);
			textToSpeech.setPitch(pitch);
			textToSpeech.setSpeechRate(rate);
		} else {
			Log.d(logTag, "Doing Text-To-Speech...");
			textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
	
	public void hideKeyboard() {
		Log.d(logTag, "Hiding keyboard");
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
		Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((IOIOScript) null).mainLayout.getApplicationWindowToken(), 0);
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
    	String val=(String)dataStore.get(key);
    	Log.d(logTag, "GetData: " + key + "->" + val);
    	return val;
    }

    public Object createNetClient(String host){
    	NetClient netClient=null;
    	try {
    		netClient=new NetClient(null, null, host);
   		} catch(Exception e) {Log.e(logTag,"Failed to create NetClient!",e);}
    return netClient;
    }

	public void showToast(String a, boolean b) {
		showToastWithLength(a, "");
	}
}
