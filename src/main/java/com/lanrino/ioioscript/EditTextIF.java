/*
 * Builds a script-controlled text field. The constructor lowercases an option string and matches
 * words in it to set alignment, font, input type and keyboard hiding. It also attaches either an
 * HTML watcher (readonly) or an undo history with its watcher. Script calls read and edit the
 * text, cursor and lines through the widget's layout. Text set from code is bracketed by the
 * ignoreChanges and programmaticChange flags. Static getters expose those flags, the last set text
 * and the label to other classes. undo and redo step through the shared history by its count,
 * replaying recorded changes.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanrino.androidscriptfree.R;

import java.util.Vector;

import unnamed.EditChange;
import unnamed.EditHistory;
import unnamed.EditHistoryWatcher;
import unnamed.HideKeyboardRunnable;
import unnamed.HtmlTextWatcher;
import unnamed.SafeLinkMovementMethod;

/**
 * 
 * UI element. EditText.
 *
 */
public class EditTextIF extends EditText implements IBase{
	/**
	 * The hosting activity; the constructor casts the context to it, so the context must be an
	 * IOIOScript.
	 */
	private IOIOScript script;
	private String options;
	public String elementId;
	private boolean noKeyboard = false;
	private boolean ignoreChanges = false;
	private boolean programmaticChange = false;
	private String lastText;
	private EditHistory history;
	
	private String label;

