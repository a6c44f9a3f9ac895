/*
 * Image view for a smartwatch screen whose sizes and drawing coordinates are fractions. loadImage
 * makes or copies a mutable ARGB bitmap, sets it as the drawable and builds a base matrix that
 * fits it to the requested size. The draw methods share one Canvas on that bitmap, created on
 * first use, and the Paint set by the pen, style, stroke and text setters. scale, rotate and
 * translate each replace their own matrix and recompose base, scale, rotate and translate in that
 * order. Screen size comes from a static SmartWatchService shared by all these views.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.ScriptFileUtils;
import unnamed.SmartWatchService;

public class SwImageView extends ImageView
{
    private static String logTag = "Nxt";
    public String name;
    public String label;
    /**
     * Static, so every view reads whichever SmartWatchService instance was current when the last
     * view was built.
     */
    private static SmartWatchService screen;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private int penColor;
    private float imgWidth;
    private float imgHeight;
    private boolean layoutSet;
    private Matrix baseMatrix;
    private Matrix rotateMatrix;
    private Matrix translateMatrix;
    private Matrix scaleMatrix;
    private String scaleMode;
    private Context context;
    
    public SwImageView(Context ctx, String fileName, float width, float height, String flags, int scrWidth, int scrHeight)
    {
        super(ctx);
        this.paint = new Paint();
        this.imgWidth = 0;
        this.imgHeight = 0;
        this.layoutSet = false;
        this.rotateMatrix = new Matrix();
        this.translateMatrix = new Matrix();
        this.scaleMatrix = new Matrix();
        this.context = ctx;
        this.scaleMode = flags.toLowerCase();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        this.setPenColor(Color.WHITE);
        // Must be set before loadImage, which reads the control size for fractional sizes.
        screen = SmartWatchService.instance;
        
        this.loadImage(fileName, null, width, height, scrWidth, scrHeight);
        // Set only after the first load, so later loadImage calls keep the layout size and the
        // imgWidth and imgHeight fixed at construction.
        layoutSet = true;
    }

    /**
     * Draws straight onto the bitmap behind the current drawable, which must be a BitmapDrawable;
     * the bitmap field is set here so the draw methods can scale coordinates by it.
     */
    private Canvas createCanvas(){
        BitmapDrawable dr = (BitmapDrawable) getDrawable();
        bitmap = dr.getBitmap();
        return new Canvas(bitmap);
    }
    
    public final void setName(String name)
    {
        this.name = name;
    }    
    
    public final float getImgWidth()
    {
        // Returns the laid-out width as a fraction of the watch width, e.g. 64 px on a 128 px
        // control gives 0.5.
        return imgWidth /screen.controlWidth;
    }

    public final float getImgHeight()
    {
        return imgHeight /screen.controlHeight;
    }

    public final void setLabel(String label)
    {
        this.label = label;
    }    
    
    public final void setStrokeWidth(float width)
    {
        // Width is in dp, converted to pixels for the current display density.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  width, getResources().getDisplayMetrics());
        paint.setStrokeWidth(strokeWidth);

    }
    
    public final void setPenColor(int color)
    {
        this.penColor = color;
        paint.setColor(this.penColor);
    }
    
    public final void setTextSize(float size)
    {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  size, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
    }
    
    public final void setStyle(String style)
    {
        style = style.toLowerCase();
        
        // both is tested first, so a style holding both and fill gets FILL_AND_STROKE; a style
        // with neither gets STROKE.
        if (style.indexOf("both")>=0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else if (style.indexOf("fill")>=0) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
    }    
    
    public final void drawLine(float X0, float Y0, float X1, float Y1)
    {
        if (canvas==null) canvas = createCanvas();
        
        // Coordinates are fractions of the bitmap size truncated to whole pixels, e.g. X0=0.5 on a
        // 128 px wide bitmap gives x=64.
        canvas.drawLine((int)(bitmap.getWidth()*X0), (int)(bitmap.getHeight()*Y0), (int)(bitmap.getWidth()*X1), (int)(bitmap.getHeight()*Y1), paint);
    }
    
    public final void drawCircle(float X, float Y, float Radius)
    {
        if (canvas==null) canvas = createCanvas();
        
        // Radius is scaled by the width only, so on a non-square bitmap it is relative to the
        // width.
        canvas.drawCircle((int)(bitmap.getWidth()*X), (int)(bitmap.getHeight()*Y), (int)(bitmap.getWidth()*Radius), paint);
    }
    
    public final void drawRect(float Left, float Top, float Right, float Bottom)
    {
        if (canvas==null) canvas = createCanvas();
        
        canvas.drawRect((int)(bitmap.getWidth()*Left), (int)(bitmap.getHeight()*Top), (int)(bitmap.getWidth()*Right), (int)(bitmap.getHeight()*Bottom), paint);
    }

    public final void drawArc(float Left, float Top, float Right, float Bottom, float StartAngle, float SweepAngle)
    {
        if (canvas==null) canvas = createCanvas();
        
        RectF rect = new RectF(bitmap.getWidth()*Left, bitmap.getHeight()*Top, bitmap.getWidth()*Right, bitmap.getHeight()*Bottom);
        // Angles are in degrees; with useCenter false no wedge lines to the centre are drawn.
        canvas.drawArc(rect, StartAngle, SweepAngle, false, paint);
    }
    
    public final void drawColor(int color)
    {
        if (canvas==null) canvas = createCanvas();
        
        canvas.drawColor(color);
    }
    
    public final void drawText(String text, float X, float Y)
    {
        if (canvas==null) canvas = createCanvas();
        
        canvas.drawText(text, (int) (bitmap.getWidth()*X), (int) (bitmap.getHeight()*Y), paint);
    }
    
    public final void setPixel(float X, float Y)
    {
        // Works on the bitmap directly, with no canvas, and uses penColor rather than the Paint,
        // so style and stroke settings don't apply.
        if (bitmap==null) {
            BitmapDrawable drw = (BitmapDrawable) getDrawable();
            bitmap = drw.getBitmap();
            
            Log.d(logTag,"  BmpWidth="+bitmap.getWidth()+" BmpHeight="+bitmap.getHeight());
        }
        
        // X or Y of 1.0 maps to one past the last pixel, which setPixel rejects with an exception.
        bitmap.setPixel((int) (bitmap.getWidth()*X), (int) (bitmap.getHeight()*Y), penColor);
    }
    
    public final void scale(float scaleRatioX, float scaleRatioY)
    {
        scaleMatrix = new Matrix();
        // Pivots on the image centre, e.g. 2,2 on a 100x60 image scales about (50,30); it replaces
        // any earlier scale rather than multiplying it.
        scaleMatrix.postScale(scaleRatioX, scaleRatioY, imgWidth /2, imgHeight /2);

        // All three transform methods compose base, scale, rotate and translate in the same order,
        // so each transform keeps its value whichever method was called last.
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(scaleMatrix);
        matrix.postConcat(rotateMatrix);
        matrix.postConcat(translateMatrix);
        this.setImageMatrix(matrix);            
    }
 
    public final void rotate(float degree, float pivotX, float pivotY)
    {
        rotateMatrix = new Matrix();
        // The pivot is given as fractions of the image size, e.g. 0.5,0.5 is the centre.
        rotateMatrix.postRotate(degree, imgWidth *pivotX, imgHeight *pivotY);

        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(scaleMatrix);
        matrix.postConcat(rotateMatrix);
        matrix.postConcat(translateMatrix);
        this.setImageMatrix(matrix);            
    }
    
    public final void translate(float trnXPercent, float trnYPercent)
    {
        translateMatrix = new Matrix();
        // Offsets are fractions of the image size, e.g. 0.1 on a 200 px wide image moves 20 px.
        translateMatrix.postTranslate(imgWidth *trnXPercent, imgHeight *trnYPercent);
        
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(scaleMatrix);
        matrix.postConcat(rotateMatrix);
        matrix.postConcat(translateMatrix);
        this.setImageMatrix(matrix);        
    }    
    
    public final void setOpacity(float opacity)
    {
        // Opacity 0 to 1 maps to alpha 0 to 255, truncated, e.g. 0.5 gives 127.
        int alpha = (int)(255 *opacity);
        setAlpha(alpha);
    }
        
    public final void loadImage(String filename, SwImageView srcImg, float newWidth, float newHeight, int scrWidth, int scrHeight)
    {
        try {
            float width = newWidth;
            float height = newHeight;
            boolean doFree = true;
            
            // Sizes are fractions of the watch screen unless "px" is given
            if (scaleMode.indexOf("px")==-1) {
                // e.g. 0.5 on a 128 px wide control gives 64 px; with px in the mode the values
                // are used as pixels.
                width = screen.controlWidth*newWidth;
                height = screen.controlHeight*newHeight;
            }
            
            BitmapDrawable drw = null;
            Bitmap bmp = null;
 
            // With neither a file nor a source view, a blank bitmap of the computed size is made,
            // or of the given screen size when the mode contains fix.
            if (filename==null && srcImg==null) {
                int x=(int) width;
                int y=(int) height;	
                if (scaleMode.indexOf("fix")>=0) {
                    x = scrWidth;
                    y = scrHeight;
                }
                // A zero or negative size, such as an auto size of -1, makes createBitmap throw,
                // which the catch below logs.
                bmp = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
                this.setImageBitmap(bmp);
            } else {
                if (filename!=null) {
                    drw = ScriptFileUtils.loadDrawable(context, filename, IOIOScript.mainDir);
                } else {
                    // A source view's bitmap still belongs to that view, so only a bitmap loaded
                    // from a file is recycled after copying.
                    doFree = false;
                    drw = (BitmapDrawable) srcImg.getDrawable();
                }
                if (drw==null) Log.d(logTag,"drw==null");

                bmp = drw.getBitmap();
                if (bmp==null) Log.d(logTag,"bmp==null");
                // The mutable ARGB_8888 copy is what lets the canvas and setPixel draw on it.
                Bitmap bmpMutable = bmp.copy(Bitmap.Config.ARGB_8888, true);
                if (doFree) bmp.recycle();
                bmp = bmpMutable;
                this.setImageBitmap(bmp);
            }
            
            if (drw!=null) {
                // A negative size means auto: one negative side is derived from the other to keep
                // the aspect ratio, and two negative sides use the bitmap's own size. For example,
                // a 200x100 image with height 50 gets width 100.
                if (newWidth<0) {
                    if (newHeight>-1){
                        width = height*bmp.getWidth()/bmp.getHeight();
                    } else {
                        width = bmp.getWidth();
                    }
                }
                if (newHeight<0) {
                    if (newWidth>-1) {
                        height = width*bmp.getHeight()/bmp.getWidth();
                    } else {
                        height = bmp.getHeight();
                    }
                }
            }
    	
            baseMatrix = new Matrix();
            // scalecenter keeps the bitmap at its own size and centres it in the box, e.g. a 100
            // px bitmap in a 128 px box shifts by 14 px. Otherwise the bitmap is stretched to
            // width by height.
            if (scaleMode.indexOf("scalecenter")>=0){
                baseMatrix.postTranslate((width-bmp.getWidth())/2, (height-bmp.getHeight())/2);
            } else {
                //To set image size
                baseMatrix.postScale(width / bmp.getWidth(), height / bmp.getHeight());
            }
            this.setScaleType(ImageView.ScaleType.MATRIX);
            this.setImageMatrix(baseMatrix);            

            // Layout size is set on the first load only; a non-positive size falls back to the
            // default visibility handling.
            if (layoutSet==false){
                if (width>0 && height>0) {
                    this.setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) height));
                    imgWidth = width;
                    imgHeight = height;
                    Log.d(logTag,"  ImgWidth="+Math.round(this.imgWidth)+" ImgHeight="+Math.round(this.imgHeight));
                } else {
                    IOIOScript.setVisibilityDefault(this, scaleMode);
                }
            }
    	    
        } catch(Exception e) {
            // Any failure, e.g. a file that yields no drawable, is only logged, and steps already
            // taken, such as setting the bitmap, stay in place.
            Log.e(logTag, "Failed to load image", e);
        }
    }
}
