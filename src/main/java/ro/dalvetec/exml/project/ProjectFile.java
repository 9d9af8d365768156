/*
 * Pairs a file with the project file that contains it; following getParent gives the chain of
 * containing files up to one whose parent is null. Both values are fixed at construction.
 */
package ro.dalvetec.exml.project;

import java.io.File;

/**
 * A file of the project, with the project file that contains it.
 */
public class ProjectFile {

  private final ProjectFile parent;
  private final File file;

  /**
   * @param parent The project file that contains this one, <code>null</code> if not known.
   * @param file The file.
   */
  public ProjectFile(ProjectFile parent, File file) {
    this.parent = parent;
    this.file = file;
  }

  /**
   * @return The project file that contains this one, <code>null</code> if not known.
   */
  public ProjectFile getParent() {
    return parent;
  }

  /**
   * @return The file.
   */
  public File getFile() {
    return file;
  }
}
