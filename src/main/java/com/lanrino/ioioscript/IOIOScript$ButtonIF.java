/*
 * Builds a script-driven button from a label and a spec string. The constructor lowercases the
 * spec, picks at most one background style from the first matching keyword, and then applies font
 * options. It then shows the label either as HTML, with images and tags handled by the helper
 * objects, or as plain text. The raw label is kept in a field so that HTML can be rebuilt after a
 * text-size change, and the update methods replace it. A click records the element id in
 * script.lastButton and, if an action name is set, calls that script function.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.lanrino.androidscriptfree.R;

import unnamed.HtmlImageGetter;
import unnamed.LogTagHandler;
import unnamed.SafeLinkMovementMethod;
import unnamed.ScriptFileUtils;

public class IOIOScript$ButtonIF extends Button implements View.OnClickListener, IBase {
	
	
	private IOIOScript script;
	/**
	 * Raw label before icon-tag replacement; setTextScale re-parses it for HTML buttons.
	 */
	private String text;
	private String clickAction;
	private String styleSpec;
	private String elementId;
	private Context context;
	private LogTagHandler tagHandler = new LogTagHandler();
	private HtmlImageGetter imageGetter;

	public IOIOScript$ButtonIF(IOIOScript parent, Context _context, String text, String spec) 
	{
		super(_context);
		
		script = parent;
		// Lowercased once; every keyword test below is a case-insensitive substring match.
		styleSpec = spec.toLowerCase();
				
		context = _context;
			
		this.text = text;
		// The starting size comes from script.statusBarHeight; the lego, grayxs and alum styles
		// override it below.
		setTextSize(script.statusBarHeight);

		setOnClickListener(this);
		
		if( styleSpec.indexOf("link") >= 0 ) {
			setMovementMethod(new SafeLinkMovementMethod());
		}
		
	        // Order matters because the chain stops at the first match: "lego-bw" and
	        // "lego-screen" are tested before "lego", and "grayxs" and "bar-gray" before "gray".
	        // For example, "Lego-BW" gets only the lego_bw background and keeps its default text
	        // size and color.
	        if( styleSpec.indexOf("lego-bw") >= 0 ){

	        	this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lego_bw));
	        }	
	        else if( styleSpec.indexOf( "lego-screen" ) >= 0 ) {
				
				this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lego_screen));
	        }
	        else if( styleSpec.indexOf("lego") >= 0 ){

	        	this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lego) );
	            this.setTextSize( 18 );
	            this.setTextColor(Color.WHITE);
	        	setShadowLayer( 1, 0, -2, 0x66000000);
	        }	
	        else if( styleSpec.indexOf("grayxs") >= 0 ){

	        	this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.buttonxs));
	            this.setTextSize( 8 );
	            setTextColor(Color.DKGRAY);
	        	setShadowLayer( 1, 0, 2, 0x55FFFFFF);
	        }
	        else if( styleSpec.indexOf("alum") >= 0 ){

	        	this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.list_btn_alum));
	        	
	            setTextColor(0xFF333333);
	        	setShadowLayer( 1, 0, 1, 0x88FFFFFF);
	            setTypeface( null, Typeface.BOLD );

	            this.setTextSize( script.statusBarHeight + 4 );
	        }
	        else if( styleSpec.indexOf("bar-dark") >= 0 ){
	        	this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bar_btn_dark_up));
	            setTextColor(Color.WHITE);
	        	setShadowLayer( 1, 0, -2, 0x66000000);
	        }
	        else if( styleSpec.indexOf("bar-green") >= 0 ){
	        	this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bar_btn_green_up));
	            setTextColor(Color.WHITE);
	        	setShadowLayer( 1, 0, -2, 0x66000000);
	        }
	        else if( styleSpec.indexOf("bar-gray") >= 0 ){
	        	this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bar_btn_gray_up));
	            setTextColor(Color.WHITE);
	        	setShadowLayer( 1, 0, -2, 0x66000000);
	        }
	        else if( styleSpec.indexOf("gray") >= 0 ){
	        	this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button));
	            setTextColor(Color.DKGRAY);
	        	setShadowLayer( 1, 0, 2, 0x55FFFFFF);
	            setTypeface( null, Typeface.BOLD );
	        }
	        
		// These font options are independent of the background chain; if both match, the
		// fontawesome typeface is set last and wins when it loads.
		if( styleSpec.indexOf("monospace") >= 0 ) {
			setTypeface(Typeface.MONOSPACE);
		}
		if( styleSpec.indexOf("fontawesome") >= 0 ) {
			
			Typeface typeface = ScriptFileUtils.loadTypeface( context, "/android_asset/fonts/fontawesome-webfont.ttf", IOIOScript.mainDir );
			
		    if( typeface != null ) {
		    	setTypeface( typeface );
		    }
		    // This assigns the constructor parameter, not the field, so the field still holds the
		    // label with its icon tags.
		    text = ScriptFileUtils.replaceIconTags( context, text );
		}
		
		// Created for every button, because setTextScale and updateHtmlText may parse HTML later
		// even if nothing is parsed now.
		imageGetter = new HtmlImageGetter( context, getPaint(), IOIOScript.mainDir );

		if( styleSpec.indexOf("html") >= 0 ) {
			setText( Html.fromHtml( text, imageGetter, tagHandler ) );
		}
		else {
			setText( text );
		}
		
		IOIOScript.setVisibilityDefault( this, styleSpec );
	}


	@Override
	public void SetId( String id ) {
		elementId = id;
	}
	
	public final String getLabel() {
		return getText().toString();
	} 
	/**
	 * After resizing, HTML buttons rebuild their text from the stored raw label, replacing icon
	 * tags again when fontawesome is set; plain buttons keep their current text.
	 */
	public final void setTextScale(float scale) {
		
		script.setTextSize(this, scale);

		if( styleSpec.indexOf("html") >= 0 ) {
			String label = text;
			if( styleSpec.indexOf("fontawesome") >= 0 )
				label = ScriptFileUtils.replaceIconTags( context, label );
			setText( Html.fromHtml( label, imageGetter, tagHandler ) );
		}
	}
	public final void setShadow(float radius, float dx, float dy, int color) {

		setShadowLayer(radius, dx, dy, color);
	}
	
	public final void setClickAction( String fname ) {
		clickAction = fname;
	}
	/**
	 * The raw label is stored, and only the displayed copy gets icon replacement; it is shown
	 * through IOIOScript.setText, not parsed as HTML, even when the spec contains "html".
	 */
	public final void updateText( String label ){

		text = label;
		if( styleSpec.indexOf("fontawesome") >= 0 ) {

			label = ScriptFileUtils.replaceIconTags( context, label );
		}
		IOIOScript.setText( this, label );
	}

	/**
	 * Always parses the label as HTML, whatever the spec says.
	 */
	public final void updateHtmlText( String label ){

		text = label;
		if( styleSpec.indexOf("fontawesome") >= 0 ) {

			label = ScriptFileUtils.replaceIconTags( context, label );
		}
		setText( Html.fromHtml( label, imageGetter, tagHandler ) );
	}

	/**
	 * If the typeface fails to load and comes back null, the current typeface is kept.
	 */
	public final void setFontAsset( String fontFileName ) {
		
		Typeface typeface = ScriptFileUtils.loadTypeface( context, fontFileName, IOIOScript.mainDir );
		
		if( typeface != null ) {
			setTypeface( typeface );
		}
	}
	
	@Override
	public void onClick( View v ) {
		
		// Set on every click, even when no action is bound; it is null if SetId was never called.
		script.lastButton = this.elementId;
    	if( clickAction != null ) {
    		script.callScriptFunction( this.elementId, clickAction, "" );
		}
	}
	
	@Override
	public void setHeight(int height) {
		
		super.setHeight(height);
	}
	@Override
	public void setWidth(int n) {
		
		super.setWidth(n);
	}
}
