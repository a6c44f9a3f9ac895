/*
 * Builds and shows a dialog in the NewDialog style holding a title and a progress bar, and returns
 * it already showing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanrino.androidscriptfree.R;

public final class WaitDialog extends Dialog {
    private WaitDialog(Context context) {
        super(context, R.style.NewDialog);
    }

    public static WaitDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        WaitDialog dialog = new WaitDialog(context);
        dialog.setTitle(title);
        // Neither the back key nor a touch outside closes it, so the caller must keep the returned
        // dialog and dismiss it.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);
        // A ProgressBar with no style argument draws an indeterminate spinner, sized to its
        // content.
        dialog.addContentView(new ProgressBar(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        return dialog;
    }
}
