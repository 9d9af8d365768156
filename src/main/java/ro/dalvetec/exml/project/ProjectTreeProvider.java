package ro.dalvetec.exml.project;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import ro.dalvetec.io.ProgressTrackerInterface;

/**
 * Gives the tree of the Project view: where the project is, its top-level files and folders, and
 * the resources it holds.
 */
public interface ProjectTreeProvider {

  /**
   * @return The location of the project file, <code>null</code> when no project is open.
   */
  URL getLocation();

  /**
   * @return The files and folders at the top level of the project.
   */
  File[] getProjectFiles();

  /**
   * @param recursive <code>true</code> to go into the folders.
   * @param progressTracker Tells when to stop, <code>null</code> for never.
   *
   * @return The resources of the project, <code>null</code> if none.
   */
  Iterator<URL> listResources(boolean recursive, ProgressTrackerInterface progressTracker);

  /**
   * @param recursive <code>true</code> to go into the folders.
   * @param progressTracker Tells when to stop, <code>null</code> for never.
   *
   * @return The files of the project, <code>null</code> if none.
   */
  Iterator<URL> getFileIterator(boolean recursive, ProgressTrackerInterface progressTracker);
}
