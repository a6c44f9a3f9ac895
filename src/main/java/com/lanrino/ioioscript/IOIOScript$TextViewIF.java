/*
 * Wraps an Android TextView as a script-driven label whose look comes from a lowercase options
 * string, matched by substring in the constructor. Touch and long-click input becomes calls on the
 * owning IOIOScript through callScriptFunction, with a payload written as a JavaScript object
 * literal holding normalised pointer positions. Optional auto-scaling shrinks the font until the
 * text fits. onTextChanged, onSizeChanged and setTextScale raise needsLayout, and the next
 * onLayout or setText call runs shrinkTextToFit, which clears it. HTML text passes through
 * Html.fromHtml with a shared image getter and tag handler.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

import unnamed.LogTagHandler;
import unnamed.ExtensionHelper;
import unnamed.HtmlImageGetter;
import unnamed.SafeLinkMovementMethod;
import unnamed.ScriptFileUtils;

//=============================================================================
// _textView_
//=============================================================================
public class IOIOScript$TextViewIF extends TextView implements View.OnLongClickListener, IBase {

    /**
     * The owning script, which receives handler calls and supplies text sizing and scaledHeight.
     */
    private IOIOScript script;
    /**
     * Lowercased options, kept after construction so setHtml and setLabel can check "fontawesome"
     * again.
     */
    private String style;
    private boolean touchEnabled = true;
    /**
     * When true, onTouchEvent hands every event to the stock TextView and no long-click listener
     * is registered. It is set by the "link" or "touchthrough" option.
     */
    private boolean touchThrough = false;
    private boolean singleLine = false;
    /**
     * Set by onLongClick. Cleared when the next Up is swallowed, or when touch is disabled or the
     * view is hidden.
     */
    private boolean longClicked = false;
    /**
     * Names of script functions; null means that event triggers no call.
     */
    private String touchHandler, upHandler, moveHandler, downHandler, longClickHandler;
    /**
     * Id assigned through SetId and embedded in every payload as the _map key; until SetId runs,
     * string concatenation writes it as "null".
     */
    private String elementId;
    /**
     * Floor in pixels for auto-scaling; shrinkTextToFit never sets a size below it.
     */
    private float minTextSize = .1f;
    private boolean autoScale = false;
    private Typeface typeface;
    private boolean needsLayout = false;
    private LogTagHandler tagHandler = new LogTagHandler();
    /**
     * Built once from this view's paint and reused by setHtml.
     */
    private HtmlImageGetter imageGetter;
    private Context context;

    public IOIOScript$TextViewIF(IOIOScript scriptRef, Context c, String label, String options) {

        super(c);
        script = scriptRef;
        context = c;
        // Options are matched with indexOf, so an option word works anywhere in the string, and
        // any longer word that contains it also matches.
        style = options.toLowerCase();

        // clickable links: allow several lines and let touches through
        if (style.indexOf("link") >= 0) {
            setMovementMethod(new SafeLinkMovementMethod());
            // Appending to style works because later steps still read it: the multiline test skips
            // setSingleLine, and touchThrough skips the long-click listener.
            style += "multiline";
            touchThrough = true;
        }

        IOIOScript.setVisibilityDefault(this, style);

        // "left" wins when both "left" and "right" appear; with neither, the text is centred
        // horizontally.
        if (style.indexOf("left") >= 0) {
            setGravity(Gravity.LEFT);
        } else if (style.indexOf("right") >= 0) {
            setGravity(Gravity.RIGHT);
        } else {
            setGravity(Gravity.CENTER_HORIZONTAL);
        }

        if (style.indexOf("monospace") >= 0) {
            setTypeface(Typeface.MONOSPACE);
            // Horizontal scrolling lets monospace lines run past the view width instead of
            // wrapping.
            setHorizontallyScrolling(true);
        }
        // Without "multiline" the view stays on one line, and the singleLine flag also makes
        // measureText use single-line glyph bounds.
        if (style.indexOf("multiline") == -1) {
            setSingleLine(true);
            singleLine = true;
        }
        if (style.indexOf("bold") >= 0) {
            // A null typeface makes TextView use its default family in bold, which replaces any
            // typeface set above.
            setTypeface(null, Typeface.BOLD);
        }
        if (style.indexOf("lego") >= 0) {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.lego_textbox));
            setTextColor(Color.DKGRAY);
        }
        if (style.indexOf("touchthrough") >= 0) {
            touchThrough = true;
        }
        if (style.indexOf("fontawesome") >= 0) {
            // If the icon font fails to load, the current typeface stays, but icon tags in the
            // label are still replaced.
            typeface = ScriptFileUtils.loadTypeface(
                    context, "/android_asset/fonts/fontawesome-webfont.ttf", IOIOScript.mainDir);
            if (typeface != null) {
                setTypeface(typeface);
            }
            label = ScriptFileUtils.replaceIconTags(context, label);
        }
        if (style.indexOf("autoscale") >= 0) {
            autoScale = true;
        }
        // The long-click listener is attached only when touches are not passed through.
        if (!touchThrough) {
            setOnLongClickListener(this);
        }

        // Created before the text is set because the html branch below needs it.
        imageGetter = new HtmlImageGetter(context, this.getPaint(), IOIOScript.mainDir);
        if (style.indexOf("html") >= 0) {
            setText(Html.fromHtml(label, imageGetter, tagHandler));
        } else {
            setText(label);
        }
    }

    @Override
    public void SetId(String id) {
        elementId = id;
    }

    /**
     * After script.setTextSize changes the size, needsLayout makes the next onLayout refit when
     * autoscale is on. Fitting starts from the new size, because shrinkTextToFit only reduces.
     */
    public final void setTextScale(float scale) {
        script.setTextSize(this, scale);
        needsLayout = true;
    }

    public final void setFont(String font) {

        // A null result leaves the view's current typeface in place.
        typeface = ScriptFileUtils.loadTypeface(context, font, IOIOScript.mainDir);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public final void setEllipsizeMode(String mode) {

        // Checks run in the order start, marq, middle, end, so "middle" beats "end". A mode
        // matching none leaves the current ellipsize setting unchanged.
        String s = mode.toLowerCase();

        if (s.indexOf("start") >= 0) {
            setEllipsize(TextUtils.TruncateAt.START);
        } else if (s.indexOf("marq") >= 0) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else if (s.indexOf("middle") >= 0) {
            setEllipsize(TextUtils.TruncateAt.MIDDLE);
        } else if (s.indexOf("end") >= 0) {
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public final void setShadow(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }

    // returns number of lines of text in the view
    public final int countLines() {
        return getLineCount();
    }

    // top of the given line relative to the script's scaled height, 0 without a layout
    public final float getLineTopFraction(int line) {

        // The float cast keeps the fraction from being truncated: a line top at 120 px with
        // scaledHeight 1200 gives 0.1.
        return getLayout() != null ? (float) getLayout().getLineTop(line) / script.scaledHeight : 0.0f;
    }

    // character offset at which the given line starts, 0 without a layout
    public final int getLineStartOffset(int line) {
        return getLayout() != null ? getLayout().getLineStart(line) : 0;
    }

    // number of lines that fit into the view's height
    public final int getVisibleLineCount() {
        // Integer division counts only whole lines: a 100 px view with 30 px lines gives 3.
        return getHeight() / getLineHeight();
    }

    // easier method for setting entire content of this view to HTML text
    public final void setHtml(String text) {
        // Icon tags are replaced before HTML parsing, as the constructor does for a fontawesome
        // label.
        if (style.indexOf("fontawesome") >= 0) {
            text = ScriptFileUtils.replaceIconTags(context, text);
        }
        setText(Html.fromHtml(text, imageGetter, tagHandler));

    }

    // get full String of current text
    public final String getTextString() {
        return getText().toString();
    }

    public final void setLabel(String s) {
        if (style.indexOf("fontawesome") >= 0) {
            s = ScriptFileUtils.replaceIconTags(context, s);
        }
        // Icon replacement happens before the text is handed to IOIOScript.setText.
        IOIOScript.setText(this, s);
    }

    /**
     * When false, onTouchEvent reports events as unhandled; touchThrough takes precedence over
     * this flag.
     */
    public final void setTouchEnabled(boolean value) {
        touchEnabled = value;
    }

    public final void setTouchHandler(String function) {
        touchHandler = function;
    }

    public final void setUpHandler(String function) {
        upHandler = function;
    }

    public final void setMoveHandler(String function) {
        moveHandler = function;
    }

    public final void setDownHandler(String function) {
        downHandler = function;
    }

    public final void setLongClickHandler(String function) {
        longClickHandler = function;
    }

    /**
     * There are three paths. With touchThrough on, TextView handles the event (links, scrolling).
     * A disabled or hidden view reports the event unhandled and drops pending long-click state.
     * Otherwise the event is always consumed, even when no handler is set.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent ev) {

        boolean actionPerformed = false;

        if (touchThrough) {
            actionPerformed = super.onTouchEvent(ev);
        } else if (!touchEnabled
                || getVisibility() == INVISIBLE || getVisibility() == GONE) {
            longClicked = false;
            actionPerformed = false;
        } else {

            actionPerformed = true;

            if (touchHandler != null || upHandler != null
                    || moveHandler != null || downHandler != null) {

                String function = null;
                String action = "";

                // Only Down, Up and Move get an action name. Any other action leaves action empty,
                // so no call is made even when touchHandler is set.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        action = "Down";
                        function = downHandler;
                        break;
                    case MotionEvent.ACTION_UP:
                        action = "Up";
                        function = upHandler;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        action = "Move";
                        function = moveHandler;
                        break;
                }

                // multi-pointer support
                float x0 = ExtensionHelper.getPointerX(ev, 0) / this.getWidth(); // normalize
                float y0 = ExtensionHelper.getPointerY(ev, 0) / this.getHeight();
                float x1 = ExtensionHelper.getPointerX(ev, 1) / this.getWidth();
                float y1 = ExtensionHelper.getPointerY(ev, 1) / this.getHeight();
                float x2 = ExtensionHelper.getPointerX(ev, 2) / this.getWidth();
                float y2 = ExtensionHelper.getPointerY(ev, 2) / this.getHeight();
                // Each coordinate is divided by the view size, so 0 to 1 spans the view: x 150 in
                // a 300 px wide view gives 0.5. count is the pointer count reported with the
                // event.
                int count = ExtensionHelper.getPointerCount(ev);

                if (touchHandler != null) {
                    // A general touchHandler replaces the per-action handler for Down, Up and Move
                    // alike.
                    function = touchHandler;
                }

                // consume the Up event after firing a LongClick
                if (longClicked && function == upHandler) {
                    // The test compares references, so it matches the Up handler object itself
                    // rather than any equal string.
                    function = null;
                    longClicked = false;
                }

                if ((function != null) && (action.length() > 0)) {

                    // For id "t1", a single Down at the centre sends
                    // {source:_map[\"t1\"],action:\"Down\",count:1,X:0.5,Y:0.5,x:[0.5,x1,x2],y:[0.5,y1,y2]},
                    // with the quotes backslash-escaped in the text.
                    script.callScriptFunction(elementId, function,
                            "{source:_map[\\\"" + elementId + "\\\"],action:\\\"" + action
                                    + "\\\""
                                    + ",count:" + count + ",X:" + x0 + ",Y:" + y0 // grouped and xy
                                    + ",x:[" + x0 + "," + x1 + "," + x2 + "]" // positions
                                    + ",y:[" + y0 + "," + y1 + "," + y2 + "]}");
                }
            }
        }
        // True tells Android this view handled the event; false lets it pass on.
        return actionPerformed;
    }

    @Override
    public boolean onLongClick(View v) {

        // With no long-click handler nothing is sent and longClicked stays unset, so the next Up
        // still reaches upHandler.
        if (longClickHandler != null) {

            script.callScriptFunction(elementId, longClickHandler,
                    "{source:_map[\\\"" + elementId + "\\\"]}");

            longClicked = true;
        }
        // Returning true consumes the long click even when no handler is set.
        return true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Any text change marks the fit stale for the next onLayout.
        needsLayout = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the space available, so the fit is redone on the next layout.
        needsLayout = true;
    }

    /**
     * Returns the pixel box the text needs at textSize, after setting that size on the passed
     * paint. shrinkTextToFit passes a copy, so the live paint is untouched. Single-line text uses
     * glyph bounds widened by the left overhang and half the top offset: left -2, width 100, top
     * -20, height 25 give 102 by 35. Multi-line text is laid out by StaticLayout at boundedWidth,
     * so its width equals that bound and only the height decides the fit.
     */
    private Rect measureText(CharSequence text, TextPaint textPaint, int boundedWidth,
                             float textSize) {

        Rect r;

        // Single-line bounds
        if (singleLine) {
            // Measure width and height
            textPaint.setTextSize(textSize);
            Rect bounds = new Rect();
            textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
            int width = bounds.width() + Math.abs(bounds.left);
            int height = bounds.height() + Math.abs(bounds.top / 2);
            r = new Rect(0, 0, width, height);
        } else {
            textPaint.setTextSize(textSize);
            Layout textLayout = new StaticLayout(text, textPaint, boundedWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            r = new Rect(0, 0, textLayout.getWidth(), textLayout.getHeight());
        }
        return r;
    }

    /**
     * Steps the size down 2 px at a time from the current size until the box fits or minTextSize
     * is reached, then applies the size in pixels and clears needsLayout. Text that already fits
     * keeps its size. Example: 20 px text that first fits at 14 px is tried at 18, 16 and 14, then
     * set to 14. From 1 px the next step is clamped to 0.1. Empty text or a zero bound returns
     * early without clearing needsLayout.
     */
    private void shrinkTextToFit(int boundedWidth, int boundedHeight) {

        // Get the text view's raw text
        CharSequence text = getText();

        // If no text, get out of here!
        if (text == null || text.length() == 0 || boundedWidth == 0 || boundedHeight == 0) {
            return;
        }
        // Copy the text view's TextPaint
        TextPaint textPaint = new TextPaint(this.getPaint());
        // Initialize our working variables for the loop
        float textSize = textPaint.getTextSize();
        // Measuring on the copy keeps the displayed size unchanged until setTextSize applies the
        // result.
        Rect b = measureText(text, textPaint, boundedWidth, textSize);
        // Shrink the text size until the text fits the view bounds
        while ((b.width() > boundedWidth || b.height() > boundedHeight) && textSize > minTextSize) {
            textSize = Math.max(textSize - 2, minTextSize);
            b = measureText(text, textPaint, boundedWidth, textSize);
        }
        // Once the loop is complete, set the text view's text size
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        needsLayout = false;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Refits at once with the current inner size. Before the view is measured, getWidth and
        // getHeight are 0, so the real fit is done by onLayout, which runs because onTextChanged
        // set needsLayout.
        super.setText(text, type);
        if (autoScale) {
            shrinkTextToFit(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() -
                    getPaddingBottom() - getPaddingTop());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // changed covers a new position or size from the parent, and needsLayout covers text, size
        // and scale changes made since the last fit. Compound padding is subtracted so drawables
        // and padding don't count as text space.
        if (autoScale && (changed || needsLayout)) {

            shrinkTextToFit(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingBottom()
                            - getCompoundPaddingTop());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

}
