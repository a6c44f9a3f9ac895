/*
 * Wraps one Android sensor, chosen by name, for a script. start maps a free-text rate to a
 * SensorManager delay and registers for the matching sensor. onSensorChanged negates selected axes
 * and caches the latest reading for getX, getY and getZ. When an event name is set, it also sends
 * a call string to the event target whenever any axis has moved by at least the threshold since
 * the last sent reading. stop needs start to have run first, because start is what obtains
 * sensorManager.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public final class SensorHelper implements SensorEventListener, IBase {
	private SensorManager sensorManager; 
	private Context context;
	private IEvent eventTarget;
	private float valueX=0; // Holds the different values of the sensor
	private float valueY=0;
    private float valueZ=0;
	private float lastSentX=0; // Holds the last reported values
	private float lastSentY=0;
    private float lastSentZ=0;	
	/**
	 * The comparison uses >=, so a threshold of 0 reports every reading, including unchanged ones.
	 */
	private float threshold=0.1f; // The minimum change needed in order to report
	private String eventName;
	private String sensorName;
	private String rate;
	private boolean active=false;
    private boolean invertX=false;
    private boolean invertY=false;
	private boolean invertZ=false;

	@Override
	public final void SetId(@SuppressWarnings("unused") String id) {}
	
	
	public SensorHelper(Context context, IEvent eventTarget, String name, String rate) {
		this.context=context;
		this.eventTarget=eventTarget;
		this.sensorName=name;
		// The rate is lowercased once here so that start can match it by substring; a null rate
		// throws at this call.
		this.rate=rate.toLowerCase();
		String device = Build.MODEL;
    }

	public final void start() {
		// Find the rate requested.
		int iRate;
		// Order matters: "fastest" contains "fast", so it must be tested first. Any unmatched text
		// ends at SENSOR_DELAY_NORMAL, the same delay as "slow".
		if(rate.indexOf("fastest")>=0) {
	    	iRate=SensorManager.SENSOR_DELAY_FASTEST;
	    }else if(rate.indexOf("fast")>=0) {
	    	iRate=SensorManager.SENSOR_DELAY_GAME;
	    }else if(rate.indexOf("medium")>=0) {
	    	iRate=SensorManager.SENSOR_DELAY_UI;
	    }else if(rate.indexOf("slow")>=0) {
	    	iRate=SensorManager.SENSOR_DELAY_NORMAL;
	    }else {
	    	iRate=SensorManager.SENSOR_DELAY_NORMAL;
	    }

		sensorManager=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    	// Names are matched ignoring case. An unrecognised name registers nothing, so no readings
    	// arrive and the getters keep returning 0.
    	if(this.sensorName.compareToIgnoreCase("Accelerometer")==0) {
    		// For the accelerometer only X is negated in onSensorChanged; for orientation Y and Z
    		// are negated instead.
    		invertX=true;
    		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), iRate);
    	}else if(this.sensorName.compareToIgnoreCase("MagneticField")==0) {
    		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), iRate);
        }else if(this.sensorName.compareToIgnoreCase("Orientation")==0) {
        	invertY=true;
        	invertZ=true;
       		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), iRate);
        }else if(this.sensorName.compareToIgnoreCase("Light")==0) {
         	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), iRate);
        }else if(this.sensorName.compareToIgnoreCase("Proximity")==0) {
         	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), iRate);
        }

	}
	public final void setThreshold(float value) {
		threshold=value;
	}
	public final void setEventName(String value) {
		eventName=value;
	}
	public final void stop() {
		// This fails if start has not run, because sensorManager is still null then.
		sensorManager.unregisterListener(this);
	}

	public final float getX() {
		return valueX;
	}
	public final float getY() {
		return valueY;
	}
	public final float getZ() {
		return valueZ;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected final void finalize() {
	}
	@Override
	public final void onAccuracyChanged(@SuppressWarnings("unused") Sensor sensor, @SuppressWarnings("unused") int accuracy) {}
	@Override
	public final void onSensorChanged(SensorEvent event) {
		float sensorX=event.values[0];
		// light and proximity sensors give one value
		float sensorY=event.values.length > 1 ? event.values[1] : 0;
		// A missing axis reads as 0, so a one-value sensor reports (value, 0, 0).
		float sensorZ=event.values.length > 2 ? event.values[2] : 0;
		if(invertX) {
			sensorX=-sensorX;
		}
		if(invertY) {
			sensorY=-sensorY;
		}
		if(invertZ) {
			sensorZ=-sensorZ;
		}
		
		// Is there an OnEvent associated?
		
		if(eventName!=null) {
			
			// Is there a change?
			float dx=Math.abs(sensorX-lastSentX);
			float dy=Math.abs(sensorY-lastSentY);
			float dz=Math.abs(sensorZ-lastSentZ);
			// Each axis is tested on its own. With threshold 0.1, a move from (0,0,0) to
			// (0.05,0.05,0.1) fires on z alone.
			if(dx>=threshold||dy>=threshold||dz>=threshold) {
				// The string has the form name(x,y,z,ms). For example, a timestamp of 5000000000
				// becomes 5000.
				eventTarget.OnEvent(eventName+"("+sensorX+","+sensorY+","+sensorZ+","+(event.timestamp/1000000)+")" ); // timestamp is in nano, convert to millis
				
				// The last-sent values change only when an event fires, so slow drift builds up
				// until it crosses the threshold.
				lastSentX=sensorX;
				lastSentY=sensorY;
				lastSentZ=sensorZ;
			}
		}
		// The cached values update on every reading, whatever the threshold or event name.
		valueX=sensorX;
		valueY=sensorY;
		valueZ=sensorZ;
   }
}
