/*
 * Gives scripts drawing calls on image views: each method fetches a registered object by id from
 * IOIOScript.getObjects(), casts its value to IOIOScript$ImageViewIF and forwards to one paint or
 * draw operation. Batch decodes many such calls packed into one string, dispatches them through
 * the same methods, and can then call Update. Update, Clear and Batch share the view's drawCount
 * and updateCount counters. Update requests a redraw and marks a frame as pending, and while
 * drawCount is below updateCount, Clear and Batch only log (Batch also asks for a redraw).
 */
package com.lanrino.ioioscript;

import android.graphics.Color;
import android.util.Log;

import unnamed.ChainNode;

public final class IOIOScript$JsObject {

	private IOIOScript script;
	
	public IOIOScript$JsObject(IOIOScript s) {
		script = s;
	}
	
	/**
	 * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour name and throws
	 * IllegalArgumentException otherwise. The lookup-and-cast that opens each drawing method
	 * throws ClassCastException when the stored value is not an ImageViewIF.
	 */
	public final void SetPaintColor(String id, String color) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.setPaintColor(Color.parseColor(color));
	}

	/**
	 * Unlike SetPaintColor, this fills the whole canvas with the colour at once rather than
	 * changing the colour used by later drawing.
	 */
	public final void SetColor(String id, String color) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.fillCanvas(Color.parseColor(color));
	}
	
	public final void SetPaintStyle(String id, String style) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.setPaintStyle(style);
	}

	public final void SetFontFile(String id, String file) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.setTypefaceFromAsset(file);
	}
	
	public final void SetLineWidth(String id, float width) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.setStrokeWidthDp(width);
	}

	public final void SetAlpha(String id, float alpha) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.setAlpha(alpha);
	}
	
	public final void SetTextSize(String id, float size) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.setTextSizeDp(size);
	}

	public final void DrawPoint(String id, float x, float y) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.setPixel(x, y);
	}

	public final void DrawLine(String id, float x1, float y1, float x2, float y2) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.drawLine(x1, y1, x2, y2);
	}
	
	public final void DrawRectangle(String id, float left, float top, float right, float bottom) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.drawRect(left, top, right, bottom);
	}
	
	/**
	 * mtx is handed to the view as text without being parsed here; Batch's 'm' command relies on
	 * that.
	 */
	public final void DrawImageMtx(String id, String imgId, String mtx) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		IOIOScript$ImageViewIF sourceImage = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(imgId).value;
		im.drawBitmapWithMatrix(sourceImage, mtx);
	}

	public final void DrawImage(String id, String imgId, float left, float top, float right, float bottom, float angle) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		IOIOScript$ImageViewIF sourceImage = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(imgId).value;
		im.drawBitmapTransformed(sourceImage, left, top, right, bottom, angle);
	}
	
	public final void DrawCircle(String id, float x, float y, float radius) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.drawCircle(x, y, radius);
	}

	public final void DrawArc(String id, float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.drawArc(left, top, right, bottom, startAngle, sweepAngle);
	}

	public final void DrawText(String id, String text, float x, float y) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.drawText(text, x, y);
	}


	/**
	 * Skipped while drawCount is below updateCount, that is, while a frame requested by Update
	 * has not yet been drawn.
	 */
	public final void Clear(String id) {
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		if (im.drawCount < im.updateCount) {
			Log.d(IOIOScript.TAG, ">>>>>>>>>>>>Clear too early!");
		} else {
			// Colour int 0 is fully transparent, so clearing leaves a transparent canvas.
			im.fillCanvas(0); //Canvas.Clear
		}
	}


	/**
	 * Commands are separated by form feeds and the fields inside a command by U+FFFD. The first
	 * character of field 0 picks the command, and field 1 carries its text argument. While the
	 * view is drawing or a requested frame is still pending, the whole batch is dropped rather
	 * than deferred, and postInvalidate asks for a redraw.
	 */
	public final void Batch(String id, String bgfx, boolean wait) {		
		try {
			IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
					IOIOScript.getObjects().get(id).value;
			if (im.drawing == true) {
				Log.d(IOIOScript.TAG, ">>>>>>>>> In draw, cancelling batch");
				im.postInvalidate();
				return;
			}
			if (im.drawCount < im.updateCount) {
				Log.d(IOIOScript.TAG, ">>>>>>>>>>> >Batch too early!");
				im.postInvalidate();
				return;
			}
			// Limit -1 keeps trailing empty pieces; an empty piece has no character 0, so it
			// throws inside the inner try and is only logged.
			String[] script = bgfx.split("\f", -1);
			for (int i = 0; i < script.length; ++i) {
				String[] args = script[i].split("\ufffd", -1);
				try { 
					char cmd = args[0].charAt(0);
					String s = args[1];
					float f0 = 0;
					float f1 = 0;
					float f2 = 0;
					float f3 = 0;
					float f4 = 0;
					float f5 = 0;
					// Each non-'m' command needs all eight fields, args[0] to args[7], even if it
					// uses fewer numbers; a shorter one throws ArrayIndexOutOfBoundsException and
					// is skipped. Example: "l", "", "0", "0", "10", "10", "0", "0" joined by
					// U+FFFD gives DrawLine(id, 0, 0, 10, 10).
					if (cmd != 'm') //matrix
						f0 = IOIOScript.toFloatOr(this.script, args[2], 0);
					if (cmd != 'm')
						f1 = IOIOScript.toFloatOr(this.script, args[3], 0);
					if (cmd != 'm')
						f2 = IOIOScript.toFloatOr(this.script, args[4], 0);
					if (cmd != 'm')
						f3 = IOIOScript.toFloatOr(this.script, args[5], 0);
					if (cmd != 'm')
						f4 = IOIOScript.toFloatOr(this.script, args[6], 0);
					if (cmd != 'm')
						f5 = IOIOScript.toFloatOr(this.script, args[7], 0);
					// Letters not listed here fall through with no effect.
					switch (cmd) {
					case 'n': //SetPaintColor
						SetPaintColor(id, s);
						break;
					case 'o': //SetColor
						SetColor(id, s);
						break;
					case 's': //SetPaintStyle
						SetPaintStyle(id, s);
						break;
					case 'f': //SetFontFile
						SetFontFile(id, s);
						break;
					case 'w': //SetLineWidth
						SetLineWidth(id, f0);
						break;
					case 'k': //SetAlpha
						SetAlpha(id, f0);
						break;
					case 'x': //SetTextSize
						SetTextSize(id, f0);
						break;
					case 'p': //DrawPoint
						DrawPoint(id, f0, f1);
						break;
					case 'l': //DrawLine
						DrawLine(id, f0, f1, f2, f3);
						break;
					case 'r': //DrawRectangle
						DrawRectangle(id, f0, f1, f2, f3);
						break;
					// For 'm', field 1 is the source image id and field 2 the matrix text, so
					// three fields are enough.
					case 'm': //DrawImageMtx
						DrawImageMtx(id, s, args[2]);
						break;
					case 'i': //DrawImage
						DrawImage(id, s, f0, f1, f2, f3, f4);
						break;
					case 'e': //DrawCircle
						DrawCircle(id, f0, f1, f2);
						break;
					case 'a': //DrawArc
						DrawArc(id, f0, f1, f2, f3, f4, f5);
						break;
					case 't': //DrawText
						DrawText(id, s, f0, f1);
						break;
					case 'c': //Clear
						Clear(id);
						break;
					}
				} catch (Exception ex) {
					// A failing command is logged and the loop moves on, so later commands in the
					// batch still run.
					Log.e(IOIOScript.TAG, "Failed to execute gfx function", ex);
				}
			}
			// With wait, the redraw is requested once, after all commands have run; Clear and
			// Batch are then refused until that frame is drawn.
			if (wait)
				Update(id);
		} catch (Exception e) {
			Log.e(IOIOScript.TAG, "Failed to parse gfx batch", e);
		}
	}
	
	/**
	 * Marks one frame as outstanding: with drawCount 5, updateCount becomes 6, and Clear and Batch
	 * refuse to run while drawCount stays below 6.
	 */
	public final void Update(String id) {				
		IOIOScript$ImageViewIF im = (IOIOScript$ImageViewIF) 
				IOIOScript.getObjects().get(id).value;
		im.invalidate();
		im.updateCount = im.drawCount + 1;
	}


	}
