package org.renbevex.io.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose name ends in ".jar".
 */
public class JarFileFilter implements FileFilter {

  /**
   * @param file the file to test
   * @return true if it is a file whose name ends in ".jar"
   */
  @Override
  public boolean accept(File file) {
    // The isFile test refuses a directory named "x.jar"; the suffix is case sensitive.
    return file.isFile() && file.getName().endsWith(".jar");
  }

}
