/*
 * A tag handler for Html parsing that only logs each unhandled tag name, plus a src property from
 * the XML reader when it can be read; the output text is left untouched.
 */
package unnamed;

import android.text.Editable;
import android.text.Html;
import android.util.Log;

import org.xml.sax.XMLReader;

public final class LogTagHandler implements Html.TagHandler {
  private static String logTag = "Nxt";

  @Override
  public final void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    try {
      Log.d(logTag, "Got tag:" + tag);
      Object src = xmlReader.getProperty("src");

      String name = "src";
      if (src != null) {
        name += "=" + src.toString();
        Log.d(logTag, " " + name);
      }
    } catch (Exception e) {
      // property not available
    }
  }
}
