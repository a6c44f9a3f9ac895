/*
 * Maps the sensor's orientation angle in degrees to a rotation code from 1 to 4 in
 * script.rotation. It uses sectors split at 45, 135, 225 and 315 degrees. The sector-to-code table
 * depends on whether the display itself is at ROTATION_180. An angle of exactly 45 falls through
 * every inner test and leaves the code unchanged.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.lanrino.ioioscript.IOIOScript;

/**
 * This event handler maps the sensor orientation angle to a rotation code (1 to 4)
 * and stores it in the script's rotation field.
 */

public final class OrientationListener extends OrientationEventListener
{
		private IOIOScript script;
		
		public OrientationListener (IOIOScript script, Context context, int rate)
		{
			super(context, SensorManager.SENSOR_DELAY_NORMAL);
			this.script = script;
		}

		@SuppressWarnings("deprecation")
		@Override
		public final void onOrientationChanged (int orientation)
		{
			int prior = script.rotation;

			if (script.getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_180)
			{
				// With the display at 180 degrees, 90 gives 1, 180 gives 4, 270 gives 2, and 10 or
				// 350 gives 3.
				if ((orientation < 315) && (orientation >= 45))
				{
					if ((orientation < 315) && (orientation >= 225))
					{
						if (script.rotation != 2)
							script.rotation = 2;
					}
					else
					{
						if ((orientation < 225) && (orientation >= 135))
						{
							if (script.rotation != 4)
								script.rotation = 4;
						}
						else
						{
							if ((orientation < 135) && (orientation > 45))
							{
								if (script.rotation != 1)
									script.rotation = 1;
							}
						}
					}
				}
				else
				{
					// Angle between 315 and 45
					if (script.rotation != 3)
						script.rotation = 3;
				}
			}
			else
			{
				// With any other display rotation, 90 gives 4, 180 gives 2, 270 gives 3, and 10 or
				// 350 gives 1.
				if ((orientation < 315) && (orientation >= 45))
				{
					if ((orientation < 315) && (orientation >= 225))
					{
						if (script.rotation != 3)
							script.rotation = 3;
					}
					else
					{
						if ((orientation < 225) && (orientation >= 135))
						{
							if (script.rotation != 2)
								script.rotation = 2;
						}
						else
						{
							if ((orientation < 135) && (orientation > 45))
							{
								if (script.rotation != 4)
									script.rotation = 4;
							}
						}
					}
				}
				else
				{
					// Angle between 315 and 45
					if (script.rotation != 1)
						script.rotation = 1;
				}
			}
		}
	}
