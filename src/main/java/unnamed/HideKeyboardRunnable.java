/*
 * Hides the soft keyboard attached to the edit text's window, getting the input method service
 * through the script object; as a Runnable it can be handed to a thread or handler.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.lanrino.ioioscript.EditTextIF;

// Java Code to hide soft keyboard
public final class HideKeyboardRunnable implements Runnable {
  private EditTextIF editText;

  public HideKeyboardRunnable(EditTextIF aEditText) {
    editText = aEditText;
  }

  @Override
  public final void run() {
    // Java Code to hide soft keyboard
    InputMethodManager imm =
        (InputMethodManager) EditTextIF.getScript(editText).getSystemService(
            Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
  }
}
