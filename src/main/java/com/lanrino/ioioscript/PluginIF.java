/*
 * Loads a plugin class from a per-plugin jar under the app's Plugins directory, creates an
 * instance and talks to it by reflection. The constructor checks the licence list, loads the class
 * with a DexClassLoader and looks up CallPlugin(Bundle) and Init(Context, Object). It then calls
 * Init with this object, giving the plugin a reference through which it can call CallScript.
 * SendParams and SendImage pack data into a Bundle under a cmd key and pass it to CallPlugin.
 * CallScript goes the other way, turning a Bundle from the plugin into a script call string for
 * the IEvent.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.ExtensionHelper;
import unnamed.PlayStoreHelper;
import unnamed.ScriptFileUtils;

public class PluginIF
{
	public final static String TAG = "Nxt";
	private Context context;
	private IEvent event;
	private Object plugin;

	private Method initMethod;
	private Method callPluginMethod;
	
	public PluginIF(Context ctx, IEvent event, String className, boolean bAllowLocal, String callback) 
			throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		Log.d(TAG, "Creating Plugin client object");
		
		this.context = ctx;
		this.event = event;

		// Base name is the class name after its last dot, e.g. org.x.MyPlug gives MyPlug; it names
		// the folder in lower case and the jar in its own case, as in Plugins/myplug/MyPlug.jar.
		String jarFileBaseName = className.substring(className.lastIndexOf(".")+1);

        // Refuses a plugin whose lower-cased name is absent from the licensed list, subject to the
        // bAllowLocal test. The alert is shown before the throw, and the cast requires the context
        // to be an IOIOScript.
        if (PlayStoreHelper.licensedPlugins.indexOf(jarFileBaseName.toLowerCase())==-1 &&
                (bAllowLocal==false || jarFileBaseName.toLowerCase()=="apkbuilder")) {
			((IOIOScript) context).showAlert("Plugin '"+jarFileBaseName+"' not licensed!", "License Error");
			throw new RuntimeException("Plugin not licensed");
		}

		String jarFileName = context.getDir("Plugins", 0).getAbsolutePath()+"/"+jarFileBaseName.toLowerCase()+"/"+jarFileBaseName+".jar";
		Log.d(TAG, "Loading dex file "+jarFileName);
		
		File dexDir = context.getDir("dex", 0);
		Log.d(TAG, "dex dir = "+dexDir);

		Log.d(TAG,"Loading "+className+" class");
		// Optimized dex output goes to the private dex directory, and this class's loader is the
		// parent, so the plugin resolves shared app classes through it.
		DexClassLoader cl = new DexClassLoader(jarFileName, dexDir.getAbsolutePath(), null, this.getClass().getClassLoader());
		Class<?> clazz = cl.loadClass(className);
		
		Log.d(TAG,"Creating "+jarFileBaseName+" class instance");
		plugin = clazz.newInstance();
		
		Log.d(TAG, "Getting CallPlugin method");
		callPluginMethod = clazz.getMethod("CallPlugin", Bundle.class);

		// Initialize
		Log.d(TAG, "Getting Init method");
		initMethod = clazz.getMethod("Init", Context.class, Object.class);
		Log.d(TAG, "Calling Init method");
		// Init gets this object as its second argument; the lookups above must succeed first, or
		// the constructor throws before any plugin code runs.
		initMethod.invoke(plugin, context, this);
	}

	
	public void CallScript(Bundle data)
	{
		Log.d(TAG, "CallScript In");
		String command = data.getString("cmd");
		Log.d(TAG, "Plugin: Got callback: "+command);
		
		String params = "";
		
		// Reads p1 to p7 in order and stops at the first missing one, so a gap ends the list.
		// Strings are escaped twice and wrapped in backslash-escaped quotes, and other values use
		// their string form. For example, p1=hi and p2=3 give \"hi\",3.
		for (int i=1; i<8; i++) {
			Object obj = data.get("p"+i);
		    if (obj==null)
		        break;
		    if (i>1)
		    	params += ",";

		    if (obj.getClass()==String.class) {
		        String strParam = ExtensionHelper.escapeJavaString((String) obj, true, true);
		        // The json: test is made on the once-escaped text; a match is inserted without the
		        // prefix and without quotes.
		        if (strParam.startsWith("json:")) {
		        	params += strParam.substring(5);
		        } else {
			        strParam = ExtensionHelper.escapeJavaString(strParam, true, true);
			        
			        params += "\\\""+strParam+"\\\"";
		        }
		    } else {
		    	params += obj;
		    }
		}

        Log.d(TAG,"Callback params: "+params);
		// Passes a call such as OnData(\"hi\",3) to the event handler.
		this.event.OnEvent(command+"("+params+")");
		Log.d(TAG,"CallScript Out");
	}
	
	
	public void SendImage(String command, Object imgViewIF, int dstWidth, int dstHeight) 
	{
		if (callPluginMethod==null || imgViewIF==null)
			return;
		
		Log.d(TAG,"SendImage Class = "+ imgViewIF.getClass().getName());
		
		Bitmap bmp = null;
		// Matching is by exact class, not instanceof, so subclasses of either type are not
		// recognized.
		if (imgViewIF.getClass()==IOIOScript$ImageViewIF.class) {
			IOIOScript$ImageViewIF image = (IOIOScript$ImageViewIF) imgViewIF;
			BitmapDrawable drw = (BitmapDrawable) image.getDrawable();
			bmp = drw.getBitmap();
		} else if (imgViewIF.getClass()==CamView.class) {
			CamView cam = (CamView) imgViewIF;
			bmp = cam.getBitmap();
		}
		
        Log.d(TAG,"  BmpWidth="+bmp.getWidth()+" BmpHeight="+bmp.getHeight());
		Bitmap scaledBmp = bmp;
		// Scales only when both sizes are positive; otherwise the bitmap is sent at its own size.
		if (dstWidth>0 && dstHeight>0) {
			scaledBmp = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		// PNG is lossless, so the quality value is ignored.
		scaledBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);   
		byte[] img = baos.toByteArray();
		
		Bundle data = new Bundle();
		data.putString("cmd", command);
		data.putByteArray("img", img);
		
        try {
        	callPluginMethod.invoke(plugin, data);
        } catch (Exception e) {
        	Log.e(TAG, "Failed to send message to plugin!", e);
        }

		// Free only the scaled copy
		if (scaledBmp != bmp) {
			scaledBmp.recycle();
		}
	}

	
	public String SendParams(String[] params) 
	{
		Log.d(TAG,"SendParams In");
		
		if (callPluginMethod == null) {
			return null;
		}
		
		Bundle p = new Bundle();
		// params[0] is skipped; params[1] is the command, followed by type and value pairs from
		// index 2.
		p.putString("cmd", params[1]);
		
		String ret = null;
		
		Log.d(TAG, "Params length = "+params.length);
		
		// The pair at index i becomes key p(i/2), e.g. {x, go, string, a, number, 5} gives cmd=go,
		// p1="a", p2=5.0. An unknown type is skipped but still uses up its number, and a trailing
		// type with no value throws ArrayIndexOutOfBoundsException before the plugin is called.
		for (int i=2; i<params.length; i+=2) {
			Log.d(TAG, "Params "+i+" = "+params[i]);
			
			if (params[i].equals("string")) {
				p.putString("p"+ i/2, params[i+1]);
			} else if (params[i].equals("number")) {
				p.putFloat("p"+ i/2, ScriptFileUtils.parseFloatOrMinusOne(params[i+1]));
			} else if (params[i].equals("boolean")) {
				p.putBoolean("p"+ i/2, ScriptFileUtils.parseBoolean(params[i+1]));
			}
		}
		

        try {
        	// The plugin must return a String or null; any other return type, like any invoke
        	// failure, is caught and logged, and null is returned.
        	ret = (String) callPluginMethod.invoke(plugin, p);
        } catch (Exception e) {
        	Log.e(TAG, "Failed to send command to plugin!", e);
        }
		
		Log.d(TAG,"SendParams Out");
		
		return ret;
	}
}
