package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only names exactly equal to the given file's name.
 */
final class FileNameFilter
  implements FilenameFilter
{
  private File file;
  
  FileNameFilter(File paramFile)
  {
    file = paramFile;
  }
  
  @Override
  public final boolean accept(File paramFile, String paramString)
  {
    return paramString.equals(file.getName());
  }
}
