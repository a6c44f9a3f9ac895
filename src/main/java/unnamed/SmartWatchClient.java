/*
 * Connects script calls to a smartwatch control. Android view trees are rendered offscreen into
 * one RGB_565 bitmap sized to the watch control, then scaled and sent through the shared
 * SmartWatchService instance. Incoming watch events become script callback strings for the IEvent
 * sink. The SetOn methods store callback names that dispatchEvent reads, and touches are also
 * hit-tested against SwImageView children of rootLayout. The constructor needs
 * SmartWatchService.instance to exist, and the static helpers use the display it stores, so they
 * depend on a client having been constructed first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ISmartWatch;
import com.lanrino.ioioscript.SwImageView;
import com.lanrino.ioioscript.SwLinearLayout;
import com.lanrino.ioioscript.SwTextView;

public final class SmartWatchClient implements ISmartWatch {
		private IEvent eventSink;
		private static String tag = "Nxt";
		/**
		 * Static and shared by all instances and the static helpers; each constructor replaces it
		 * with the current SmartWatchService.instance.
		 */
		private static SmartWatchService display;
		private Context context;
		/**
		 * These fields hold script function names for each watch event and stay null until set; a
		 * null name suppresses that event's callback.
		 */
		private String onTouchCallback;
		private String onShowCallback;
		private String onHideCallback;
		private String onSwipeCallback;
		private String onStartCallback;
		private String onStopCallback;		
		private String onBackCallback;
		private String onMenuCallback;
		/**
		 * Allocated once at the control's width and height and redrawn in place by renderRoot and
		 * ShowImage(ViewGroup, ...).
		 */
		private Bitmap canvasBitmap;
		/**
		 * Holds the views added with addRootView; renderRoot draws it and touch dispatch walks it.
		 */
		private	FrameLayout rootLayout;
		
		public SmartWatchClient(Context context, IEvent event) {
			new Handler();
			Log.d(tag, "Creating Sony SmartWatch service client");
			
			this.context = context;
			this.eventSink = event;
			// A null instance here makes the following setListener call throw
			// NullPointerException, so the service must be created first.
			display = SmartWatchService.instance;
			display.setListener(this);

			// RGB_565 stores 16 bits per pixel and has no alpha channel.
			this.canvasBitmap = Bitmap.createBitmap(display.controlWidth, display.controlHeight, Bitmap.Config.RGB_565);
			canvasBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			rootLayout = new FrameLayout(context);
			rootLayout.setLayoutParams(new ViewGroup.LayoutParams(display.controlWidth, display.controlHeight));
		}
		
		/**
		 * Scales to exactly the control size without keeping the aspect ratio. For example, a
		 * 100x50 image on a 128x128 control is stretched to 128x128 before the alignment values
		 * are sent.
		 */
		private static void drawBitmap(Bitmap bitmap, int horizontalAlign,
				int verticalAlign) {
			bitmap = Bitmap.createScaledBitmap(bitmap, display.controlWidth,
					display.controlHeight, true);

			display.sendImage(bitmap, horizontalAlign, verticalAlign);
		}
		
		/**
		 * Returns null instead of throwing when the SwImageView constructor fails, so callers must
		 * check the result.
		 */
		public final Object createImage(String filename, float width, float height, String onTouch, int labelLoc, int labelPad) {
			SwImageView image = null;
			try {
				image = new SwImageView(context, filename,  width, height, onTouch, labelLoc, labelPad);
			} catch (Exception e) {
				Log.e(tag, "Failed to create SmartWatch Image!", e);
			}
			return image;
		}

		/**
		 * Only orientation "linear" (any case) builds a layout, and any other value returns null.
		 * opts is lower-cased, so any case of "horizontal" selects horizontal and everything else,
		 * including empty opts, gives vertical. A null argument throws inside the try and also
		 * returns null.
		 */
		public Object createLayout(String orientation, String opts) {
			LinearLayout swLayout = null;
			
			try {
				Log.d(tag,"Creating SmartWatch layout");
				opts = opts.toLowerCase();
				
				if (orientation.compareToIgnoreCase("linear") == 0) {
						swLayout = new SwLinearLayout(context, opts);

					if (opts.indexOf("horizontal") >= 0) {
						swLayout.setOrientation(LinearLayout.HORIZONTAL);
					} else {
						swLayout.setOrientation(LinearLayout.VERTICAL);
					}		
				}
			} catch (Exception e) {
				Log.e(tag, "Failed to create SmartWatch layout!", e);
			}
			return swLayout;
		}

		/**
		 * width and height are fractions of the control size, and any value of -1 or less keeps
		 * the view's own size. For example, width 0.5 on a 128-pixel-wide control sets 64 pixels,
		 * with the int cast truncating.
		 */
		public Object createText(String text, float width, float height, String opts) {
			SwTextView textview = null;

			try {
				textview = new SwTextView(context, text, opts);
			
				if (width > -1) {
					textview.setWidth((int) (display.controlWidth * width));
				} 
				if (height > -1) {
					textview.setHeight((int) (display.controlHeight * height));
				}
			} catch (Exception e) {
				Log.e(tag, "Failed to create SmartWatch Text!", e);
			}
			return textview;
		}
		
		/**
		 * Measures with EXACTLY specs so the root fills the control, lays it out at the origin,
		 * paints it into canvasBitmap and sends it at alignment 0,0. Call it again after the view
		 * tree changes to update the watch.
		 */
		public void renderRoot() {
	        int measuredWidth = View.MeasureSpec.makeMeasureSpec(display.controlWidth, View.MeasureSpec.EXACTLY);
	        int measuredHeight = View.MeasureSpec.makeMeasureSpec(display.controlHeight, View.MeasureSpec.EXACTLY);

	        //Measure the View
	        rootLayout.measure(measuredWidth, measuredHeight);
	        rootLayout.layout(0, 0, display.controlWidth, display.controlHeight);

	        //Draw the created View object to the canvas
	        Canvas canvas = new Canvas(canvasBitmap);
	        rootLayout.draw(canvas);
	        
			drawBitmap(canvasBitmap, 0, 0);			
		}
		
		
		/**
		 * Unlike renderRoot, this draws any given view group, lays it out at its measured size and
		 * passes the caller's alignment; a null root does nothing.
		 */
		@Override
		public final void ShowImage(ViewGroup root, int horz, int vert) {
			if (root != null) {
		        //Measure the View
			 root.measure(View.MeasureSpec.makeMeasureSpec(display.controlWidth, View.MeasureSpec.EXACTLY),
					 View.MeasureSpec.makeMeasureSpec(display.controlHeight, View.MeasureSpec.EXACTLY));
			 root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
	        
	        //Draw the created View object to the canvas
		    Canvas canvas = new Canvas(canvasBitmap);
			root.draw(canvas);

			drawBitmap(canvasBitmap, horz, vert);		
			}
		}

		public void addRootView(ViewGroup viewGroup) {
			rootLayout.addView(viewGroup);
		}

		/**
		 * Walks visible children depth-first and makes each child's parent-relative left and top
		 * absolute by adding parentX and parentY. Only SwImageView children with a non-null label
		 * can take the touch. The first one whose bounds contain x,y (edges inclusive) receives an
		 * event with coordinates relative to its size, and the walk of that level stops. A hit
		 * inside a nested ViewGroup returns only from the recursive call, so the outer loop goes
		 * on.
		 */
		private void dispatchTouch(ViewGroup layout, String evntType, int x, int y, int parentX, int parentY) {
		 	 final int count = layout.getChildCount();
	      
			for (int i = 0; i < count; i++) {
		 			View child = layout.getChildAt(i);
		 			
					if (child.getVisibility() != View.VISIBLE) {
						continue;
					}
					
		 			
		    		int touchX = child.getLeft() + parentX;
		    		int touchY = child.getTop() + parentY;
			 		int width = child.getWidth();
			 		int height = child.getHeight();
			 			    		
					if (child instanceof SwImageView) {
						String onTouch = ((SwImageView) child).label;
						String tag = ((SwImageView) child).name;

						if (onTouch == null) continue;
						
						if (x < touchX || x > touchX + width || y < touchY || y > touchY+height) {
						} else {
							// The X, Y coordinates are within the button
						      int relativeX = x - touchX;
						      // For example, a 40x20 image at 10,10 touched at 30,20 gives 0.5 and
						      // 0.5; the name is wrapped in backslash-escaped quotes.
						      int relativeY = y - touchY;

							  eventSink.OnEvent(onTouch + "('" + evntType + "',"
							      + (float) relativeX/width + "," + (float) relativeY/height + 
							      ",\\\"" + tag + "\\\")");
							  return;	    
							}				
			 			
					}	else if (child instanceof ViewGroup) {					
						dispatchTouch((ViewGroup) child, evntType, x, y, touchX, touchY);
					}

			}
		}

		/**
		 * Maps watch event codes 20 to 28 to stored script callbacks and ignores unknown codes.
		 * Touch coordinates go to the callback as fractions of the control size and are then
		 * hit-tested against rootLayout, even when no touch callback is set. Code 28 passes btn
		 * through as the event text.
		 */
		public void dispatchEvent(int eventType, String btn, final int x, final int y) {
			switch(eventType) {
			
			case 20: // swipe
				if (this.onSwipeCallback != null) {
					eventSink.OnEvent(this.onSwipeCallback + "(\\\"" + btn + "\\\")");
				}
				break;
			case 21: // show
				if (this.onShowCallback != null) {
					eventSink.OnEvent(this.onShowCallback + "()");
				}
				break;
			case 22: // hide
				if (this.onHideCallback != null) {
					eventSink.OnEvent(this.onHideCallback + "()");
				}
				break;
			case 23: // touch
				if (this.onTouchCallback != null) {
					// For example, x 64 on a 128-wide control becomes 0.5.
					eventSink.OnEvent(this.onTouchCallback + "('" + btn + "'," + (float) x/display.controlWidth + "," + (float) y/display.controlHeight + ")");
				}
				
					dispatchTouch(rootLayout, btn, x, y, 0, 0);
				break;
				
				
			case 27: // menu
				if (this.onMenuCallback != null) {
					eventSink.OnEvent(this.onMenuCallback + "(\\\"" + btn + "\\\")");
				}
				break;	
				
			case 26: // back
				if (this.onBackCallback != null) {
					eventSink.OnEvent(this.onBackCallback + "()");
				}
				break;
			case 28: // sensor
				eventSink.OnEvent(btn);
				break;
			case 24: // start
				if (this.onStartCallback != null) {
					eventSink.OnEvent(this.onStartCallback + "()");
				}
				break;
			case 25: // stop
				if (this.onStopCallback != null) {
					eventSink.OnEvent(this.onStopCallback + "()");
				}
				break;
			}
		}

		@Override
		public void SetMenu(String menus, String callback) {
			display.setMenus(menus);	
		}

		@Override
		public void SetOnBack(String callback) {
	        	this.onBackCallback = callback;	
		}

		@Override
		public void SetOnHide(String callback) {
	        	this.onHideCallback = callback;			
		}

		@Override
		public void SetOnMenu(String callback) {
	        	this.onMenuCallback = callback;
		}

		@Override
		public void SetOnShow(String callback) {
	        	// Unlike the other setters, this fires the show callback immediately, so the
	        	// script gets a show event as soon as it registers.
	        	this.onShowCallback = callback;
	        	eventSink.OnEvent(this.onShowCallback + "()");					
		}

		@Override
		public void SetScreenState(String onOff) {
			display.setState(onOff);			
		}

		@Override
		public void ShowMessage(String text) {
			display.showMessage(text);			
		}

		@Override
		public void Vibrate(int onTime, int offTime, int repeats) {
			display.vibrate(onTime, offTime, repeats);			
		}

		@Override
		public void StopApp() {
			display.refresh();
		}

		@Override
		public void SetOnTouch(String callback) {
	        	this.onTouchCallback = callback;	        	
		}

		@Override
		public void SetOnSwipe(String callback) {
	        	this.onSwipeCallback = callback;	
		}

		@Override
		public void SetOnStart(String callback) {
	        	this.onStartCallback = callback;	
		}

		@Override
		public void SetOnStop(String callback) {
	        	this.onStopCallback = callback;	
		}

		@Override
		public void ShowImage(String filename, int horz, int vert) {

			try {
				// Loads relative to IOIOScript.mainDir; any exception while loading, scaling or
				// sending is logged and the image is skipped.
				BitmapDrawable dr = ScriptFileUtils.loadDrawable(context, filename, IOIOScript.mainDir);
				Bitmap bitmap = dr.getBitmap();
								
				drawBitmap(bitmap, horz, vert);
				
			} catch (Exception e) {
				Log.e(tag, "Failed to load image: file" + e);
			}
		}
		
		/**
		 * Arguments are fractions: left and right scale by the control width, top and bottom by
		 * the control height.
		 */
		public static void setPaddingScaled(View view, float d, float e, float f, float g) {
			view.setPadding((int) (display.controlWidth * d), (int) (display.controlHeight * e), (int) (display.controlWidth * f), (int) (display.controlHeight * g));			
		}
		
		/**
		 * The view's layout params must already be LinearLayout.LayoutParams; other params make
		 * the cast throw ClassCastException, and missing params lead to a NullPointerException.
		 */
		public static void setMarginScaled(View view, float d, float e, float f, float g) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();  
			params.setMargins((int) (display.controlWidth * d), (int) (display.controlHeight * e), (int) (display.controlWidth * f), (int) (display.controlHeight * g));
			view.setLayoutParams(params);
		}
		
		/**
		 * Builds the sensor with no WatchExtensionClient; returns null if construction throws.
		 */
		public static Object createSensor(String name, String sampleRate) {
			SwSensor sensor = null;
			try {
				sensor = new SwSensor(null, name, sampleRate);
			} catch (Exception e) {
				Log.e(tag, "Failed to create SmartWatch Sensor!", e);
			}
			return sensor;
		}

	}
