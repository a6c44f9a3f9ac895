/*
 * Shows a dialog of comma-separated choices and reports each click to the script as a call to the
 * callback name, passing the item text and a checked flag. The mode string picks a single-choice,
 * multi-choice or plain list. Clicks are ignored until setCallback has been called.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IOIOScript;

public final class ChoiceDialogListener implements OnClickListener, OnMultiChoiceClickListener, IBase {
	private Context      context;
	private CharSequence items[];
	private IOIOScript   script;
	private String       mode;
	private AlertDialog  dialog;
	
	private String       callback;
	
	public ChoiceDialogListener(IOIOScript script,Context c,String mode) 
	{
		this.script  = script;
		// Lowercased once so the substring tests in showChoices ignore case.
		this.mode    = mode.toLowerCase();
		this.context = c;
	}
	
	public final void setCallback(String event) 	{
		this.callback = event;
	}
	
	public final void showChoices(String title, String text)
	{
		// Each comma-separated piece becomes one item, and items is kept so click indexes map back
		// to text; for example "Red,Green" gives index 1 → "Green".
		items = text.split(",");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);		
		// "single" is tested before "multi", so a mode containing both words gives a single-choice
		// list; -1 means no item starts checked.
		if (mode.indexOf("single")>=0) {
			builder.setSingleChoiceItems(items,-1, this);
		} else if (mode.indexOf("multi")>=0) {
			boolean checked[] = new boolean[items.length]; 
			builder.setMultiChoiceItems(items, checked, this);
		} else {	
			builder.setItems(items, this);	
		}
		dialog = builder.create();
		dialog.show();
	}	
	
	public final void onClick(DialogInterface dialog,int i) {
		if (callback != null) {
			// Single-choice and plain lists always report true, with the item in escaped quotes;
			// callback "OnPick" and item Red give OnPick(\"Red\",true).
			script.OnEvent(callback+"(\\\""+items[i]+"\\\",true)");
		}
	}
	
	public final void onClick(DialogInterface dialog,int i,boolean b) {
		if (callback != null) {
			// Multi-choice lists report the item's new checked state instead.
			script.OnEvent(callback+"(\\\""+items[i]+"\\\","+b+")");
		}
	}

	public final void SetId(String id) {
	}
}
