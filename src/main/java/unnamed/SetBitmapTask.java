package unnamed;

import android.graphics.Bitmap;

import com.lanrino.ioioscript.IOIOScript.ImageViewIF;

public final class SetBitmapTask implements Runnable {
	private ImageViewIF view;

	private Bitmap bitmap;

	public SetBitmapTask(ImageViewIF controller, Bitmap bitmap) {
		this.view = controller;

		this.bitmap = bitmap;
	}

	public final void run() {
		this.view.setImageBitmap(bitmap);

		view.setImageMatrix(ImageViewIF.getBaseMatrix(view));

		ImageViewIF.assignCanvas(view, view.createCanvas());

		ImageViewIF.assignBitmap(view, view.extractBitmap());
	}
}
