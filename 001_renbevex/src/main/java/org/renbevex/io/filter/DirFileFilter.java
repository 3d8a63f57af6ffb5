package org.renbevex.io.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the directories.
 */
public class DirFileFilter implements FileFilter {

  /**
   * @param file the file to test
   * @return true if it is a directory
   */
  @Override
  public boolean accept(File file) {
    // Any directory passes, even one named like a class or jar.
    return file.isDirectory();
  }

}
