/*
 * Runnable that shows a bitmap in an image view and resets the view's matrix to its base matrix.
 * It then replaces the view's stored canvas and bitmap with new ones obtained from that same view.
 */
package unnamed;

import android.graphics.Bitmap;

import com.lanrino.ioioscript.IOIOScript$ImageViewIF;

public final class SetBitmapTask implements Runnable {
	private IOIOScript$ImageViewIF view;

	private Bitmap bitmap;

	public SetBitmapTask(IOIOScript$ImageViewIF controller, Bitmap bitmap) {
		this.view = controller;

		this.bitmap = bitmap;
	}

	public final void run() {
		this.view.setImageBitmap(bitmap);

		view.setImageMatrix(IOIOScript$ImageViewIF.getBaseMatrix(view));

		IOIOScript$ImageViewIF.assignCanvas(view, view.createCanvas());

		IOIOScript$ImageViewIF.assignBitmap(view, view.extractBitmap());
	}
}
