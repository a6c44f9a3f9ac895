/*
 * Wraps a frame layout for script use, with alignment, "smartwatch" and "touchthrough" flags read
 * from the lowercased spec after the fill is applied. Children are added through IOIOScript's
 * static helpers, and event bindings share one ViewTransition created on first use.
 * dispatchTouchEvent withholds touches from children when the layout is non-interactive or hidden,
 * unless the smartwatch flag is set. onTouchEvent consumes touches that reach the layout unless
 * touchthrough is set or the layout is hidden.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ChainNode;
import unnamed.ViewTransition;

public class IOIOScript$FrameLayoutIF extends FrameLayout implements IBase {

	private IOIOScript script;
	private ViewTransition scriptHandler;
	private boolean interactive = true;
	private boolean smartwatch;
	private boolean touchThrough = false;
		
	public IOIOScript$FrameLayoutIF(IOIOScript parent, Context context, String spec) {
		super(context);
		
		script = parent;
		IOIOScript.setLayoutFill( this, spec, "Wrap" );
		
		spec = spec.toLowerCase();
		
		// "left" is tested before "right", so a spec holding both picks left; a spec with neither
		// falls back to horizontal centering.
		if( spec.indexOf("left") >= 0 ) {
			setForegroundGravity(Gravity.LEFT);
		}
		else if( spec.indexOf("right") >= 0 ) {
			setForegroundGravity(Gravity.RIGHT);
		}
		else {
			setForegroundGravity(Gravity.CENTER_HORIZONTAL);
		}

		// "bottom" is tested before "vcenter"; a spec with no vertical keyword gives top.
		if( spec.indexOf("bottom") >= 0 ) {
			setForegroundGravity(Gravity.BOTTOM);
		}
		else if( spec.indexOf("vcenter") >= 0 ) {
			setForegroundGravity(Gravity.CENTER_VERTICAL);
		}
		else {
			setForegroundGravity(Gravity.TOP);
		}
		if( spec.indexOf("smartwatch") >= 0 ) {
			smartwatch = true;
		}
		if( spec.indexOf("touchthrough") >= 0 ) {
			touchThrough = true;
		}
		
		// Required for animations 
		
		setPersistentDrawingCache( PERSISTENT_ANIMATION_CACHE );
	}
	@Override
	public void SetId(String id){
		// Layouts ignore ids
	}

	public final void addChildView(View view) {
		IOIOScript.addView( this, view, -1 );
	}
	
	public final void addLayoutChild(ChainNode parentNode, ChainNode childNode, int after) {
		IOIOScript.addChildView( this, parentNode, childNode, after );
	}
	
	public final void bindEvent(String condition, String conditionArg) {
		// Shared by every bindEvent call on this layout after the first one creates it.
		if( scriptHandler == null ) {
			scriptHandler = new ViewTransition();
		}
		scriptHandler.apply(script, this, condition, conditionArg);
	}
	
	public final void setInteractive(boolean interactiveArg) {
		interactive = interactiveArg;
	}
	public final void addChildSync( View child) {
		
		script.removeChildView(this, child, false);
	}
	public final void addChildDeferred( final View child) {

		script.removeChildView(this, child, true);
	}

	public final void raiseChild( View child ) {

		// Reorders the child to draw last; the layout request and invalidate make the new order
		// take effect on screen.
		bringChildToFront( child );
		this.requestLayout();
		this.invalidate();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Block touch events while the layout is
		// disabled or hidden, except in smartwatch mode.

		boolean result;
		// For example, a hidden layout without the smartwatch flag returns false here, so its
		// children receive nothing.
		if( !smartwatch && (!interactive || 
		    (getVisibility() == INVISIBLE || 
		     getVisibility() == GONE) ) ) {
			result = false;
			Log.d( IOIOScript.TAG, "Blocking touch event for invisible child" );
		}
		else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}


	public final int getChildIndex( View view ) {

		return indexOfChild( view );
	}
	
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {

	    // Returning true swallows the touch so it does not fall through to views behind;
	    // touchthrough or a hidden layout uses default handling instead.
	    if( touchThrough || 
	        getVisibility() == INVISIBLE || 
	    	getVisibility() == GONE ) {
	
	        return super.onTouchEvent(event);
	    }
	    return true;
	}
}
