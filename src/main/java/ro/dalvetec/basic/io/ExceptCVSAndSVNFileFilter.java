/*
 * File filter that rejects a fixed set of version control folder and file names and accepts
 * everything else, looking only at the last name segment.
 */
package ro.dalvetec.basic.io;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts every file except the version control folders and files of CVS and Subversion
 * ("CVS", ".svn", "_svn", ".cvsignore").
 */
public class ExceptCVSAndSVNFileFilter implements FileFilter {

  /**
   * @param name A file name.
   * @return <code>true</code> if the name is one of the CVS or Subversion files.
   */
  public static boolean isVersionControlFile(String name) {
    // Matching is exact and case-sensitive, so "cvs" or ".SVN" are accepted; a null name matches
    // nothing.
    return "CVS".equals(name) || ".svn".equals(name) || "_svn".equals(name)
        || ".cvsignore".equals(name);
  }

  /**
   * @see java.io.FileFilter#accept(java.io.File)
   */
  @Override
  public boolean accept(File file) {
    return !isVersionControlFile(file.getName());
  }
}
