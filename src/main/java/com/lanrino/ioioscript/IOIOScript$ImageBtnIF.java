/*
 * Builds a clickable frame that holds an optional image loaded through the script. A click sends
 * the stored action name, with "()" appended, to script.OnEvent.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class IOIOScript$ImageBtnIF extends FrameLayout implements View.OnClickListener, IBase {
	
	private IOIOScript script;
	private String clickAction;
	private ImageView image;
	private String styleSpec;
	
	
	public IOIOScript$ImageBtnIF(IOIOScript parent, Context _context, String imageFile, String spec) {
		super(_context);
		
		script = parent;
		// Any exception during setup is logged, and the frame still exists, possibly without its
		// image.
		try {
			styleSpec = spec.toLowerCase();
			IOIOScript.setVisibilityDefault(this, styleSpec);
			
			setOnClickListener(this);
			// A null or empty file name leaves the frame with no child view.
			if( imageFile != null && !imageFile.equals("") ) {
				image = new ImageView( script );
				image.setBackgroundDrawable(script.loadBitmap(imageFile));
				addView(image);
			}
		}
		catch( Exception ex ) {
			Log.e( IOIOScript.TAG, "Failed to create image button", ex );
		}
	}
	
	@Override
	public void SetId( String id ) {
		// don't support ids for buttons
	}

	
	public final void setClickAction( String fname ) {
    	clickAction = fname;	
    } 

	@Override
	public void onClick( View v )
	{
		// For example, action "OnTap" sends "OnTap()"; with no action set, clicks do nothing.
		if( clickAction != null )
			script.OnEvent( clickAction + "()" );
	}

}
