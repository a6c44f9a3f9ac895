/*
 * Accepts a name only if it equals the stored file's name exactly, whatever folder is passed.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class FileNameFilter
  implements FilenameFilter
{
  private File file;
  
  FileNameFilter(File file)
  {
    this.file = file;
  }
  
  @Override
  public final boolean accept(File folder, String name)
  {
    return name.equals(file.getName());
  }
}
