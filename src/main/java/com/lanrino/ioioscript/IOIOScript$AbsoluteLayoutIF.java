/*
 * Wraps an absolute-position layout for script use. The constructor applies the layout fill from
 * the spec, then reads "smartwatch" and "touchthrough" flags from the lowercased spec. Children
 * are added through IOIOScript's static helpers, and event bindings go to one ViewTransition per
 * layout. Touches are filtered twice: dispatchTouchEvent can withhold them from children, and
 * onTouchEvent decides whether the layout itself swallows them.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import unnamed.ChainNode;
import unnamed.ViewTransition;

public class IOIOScript$AbsoluteLayoutIF extends AbsoluteLayout implements IBase {

	private IOIOScript script;
	private ViewTransition scriptHandler;
	private boolean interactive = true;
	private boolean smartwatch;
	private boolean touchThrough = false;
		
	public IOIOScript$AbsoluteLayoutIF(IOIOScript parent, Context context, String spec) {
		super(context);
		
		script = parent;
		// Fill is applied from the spec as given; the spec is lowercased only afterwards, so the
		// flag checks below ignore case.
		IOIOScript.setLayoutFill( this, spec, "Wrap" );
		spec = spec.toLowerCase();
		
		// Substring match, so "FillXY,SmartWatch" becomes "fillxy,smartwatch" and sets the flag.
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
		// Created on the first bindEvent and reused for every later binding on this layout.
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

		// Moving the child to the end of the drawing order needs a new layout pass and a redraw
		// before the new stacking shows.
		bringChildToFront( child );
		this.requestLayout();
		this.invalidate();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Block touch events while the layout is
		// disabled or hidden, except in smartwatch mode.

		boolean result;
		// With interactive false and no smartwatch flag, false is returned and no child sees the
		// event; with the smartwatch flag, events always go to the children.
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

	    // Returning true consumes every touch that reaches the layout, so it doesn't fall through
	    // to views behind it; touchthrough or a hidden layout hands it to default handling.
	    if( touchThrough || 
	        getVisibility() == INVISIBLE || 
	    	getVisibility() == GONE ) {
	
	        return super.onTouchEvent(event);
	    }
	    return true;
	}
}
