/*
 * Maps file extensions to the content types the editor opens files with, and sorts files into
 * images, viewer formats, archives, binaries and scan exclusions, all from fixed tables built once
 * when the class loads. Nearly every public query first reduces its input to a lower-case
 * extension through extension(), which strips query, fragment and folders, then looks that
 * extension up in one table. getMimeType widens the content type table with image and archive
 * types, and detectContentType falls back to the start of the text when the name gives no known
 * extension. No state changes after class initialization.
 */
package ro.dalvetec.exml.editor;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The file types the editor knows, by file extension: the content type each opens with, and
 * which files are images, archives, binaries or shown in a viewer.
 */
public final class EditorFileTypes {

  /**
   * Content type by extension.
   */
  private static final Map<String, String> CONTENT_TYPES = new HashMap<String, String>();

  static {
    // The block runs after CONTENT_TYPES is created because it follows that field in the file; put
    // relies on the same order. A later put of an extension already listed would replace its
    // content type, since HashMap keeps the last value.
    for (String ext : new String[] {"xml", "dita", "ditamap", "ditaval", "bookmap", "xpr", "opf", "ncx", "svg", "fo", "xlf", "xliff", "tei", "docbook", "dbk", "mml", "xspec", "framework", "scenarios", "gpx", "kml", "xmi", "rdf", "owl", "plist", "xjb"}) {
      CONTENT_TYPES.put(ext, "text/xml");
    }
    put("text/xsl", "xsl", "xslt");
    put("text/xsd", "xsd");
    put("text/rng", "rng");
    put("text/rnc", "rnc");
    put("text/dtd", "dtd", "ent", "mod");
    put("text/nvdl", "nvdl");
    put("text/sch", "sch");
    put("text/wsdl", "wsdl");
    put("text/xproc", "xpl", "xproc");
    put("text/xquery", "xq", "xql", "xquery", "xqm", "xqy");
    put("text/ant", "ant");
    put("text/html", "html", "htm");
    put("text/xhtml", "xhtml");
    put("text/css", "css");
    put("text/less", "less");
    put("text/javascript", "js");
    put("text/json", "json");
    put("text/json5", "json5");
    put("text/jsonl", "jsonl");
    put("text/yaml", "yaml", "yml");
    put("text/markdown", "md", "markdown");
    put("text/sql", "sql");
    put("text/exf", "exf");
    put("text/plain", "txt", "text", "properties", "log", "csv", "java", "py", "sh", "bat", "ini", "cfg", "conf");
  }

  /**
   * Image extensions the editor can show.
   */
  private static final Set<String> SUPPORTED_IMAGES = new HashSet<String>(Arrays.asList("png", "gif", "jpg", "jpeg", "bmp", "svg"));

  /**
   * All image extensions.
   */
  private static final Set<String> IMAGES = new HashSet<String>(Arrays.asList("png", "gif", "jpg", "jpeg", "bmp", "svg", "tif", "tiff", "ico", "webp", "wmf", "emf", "cgm", "jp2", "psd", "eps"));

  /**
   * Formats shown in a viewer rather than edited (the images Java cannot decode are shown there
   * too; the others go to the image preview).
   */
  private static final Set<String> VIEWER_FORMATS = new HashSet<String>(Arrays.asList("svg", "ico", "webp", "pdf", "mp3", "mp4", "avi", "wav", "ogg", "webm"));

  /**
   * Archive extensions.
   */
  private static final Set<String> ARCHIVES = new HashSet<String>(Arrays.asList("zip", "jar", "war", "ear", "epub", "docx", "xlsx", "pptx", "odt", "ods", "odp", "odg", "idml", "gz", "tar", "tgz", "7z", "rar", "kmz"));

  /**
   * Binary extensions (never read as text).
   */
  private static final Set<String> BINARIES = new HashSet<String>(Arrays.asList("class", "exe", "dll", "so", "dylib", "bin", "dat", "pdf", "doc", "xls", "ppt", "mp3", "mp4", "avi", "wav", "ogg", "webm", "ttf", "otf", "woff", "woff2", "eot", "iso", "dmg"));

  /**
   * Files left out of scans (version control and build folders).
   */
  private static final String[] EXCLUDED_SEGMENTS = {"/.git/", "/.svn/", "/CVS/", "/.hg/", "/node_modules/", "/.idea/"};

  /**
   * Not instantiated.
   */
  private EditorFileTypes() {
  }

