package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, ignoring case, so "b.txt" sorts after "A.txt".
 */
final class FileNameComparator
  implements Comparator
{
  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    File localFile1 = (File)paramObject1;
    File localFile2 = (File)paramObject2;
    return localFile1.getName().toLowerCase().compareTo(localFile2.getName().toLowerCase());
  }
}
