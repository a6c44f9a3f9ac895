/*
 * Holds recorded edits and a count marking the current position in that list; the watcher appends
 * to both.
 */
package unnamed;

import com.lanrino.ioioscript.EditTextIF;

import java.util.Vector;

public final class EditHistory {
  public int count;
  public Vector<EditChange> changes;

  private EditHistory(EditTextIF aEditText) {
    super();
    count = 0;
    changes = new Vector();
  }

  public EditHistory(EditTextIF aEditText, byte unused) {
    this(aEditText);
  }
}
