package org.renbevex.io.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose name ends in ".class".
 */
public class ClassFileFilter implements FileFilter {

  /**
   * @param file the file to test
   * @return true if it is a file whose name ends in ".class"
   */
  @Override
  public boolean accept(File file) {
    // The isFile test refuses a directory named like "x.class".
    return file.isFile() && file.getName().endsWith(".class");
  }

}
