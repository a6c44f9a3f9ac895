/*
 * Wraps LinearLayout as a script container whose option string sets its gravity, a smartwatch mode
 * that skips the custom touch filtering, and touch-through. Children are added through
 * IOIOScript's helpers. bindSource creates one ViewTransition on first use and reuses it on later
 * calls. dispatchTouchEvent first closes the script's console popup on a press outside the popup's
 * region. It then withholds events when children are marked untouchable or the layout is hidden.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.ChainNode;
import unnamed.ExtensionHelper;
import unnamed.ViewTransition;

	/* Layout that consumes touches while visible, unless created as touch-through. */
	public class IOIOScript$LinearLayoutIF extends android.widget.LinearLayout implements IBase {
		private boolean childTouchable = true;
		private boolean smartwatchMode;
		private boolean touchThrough = false;
		private ViewTransition par;
		private IOIOScript script;
		
		public IOIOScript$LinearLayoutIF(IOIOScript m, Context context, String param) {
			super(context);
			script = m;
			IOIOScript.setLayoutFill(IOIOScript$LinearLayoutIF.this, param, "Wrap");
			{
				// Options are matched case-insensitively as substrings, and the first match wins:
				// "Left,VCenter" gives LEFT and CENTER_VERTICAL. Text with neither left nor right
				// centres horizontally, and text with neither bottom nor vcenter aligns to the
				// top.
				String sparam = param.toLowerCase();
				if (sparam.indexOf("left") >= 0)
					this.setHorizontalGravity(Gravity.LEFT);
				else if (sparam.indexOf("right") >= 0)
					this.setHorizontalGravity(Gravity.RIGHT);
				else
					this.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
				if (sparam.indexOf("bottom") >= 0)
					this.setVerticalGravity(Gravity.BOTTOM);
				else if (sparam.indexOf("vcenter") >= 0)
					this.setVerticalGravity(Gravity.CENTER_VERTICAL);
				else
					this.setVerticalGravity(Gravity.TOP);

				if (sparam.indexOf("smartwatch") >= 0)
					smartwatchMode = true;
				if (sparam.indexOf("menu") >= 0) {

				}
				if (sparam.indexOf("touchthrough") >= 0)
					touchThrough = true;
			}
			this.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE); 
		}
		@Override
		public void SetId(String id) {
			
		}
		public final void applyInsets(float l, float t, float r, float b) {
			script.setPadding(IOIOScript$LinearLayoutIF.this, 0.04f, 0, 0.06f, 0);
		}
		public final void attachChild(View v) {    	
			IOIOScript.addView(IOIOScript$LinearLayoutIF.this, v, -1);
		}
		public final void attachBoundChild(ChainNode cn, ChainNode from, int pos) {    	
			IOIOScript.addChildView(IOIOScript$LinearLayoutIF.this, cn, from, pos);
		}
		/**
		 * Any value containing "vertical", in any case, gives vertical; everything else, including
		 * an empty string, gives horizontal.
		 */
		public final void applyOrientation(String args) {        	
			if (args.toLowerCase().indexOf("vertical") >= 0)
				this.setOrientation(LinearLayout.VERTICAL);
			else
				this.setOrientation(LinearLayout.HORIZONTAL);
		}
		public final void bindSource(String s, String o) {
			if (par == null) {
				par = new ViewTransition();
			}
			par.apply(script, IOIOScript$LinearLayoutIF.this, s, o);
		}
		public final void setChildTouchable(boolean touchable) {
			childTouchable = touchable;
		}
		public final void registerView(View v) {
			script.removeChildView(IOIOScript$LinearLayoutIF.this, v, false);
		}

		public final void registerOverlay(View v) {			
			script.removeChildView(IOIOScript$LinearLayoutIF.this, v, true);
		}

		/**
		 * bringChildToFront moves the child to the end of the child list, which in a LinearLayout
		 * also moves its slot, so a new layout pass and a redraw are requested.
		 */
		public final void raiseChild(View childId) {
			this.bringChildToFront(childId);
			this.requestLayout();
			this.invalidate();
		}

		@Override 
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (!smartwatchMode) {
				if (script.console.popup != null) {
					// Pointer 0's position is taken as a fraction of this layout's size and
					// compared with the console's region at the bottom, which spans leftFraction
					// to leftFraction+widthFraction. Example: with heightFraction 0.3, a press at
					// yy 0.5 lies above 0.7 and so is outside.
					float xx = ExtensionHelper.getPointerX(ev, 0) / this.getWidth();
					float yy = ExtensionHelper.getPointerY(ev, 0) / this.getHeight();
					if (yy < (1 - script.console.heightFraction) || xx < script.console.leftFraction || (xx > script.console.leftFraction+script.console.widthFraction)) {
						// Only the press that starts a gesture dismisses the popup and is
						// consumed; other actions outside the region go on to the checks below.
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							// This should drop the console window if it's active.
							script.console.dismiss();
							return true;
						}
					}
				}
				if (!childTouchable || this.getVisibility() == View.INVISIBLE || this.getVisibility() == View.GONE) {
					Log.d(IOIOScript.TAG, "Blocking touch event for invisible child");
					// Returning false reports the event as unhandled, so the children never see
					// it.
					return false;
				}	
			}
			return super.dispatchTouchEvent(ev);	
		}

		public final int findChildIndex(View childId) {
			return this.indexOfChild(childId);
		}
		
		@Override
		public synchronized boolean onTouchEvent(MotionEvent e) {
		    if (!touchThrough) {
		    	if(!(this.getVisibility() == View.INVISIBLE || this.getVisibility() == View.GONE))
		    		return true;
		    }
	    	return super.onTouchEvent(e);	
		}

		
		}
