/*
 * Orders File objects by name ignoring case, comparing both names lower-cased in the default
 * locale.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator
  implements Comparator
{
  @Override
  public final int compare(Object first, Object second)
  {
    File firstFile = (File)first;
    File secondFile = (File)second;
    return firstFile.getName().toLowerCase().compareTo(secondFile.getName().toLowerCase());
  }
}