  /**
   * Maps extensions to a content type.
   */
  private static void put(String contentType, String... exts) {
    for (String ext : exts) {
      CONTENT_TYPES.put(ext, contentType);
    }
  }

  /**
   * @param path A path, URL or file name.
   *
   * @return The lower case extension, "" if there is none.
   */
  private static String extension(String path) {
    // A null path has no extension, so every table lookup on it misses.
    if (path == null) {
      return "";
    }
    String p = path;
    // Query and fragment are cut before the name is taken, so a.xml?v=2 still gives xml; the query
    // goes first, so for a#b?c only a is left.
    int q = p.indexOf('?');
    if (q != -1) {
      p = p.substring(0, q);
    }
    int h = p.indexOf('#');
    if (h != -1) {
      p = p.substring(0, h);
    }
    // Both separators count so that Windows paths work; the name is what follows the last one, or
    // the whole string when there is none.
    int slash = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
    String name = p.substring(slash + 1);
    int dot = name.lastIndexOf('.');
    return dot == -1 ? (name.indexOf('.') == -1 && p.indexOf('.') == -1 && slash == -1 ? name.toLowerCase(Locale.ENGLISH) : "")
        : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
  }

  /**
   * @param pathOrExtension A path, URL, file name or a bare extension.
   *
   * @return The content type the file opens with, <code>null</code> if the type is not known.
   */
  public static String getFileType(String pathOrExtension) {
    return CONTENT_TYPES.get(extension(pathOrExtension));
  }

  /**
   * @param url A URL.
   *
   * @return The content type the file opens with, <code>null</code> if the type is not known.
   */
  public static String getFileType(URL url) {
    return url != null ? getFileType(url.getPath()) : null;
  }

  /**
   * @param parent Not used, may be <code>null</code>.
   * @param extension An extension.
   *
   * @return The content type the file opens with, <code>null</code> if the type is not known.
   */
  public static String getFileType(String parent, String extension) {
    // The extension is only lowercased, not passed through extension(), so it must be bare: XSL
    // gives text/xsl, but a.xsl gives null.
    return extension != null ? CONTENT_TYPES.get(extension.toLowerCase(Locale.ENGLISH)) : null;
  }

  /**
   * @param path A path.
   *
   * @return The content type the file opens with, <code>null</code> if the type is not known.
   */
  public static String lookupFileType(String path) {
    return getFileType(path);
  }

  /**
   * @param url A URL.
   *
   * @return The content type the file opens with: known by extension, otherwise XML.
   */
  public static String detectFileType(String url) {
    String type = getFileType(url);
    // Unknown extensions are taken as XML, so this never returns null.
    return type != null ? type : "text/xml";
  }

  /**
   * @param path A path or URL.
   *
   * @return The content type by extension, <code>null</code> if the type is not known.
   */
  public static String getContentType(String path) {
    return getFileType(path);
  }

  /**
   * @param path A path or URL.
   *
   * @return The MIME type by extension, <code>null</code> if not known.
   */
  public static String getMimeType(String path) {
    return getMimeType(path, null);
  }

  /**
   * @param path A path or URL.
   * @param defaultType The type given when the extension is not known.
   *
   * @return The MIME type by extension (editor content types, image types, archive types).
   */
  public static String getMimeType(String path, String defaultType) {
    String ext = extension(path);
    // Editor content types are tried first, so x.xsl gives text/xsl; only extensions missing there
    // reach the image and archive rules below.
    String type = CONTENT_TYPES.get(ext);
    if (type == null) {
      if ("svg".equals(ext)) {
        type = "image/svg+xml";
      } else if ("jpg".equals(ext) || "jpeg".equals(ext)) {
        // These are spelled out because the MIME subtype differs from the extension: a.jpg gives
        // image/jpeg and a.tif gives image/tiff.
        type = "image/jpeg";
      } else if ("tif".equals(ext) || "tiff".equals(ext)) {
        type = "image/tiff";
      } else if (IMAGES.contains(ext)) {
        // Other images use the extension as subtype, so photo.PNG gives image/png.
        type = "image/" + ext;
      } else if (ARCHIVES.contains(ext)) {
        type = "application/zip";
      }
    }
    // An extension in no table, such as pdf, yields defaultType, which may itself be null.
    return type != null ? type : defaultType;
  }

