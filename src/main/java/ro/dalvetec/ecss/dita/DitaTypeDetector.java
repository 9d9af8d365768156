/*
 * Classifies a resource in a fixed order: the DITA-OT project namespace in the content, then a map
 * by extension or map public identifier, then a topic by extension or any DITA public identifier.
 * The first 8192 characters of content are always read before the location is considered, and the
 * location is compared as is, with any query left on it.
 */
package ro.dalvetec.ecss.dita;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * Tells the kind of a DITA resource from its location and the start of its content.
 */
public final class DitaTypeDetector {

  /**
   * The kinds of resources.
   */
  public enum DitaType {
    /** A DITA-OT project file. */
    DITA_OT_PROJECT,
    /** A DITA map. */
    MAP,
    /** A DITA topic. */
    TOPIC,
    /** Not a DITA resource. */
    UNKNOWN
  }

  /**
   * The namespace of the DITA-OT project files.
   */
  public static final String DITA_OT_PROJECT_NS = "https://www.dita-ot.org/project";

  private static final int HEAD_LENGTH = 8192;

  private DitaTypeDetector() {
  }

  /**
   * @param systemId The location, may be <code>null</code>.
   * @param content Gives the content, may be <code>null</code>.
   *
   * @return The kind of the resource.
   */
  public static DitaType detectType(String systemId, Supplier<Reader> content) {
    String head = "";
    if (content != null) {
      try (Reader reader = content.get()) {
        if (reader != null) {
          char[] buf = new char[HEAD_LENGTH];
          int length = 0;
          int read;
          while (length < buf.length && (read = reader.read(buf, length, buf.length - length)) != -1) {
            length += read;
          }
          head = new String(buf, 0, length);
        }
      } catch (IOException e) {
        // After a read failure only the location is left to decide.
        head = "";
      }
    }
    String lower = systemId != null ? systemId.toLowerCase(Locale.ROOT) : "";
    // Checked first so that a project file is never taken for a map or a topic.
    if (head.contains(DITA_OT_PROJECT_NS)) {
      return DitaType.DITA_OT_PROJECT;
    }
    // Must come before the topic test, because the map identifiers also contain "-//OASIS//DTD
    // DITA", which the topic test would match; a .xml file declaring -//OASIS//DTD DITA BookMap
    // gives MAP.
    if (lower.endsWith(".ditamap") || head.contains("-//OASIS//DTD DITA Map")
        || head.contains("-//OASIS//DTD DITA BookMap")) {
      return DitaType.MAP;
    }
    if (lower.endsWith(".dita") || head.contains("-//OASIS//DTD DITA")) {
      return DitaType.TOPIC;
    }
    return DitaType.UNKNOWN;
  }
}
