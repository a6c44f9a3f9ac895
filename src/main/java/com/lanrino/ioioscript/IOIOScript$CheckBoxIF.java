/*
 * Wraps a script-controlled check box that passes each state change to a named script function as
 * "true" or "false". It can also set the state without firing that callback.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class IOIOScript$CheckBoxIF extends CheckBox implements CompoundButton.OnCheckedChangeListener, IBase {

	private IOIOScript script;
	private String changeAction;
	private String styleSpec;
	private boolean listening = true;
	private String elementId;
	
	public IOIOScript$CheckBoxIF(IOIOScript parent, Context _context, String spec) {
		super( _context );

		script = parent;
		styleSpec = spec.toLowerCase();
		
		setOnCheckedChangeListener( this );

		IOIOScript.setVisibilityDefault( this, styleSpec );		
		
	}


	@Override
	public void SetId( String id ) {
		elementId = id;
	}
		
	public final void setTextScale(float scale) {
		
		script.setTextSize(this, scale);		
	}
	public final void setChangeAction( String fname ) {
		changeAction = fname;
	}
	/**
	 * setChecked runs onCheckedChanged synchronously, so clearing listening around it skips the
	 * script call; the flag is restored right after.
	 */
	public final void setCheckedSilently( boolean state ) {
		listening = false;
		setChecked( state );
		listening = true;
	}
	public final boolean isOn() {
		return isChecked();
	}
	public final String getLabel() {
		return (String) getText();
	}
	public final void updateLabel( String label ){

		IOIOScript.setText( this, label );
	}

	
	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean checked ) {
		// With no action set, or during a silent update, nothing is called and lastCheckBox is
		// left unchanged.
		if( listening && changeAction != null ) {
			script.lastCheckBox = this.elementId;
			script.callScriptFunction( elementId, changeAction, "" + checked );
		}
	}
}
