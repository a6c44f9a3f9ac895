/*
 * Camera shutter callback. Each time the shutter fires, it fetches the AudioManager through the
 * CamView's context and plays a fixed system sound effect.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

import com.lanrino.ioioscript.CamView;

// Play a sound effect when the shutter fires
public final class ShutterSoundCallback implements android.hardware.Camera.ShutterCallback
{
	private CamView view;

	public ShutterSoundCallback(CamView view)
	{
		this.view = view;
	}

	public final void onShutter()
	{
		AudioManager mgr = (AudioManager)this.view.context.getSystemService(Context.AUDIO_SERVICE);
		mgr.playSoundEffect(4);

	}
}
