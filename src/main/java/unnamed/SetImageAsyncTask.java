/*
 * Runnable that loads one image into an image view off the calling thread, waiting while the
 * shared asyncImageCount counter shows more than three loads in progress. When loading succeeds
 * and the view has a label, that label is called in the script with the view's map entry.
 */
package unnamed;

import android.util.Log;

import android.widget.ImageView;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.IOIOScript$ImageViewIF;

public final class SetImageAsyncTask implements Runnable {
	private IOIOScript$ImageViewIF view;

	private String imageName;

	private float offsetX;

	private float offsetY;
 
	private int width;
	
	private int height;
	
	private String url;

	public SetImageAsyncTask(IOIOScript$ImageViewIF controller, String imageName, float offsetX, float offsetY, int w, int h,String url) {

		this.view = controller;
		 
		this.imageName = imageName;

		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		this.width = w;
		this.height = h;
		
		this.url = url;
	}

	public final void run() {
		try
		{
			// wait while too many images are loading at once
			while (IOIOScript.asyncImageCount > 3)
			{
				Thread.sleep(10L);
			}

			// The finally block returns the slot even when loading throws, so waiting tasks are
			// not held up forever.
			IOIOScript.asyncImageCount++;
			try {
				view.loadImageInternal(imageName, (ImageView) null, offsetX, offsetY, width,height,url,true);
			} finally {
				IOIOScript.asyncImageCount--;
			}

			if (view.label != null)
			{
				// For example, label "OnLoaded" and id "img1" give OnLoaded(_map[\"img1\"]).
				view.script.OnEvent(view.label + "(_map[\\\"" + view.elementId + "\\\"])");
			}
		} catch (Exception ex) {
			Log.e(IOIOScript.TAG, "Failed to set image async", ex);
		}

		// This sits outside the try, so asyncLoadCount drops once per task even after a failure or
		// interruption.
		IOIOScript.asyncLoadCount--;
	}
}
