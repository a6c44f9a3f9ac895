package unnamed;

import android.hardware.Camera;
import android.util.Log;

import com.lanrino.ioioscript.CamView;

public final class AutoFocusLogCallback implements Camera.AutoFocusCallback {

	
	public AutoFocusLogCallback(CamView view){
		
	}
	public final void onAutoFocus(boolean success, Camera camera)
	{
		Log.d(CamView.getLogTag(), "Focused");
	}
	
}
