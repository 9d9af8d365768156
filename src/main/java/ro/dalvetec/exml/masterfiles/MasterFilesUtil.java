/*
 * Helpers that turn an editor location into an absolute string and copy the project's master files
 * into a document's property map. The master files are read from the application-wide
 * MasterFilesSupport.
 */
package ro.dalvetec.exml.masterfiles;

import java.net.URL;
import java.util.List;
import java.util.Map;

import ro.dalvetec.exml.Application;

/**
 * Helpers for the master files of the project.
 */
public final class MasterFilesUtil {

  /**
   * The property naming the master files of an edited document.
   */
  public static final String MASTER_FILES_PROPERTY = "master.files";

  /**
   * Not instantiated.
   */
  private MasterFilesUtil() {
  }

  /**
   * @param location An editor location, may be <code>null</code>.
   *
   * @return The absolute form of the location, <code>null</code> for a new (untitled) document.
   */
  public static String getAbsoluteLocation(URL location) {
    // A null URL, or one with the untitled protocol, marks a document that was never saved, so it
    // has no absolute location.
    if (location == null || "untitled".equals(location.getProtocol())) {
      return null;
    }
    return location.toExternalForm();
  }

  /**
   * Adds the master files the document belongs to, when master files are set.
   *
   * @param location The editor location.
   * @param properties The properties to fill.
   */
  public static void fillProperties(URL location, Map<String, String> properties) {
    MasterFilesSupport support = Application.getInstance().getMasterFilesSupport();
    if (location == null || support == null) {
      return;
    }
    List<String> mainFiles = support.getMainFiles();
    // Locations are joined with commas: for example, [a.xml, b.xml] gives "a.xml,b.xml". With no
    // master files the property is left unset rather than set to an empty value.
    if (mainFiles != null && !mainFiles.isEmpty()) {
      properties.put(MASTER_FILES_PROPERTY, String.join(",", mainFiles));
    }
  }
}
