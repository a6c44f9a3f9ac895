/*
 * Nests a vertical ScrollView inside this HorizontalScrollView so content can scroll both ways.
 * Children go into the inner scroller, and the scroll methods move only the inner scroller,
 * vertically. Both views get the same visibility default from the lowercased option string.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import unnamed.ChainNode;

	public class IOIOScript$ScrollViewIF extends HorizontalScrollView implements IBase {
		private ScrollView scroller;
		private IOIOScript script;
		
		private String style;
		
		public IOIOScript$ScrollViewIF(IOIOScript m, Context context, String param) {
			super(context);
			script = m;
			style = param.toLowerCase();
			scroller = new ScrollView(context);
			IOIOScript.setVisibilityDefault(scroller, style);
			this.addView(scroller);
			scroller.setFadingEdgeLength(4);
			this.setFadingEdgeLength(4);
			scroller.setScrollContainer(false);
			this.setScrollContainer(true);
			IOIOScript.setVisibilityDefault(this, style);
		}
		@Override
		public void SetId(String id) {

		}
		
    	public final void scrollToFraction(float pageFraction) {
    	    // The target y is the script's scaledHeight times the fraction, truncated:
    	    // scaledHeight 800 and 0.5 give 400.
    	    scroller.smoothScrollTo(0, (int) (script.scaledHeight * pageFraction));
    	}
    	
    	public final void scrollByAmount(int pixels) {
    		scroller.smoothScrollBy(0, pixels);
    	}

    	public final void attachChild(View v) {    	
			IOIOScript.addView(scroller, v, -1);
		}
		public final void attachBoundChild(ChainNode cn, ChainNode from, int pos) {    	
			IOIOScript.addChildView(scroller, cn, from, -1);
		}
		
		@Override 
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Feed the event to both the inner vertical scroller and this horizontal one.
			scroller.dispatchTouchEvent(ev);
			this.onTouchEvent(ev);
			// The event is always claimed, whatever either view did with it.
			return true;
		}

		}
