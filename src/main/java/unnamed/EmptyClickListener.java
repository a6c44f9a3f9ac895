/*
 * Click listener that does nothing, used for the Ok button of ShowMessageTask alerts; the task
 * argument is ignored.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class EmptyClickListener implements OnClickListener {
	EmptyClickListener(ShowMessageTask task) {
	}
	public final void onClick(DialogInterface dialog, int which) {
	}
}
