package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.CamView;

public final class AutoFocusLoop implements Runnable
{
	// Run this as a separate thread to allow auto-triggered
	// auto-focusing of the camera 

	private CamView view;
	
	public AutoFocusLoop(CamView view){
		this.view = view;
		
	}

	public final void run()
	{
		Log.d(CamView.getLogTag(),"Starting auto-focus thread");
		// The flag is checked once per attempt, so clearing it stops the loop within about one 500
		// ms pause.
		while (this.view.autoFocusLoopRunning)
		{
			this.view.focus();
			
			// Pause between focus attempts
			try
			{
				// An interrupt is swallowed and the loop carries on while the flag stays set.
				Thread.sleep(500);
			}
			catch (Exception e)
			{
			}
		}

		Log.d(CamView.getLogTag(),"Stopping auto-focus thread");
	}
}