  /**
   * Detects the content type from the content itself.
   *
   * @param systemId The system ID, used first when its extension is known; may be <code>null</code>.
   * @param content The content.
   *
   * @return The content type.
   */
  public static String detectContentType(String systemId, String content) {
    // A known extension on the system ID decides at once; only unknown or absent ones fall to
    // looking at the text.
    String type = systemId != null ? getFileType(systemId) : null;
    if (type != null) {
      return type;
    }
    String c = content != null ? content.trim() : "";
    // String.trim removes only characters up to U+0020, so a leading byte order mark survives it
    // and is dropped here before the prefix checks.
    if (c.startsWith("\uFEFF")) {
      c = c.substring(1);
    }
    String lower = c.toLowerCase(Locale.ENGLISH);
    // HTML is tested before the plain angle bracket test because an HTML page also starts with a
    // less-than sign; for example "  <!DOCTYPE HTML>" gives text/html.
    if (lower.startsWith("<!doctype html") || lower.startsWith("<html")) {
      return "text/html";
    }
    if (c.startsWith("<")) {
      return "text/xml";
    }
    if (c.startsWith("{") || c.startsWith("[")) {
      return "text/json";
    }
    if (c.startsWith("---") || c.startsWith("%YAML")) {
      return "text/yaml";
    }
    // Null, empty or unrecognised content ends here.
    return "text/plain";
  }

  /**
   * @param name A file name or path.
   *
   * @return <code>true</code> for an image file.
   */
  public static boolean isImageFile(String name) {
    return IMAGES.contains(extension(name));
  }

  /**
   * @param name A file name or path.
   *
   * @return <code>true</code> for an image the editor can show.
   */
  public static boolean isSupportedImageFile(String name) {
    return SUPPORTED_IMAGES.contains(extension(name));
  }

  /**
   * @param url A URL or path.
   *
   * @return <code>true</code> for a file shown in a viewer rather than edited.
   */
  public static boolean isViewerFile(String url) {
    return VIEWER_FORMATS.contains(extension(url));
  }

  /**
   * @param format A format (extension or file name).
   *
   * @return <code>true</code> for a format shown in a viewer rather than edited.
   */
  public static boolean isViewerFormat(String format) {
    // A dotless format is looked up whole after lowercasing, so PDF matches; one with a dot goes
    // through extension(), so movie.mp4 matches too. Null gives false.
    return format != null && VIEWER_FORMATS.contains(format.indexOf('.') == -1 ? format.toLowerCase(Locale.ENGLISH) : extension(format));
  }

  /**
   * @param url A URL or path.
   *
   * @return <code>true</code> for a binary file (never read as text).
   */
  public static boolean isBinaryFile(String url) {
    String ext = extension(url);
    // Images count as binary except svg, which is XML text: a.png and a.jar are binary, a.svg is
    // not.
    return BINARIES.contains(ext) || IMAGES.contains(ext) && !"svg".equals(ext) || ARCHIVES.contains(ext);
  }

  /**
   * @param url A URL.
   *
   * @return <code>true</code> for a URL inside an archive (it holds "!/").
   */
  public static boolean isArchiveEntry(String url) {
    return url != null && url.contains("!/");
  }

  /**
   * @param url A URL.
   *
   * @return <code>true</code> for a file inside a version control or build folder.
   */
  public static boolean isExcluded(String url) {
    // A null URL counts as excluded, so scans skip it.
    if (url == null) {
      return true;
    }
    // Backslashes become slashes so that a Windows path such as C:\p\.git\config matches /.git/;
    // each segment needs a separator on both sides, so a path ending in /.git itself does not
    // match.
    String u = url.replace('\\', '/');
    for (String segment : EXCLUDED_SEGMENTS) {
      if (u.contains(segment)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param url A URL.
   *
   * @return <code>true</code> if the editor cannot open the file: binaries and archives.
   */
  public static boolean isNotSupported(URL url) {
    return url == null || isBinaryFile(url.getPath()) || ARCHIVES.contains(extension(url.getPath()));
  }

  /**
   * @param base The base of the page holding the link, may be <code>null</code>.
   * @param url A link target.
   *
   * @return <code>true</code> if the link is opened outside the editor: a web page or a file the
   * editor does not open.
   */
  public static boolean canOpenExternally(URL base, URL url) {
    if (url == null) {
      return false;
    }
    String protocol = url.getProtocol();
    if ("http".equals(protocol) || "https".equals(protocol) || "mailto".equals(protocol)) {
      String type = getFileType(url.getPath());
      return type == null || "text/html".equals(type) || "text/xhtml".equals(type);
    }
    // For other protocols any known content type keeps the link in the editor: file:/a.xml opens
    // inside, file:/a.pdf outside. The base argument plays no part in the result.
    return getFileType(url.getPath()) == null;
  }
}
