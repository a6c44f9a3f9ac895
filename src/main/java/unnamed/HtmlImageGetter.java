/*
 * Supplies images for Html text: each path is loaded with ScriptFileUtils.loadDrawable and scaled
 * to the height of an "x" drawn with the given paint, keeping the image's aspect ratio. Any
 * exception is logged and yields null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;

public final class HtmlImageGetter implements Html.ImageGetter {
	private static String logTag = "Nxt";
	
	private Paint paint;
	private Context context;
	private String hostPackage;

	public HtmlImageGetter(final Context context, Paint paint, String hostPackage) {
		this.context = context;
		this.paint = paint;
		this.hostPackage = hostPackage;
	}

	@Override
	public final Drawable getDrawable(String path) {
		BitmapDrawable drawable = null;

		try {
			// Load drawable
			drawable = ScriptFileUtils.loadDrawable(context, path, hostPackage);

			TextPaint textPaint = new TextPaint(paint);
			Rect textBounds = new Rect();
			textPaint.getTextBounds("x", 0, 1, textBounds);

			Log.d(logTag, "getTextSize-> "+textBounds.left+","+textBounds.top+","+textBounds.right+","+textBounds.bottom);
			
			float aspectRatio = (float)drawable.getIntrinsicWidth() / (float)drawable.getIntrinsicHeight();

			// With "x" bounds of top -10 and bottom 0, top = -5, bottom = 20 and rightLength = 5,
			// so the image is 25 high and right = aspectRatio * 25, which keeps its proportions.
			int top = textBounds.top / 2;
			int bottom = textBounds.height() * 2; 
			int rightLength = Math.abs(textBounds.top / 2);
			int right = (int) (aspectRatio * (rightLength + bottom)) ;
			
			drawable.setBounds(0, top, right, bottom);

		} catch (final Exception e) {

			Log.e(logTag, "Failed to load html image",e);
			drawable = null;
		}
		return drawable;
	}
}