    public EditTextIF(Context context, String rawOptions) {
        super(context);
        
        // Options are matched as substrings anywhere in this lowercase copy, so "Bold,Center" and
        // "center bold" give the same result.
        options = rawOptions.toLowerCase();
        
        script = (IOIOScript)context;
        
        if (options.indexOf("link") >= 0)
        	setMovementMethod(new SafeLinkMovementMethod());
        
        IOIOScript.setVisibilityDefault(this, options);
        
        // Only one alignment applies; center is checked first, then right, and left is the
        // fallback.
        if (options.indexOf("center") >= 0)
        	setGravity(Gravity.CENTER_HORIZONTAL);
        else if (options.indexOf("right") >= 0)
        	setGravity(Gravity.RIGHT);
        else
        	setGravity(Gravity.LEFT);
        
        // Horizontal scrolling keeps monospace lines unwrapped, so columns stay aligned.
        if (options.indexOf("monospace") >= 0) {
        	setTypeface(Typeface.MONOSPACE);
        	setHorizontallyScrolling(true);
        }
        
        if (options.indexOf("bold") >= 0)
        	setTypeface(null, Typeface.BOLD);
        
        if (options.indexOf("nokeyboard") >= 0) 
			noKeyboard = true;
        
        if (options.indexOf("nospell") >= 0)
        	setInputType(getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        
        // Both calls replace the raw input type, so with "number" and "phone" together the phone
        // class is kept; "password" below is ORed onto whichever class is set.
        if (options.indexOf("number") >= 0) {
        	setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        
        if (options.indexOf("phone") >= 0) {
        	setRawInputType(InputType.TYPE_CLASS_PHONE);
        }
        
        if (options.indexOf("password") >= 0) {
        	setInputType(getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	setTransformationMethod(new PasswordTransformationMethod());
        }
        
        if (options.indexOf("singleline") >= 0)
        	setSingleLine(true);
        else
        	setSingleLine(false);
        
        // history exists only without readonly; undo, redo and clearHistory read it, so they
        // expect a field created without that option.
        if (options.indexOf("readonly") >= 0)
        	addTextChangedListener(new HtmlTextWatcher(this));
        else {
        	history = new EditHistory(this, (byte) 0);
        	addTextChangedListener(new EditHistoryWatcher(this, history, (byte) 0));
        }
        
        if (options.indexOf("lego") >= 0)
        	this.setBackgroundDrawable(getResources().getDrawable(R.drawable.lego_textbox));
    }
    
	@Override
	public void SetId(String id) {
		elementId = id;
	}
	/**
	 * Returns the top of a line as a fraction of script.scaledHeight, or 0 before the widget has a
	 * layout.
	 */
	public final float getLineTopRatio(int line) {
		return ((getLayout() != null)?(float)getLayout().getLineTop(line)/script.scaledHeight:0);
	}
	
	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
	    // Hiding is posted to the script handler, so it runs after the current selection handling
	    // has finished.
	    if (noKeyboard) {
	    	HideKeyboardRunnable hideKeyboard = new HideKeyboardRunnable(this);
	    	script.handler.post(hideKeyboard); 
	    }
	}
	
	public final String getPlainText() {
		return getText().toString();
	}
	
	public final void setFontSize(float size) {
		script.setTextSize(this, size);
	}
	
	/**
	 * The event is always consumed (true), whatever the base class returned; with nokeyboard the
	 * soft keyboard is hidden after each touch.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
	    super.onTouchEvent(event);
	    
	    if (noKeyboard) {
	    	InputMethodManager imm = (InputMethodManager)script.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
	    }

	    return true;
	}
	
	public final void setLabel(String l) {
		label = l;
	}
	
	public final void insertText(String text, int position) {
		getText().insert(position, text);
	}
	
	public final void replaceText(String text, int start, int end) {
		getText().replace(start, end, text);
	}
	
	public final int getCursorPosition() {
		return getSelectionStart();
	}
	
	/**
	 * getLayout is null until the view has been laid out, and this method and getCurrentLine do
	 * not check for it.
	 */
	public final int getLineStartOffset(int line) {
		return getLayout().getLineStart(line);		
	}
	
	public final void setHintText(String text) {
		setHint(text);
	}
	
	public final int countLines() {
		return getLineCount();
	}
	
	/**
	 * Positions outside the text throw, and the exception is dropped, so the cursor stays where it
	 * was.
	 */
	public final void setCursorPosition(int pos) {
		try {
			setSelection(pos);
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Both flags are raised only for the duration of the set, so getIgnoreChanges and
	 * getProgrammaticChange read true while the text changes; lastText keeps the string passed in.
	 */
	public final void setScriptText(String text) {
		ignoreChanges = true;
		programmaticChange = true;
		lastText = text;
		IOIOScript.setText(this, text);
		programmaticChange = false;
		ignoreChanges = false;
	}
	
	public final int getTextAreaHeight() {
		// The lines that fit between the paddings; a partly visible last line is not counted.
		return (this.getHeight() - this.getExtendedPaddingTop() - this.getExtendedPaddingBottom()) / this.getLineHeight();
	}
	
	public final void setHtmlText(String text) {
        ignoreChanges = true;
        programmaticChange = true;
        lastText = text;
        // The cursor offset is saved and restored after the HTML is parsed; if the new text is
        // shorter, setSelection throws and the cursor is left where setText put it.
        int p = getSelectionStart();
        setText(Html.fromHtml(text));
        
        try {
        	setSelection(p);
        }
        catch (Exception e) {
        }
        
        programmaticChange = false;
        ignoreChanges = false;
	}
	
	public final int getCurrentLine() {
		return getLayout().getLineForOffset(getSelectionStart());
	}
	
	/**
	 * history.count is the number of changes currently applied. Undo steps it back by one and
	 * swaps the change's after text for its before text. For a change at 5 with before "ab" and
	 * after "xyz", offsets 5..8 become "ab" and the cursor ends at 7. At count 0 nothing happens.
	 */
	public final void undo() {
		EditChange undo;
		
		if (history.count == 0)
			undo = null;
		else {
			history.count--;
			undo = history.changes.get(history.count);
		}
		
		if (undo != null) {
			int from = undo.position;
			int to = from + (undo.after != null ? undo.after.length() : 0);
			
			Editable text = this.getText();
			// programmaticChange is true only during the replace, marking it as a change made from
			// code.
			programmaticChange = true;
			text.replace(from, to, undo.before);
			programmaticChange = false;

			// Every UnderlineSpan in the whole text is removed after the replace, not only those
			// in the changed range.
			UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
			for (UnderlineSpan span : spans) 
				text.removeSpan(span);
			
			Selection.setSelection(text,  
					undo.before == null ? from : from + undo.before.length());
		}
	}
	
	/**
	 * The mirror of undo. The change at count is replayed and count grows by one, so for the same
	 * change offsets 5..7 ("ab") become "xyz" and the cursor ends at 8. When count equals the
	 * number of changes, there is nothing to redo.
	 */
	public final void redo() {
		EditChange redo;
		
		if (history.count == history.changes.size())
			redo = null;
		else {
			redo = history.changes.get(history.count);
			history.count++;
		}

		if (redo != null) {
			int from = redo.position;
			int to = from + (redo.before != null ? redo.before.length() : 0);
			
			Editable text = this.getText();
			programmaticChange = true;
			text.replace(from, to, redo.after);
			programmaticChange = false;
			
			UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
			for (UnderlineSpan span : spans) 
				text.removeSpan(span);
			
			Selection.setSelection(text, 
					redo.after == null ? from : from + redo.after.length());
		}
	}
	
	/**
	 * A fresh vector with count 0 leaves nothing to undo or redo.
	 */
	public final void clearHistory() {
		history.changes = new Vector<EditChange>();
		history.count = 0;
	}
	
	public static IOIOScript getScript(EditTextIF etif) {
		return etif.script;
	}

	/**
	 * Returns the value it stored, so a caller can set and test the flag in one expression.
	 */
	public static boolean setIgnoreChanges(EditTextIF etif, boolean e) {
		etif.ignoreChanges = e;
		return e;
	}
	
	public static boolean getIgnoreChanges(EditTextIF etif) {
		return etif.ignoreChanges;
	}

	public static String getLastText(EditTextIF etif) {
		return etif.lastText;
	}
	
	public static boolean getProgrammaticChange(EditTextIF etif) {
		return etif.programmaticChange;
	}

	public static String getLabel(EditTextIF etif) {
		return etif.label;
	}
}
