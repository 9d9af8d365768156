/*
 * Accepts every file, acting as both a ProjectFilterProvider and a FileFilter, so code that takes
 * a provider and tests it as a FileFilter keeps everything.
 */
package ro.dalvetec.exml.project;

import java.io.File;
import java.io.FileFilter;

/**
 * A filter of the files of a project folder.
 */
public class ProjectFileFilter implements ProjectFilterProvider, FileFilter {

  /**
   * The filter that keeps every file and folder: the filters of the project decide.
   */
  public static final ProjectFileFilter DEFAULT = new ProjectFileFilter();

  @Override
  public boolean accept(File file) {
    return true;
  }
}
