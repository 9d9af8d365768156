/*
 * Holds one pending temporary file per system ID until commitAll writes them over their resources
 * or discardAll throws them away. Subclasses supply the actual copy in commitTempFile and the
 * creation of new resources in createResource; this class only tracks the files in write order.
 */
package ro.dalvetec.exml.xmlrefactory.engine.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.exml.resources.ResourceInfo;

/**
 * Keeps the results of a refactoring in temporary files, one per resource (system ID), until the
 * operation commits them over the resources or discards them.
 */
public abstract class TempFileResourceManager {

  /**
   * The temporary file of each system ID.
   */
  protected final Map<String, File> tempFiles = new LinkedHashMap<String, File>();

  /**
   * Opens a temporary file to hold the new content of a resource.
   *
   * @param systemID The system ID of the resource.
   * @return The stream to the temporary file.
   * @throws IOException When the file cannot be created.
   */
  public OutputStream openTempOutputStream(String systemID) throws IOException {
    // Writing a resource a second time deletes its earlier pending file, so only the latest
    // content is committed.
    File old = tempFiles.remove(systemID);
    if (old != null) {
      old.delete();
    }
    // The file goes in the default temporary directory; the caller must close the returned stream
    // before committing.
    File temp = File.createTempFile("refactoring", ".tmp");
    tempFiles.put(systemID, temp);
    return new FileOutputStream(temp);
  }

  /**
   * Copies every temporary file over its resource.
   *
   * @throws IOException When a resource cannot be written; the rest stay pending.
   */
  public void commitAll() throws IOException {
    // Iterates over a copy of the keys because entries are removed inside the loop, which would
    // otherwise fail on the live key set.
    for (String systemID : new ArrayList<String>(tempFiles.keySet())) {
      commitTempFile(systemID);
      // The entry is removed only after its commit succeeds, so if one throws, it and every later
      // resource stay pending for another commit or a discard.
      tempFiles.remove(systemID);
    }
  }

  /**
   * Deletes the temporary files.
   */
  public void discardAll() {
    for (File f : tempFiles.values()) {
      f.delete();
    }
    // Files are deleted before the map is cleared, so nothing is left tracked after a discard.
    tempFiles.clear();
  }

  /**
   * @param systemID The system ID of a resource to create.
   * @return The new resource.
   */
  public ResourceInfo newResource(String systemID) {
    // Delegates creation to the subclass.
    return createResource(systemID);
  }

  /**
   * Copies the temporary file of a resource over it and deletes the temporary file.
   *
   * @param systemID The system ID.
   * @throws IOException When the resource cannot be written.
   */
  protected abstract void commitTempFile(String systemID) throws IOException;

  /**
   * @param systemID The system ID of a resource to create.
   * @return The new resource.
   */
  protected abstract ResourceInfo createResource(String systemID);
}
