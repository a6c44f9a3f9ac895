/*
 * Text view for the smartwatch screen, styled from a lower-cased options string. The constructor
 * applies default visibility, left, right or centred gravity, and monospace. Text is white, or
 * dark grey on a lego background, at size 8. Other methods read line layout and text, or set
 * plain, HTML or dp-sized text.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

public class SwTextView extends TextView
{
    private String options;
    
    public SwTextView(Context ctx, String text, String options)
    {
        super(ctx);
        this.options = options.toLowerCase();
        
        setText(text);
                    
        IOIOScript.setVisibilityDefault(this, this.options);
                    
        // left is tested before right, so options containing both align left.
        if (this.options.indexOf("left")>=0) {
            setGravity(Gravity.LEFT);
            } else if (this.options.indexOf("right")>=0) {
            setGravity(Gravity.RIGHT);
            } else {
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
  
        //Set monospace font
        if (this.options.indexOf("monospace")>=0) setTypeface(Typeface.MONOSPACE);

        setTextColor(Color.WHITE);
        if (this.options.indexOf("lego")>=0) {
            setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.lego_textbox));
            setTextColor(Color.DKGRAY);
        }
        // setTextSize with one float uses scaled sp units, while setTextSizeDp uses dp.
        setTextSize(8);
    }
    
    public final float getLineTop(int line)
    {
        // Before the first layout pass getLayout is null, and 0 is returned.
        return (getLayout()!=null) ? getLayout().getLineTop(line) : 0;
    }
    
    public final int getVisibleLines()
    {
        int height = getHeight();
        int fontHeight = getLineHeight();
        // Integer division floors, e.g. a 100 px height with 30 px lines gives 3, so a partly
        // visible line is not counted.
        int lines = height/fontHeight;
        return lines;
    }
    
    public final int getNumLines()
    {
        return getLineCount();
    }
    
    public final String getContent()
    {
        return getText().toString();
    }
    
    public final void setContent(String text)
    {
        setText(text);
    }
    
    public final void setHtmlContent(String html)
    {
        setText(Html.fromHtml(html));
    }
    
    public final int getLineStart(int line)
    {
        return (getLayout()!=null) ? getLayout().getLineStart(line) : 0;
    }
    
    public final void setTextSizeDp(float dpPixels)
    {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpPixels);
    }
}
