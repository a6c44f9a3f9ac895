/*
 * Wraps an ImageView around a mutable ARGB_8888 copy of an image so script code can draw on it,
 * move or warp it, and receive its touch events. The image comes from a file, from another view's
 * drawable, or is a blank bitmap, and loadImageInternal then rebuilds the fit matrix, the canvas
 * and the bitmap field over it. Drawing methods take coordinates as fractions of the bitmap size,
 * create the canvas lazily, and call script.callUIGroup(this) while autoRedraw is on. The scale,
 * skew, rotate and translate calls each replace one stored matrix and re-compose all of them after
 * baseMatrix. Touch and long-click events go to named script functions through
 * script.callScriptFunction.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

import unnamed.ExtensionHelper;
import unnamed.ScriptFileUtils;
import unnamed.SetBitmapTask;
import unnamed.SetImageAsyncTask;

public class IOIOScript$ImageViewIF extends ImageView implements View.OnLongClickListener, IBase {
    /**
     * When false, onTouchEvent returns false and clears longClickFired without calling any
     * handler.
     */
    private boolean touchEnabled;
    /**
     * When set, this handler replaces the down, up or move handler for every reported action.
     */
    private String overrideHandler;
    private String upHandler;
    private String moveHandler;
    private String downHandler;
    private String longClickHandler;
    /**
     * Set by onLongClick only when a long-click handler exists, and cleared by onTouchEvent when
     * it drops the next Up callback.
     */
    private boolean longClickFired;
    /**
     * Drawing and transform methods call script.callUIGroup(this) only while this is true.
     */
    private boolean autoRedraw;
    /**
     * The canvas draws into the bitmap field, and both come from the current drawable, so
     * replacing the drawable without createCanvas leaves them on the old image.
     */
    private Canvas canvas;
    private Bitmap bitmap;
    /**
     * Milliseconds between reported moves: with 20, a move 15 ms after the last reported one is
     * dropped and one 21 ms after is reported.
     */
    private float moveDelay;
    private long lastMoveTime;
    private Paint paint;
    private int paintColor;
    /**
     * True only when the constructor loaded the fontawesome typeface; drawText then rewrites icon
     * tags.
     */
    private boolean iconFontApplied;
    private String caption;
    /**
     * Fit matrix built by fitBitmap; resetMatrix, applyMatrixValues and every transform method
     * compose their result after it.
     */
    private Matrix baseMatrix;
    /**
     * Layout size in pixels, set on the first load or by setImageSize; pivots and translations are
     * measured against it.
     */
    private float layoutWidth;
    private float layoutHeight;
    private Context context;
    private String styleOptions;
    /**
     * False during the constructor's first load, so only that load sets layout params from the
     * target size.
     */
    private boolean initialized;
    /**
     * The four transforms are stored apart so each call replaces only its own part; they are
     * always composed as scale, skew, rotate, then translate.
     */
    private Matrix rotationMatrix;
    private Matrix translationMatrix;
    private Matrix scaleMatrix;
    private Matrix skewMatrix;
    public String elementId;
    // drawCount increments on every onDraw; drawing is true while onDraw runs.
    public volatile int drawCount;
    public volatile int updateCount;
    private volatile boolean hasDrawn;
    public volatile boolean drawing;
    public String label;
    /**
     * Host object that supplies scaledWidth and scaledHeight, the handler, loadBitmap and the
     * script callbacks.
     */
    public final IOIOScript script;

    /**
     * A null options string throws NullPointerException at toLowerCase. The paint starts as
     * anti-aliased FILL in opaque white (-1 is 0xFFFFFFFF). The fontawesome typeface is applied
     * before the image loads.
     */
    public IOIOScript$ImageViewIF(final IOIOScript script, Context context, String file, float width, float height, String options, int fixedWidth, int fixedHeight) throws Exception {
        super(context);
        this.touchEnabled = true;
        this.longClickFired = false;
        this.autoRedraw = true;
        this.moveDelay = 20.0F;
        this.lastMoveTime = 0L;
        this.paint = new Paint();
        this.iconFontApplied = false;
        this.layoutWidth = 0.0F;
        this.layoutHeight = 0.0F;
        this.initialized = false;
        this.rotationMatrix = new Matrix();
        this.translationMatrix = new Matrix();
        this.scaleMatrix = new Matrix();
        this.skewMatrix = new Matrix();
        this.drawCount = 0;
        this.updateCount = 0;
        this.hasDrawn = false;
        this.drawing = false;
        this.script = script;
        this.context = context;
        this.styleOptions = options.toLowerCase();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.setPaintColor(-1);
        if(this.styleOptions.indexOf("fontawesome") >= 0) {
            Typeface typeface = ScriptFileUtils.loadTypeface(context, "/android_asset/fonts/fontawesome-webfont.ttf", IOIOScript.mainDir);
            if(typeface != null) {
                this.paint.setTypeface(typeface);
                this.iconFontApplied = true;
            }
        }

        this.setOnLongClickListener(this);
        // loadImage runs while initialized is still false, so this first load sizes the layout;
        // setting initialized afterwards stops later loads from doing it.
        this.loadImage(file, width, height, fixedWidth, fixedHeight, options);
        this.initialized = true;
    }

    /**
     * Sets only the field; the drawable is not changed, so the two can point at different bitmaps.
     */
    public static Bitmap assignBitmap(IOIOScript$ImageViewIF view, Bitmap bitmap) {
        view.bitmap = bitmap;
        return bitmap;
    }

    /**
     * Replaces only the canvas field; later drawing goes to whatever bitmap this canvas wraps.
     */
    public static Canvas assignCanvas(IOIOScript$ImageViewIF view, Canvas canvas) {
        view.canvas = canvas;
        return canvas;
    }

    public static Matrix getBaseMatrix(IOIOScript$ImageViewIF view) {
        return view.baseMatrix;
    }

    /**
     * With scalecenter the image keeps its pixel size and is centred: a 200 px source in a 400 px
     * box is offset by 100, and a larger source gets a negative offset. Otherwise it is stretched
     * to fit: 200x100 into 400x300 scales by 2 and 3, which does not keep the aspect ratio. When
     * deferMatrix is true the matrix is stored but not applied.
     */
    private void fitBitmap(Bitmap source, float width, float height, boolean deferMatrix) {
        this.baseMatrix = new Matrix();
        if(this.styleOptions.indexOf("scalecenter") >= 0) {
            this.baseMatrix.postTranslate((width - (float)source.getWidth()) / 2.0F, (height - (float)source.getHeight()) / 2.0F);
        } else {
            this.baseMatrix.postScale(width / (float)source.getWidth(), height / (float)source.getHeight());
        }

        // ImageView applies an image matrix only in MATRIX scale type.
        this.setScaleType(ImageView.ScaleType.MATRIX);
        if(!deferMatrix) {
            this.setImageMatrix(this.baseMatrix);
        }

    }

    /**
     * Posts a SetBitmapTask for this view to script.handler and returns without waiting for it.
     */
    private void postBitmapUpdate(Bitmap newBitmap) {
        SetBitmapTask task = new SetBitmapTask(this, newBitmap);
        this.script.handler.post(task);
    }

    @Override
    public void SetId(String id) {
        this.elementId = id;
    }

    public final String getCaption() {
        return this.caption;
    }

    public final void setMoveDelay(float delay) {
        this.moveDelay = delay;
    }

    /**
     * Sizes are fractions of the scaled screen; -1 or less leaves that layout dimension unchanged.
     */
    public final void setImageSize(float width, float height) {
        Log.d(IOIOScript.TAG, "Setting image size");
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if(width > -1.0F) {
            layoutParams.width = (int)((float)this.script.scaledWidth * width);
        }

        if(height > -1.0F) {
            layoutParams.height = (int)((float)this.script.scaledHeight * height);
        }

        this.setLayoutParams(layoutParams);
        // Only the fit matrix changes; the bitmap pixels, canvas and bitmap field stay as they
        // were.
        Bitmap current = ((BitmapDrawable)this.getDrawable()).getBitmap();
        // -1 keeps that side's current size
        if(width > -1.0F) this.layoutWidth = width * (float)this.script.scaledWidth;
        if(height > -1.0F) this.layoutHeight = height * (float)this.script.scaledHeight;
        // Refits to the stored layout size, so a side left at -1 keeps its earlier value.
        this.fitBitmap(current, this.layoutWidth, this.layoutHeight, false);
    }

    /**
     * createCanvas also assigns the bitmap field, which is why the lines that follow can use it.
     */
    public final void drawCircle(float x, float y, float radius) {
        if(this.canvas == null) {
            this.canvas = this.createCanvas();
        }

        // Coordinates are truncated to whole pixels, and the radius scales with width only so the
        // circle stays round: on 200x100 with 0.5, 0.5, 0.1 the centre is (100, 50) and the radius
        // 20.
        this.canvas.drawCircle((float)((int)((float)this.bitmap.getWidth() * x)), (float)((int)((float)this.bitmap.getHeight() * y)), (float)((int)((float)this.bitmap.getWidth() * radius)), this.paint);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final void drawLine(float x1, float y1, float x2, float y2) {
        if(this.canvas == null) {
            this.canvas = this.createCanvas();
        }

        // Each endpoint is a fraction of the bitmap size, truncated to an int before drawing.
        this.canvas.drawLine((float)((int)((float)this.bitmap.getWidth() * x1)), (float)((int)((float)this.bitmap.getHeight() * y1)), (float)((int)((float)this.bitmap.getWidth() * x2)), (float)((int)((float)this.bitmap.getHeight() * y2)), this.paint);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        if(this.canvas == null) {
            this.canvas = this.createCanvas();
        }

        // Unlike the other shapes, the oval bounds are not truncated to whole pixels.
        RectF oval = new RectF(this.bitmap.getWidth() * left, this.bitmap.getHeight() * top, this.bitmap.getWidth() * right, this.bitmap.getHeight() * bottom);
        // useCenter is false, so only the curve is drawn, not a wedge; the angles are in degrees,
        // as Canvas.drawArc takes them.
        this.canvas.drawArc(oval, startAngle, sweepAngle, false, this.paint);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final void setPaintColor(int color) {
        // Kept apart from the paint because setPixel writes this int directly.
        this.paintColor = color;
        this.paint.setColor(this.paintColor);
    }

    public final void setBitmap(Bitmap source) {
        // A mutable ARGB_8888 copy is shown, so drawing never touches the caller's bitmap; the
        // existing baseMatrix is reapplied without a refit.
        this.setImageBitmap(source.copy(Bitmap.Config.ARGB_8888, true));
        this.setImageMatrix(this.baseMatrix);
        // createCanvas and extractBitmap both read the new drawable, so canvas and bitmap point at
        // the copy.
        this.canvas = this.createCanvas();
        this.bitmap = this.extractBitmap();
    }

    /**
     * x, y, width and height are fractions of this view's bitmap; the source is drawn without a
     * paint, so paint colour and alpha have no effect.
     */
    public final void drawBitmapTransformed(ImageView sourceView, float x, float y, float width, float height, float angle) {
        if(sourceView != null) {
            Bitmap source = ((BitmapDrawable)sourceView.getDrawable()).getBitmap();
            if(this.canvas == null) {
                this.canvas = this.createCanvas();
            }

            int targetWidth = this.bitmap.getWidth();
            int targetHeight = this.bitmap.getHeight();
            if(width < 0.0F) {
                if(height > -1.0F) {
                    width = (float)targetWidth * height / (float)targetHeight;
                } else {
                    // When both sides are negative the source keeps its pixel size: a 50 px source
                    // on a 200 px target gives 0.25, which scales back to 50 px.
                    width = (float)source.getWidth() / (float)targetWidth;
                }
            }

            if(height < 0.0F) {
                if(width > -1.0F) {
                    height = width * (float)targetHeight / (float)targetWidth;
                } else {
                    height = (float)source.getHeight() / (float)targetHeight;
                }
            }

            Matrix matrix = new Matrix();
            // Example: target 200x100, source 50x50, width and height 0.5 give scale factors 2 and
            // 1. The rotation pivot is the centre of the drawn area, (50, 25), taken before
            // translation, so the image turns in place and then moves to (x, y).
            matrix.postScale(width * (float)targetWidth / (float)source.getWidth(), height * (float)targetHeight / (float)source.getHeight());
            if(angle != 0.0F) {
                matrix.postRotate(angle, width * (float)targetWidth / 2.0F, height * (float)targetHeight / 2.0F);
            }

            matrix.postTranslate(x * (float)targetWidth, y * (float)targetHeight);
            this.canvas.drawBitmap(source, matrix, (Paint)null);
            if(this.autoRedraw) {
                this.script.callUIGroup(this);
            }

        }
    }

    /**
     * A negative size becomes the current layout size as a screen fraction, which
     * loadImageInternal multiplies back: layoutWidth 400 over scaledWidth 800 gives 0.5, then 400
     * px again. fixedWidth and fixedHeight are not used.
     */
    public final void loadFromView(ImageView sourceView, float width, float height, int fixedWidth, int fixedHeight, String options) throws Exception {
        if(width < 0.0F) {
            width = this.layoutWidth / (float)this.script.scaledWidth;
        }

        if(height < 0.0F) {
            height = this.layoutHeight / (float)this.script.scaledHeight;
        }

        // The source view's bitmap is copied and is not recycled, because ownsSource is false on
        // this path.
        this.loadImageInternal((String)null, sourceView, width, height, 0, 0, options, false);
    }

    /**
     * The nine comma-separated values follow Matrix.setValues order; only entries 2 and 5, the
     * translations, are fractions scaled by the target size. Fewer than nine parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void drawBitmapWithMatrix(ImageView sourceView, String values) {
        if(sourceView != null) {
            if(this.canvas == null) {
                this.canvas = this.createCanvas();
            }

            int targetWidth = this.bitmap.getWidth();
            int targetHeight = this.bitmap.getHeight();
            String[] parts = values.split(",", -1);
            // Example: "1,0,0.5,0,1,0.25,0,0,1" on a 200x100 target draws the source unscaled at
            // (100, 25).
            float[] matrixValues = new float[]{IOIOScript.toFloat(this.script, parts[0]), IOIOScript.toFloat(this.script, parts[1]), (float)targetWidth * IOIOScript.toFloat(this.script, parts[2]), IOIOScript.toFloat(this.script, parts[3]), IOIOScript.toFloat(this.script, parts[4]), (float)targetHeight * IOIOScript.toFloat(this.script, parts[5]), IOIOScript.toFloat(this.script, parts[6]), IOIOScript.toFloat(this.script, parts[7]), IOIOScript.toFloat(this.script, parts[8])};
            Bitmap source = ((BitmapDrawable)sourceView.getDrawable()).getBitmap();
            Matrix matrix = new Matrix();
            matrix.setValues(matrixValues);
            this.canvas.drawBitmap(source, matrix, (Paint)null);
            if(this.autoRedraw) {
                this.script.callUIGroup(this);
            }

        }
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final void drawText(String text, float x, float y) {
        // Icon tags are rewritten only if the constructor loaded fontawesome; a typeface set later
        // through setTypefaceFromAsset does not enable this.
        if(this.iconFontApplied) {
            text = ScriptFileUtils.replaceIconTags(this.context, text);
        }

        if(this.canvas == null) {
            this.canvas = this.createCanvas();
        }

        // y is the text baseline, as Canvas.drawText uses it, and both coordinates are truncated
        // to whole pixels.
        this.canvas.drawText(text, (int)((float)this.bitmap.getWidth() * x), (int)((float)this.bitmap.getHeight() * y), this.paint);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final void loadImage(String file, float width, float height, int fixedWidth, int fixedHeight, String options) throws Exception {
        options = options.toLowerCase();
        // Without async the image loads on the calling thread and is shown at once.
        if(options.indexOf("async") == -1) {
            this.loadImageInternal(file, (ImageView)null, width, height, fixedWidth, fixedHeight, options, false);
        } else {
            // With async, a 1x1 blank placeholder goes in first, so the view has a drawable,
            // canvas and bitmap at once; layout params still come from the requested size, because
            // "fix" changes only the bitmap dimensions.
            this.loadImageInternal((String)null, (ImageView)null, width, height, 1, 1, "fix", false);
            ++IOIOScript.asyncLoadCount;
            Thread loader = new Thread(new SetImageAsyncTask(this, file, width, height, fixedWidth, fixedHeight, options));
            // Priority 1 is Thread.MIN_PRIORITY; the task gets the original file, sizes and
            // options.
            loader.setPriority(1);
            loader.start();
        }

    }

    /**
     * Without "px", sizes are fractions of the scaled screen, for example 0.25 of 800 is 200 px;
     * with "px" they are taken as pixels.
     */
    public final void loadImageInternal(String file, ImageView sourceView, float width, float height, int fixedWidth, int fixedHeight, String options, boolean async) throws Exception {
        options = options.toLowerCase();
        float targetHeight;
        float targetWidth;
        if(options.indexOf("px") == -1) {
            targetWidth = width * (float)this.script.scaledWidth;
            targetHeight = height * (float)this.script.scaledHeight;
        } else {
            targetHeight = height;
            targetWidth = width;
        }

        Bitmap result;
        if(file == null && sourceView == null) {
            int bitmapWidth = (int)targetWidth;
            int bitmapHeight = (int)targetHeight;
            // With "fix" the blank bitmap uses the fixed pixel sizes; otherwise a negative or zero
            // target makes Bitmap.createBitmap throw IllegalArgumentException.
            if(options.indexOf("fix") >= 0) {
                bitmapWidth = fixedWidth;
                bitmapHeight = fixedHeight;
            }

            result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            if(!async) {
                this.setImageBitmap(result);
            }
        } else {
            // A bitmap loaded from a file belongs to this method and is recycled after copying; a
            // bitmap taken from another view is left intact.
            boolean ownsSource = true;
            BitmapDrawable drawable;
            if(file != null) {
                drawable = this.script.loadBitmap(file);
            } else {
                drawable = (BitmapDrawable)sourceView.getDrawable();
                ownsSource = false;
            }

            Bitmap source = drawable.getBitmap();
            // A negative width is derived from the height with the source's aspect ratio, so a
            // 400x200 source at height 100 gets width 200. When both are negative the source's own
            // size is used.
            if(width < 0.0F) {
                if(height > -1.0F) {
                    targetWidth = (float)source.getWidth() * targetHeight / (float)source.getHeight();
                } else {
                    targetWidth = (float)source.getWidth();
                }
            }

            if(height < 0.0F) {
                if(width > -1.0F) {
                    targetHeight = targetWidth * (float)source.getHeight() / (float)source.getWidth();
                } else {
                    targetHeight = (float)source.getHeight();
                }
            }

            // Only with "resize" are the pixels rescaled to the target; otherwise the bitmap keeps
            // the source size and only the fit matrix stretches it on screen.
            if(options.indexOf("resize") >= 0) {
                Bitmap scaled = Bitmap.createScaledBitmap(source, (int)targetWidth, (int)targetHeight, true);
                // The unscaled loaded bitmap is recycled only when createScaledBitmap returned a
                // different object, so the bitmap still in use is not freed.
                if(ownsSource && scaled != source) {
                    source.recycle();
                }

                source = scaled;
            }

            // A Canvas needs a mutable bitmap, so the shown image is always this mutable copy,
            // never the source.
            result = source.copy(Bitmap.Config.ARGB_8888, true);
            if(!async) {
                this.setImageBitmap(result);
            } else {
                this.postBitmapUpdate(result);
            }

            if(ownsSource) {
                source.recycle();
            }

            Log.d(IOIOScript.TAG, "  ImgWidth=" + result.getWidth() + " ImgHeight=" + result.getHeight());
        }

        // When async is true the fit matrix is computed but not applied here.
        this.fitBitmap(result, targetWidth, targetHeight, async);
        // Only the first load sets layout params and the layout size; a zero or negative target
        // falls back to applyLayoutOptions instead.
        if(!this.initialized) {
            if(targetWidth > 0.0F && targetHeight > 0.0F) {
                this.setLayoutParams(new LinearLayout.LayoutParams((int)targetWidth, (int)targetHeight));
                this.layoutWidth = targetWidth;
                this.layoutHeight = targetHeight;
                Log.d(IOIOScript.TAG, "  ImgWidth=" + Math.round(targetWidth) + " ImgHeight=" + Math.round(targetHeight));
            } else {
                IOIOScript.applyLayoutOptions(this, options);
            }
        }

        if(async) {
            this.postBitmapUpdate(result);
        } else {
            // Canvas and bitmap are rebuilt over the new drawable so later drawing goes to the new
            // image; on the async path they are not rebuilt here.
            this.canvas = this.createCanvas();
            this.bitmap = this.extractBitmap();
        }

    }

    public final void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * Shows baseMatrix followed by these nine values, but the stored scale, skew, rotation and
     * translation are not cleared, so the next transform call rebuilds from them and drops this
     * matrix.
     */
    public final void applyMatrixValues(float[] values) {
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        Matrix combined = new Matrix(this.baseMatrix);
        combined.postConcat(matrix);
        this.setImageMatrix(combined);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final float getRelativeWidth() {
        // The inverse of setImageSize: 400 px over scaledWidth 800 gives 0.5.
        return this.layoutWidth / (float)this.script.scaledWidth;
    }

    public final void setStrokeWidthDp(float width) {
        // Converts dp to pixels with the display density, so 2 dp at density 2.0 gives 4 px.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, this.getResources().getDisplayMetrics());
        this.paint.setStrokeWidth(pixels);
    }

    /**
     * Writes paintColor exactly, with no anti-aliasing and without creating a canvas. A coordinate
     * of 1.0 maps to the width itself, which Bitmap.setPixel rejects with
     * IllegalArgumentException.
     */
    public final void setPixel(float x, float y) {
        if(this.bitmap == null) {
            this.bitmap = this.extractBitmap();
        }

        this.bitmap.setPixel((int)((float)this.bitmap.getWidth() * x), (int)((float)this.bitmap.getHeight() * y), this.paintColor);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    /**
     * The angle is in degrees, as Matrix.postRotate takes it, and the pivot is a fraction of the
     * layout size. Because translation is composed last, it moves the image along screen axes
     * whatever the rotation.
     */
    public final void rotate(float angle, float pivotX, float pivotY) {
        this.rotationMatrix = new Matrix();
        this.rotationMatrix.postRotate(angle, this.layoutWidth * pivotX, this.layoutHeight * pivotY);
        Matrix combined = new Matrix(this.baseMatrix);
        combined.postConcat(this.scaleMatrix);
        combined.postConcat(this.skewMatrix);
        combined.postConcat(this.rotationMatrix);
        combined.postConcat(this.translationMatrix);
        this.setImageMatrix(combined);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final void drawRect(float left, float top, float right, float bottom) {
        if(this.canvas == null) {
            this.canvas = this.createCanvas();
        }

        // Filled, outlined or both, depending on the style chosen by setPaintStyle.
        this.canvas.drawRect((float)((int)((float)this.bitmap.getWidth() * left)), (float)((int)((float)this.bitmap.getHeight() * top)), (float)((int)((float)this.bitmap.getWidth() * right)), (float)((int)((float)this.bitmap.getHeight() * bottom)), this.paint);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final void fillCanvas(int color) {
        if(this.canvas == null) {
            this.canvas = this.createCanvas();
        }

        // SRC mode replaces every pixel, alpha included, so a transparent colour clears the bitmap
        // instead of drawing nothing.
        this.canvas.drawColor(color, PorterDuff.Mode.SRC);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    /**
     * Handler values are script function names passed to callScriptFunction.
     */
    public final void setOverrideHandler(String handler) {
        this.overrideHandler = handler;
    }

    public final void setAutoRedraw(boolean autoRedraw) {
        this.autoRedraw = autoRedraw;
    }

    public final float getRelativeHeight() {
        return this.layoutHeight / (float)this.script.scaledHeight;
    }

    public final void setTextSizeDp(float size) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, this.getResources().getDisplayMetrics());
        this.paint.setTextSize(pixels);
    }

    public final void translate(float dx, float dy) {
        this.translationMatrix = new Matrix();
        // Offsets are fractions of the layout size, so dx 0.25 on a 400 px layout moves 100 px;
        // each call replaces the earlier translation rather than adding to it.
        this.translationMatrix.postTranslate(this.layoutWidth * dx, this.layoutHeight * dy);
        Matrix combined = new Matrix(this.baseMatrix);
        combined.postConcat(this.scaleMatrix);
        combined.postConcat(this.skewMatrix);
        combined.postConcat(this.rotationMatrix);
        combined.postConcat(this.translationMatrix);
        this.setImageMatrix(combined);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final void setUpHandler(String handler) {
        this.upHandler = handler;
    }

    public final int getLayoutWidth() {
        return (int)this.layoutWidth;
    }

    public final void setOpacity(float opacity) {
        // Maps 0..1 to 0..255 by truncation, so 0.5 gives 127; values outside 0..1 are not clamped
        // here.
        this.setAlpha((int)(255.0F * opacity));
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final void scale(float scaleX, float scaleY) {
        this.scaleMatrix = new Matrix();
        // Scales about the layout centre; each call replaces the earlier scale, so it does not add
        // up.
        this.scaleMatrix.postScale(scaleX, scaleY, this.layoutWidth / 2.0F, this.layoutHeight / 2.0F);
        Matrix combined = new Matrix(this.baseMatrix);
        combined.postConcat(this.scaleMatrix);
        combined.postConcat(this.skewMatrix);
        combined.postConcat(this.rotationMatrix);
        combined.postConcat(this.translationMatrix);
        this.setImageMatrix(combined);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final void setMoveHandler(String handler) {
        this.moveHandler = handler;
    }

    public final int getLayoutHeight() {
        return (int)this.layoutHeight;
    }

    public final void skew(float skewX, float skewY) {
        this.skewMatrix = new Matrix();
        // Skew factors are applied about the layout centre and replace the earlier skew.
        this.skewMatrix.postSkew(skewX, skewY, this.layoutWidth / 2.0F, this.layoutHeight / 2.0F);
        Matrix combined = new Matrix(this.baseMatrix);
        combined.postConcat(this.scaleMatrix);
        combined.postConcat(this.skewMatrix);
        combined.postConcat(this.rotationMatrix);
        combined.postConcat(this.translationMatrix);
        this.setImageMatrix(combined);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final void setDownHandler(String handler) {
        this.downHandler = handler;
    }

    public final void redraw() {
        // Only invalidates the view; autoRedraw and callUIGroup are not involved.
        this.invalidate();
    }

    public final void setLongClickHandler(String handler) {
        this.longClickHandler = handler;
    }

    /**
     * Throws ClassCastException if the drawable is not a BitmapDrawable.
     */
    public final Bitmap extractBitmap() {
        Bitmap current = ((BitmapDrawable)this.getDrawable()).getBitmap();
        Log.d(IOIOScript.TAG, "  BmpWidth=" + current.getWidth() + " BmpHeight=" + current.getHeight());
        return current;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final Canvas createCanvas() {
        // Side effect: the bitmap field is set to the drawable's bitmap, which the drawing methods
        // use right after lazy creation. A Canvas requires a mutable bitmap, which the loading
        // methods provide.
        this.bitmap = ((BitmapDrawable)this.getDrawable()).getBitmap();
        Canvas newCanvas = new Canvas(this.bitmap);
        Log.d(IOIOScript.TAG, "VIEW ACCELERATED = " + this.isHardwareAccelerated());
        return newCanvas;
    }

    public final void saveJpeg(String path) {
        Log.d(IOIOScript.TAG, "Saving jpeg" + path);

        try {
            if(this.bitmap == null) {
                this.bitmap = this.extractBitmap();
            }

            FileOutputStream stream = new FileOutputStream(path);
            // JPEG at quality 95; failures are logged and not passed to the caller.
            this.bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            stream.close();
        } catch (Exception e) {
            Log.e(IOIOScript.TAG, "Failed to save image: " + path, e);
        }

    }

    public final void resetMatrix() {
        // Shows only the fit, but the stored transforms are kept, so the next scale, skew, rotate
        // or translate brings all of them back.
        this.setImageMatrix(this.baseMatrix);
        if(this.autoRedraw) {
            this.script.callUIGroup(this);
        }

    }

    public final void setPaintStyle(String style) {
        style = style.toLowerCase();
        // Checked in order, so any string containing "both" gives FILL_AND_STROKE; a string with
        // neither word, including the empty string, gives STROKE.
        if(style.indexOf("both") >= 0) {
            this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else if(style.indexOf("fill") >= 0) {
            this.paint.setStyle(Paint.Style.FILL);
        } else {
            this.paint.setStyle(Paint.Style.STROKE);
        }

    }

    public final void setTypefaceFromAsset(String file) {
        // Does not change iconFontApplied, so drawText does not rewrite icon tags for a typeface
        // loaded here.
        Typeface typeface = ScriptFileUtils.loadTypeface(this.context, file, IOIOScript.mainDir);
        this.paint.setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawing is true only while super.onDraw runs, and drawCount rises after each finished
        // draw; both are volatile so other threads can poll them.
        this.drawing = true;
        super.onDraw(canvas);
        ++this.drawCount;
        this.hasDrawn = true;
        this.drawing = false;
    }

    @Override
    public boolean onLongClick(View view) {
        if(this.longClickHandler != null) {
            // The payload's quotes are backslash-escaped, so the string reads
            // {source:_map[\"id\"]} for use inside another quoted string.
            this.script.callScriptFunction(this.elementId, this.longClickHandler, "{source:_map[\\\"" + this.elementId + "\\\"]" + "}");
            this.longClickFired = true;
        }

        return true;
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        this.script.lastImage = this.elementId;
        boolean handled = false;
        // Visibility 4 is INVISIBLE and 8 is GONE; only an enabled, visible view handles the event
        // and returns true.
        if(this.touchEnabled && this.getVisibility() != 4 && this.getVisibility() != 8) {
            handled = true;
            super.onTouchEvent(event);
            if(this.overrideHandler != null || this.upHandler != null || this.moveHandler != null || this.downHandler != null) {
                String action = "";
                String handler = null;
                // 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE; any other action leaves
                // action empty, so no callback runs, even with an override handler.
                switch(event.getAction()) {
                    case 0:
                        handler = this.downHandler;
                        action = "Down";
                        break;
                    case 1:
                        handler = this.upHandler;
                        action = "Up";
                        break;
                    case 2:
                        long now = System.currentTimeMillis();
                        // Example: with a 20 ms delay and the last reported move at 1000, a move
                        // at 1015 is dropped and one at 1021 is reported and becomes the new
                        // reference.
                        if((float)(now - this.lastMoveTime) > this.moveDelay) {
                            handler = this.moveHandler;
                            action = "Move";
                            this.lastMoveTime = now;
                        }
                }

                // Pointer positions become fractions of the view size; three pointers are read
                // whatever the pointer count.
                float x0 = ExtensionHelper.getPointerX(event, 0) / (float)this.getWidth();
                float y0 = ExtensionHelper.getPointerY(event, 0) / (float)this.getHeight();
                float x1 = ExtensionHelper.getPointerX(event, 1) / (float)this.getWidth();
                float y1 = ExtensionHelper.getPointerY(event, 1) / (float)this.getHeight();
                float x2 = ExtensionHelper.getPointerX(event, 2) / (float)this.getWidth();
                float y2 = ExtensionHelper.getPointerY(event, 2) / (float)this.getHeight();
                int count = ExtensionHelper.getPointerCount(event);
                if(this.overrideHandler != null) {
                    // The override keeps the detected action, so it fires only for down, up and
                    // throttled moves.
                    handler = this.overrideHandler;
                }

                // Skip the "Up" callback that follows a long click
                if(this.longClickFired && handler == this.upHandler) {
                    handler = null;
                    this.longClickFired = false;
                }

                if(handler != null && action.length() > 0) {
                    // Example: a single touch at (50, 25) on a 200x100 view sends action "Down",
                    // count 1, X 0.25 and Y 0.25, with three-element x and y arrays.
                    this.script.callScriptFunction(this.elementId, handler, "{source:_map[\\\"" + this.elementId + "\\\"],action:" + "\\\"" + action + "\\\",count:" + count + "," + "X" + ":" + x0 + "," + "Y" + ":" + y0 + "," + "x" + ":" + "[" + x0 + "," + x1 + "," + x2 + "]," + "y" + ":" + "[" + y0 + "," + y1 + "," + y2 + "]}");
                }
            }
        } else {
            // A disabled or hidden view clears the flag, so a later Up is not dropped for a long
            // click from before.
            this.longClickFired = false;
        }

        return handled;
    }
}
