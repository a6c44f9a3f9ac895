package unnamed;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

import com.lanrino.ioioscript.EditTextIF;

/**
 * Each edit makes the field show the last text again, rendered as HTML.
 */
public final class HtmlTextWatcher implements TextWatcher {
  private EditTextIF editText;

  public HtmlTextWatcher(EditTextIF aEditText) {
    super();
    editText = aEditText;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    if (!EditTextIF.getIgnoreChanges(editText)) {
      // to prevent the current method to be invoked again
      EditTextIF.setIgnoreChanges(editText, true);
      editText.setText(Html.fromHtml(EditTextIF.getLastText(editText)));
      EditTextIF.setIgnoreChanges(editText, false);
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // This method is required by the interface
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    // This method is required by the interface
  }
}
