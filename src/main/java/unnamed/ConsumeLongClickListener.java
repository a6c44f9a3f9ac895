/*
 * Reports every long click as consumed by returning true; the constructor ignores both of its
 * arguments.
 */
package unnamed;

import android.view.View;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.IOIOScript$WebViewIF;

public final class ConsumeLongClickListener implements View.OnLongClickListener {

	@Override
	public final boolean onLongClick(View v) {
		return true;		
	}

	public ConsumeLongClickListener(IOIOScript$WebViewIF web, IOIOScript screen) {
	}

}
