/*
 * Maps the slider's progress, 0 to 100, onto 0 to maxValue. Moves are reported to the script
 * through callScriptFunction with elementID and valueName, at most once per minTime milliseconds.
 * setValue moves the slider without a report, and releasing the thumb forces a final report.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.widget.SeekBar;

	/**
	 * User interface representation for a slider.
	 *
	 */
	public class IOIOScript$SeekBarIF extends SeekBar implements SeekBar.OnSeekBarChangeListener, IBase {
		private IOIOScript script;
		private String elementID;
		private String valueName;
		private String style;
		private float maxValue = 100;
		private boolean evttrap = true;
		private long lastEvtTime = 0;
		private float minTime = 20;
		
		public IOIOScript$SeekBarIF(IOIOScript m, Context context, String param) {
			super(context);
			script = m;
			style = param.toLowerCase();
			this.setOnSeekBarChangeListener(this);
			IOIOScript.setVisibilityDefault(this, style);
		}
		@Override
		public void SetId(String id) {
			elementID = id;
		}
		public final float getValue() {
			// Example: maxValue 50 and progress 40 give 20.
			return (maxValue * getProgress() / 100f);
		}
		public final void setMaxValue(float f) {
			maxValue = f;
		}
		public final void setValueKey(String jsVar) {
			valueName = jsVar;
		}
		public final void setValue(float f) {
			evttrap = false;
			// The cast truncates: f 33.3 with maxValue 100 gives progress 33.
			setProgress((int) (100 * f / maxValue));
			evttrap = true;
		}
		
		public final void setThrottle(float millisec) {
			minTime = millisec;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (evttrap && valueName != null)
				if ((System.currentTimeMillis() - lastEvtTime) > minTime) {
					script.callScriptFunction(elementID, valueName, "" + (maxValue * progress / 100));           
					lastEvtTime = System.currentTimeMillis();
				}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {        
			// the value at release is reported even when the throttle held it back
			lastEvtTime = 0;
			onProgressChanged(seekBar, getProgress(), true);
		}

	}
