/*
 * An ImageView that joins the IBase family with an empty SetId and leaves all drawing to ImageView
 * itself.
 */
package com.lanrino.ioioscript;

import android.graphics.Canvas;
import android.widget.ImageView;

	public class IOIOScript$OverlayIF extends android.widget.ImageView implements IBase {

		@Override
		public void SetId(String id) {
		}
		@Override
		protected void onDraw (Canvas gr) {
			super.onDraw(gr);
		}

		protected IOIOScript$OverlayIF() {
			super(null);
		}
	}
