package unnamed;

import com.lanrino.ioioscript.EditTextIF;

// This object represents the replacing of the chars from before and
// after starting 'position' chars.  Then, a delete or insert operation
// can be simulated as before = before text and after = "".
public final class EditChange {
  public final int position;
  public final CharSequence before;
  public final CharSequence after;

  public EditChange(EditTextIF aEditText, int aPosition, CharSequence aBefore, CharSequence aAfter) {
    super();
    position = aPosition;
    before = aBefore;
    after = aAfter;
  }
}
