/*
 * A RadioGroup that meets IBase and OnCheckedChangeListener with empty bodies, so neither id
 * assignment nor checked changes have any effect here.
 */
package com.lanrino.ioioscript;

import android.widget.RadioGroup;

	/**
	 * User interface representation for a radio group.
	 *
	 */
	public class IOIOScript$RadioGroupIF extends RadioGroup implements RadioGroup.OnCheckedChangeListener, IBase {
		@Override
		public void SetId(String id) { }
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			
		}		

		protected IOIOScript$RadioGroupIF() {
			super(null);
		}
	}
