/*
 * Wraps an Android Dialog whose content is a FrameLayout container that scripts fill with views.
 * The constructor options decide whether the dialog can be cancelled and whether it has a title.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

public final class ScriptDialog implements IBase
{
	private Context context;
	private IOIOScript script;
	private FrameLayout container;
	private Dialog dialog;
	private String options;

	public ScriptDialog(Context context, IEvent events, String title, String options)
	{
		this.context = context;
		// The context must also be the IOIOScript, or this cast throws ClassCastException.
		this.script = (IOIOScript) this.context;

		// Options ...
		this.options = options.toLowerCase();
		
		// Create the dialog
		this.dialog = new Dialog(this.context);
		
		// Process requested options
		if (this.options.indexOf("nocancel") >= 0){
			this.dialog.setCancelable(false);
		}
		// Android requires requestWindowFeature before setContentView, which is why the options
		// are handled before the layout is set.
		if (this.options.indexOf("notitle") >= 0){
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		// Set the layout for the dialog
		this.dialog.setContentView(R.layout.dialog);

		// Find the container
		this.container = (FrameLayout)this.dialog.findViewById(R.id.dialog);
		
		// Set the title for the dialog
		this.dialog.setTitle(title); 
	}

	public final void SetId(String id)
	{
	}

	public final void show()
	{
		this.dialog.show();
	}
	
	public final void addView(ViewGroup view)
	{
		container.addView(view);
	}
	
	public final void setTitle(String title){
		this.dialog.setTitle(title);
	}
	
	public final void hide() {
		// hide keeps the dialog for a later show, while dismiss releases it.
		this.dialog.hide();
	}
	
	public final void addToScript(ViewGroup view){
		this.script.removeChildView(this.container,view,true);
	}
	
	public final void dismiss(){
		this.dialog.dismiss();
	}

}
