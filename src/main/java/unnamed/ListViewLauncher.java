/*
 * Opens the list view screen on construction, putting the item list in "string_list" and the title
 * in "string_title" and using request code 99. setSelectedItem later stores the chosen item in the
 * script's onFileResultHandler field.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ListViewAct;

public final class ListViewLauncher implements IBase {

	private IOIOScript script;

	public ListViewLauncher(IOIOScript script,Context context, String cmd, String title, String anOpenSaveSuffix) {
		this.script = script;
		anOpenSaveSuffix.toLowerCase();
		Intent intent = new Intent(context, ListViewAct.class);
		intent.putExtra("string_list", cmd);
		intent.putExtra("string_title", title);
		script.startActivityForResult(intent, 99);
	}

	public void SetId(String id) {
	}
	
	public final void setSelectedItem(String item) {		
        script.onFileResultHandler = item;
    }
}
