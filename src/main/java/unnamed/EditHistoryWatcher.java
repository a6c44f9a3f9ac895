/*
 * Records each user edit as an EditChange: beforeTextChanged saves the replaced text, and
 * onTextChanged pairs it with the inserted text and appends the change to the shared history.
 * Edits flagged as programmatic are not recorded. After any change, the script function named by
 * the label is called unless changes are being ignored.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanrino.ioioscript.EditTextIF;

// Records every user edit into the history and reports changes to the script.
public final class EditHistoryWatcher implements TextWatcher {
  private EditTextIF editText;
  private final EditHistory history;

  private CharSequence beforeText;
  private CharSequence afterText;

  private EditHistoryWatcher(EditTextIF aEditText, EditHistory aHistory) {
    super();
    editText = aEditText;
    history = aHistory;
  }

  public EditHistoryWatcher(EditTextIF aEditText, EditHistory aHistory, byte unused) {
    this(aEditText, aHistory);
  }

  @Override
  public final void afterTextChanged(Editable s) {
    if (EditTextIF.getLabel(editText) != null && !EditTextIF.getIgnoreChanges(editText)) {
      EditTextIF.getScript(editText).callScriptFunction(editText.elementId, EditTextIF.getLabel(editText), "");
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    if (!EditTextIF.getProgrammaticChange(editText)) {
      // Saved here because the replaced span no longer exists by the time onTextChanged runs.
      beforeText = s.subSequence(start, start + count);
    }
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    if (!EditTextIF.getProgrammaticChange(editText)) {
      afterText = s.subSequence(start, start + count);
      EditChange change = new EditChange(editText, start, beforeText, afterText);
      // drop any redo entries beyond the current position
      history.changes.setSize(history.count);
      history.changes.add(change);
      // The count now points just past the newest change: if count is 2 while the list holds 5,
      // setSize drops the last 3, the add makes 3 entries and count becomes 3.
      history.count++;
    }
  }
}
