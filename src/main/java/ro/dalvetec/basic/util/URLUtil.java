/*
 * Helpers that convert among files, path strings and java.net.URL values, percent-encode or decode
 * URL text, split out file names and extensions, build relative and absolute locations, and add,
 * remove or mask user info. Most methods pass null through and fall back to their input when a URL
 * cannot be built. correct(String, boolean) is the common encoder. getFileFromFileUrl is the
 * common way back from "file:" URLs to File. Several other methods chain these, for example
 * convertToURL followed by getFileFromFileUrl in existsLocalFile, or correct followed by
 * makeRelative in correctAndMakeRelative. SCHEME is the shared test for whether a string carries a
 * protocol.
 */
package ro.dalvetec.basic.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods for URLs: conversion between files, paths and URLs, percent-encoding
 * ("correcting") of the characters a URL may not hold, user info handling, relative locations.
 */
public class URLUtil {
  /**
   * Matches the user info of an URL written in text: the scheme, the user, and the password.
   */
  private static final Pattern PASSWORD_IN_URL =
      Pattern.compile("([a-zA-Z][a-zA-Z0-9+.\\-]*://)([^/:@\\s]*):([^/@\\s]*)@");

  /**
   * Matches a scheme at the start of a location, at least two characters so a Windows drive is not one.
   */
  private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]+:.*", Pattern.DOTALL);

  /**
   * The characters kept as they are by {@link #encodeURIComponent(String)}.
   */
  private static final String URI_COMPONENT_SAFE = "-_.!~*'()";

  /**
   * The characters that are kept in a corrected URL: the reserved and unreserved ones plus '%'.
   */
  private static final String URL_ALLOWED = "-_.!~*'();/?:@&=+$,[]#%";

  /**
   * Private constructor.
   */
  private URLUtil() {
  }

  // ---------------------------------------------------------------------------------------------
  // Correcting
  // ---------------------------------------------------------------------------------------------

  /**
   * Converts a file to an URL whose characters are correctly encoded.
   *
   * @param file The file.
   * @return The URL, <code>null</code> for a <code>null</code> file.
   * @throws MalformedURLException If the URL cannot be built.
   */
  public static URL correct(File file) throws MalformedURLException {
    if (file == null) {
      return null;
    }
    // A plain file of the same path, so a file inside or naming an archive (a TFile) still gives
    // its "file:" URL.
    return new File(file.getAbsolutePath()).toURI().toURL();
  }

  /**
   * Encodes the characters of an URL that may not appear in it (spaces, non ASCII characters...).
   * Already encoded sequences are kept.
   *
   * @param url The URL.
   * @return The corrected URL.
   * @throws MalformedURLException If the corrected URL cannot be built.
   */
  public static URL correct(URL url) throws MalformedURLException {
    if (url == null) {
      return null;
    }
    // The URL goes through the strict mode (false), so every character outside the allowed set is
    // escaped.
    return new URL(correct(url.toExternalForm(), false));
  }

  /**
   * Encodes the characters of an URL that may not appear in it. Existing '%' escapes are kept.
   *
   * @param url           The URL in string form.
   * @param encodeNonAscii <code>true</code> to encode only the characters outside ASCII and
   *                      the spaces, <code>false</code> to encode all characters not allowed.
   * @return The corrected URL string.
   */
  public static String correct(String url, boolean encodeNonAscii) {
    if (url == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(url.length());
    for (int i = 0; i < url.length(); i++) {
      char c = url.charAt(i);
      boolean keep;
      if (c == '%') {
        // Keep an existing escape, encode a lone '%'.
        keep = i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2));
      } else if (c == '\\') {
        keep = false;
      } else if (c < 128) {
        // With encodeNonAscii true, every printable ASCII character except '"', '<' and '>' is
        // kept. With false, only letters, digits, URL_ALLOWED and a drive '|' are kept. Spaces and
        // control characters are escaped in both modes, for example "a b" becomes "a%20b".
        keep = c > ' ' && c != 127
            && (encodeNonAscii ? c != '"' && c != '<' && c != '>'
                : Character.isLetterOrDigit(c) || URL_ALLOWED.indexOf(c) != -1 || c == '|' && isDrive(url, i));
      } else {
        // Every character at or above 128 is escaped as UTF-8, so "é" becomes "%C3%A9".
        keep = false;
      }
      if (keep) {
        sb.append(c);
      } else if (c == '\\') {
        sb.append('/');
      } else {
        appendEncoded(sb, url, i);
        // appendEncoded has already written the whole code point of a surrogate pair, so the low
        // surrogate is skipped here.
        if (Character.isHighSurrogate(c) && i + 1 < url.length()) {
          i++;
        }
      }
    }
    return sb.toString();
  }

  /**
   * @return <code>true</code> if the '|' at index is a drive letter marker (file:/C|/...).
   */
  private static boolean isDrive(String s, int i) {
    // For "file:/C|/x" the '|' is at index 7, 'C' is at 6 and '/' at 5, so this returns true. The
    // i - 2 < 0 case accepts "C|/x" at the start of a string.
    return i > 0 && Character.isLetter(s.charAt(i - 1)) && (i - 2 < 0 || s.charAt(i - 2) == '/');
  }

  /**
   * Appends the UTF-8 escapes of the code point at index.
   */
  private static void appendEncoded(StringBuilder sb, String s, int i) {
    // codePointAt joins a surrogate pair into one code point. Bytes are signed, so the masks keep
    // each nibble in 0..15: 0xC3 (-61) gives nibbles C and 3, written as "%C3".
    int cp = s.codePointAt(i);
    byte[] bytes = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
    for (byte b : bytes) {
      sb.append('%');
      sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
      sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
    }
  }

  /**
   * @return <code>true</code> for a hexadecimal digit.
   */
  private static boolean isHex(char c) {
    return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
  }

  /**
   * Decodes the '%' escapes of an URL, for showing it. A '+' is kept as it is.
   *
   * @param url The URL string.
   * @return The decoded string, the original one if it has malformed escapes.
   */
  public static String uncorrect(String url) {
    // '+' is turned into "%2B" before decoding, because URLDecoder would otherwise turn it into a
    // space. A malformed escape such as "%zz" makes decode throw, and the input is returned
    // unchanged.
    if (url == null || url.indexOf('%') == -1) {
      return url;
    }
    try {
      return URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
    } catch (IllegalArgumentException | UnsupportedEncodingException e) {
      return url;
    }
  }

  /**
   * Replaces the back slashes with slashes.
   *
   * @param url The URL or path.
   * @return The string with slashes.
   */
  public static String replaceBackSlash(String url) {
    return url == null ? null : url.replace('\\', '/');
  }

  // ---------------------------------------------------------------------------------------------
  // Conversions
  // ---------------------------------------------------------------------------------------------

  /**
   * Converts a location to an URL. A location with a protocol is taken as an URL, anything
   * else as a file path.
   *
   * @param location The URL string or file path.
   * @return The URL, or <code>null</code> if it cannot be built.
   */
  public static URL convertToURL(String location) {
    // Only text with a scheme of two or more letters is tried as a URL, escaped in the light mode.
    // A Windows path such as "C:\a.xml", or a string with an unknown protocol, ends up as a File,
    // which is made absolute against the working folder.
    if (location == null) {
      return null;
    }
    String loc = location.trim();
    if (loc.isEmpty()) {
      return null;
    }
    if (SCHEME.matcher(loc).matches()) {
      try {
        return new URL(correct(loc, true));
      } catch (MalformedURLException e) {
        // Not an URL, try as a file.
      }
    }
    try {
      return correct(new File(loc));
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Converts a list of URL strings or file paths to URLs. The ones that cannot be converted are skipped.
   *
   * @param locations The locations.
   * @return The URLs.
   */
  public static List<URL> getURLListFromStringList(List<String> locations) {
    // Input order is kept, and null or unconvertible locations are left out of the result.
    List<URL> result = new ArrayList<URL>();
    if (locations != null) {
      for (String location : locations) {
        URL url = convertToURL(location);
        if (url != null) {
          result.add(url);
        }
      }
    }
    return result;
  }

  /**
   * Gets the file of a "file:" URL.
   *
   * @param url The URL.
   * @return The file or <code>null</code> if the URL does not point to a local file.
   */
  public static File getAbsoluteFileFromFileUrl(URL url) {
    return getFileFromFileUrl(url, false, true, true);
  }

  /**
   * Gets the canonical file of a "file:" URL.
   *
   * @param url The URL.
   * @return The canonical file (the absolute one if canonicalization fails), or <code>null</code>
   * if the URL does not point to a local file.
   */
  public static File getCanonicalFileFromFileUrl(URL url) {
    return getFileFromFileUrl(url, true, true, true);
  }

  /**
   * Gets the file of a "file:" URL.
   *
   * @param url            The URL.
   * @param canonical      <code>true</code> to return the canonical file.
   * @param absolute       <code>true</code> to return the absolute file.
   * @param removeAnchor   <code>true</code> to drop the anchor, <code>false</code> to keep a
   *                       '#...' as part of the file name.
   * @return The file or <code>null</code> if the URL does not point to a local file.
   */
  public static File getFileFromFileUrl(URL url, boolean canonical, boolean absolute, boolean removeAnchor) {
    // The protocol test ignores case. Any non-"file" URL gives null, which several callers use as
    // the test for "not local".
    if (url == null || !"file".equalsIgnoreCase(url.getProtocol())) {
      return null;
    }
    String path = url.getPath();
    // getPath holds no '#', so when the anchor is kept it has to be appended by hand as part of
    // the file name.
    if (!removeAnchor && url.getRef() != null) {
      // An unencoded '#' that is part of the file name.
      path += "#" + url.getRef();
    }
    File file;
    String host = url.getHost();
    if (host != null && host.length() > 0) {
      // UNC path.
      file = new File("//" + host + uncorrect(path));
    } else {
      String decoded = uncorrect(path);
      // On Windows the leading slash before a drive is dropped. "file:/C:/a%20b.txt" has the path
      // "/C:/a%20b.txt", which decodes to "/C:/a b.txt" and ends as "C:\a b.txt".
      if (decoded.length() > 2 && decoded.charAt(0) == '/' && decoded.charAt(2) == ':'
          && File.separatorChar == '\\') {
        decoded = decoded.substring(1);
      }
      file = new File(decoded.replace('/', File.separatorChar));
    }
    // canonical takes precedence over absolute. With both false, the File is built from the
    // decoded path as it stands.
    if (canonical) {
      file = getCanonicalFile(file);
    } else if (absolute) {
      file = file.getAbsoluteFile();
    }
    return file;
  }

  /**
   * Gets the canonical form of a file, the absolute one when the canonical cannot be computed.
   *
   * @param file The file.
   * @return The canonical file.
   */
  public static File getCanonicalFile(File file) {
    if (file == null) {
      return null;
    }
    try {
      // On an IOException the absolute file is used instead, so the result is non-null whenever
      // the input is non-null.
      return file.getCanonicalFile();
    } catch (IOException e) {
      return file.getAbsoluteFile();
    }
  }

  /**
   * Gets the canonical form of an URL: for a local file the URL of its canonical file,
   * otherwise the normalized URL.
   *
   * @param url The URL.
   * @return The canonical URL.
   */
  public static URL getCanonicalURL(URL url) {
    if (url == null) {
      return null;
    }
    // Non-file URLs give null here and go to the URI normalization below.
    File file = getCanonicalFileFromFileUrl(url);
    if (file != null) {
      try {
        URL fileUrl = correct(file);
        if (url.getRef() != null) {
          // The canonical file carries no anchor, so the anchor is re-attached as a relative
          // reference. The query of a file URL does not reach the rebuilt URL.
          fileUrl = new URL(fileUrl, "#" + url.getRef());
        }
        return fileUrl;
      } catch (MalformedURLException e) {
        return url;
      }
    }
    try {
      return url.toURI().normalize().toURL();
    } catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
      return url;
    }
  }

  /**
   * @param location A file path or URL.
   * @return <code>true</code> if the location is an existing local file.
   */
  public static boolean existsLocalFile(String location) {
    // A relative path is resolved against the working folder, through convertToURL and File.
    URL url = convertToURL(location);
    File file = url != null ? getFileFromFileUrl(url, false, true, true) : null;
    return file != null && file.exists();
  }

  /**
   * Gets the topmost archive file in a path that goes inside archives, like <code>a/b.zip/c/d.xml</code>.
   *
   * @param path The file path.
   * @return The topmost existing archive file on the path, or <code>null</code>.
   */
  public static File getTopArchive(String path) {
    if (path == null) {
      return null;
    }
    // The chain is filled root first, so the loop below tests the outermost ancestor before the
    // inner ones.
    File file = new File(path);
    List<File> chain = new ArrayList<File>();
    while (file != null) {
      chain.add(0, file);
      file = file.getParentFile();
    }
    for (File f : chain) {
      // For "a/b.zip/c/d.xml", where only "a/b.zip" exists as a regular file, the result is
      // "a/b.zip". When the whole path is itself a regular file the result is null.
      if (f.isFile()) {
        // The first regular file on the path holds the rest.
        return f.getPath().equals(new File(path).getPath()) ? null : f;
      }
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------
  // Names
  // ---------------------------------------------------------------------------------------------

  /**
   * Extracts the file name from an URL.
   *
   * @param url The URL.
   * @return The last segment of the path, without query and anchor.
   */
  public static String extractFileName(URL url) {
    if (url == null) {
      return null;
    }
    String path = url.getPath();
    if (path == null || path.isEmpty()) {
      // For example "zip:file:/a.zip!/b.xml" gives the entry.
      String ext = url.toExternalForm();
      path = removeQueryOrAnchorFromName(ext);
    }
    return extractFileName(path);
  }

  /**
   * Extracts the file name from an URL or path string.
   *
   * @param url The URL or path.
   * @return The last segment, without query and anchor.
   */
  public static String extractFileName(String url) {
    if (url == null) {
      return null;
    }
    // The query and anchor are cut off first. One trailing slash is dropped, so "a/b/" gives "b",
    // while "/" gives "".
    String path = removeQueryOrAnchorFromName(url);
    path = path.replace('\\', '/');
    if (path.endsWith("/") && path.length() > 1) {
      path = path.substring(0, path.length() - 1);
    }
    int idx = path.lastIndexOf('/');
    String name = idx >= 0 ? path.substring(idx + 1) : path;
    // The text after the last '!' is taken, so "a.zip!entry" gives "entry". A trailing '!' as in
    // "a.zip!" is kept whole.
    int bang = name.lastIndexOf('!');
    if (bang >= 0 && bang < name.length() - 1) {
      name = name.substring(bang + 1);
    }
    return name;
  }

  /**
   * Splits an URL or path string into its parent path (with the final slash) and its file name.
   *
   * @param url The URL or path.
   * @return The path and the file name.
   */
  public static String[] extractPathAndFileName(String url) {
    if (url == null) {
      return new String[] {null, null};
    }
    String name = extractFileName(url);
    String noQuery = removeQueryOrAnchorFromName(url);
    int idx = Math.max(noQuery.lastIndexOf('/'), noQuery.lastIndexOf('\\'));
    String path = idx >= 0 ? noQuery.substring(0, idx + 1) : "";
    return new String[] {path, name};
  }

  /**
   * Removes the query and the anchor from an URL or file name.
   *
   * @param name The name.
   * @return The name without "?..." and "#...".
   */
  public static String removeQueryOrAnchorFromName(String name) {
    if (name == null) {
      return null;
    }
    int q = name.indexOf('?');
    int a = name.indexOf('#');
    // The cut is at whichever of '?' and '#' comes first, so "a#b?c" and "a?b#c" both give "a".
    int cut = q == -1 ? a : (a == -1 ? q : Math.min(q, a));
    return cut == -1 ? name : name.substring(0, cut);
  }

  /**
   * Gets the extension of a file name or URL, without the dot.
   *
   * @param name The name.
   * @return The extension, or an empty string if there is none.
   */
  public static String getExtension(String name) {
    if (name == null) {
      return "";
    }
    // Only the last segment is searched, so the dot in "a.b/c" is ignored and the result is "".
    // "x.tar.gz" gives "gz".
    String fileName = extractFileName(name);
    int idx = fileName.lastIndexOf('.');
    return idx == -1 ? "" : fileName.substring(idx + 1);
  }

  /**
   * Removes the extension of a file name.
   *
   * @param name The name.
   * @return The name without the last dot and what follows it.
   */
  public static String removeExtension(String name) {
    if (name == null) {
      return null;
    }
    int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    int idx = name.lastIndexOf('.');
    // A dot counts only after the last '/' or '\': "x/y.txt" gives "x/y", while "a.b/c" is
    // returned as it is.
    return idx > slash ? name.substring(0, idx) : name;
  }

  /**
   * Gets the URL of the folder holding the resource.
   *
   * @param url The URL.
   * @return The parent URL, ending with a slash.
   */
  public static URL getParentURL(URL url) {
    if (url == null) {
      return null;
    }
    try {
      String ext = removeQueryOrAnchorFromName(url.toExternalForm());
      if (ext.endsWith("/")) {
        ext = ext.substring(0, ext.length() - 1);
      }
      int idx = ext.lastIndexOf('/');
      if (idx == -1) {
        return url;
      }
      return new URL(ext.substring(0, idx + 1));
    } catch (MalformedURLException e) {
      return url;
    }
  }

  /**
   * Removes the anchor of an URL.
   *
   * @param url The URL.
   * @return The URL without "#...".
   */
  public static URL removeAnchor(URL url) {
    if (url == null || url.getRef() == null) {
      return url;
    }
    String ext = url.toExternalForm();
    try {
      // A non-null ref means the external form contains '#', so indexOf cannot return -1 here.
      return new URL(ext.substring(0, ext.indexOf('#')));
    } catch (MalformedURLException e) {
      return url;
    }
  }

  /**
   * Gets the value of a query parameter.
   *
   * @param url  The URL.
   * @param name The parameter name.
   * @return The decoded value, or <code>null</code> if the URL has no such parameter.
   */
  public static String getURLParameterValue(URL url, String name) {
    if (url == null || url.getQuery() == null) {
      return null;
    }
    // The first parameter whose decoded name equals the argument wins, and a bare name such as
    // "flag" gives "". A malformed escape in any name checked on the way makes decodeURIComponent
    // throw IllegalStateException out of this method.
    for (String param : url.getQuery().split("&")) {
      int eq = param.indexOf('=');
      String key = eq == -1 ? param : param.substring(0, eq);
      if (decodeURIComponent(key).equals(name)) {
        return eq == -1 ? "" : decodeURIComponent(param.substring(eq + 1));
      }
    }
    return null;
  }

  /**
   * Gets the query information of an URL.
   *
   * @param url The URL.
   * @return The information.
   */
  public static URLInfo getURLInfo(URL url) {
    return new URLInfo(url);
  }

  // ---------------------------------------------------------------------------------------------
  // Descriptions and keys
  // ---------------------------------------------------------------------------------------------

  /**
   * Gets the text shown for an URL: the path of a local file, otherwise the decoded URL with
   * no password.
   *
   * @param url The URL.
   * @return The description.
   */
  public static String getDescription(URL url) {
    if (url == null) {
      return null;
    }
    // A plain file URL is shown as a platform path. Passwords are masked before decoding so the
    // pattern sees the encoded user info, where an escaped "%40" is not taken for the '@'
    // delimiter.
    if ("file".equals(url.getProtocol()) && url.getRef() == null && url.getQuery() == null) {
      File file = getFileFromFileUrl(url, false, false, false);
      if (file != null) {
        return file.getPath();
      }
    }
    return uncorrect(filterPasswords(url.toExternalForm()));
  }

  /**
   * Gets the text shown for an URL string.
   *
   * @param url The URL or path.
   * @return The description.
   */
  public static String getDescription(String url) {
    if (url == null) {
      return null;
    }
    // Without a scheme, or when URL parsing fails, the text is only masked and not decoded.
    if (SCHEME.matcher(url).matches()) {
      try {
        return getDescription(new URL(url));
      } catch (MalformedURLException e) {
        // Shown as it is.
      }
    }
    return filterPasswords(url);
  }

  /**
   * Gets the key identifying an editor location, so that different spellings of the same
   * resource give the same key.
   *
   * @param url        The location.
   * @param removeAnchor <code>true</code> to leave the anchor out of the key.
   * @return The key.
   */
  public static String getEditorLocationKey(URL url, boolean removeAnchor) {
    if (url == null) {
      return null;
    }
    URL u = removeAnchor ? removeAnchor(url) : url;
    // The anchor stays part of the file name here, and canonical resolution below removes "." and
    // ".." segments and follows links. The result is that two spellings of one file give the same
    // key.
    File file = getFileFromFileUrl(u, false, true, false);
    if (file != null) {
      String path;
      try {
        path = correct(getCanonicalFile(file)).toExternalForm();
      } catch (MalformedURLException e) {
        path = file.getAbsolutePath();
      }
      if (u.getQuery() != null) {
        path += "?" + u.getQuery();
      }
      if (u.getRef() != null) {
        path += "#" + u.getRef();
      }
      // On Windows and macOS the key is lowercased, so paths that differ only in case give one
      // key.
      return PlatformDetector.isWin() || PlatformDetector.isMacOS() ? path.toLowerCase(Locale.ENGLISH) : path;
    }
    String ext = u.toExternalForm();
    // clearUserInfo returns null when it fails, and the original form is kept in that case. The
    // strict correction then maps "a b" and "a%20b" to one key.
    URL cleared = clearUserInfo(u);
    if (cleared != null) {
      ext = cleared.toExternalForm();
    }
    return correct(ext, false);
  }

  // ---------------------------------------------------------------------------------------------
  // Relative paths
  // ---------------------------------------------------------------------------------------------

  /**
   * @param path A system ID or path.
   * @return <code>true</code> if the path has no protocol and is not an absolute file path.
   */
  public static boolean isRelativePath(String path) {
    if (path == null) {
      return false;
    }
    if (SCHEME.matcher(path).matches()) {
      return false;
    }
    if (path.startsWith("/") || path.startsWith("\\")) {
      return false;
    }
    if (path.length() > 1 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0))) {
      return false;
    }
    return true;
  }

  /**
   * @param path A system ID or path.
   * @return <code>true</code> if the path surely is relative: no protocol, no leading slash, no
   * drive letter, and no '~' home marker.
   */
  public static boolean isDefinitelyRelativePath(String path) {
    // The extra '~' test keeps home-folder paths out, and an empty string is not counted as
    // relative.
    return path != null && !path.isEmpty() && isRelativePath(path) && !path.startsWith("~");
  }

  /**
   * Resolves a system ID against a base URL.
   *
   * @param base     The base URL.
   * @param systemID The system ID, relative or absolute.
   * @return The resolved URL, or <code>null</code> if it cannot be built.
   */
  public static URL resolveRelativeSystemIDs(URL base, String systemID) {
    if (systemID == null) {
      return base;
    }
    try {
      // Without a base, or for an absolute system ID, convertToURL is used, and it may return
      // null.
      if (base == null || !isRelativePath(systemID)) {
        return convertToURL(systemID);
      }
      // The relative ID is escaped strictly before resolving. Base "file:/d/x.xml" with "sub/a
      // b.xml" gives "file:/d/sub/a%20b.xml".
      return new URL(base, correct(systemID, false));
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Makes a location absolute against a base URL.
   *
   * @param base     The base URL string.
   * @param location The location.
   * @return The absolute location, the original one if it cannot be resolved.
   */
  public static String makeAbsolute(String base, String location) {
    if (location == null) {
      return null;
    }
    if (base == null || !isRelativePath(location)) {
      return location;
    }
    try {
      // The base string has to parse as a URL; when it does not, the location is returned
      // unchanged.
      return new URL(new URL(base), correct(location, false)).toExternalForm();
    } catch (MalformedURLException e) {
      return location;
    }
  }

  /**
   * Makes an URL relative to a base URL. Both must have the same protocol, host and (for
   * files) drive; otherwise the URL is returned absolute.
   *
   * @param base The base URL.
   * @param url  The URL.
   * @return The relative location.
   */
  public static String makeRelative(URL base, URL url) {
    if (url == null) {
      return null;
    }
    if (base == null) {
      return url.toExternalForm();
    }
    // Protocol and host are compared ignoring case, while the port and the user info have to match
    // exactly. Any difference returns the absolute form.
    if (!equalsIgnoreCaseNullSafe(base.getProtocol(), url.getProtocol())
        || !equalsIgnoreCaseNullSafe(base.getHost(), url.getHost())
        || base.getPort() != url.getPort()
        || !Equaler.verifyEquals(base.getUserInfo(), url.getUserInfo())) {
      return url.toExternalForm();
    }
    String basePath = base.getPath();
    String path = url.getPath();
    if (basePath == null || path == null) {
      return url.toExternalForm();
    }
    // A file URL with a drive cannot be made relative to one without a drive, and the test below
    // also rejects two different drive letters.
    if ("file".equals(url.getProtocol()) && hasDrive(basePath) != hasDrive(path)) {
      return url.toExternalForm();
    }
    if (hasDrive(basePath) && hasDrive(path)
        && Character.toLowerCase(basePath.charAt(1)) != Character.toLowerCase(path.charAt(1))) {
      // Another drive.
      return url.toExternalForm();
    }
    // The limit -1 keeps empty trailing segments, so "/a/b/" splits to ["", "a", "b", ""].
    String[] baseSegs = basePath.split("/", -1);
    String[] segs = path.split("/", -1);
    // The last segment of the base is the file name.
    int baseDirs = baseSegs.length - 1;
    int common = 0;
    boolean ignoreCase = "file".equals(url.getProtocol()) && PlatformDetector.isWin();
    // The last segment of the URL is never counted as common, so the file name is always written.
    // Base "/a/b/c.xml" against "/a/d/e.xml": common is 2 ("" and "a"), baseDirs is 3, and the
    // result is "../d/e.xml".
    while (common < baseDirs && common < segs.length - 1
        && (ignoreCase ? baseSegs[common].equalsIgnoreCase(segs[common]) : baseSegs[common].equals(segs[common]))) {
      common++;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = common; i < baseDirs; i++) {
      sb.append("../");
    }
    for (int i = common; i < segs.length; i++) {
      sb.append(segs[i]);
      if (i < segs.length - 1) {
        sb.append('/');
      }
    }
    if (url.getQuery() != null) {
      sb.append('?').append(url.getQuery());
    }
    if (url.getRef() != null) {
      sb.append('#').append(url.getRef());
    }
    if (sb.length() == 0) {
      // The same file as the base.
      sb.append(segs[segs.length - 1]);
    }
    return sb.toString();
  }

  /**
   * @return <code>true</code> if the URL path starts with a drive letter ("/C:/...").
   */
  private static boolean hasDrive(String path) {
    // This accepts both "/C:/x" and the older "/C|/x" spelling.
    return path.length() > 2 && path.charAt(0) == '/' && Character.isLetter(path.charAt(1))
        && (path.charAt(2) == ':' || path.charAt(2) == '|');
  }

  /**
   * Null safe case insensitive comparison.
   */
  private static boolean equalsIgnoreCaseNullSafe(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /**
   * Corrects an URL and makes it relative to a base URL.
   *
   * @param base          The base URL.
   * @param url           The URL.
   * @param clearUserInfo <code>true</code> to remove the user info of the result.
   * @param uncorrect     <code>true</code> to decode the escapes of the result.
   * @return The relative location.
   * @throws MalformedURLException If the URL cannot be corrected.
   */
  public static String correctAndMakeRelative(URL base, URL url, boolean clearUserInfo, boolean uncorrect)
      throws MalformedURLException {
    // Both URLs are corrected so that their escapes are spelled alike before segments are
    // compared. When clearUserInfo fails with null, makeRelative and uncorrect both pass the null
    // through.
    URL u = correct(url);
    if (clearUserInfo) {
      u = clearUserInfo(u);
    }
    String result = makeRelative(base != null ? correct(base) : null, u);
    return uncorrect ? uncorrect(result) : result;
  }

  /**
   * Gets the location of an URL relative to a base (usually the URL of an archive).
   *
   * @param base The base URL.
   * @param url  The URL.
   * @return The relative location.
   */
  public static String getRelativeLocation(URL base, URL url) {
    return getRelativeLocation(base.toExternalForm(), url.toExternalForm());
  }

  /**
   * Gets the location of an URL relative to a base (usually the URL of an archive).
   * When the URL starts with the base, what follows it; otherwise the relative path.
   *
   * @param base The base URL string.
   * @param url  The URL string.
   * @return The relative location.
   */
  public static String getRelativeLocation(String base, String url) {
    // On a plain prefix match, leading '/' and '!' are stripped: base "zip:file:/a.zip" with
    // "zip:file:/a.zip!/b/c.xml" gives "b/c.xml".
    if (url.startsWith(base)) {
      String rest = url.substring(base.length());
      while (rest.startsWith("/") || rest.startsWith("!")) {
        rest = rest.substring(1);
      }
      return rest;
    }
    try {
      return makeRelative(new URL(base), new URL(url));
    } catch (MalformedURLException e) {
      return url;
    }
  }

  /**
   * @param url The URL.
   * @return <code>true</code> if the URL reaches a remote server (http, https, ftp, sftp, webdav).
   */
  public static boolean hasRemoteAccessProtocol(URL url) {
    if (url == null) {
      return false;
    }
    // The protocol is lowercased, so "HTTP" counts as remote too.
    String protocol = url.getProtocol().toLowerCase(Locale.ENGLISH);
    return "http".equals(protocol) || "https".equals(protocol) || "ftp".equals(protocol)
        || "sftp".equals(protocol) || "webdav".equals(protocol) || "webdavs".equals(protocol);
  }

  /**
   * @param url The URL.
   * @return <code>true</code> for a "file:" URL of the local machine.
   */
  public static boolean isFromLocalDrive(URL url) {
    return url != null && "file".equalsIgnoreCase(url.getProtocol());
  }

  /**
   * @param url The URL string or path.
   * @return <code>true</code> for a location on the local machine.
   */
  public static boolean isFromLocalDrive(String url) {
    if (url == null) {
      return false;
    }
    if (!SCHEME.matcher(url).matches()) {
      // Without a scheme only an absolute path is a local location ("/a", "\\host\a", "C:\a");
      // a bare name such as a framework id is not.
      return url.startsWith("/") || url.startsWith("\\")
          || (url.length() > 1 && url.charAt(1) == ':');
    }
    // Only the "file:" scheme is local; the prefix test ignores case.
    return url.regionMatches(true, 0, "file:", 0, 5);
  }

  /**
   * Prepends "http://" to a web address written without protocol.
   *
   * @param url The address.
   * @return The address with a protocol.
   */
  public static String convertUrlWithNoProtocolToHTTP(String url) {
    if (url == null) {
      return null;
    }
    String trimmed = url.trim();
    if (trimmed.isEmpty() || SCHEME.matcher(trimmed).matches() || trimmed.startsWith("#")
        || trimmed.startsWith("/") || trimmed.startsWith(".")) {
      return url;
    }
    return "http://" + trimmed;
  }

  // ---------------------------------------------------------------------------------------------
  // User info
  // ---------------------------------------------------------------------------------------------

  /**
   * Hides the passwords of all URLs in a text.
   *
   * @param text The text.
   * @return The text with each URL password replaced by stars.
   */
  public static String filterPasswords(String text) {
    // Text without '@' cannot hold user info, so the pattern is not run on it.
    if (text == null || text.indexOf('@') == -1) {
      return text;
    }
    Matcher m = PASSWORD_IN_URL.matcher(text);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + ":***@"));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * Removes the user and password from an URL.
   *
   * @param url The URL.
   * @return The URL with no user info, <code>null</code> if it cannot be built.
   */
  public static URL clearUserInfo(URL url) {
    if (url == null || url.getUserInfo() == null) {
      return url;
    }
    try {
      // The URL is rebuilt from its string form, and a URL that cannot be rebuilt gives null
      // rather than the input.
      return new URL(clearUserInfo(url.toExternalForm()));
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Removes the user and password from an URL string.
   *
   * @param url The URL string.
   * @return The URL string with no user info.
   */
  public static String clearUserInfo(String url) {
    if (url == null) {
      return null;
    }
    int schemeEnd = url.indexOf("://");
    if (schemeEnd == -1) {
      return url;
    }
    int authStart = schemeEnd + 3;
    int pathStart = url.indexOf('/', authStart);
    int authEnd = pathStart == -1 ? url.length() : pathStart;
    int at = url.lastIndexOf('@', authEnd - 1);
    if (at < authStart) {
      return url;
    }
    return url.substring(0, authStart) + url.substring(at + 1);
  }

  /**
   * Adds a user and password to an URL.
   *
   * @param url      The URL.
   * @param user     The user, <code>null</code> for none.
   * @param password The password, <code>null</code> for none.
   * @param encode   <code>true</code> to percent-encode the user and password.
   * @return The URL with the user info.
   * @throws MalformedURLException If the URL cannot be built.
   */
  public static URL attachUserInfo(URL url, String user, char[] passwordChars, boolean encode)
      throws MalformedURLException {
    String password = passwordChars != null ? new String(passwordChars) : null;
    if (url == null) {
      return null;
    }
    // A missing user together with a missing password leaves the URL unchanged. A null user with a
    // password gives ":pass@".
    if (user == null || user.isEmpty()) {
      // Only user info taken as a whole, like "user:pass".
      if (password == null) {
        return url;
      }
    }
    StringBuilder info = new StringBuilder();
    if (user != null) {
      info.append(encode ? encodeURIComponent(user) : user);
    }
    if (password != null) {
      info.append(':').append(encode ? encodeURIComponent(password) : password);
    }
    String cleared = clearUserInfo(url.toExternalForm());
    int schemeEnd = cleared.indexOf("://");
    if (schemeEnd == -1) {
      return url;
    }
    return new URL(cleared.substring(0, schemeEnd + 3) + info + "@" + cleared.substring(schemeEnd + 3));
  }

  /**
   * Copies the user info of an URL onto another URL that has none.
   *
   * @param source The URL with the user info.
   * @param target The URL that receives it.
   * @return The target with the user info.
   */
  public static URL addAuthenticationInfo(URL source, URL target) {
    // Copying happens only when the target has no user info of its own.
    if (source == null || target == null || source.getUserInfo() == null || target.getUserInfo() != null) {
      return target;
    }
    try {
      // The whole "user:pass" text travels as the user with no password and no encoding, so it is
      // copied verbatim.
      return attachUserInfo(target, source.getUserInfo(), null, false);
    } catch (MalformedURLException e) {
      return target;
    }
  }

  /**
   * Extracts the user from a user info ("user:password").
   *
   * @param userInfo The user info.
   * @return The decoded user.
   */
  public static String extractUser(String userInfo) {
    if (userInfo == null) {
      return null;
    }
    int idx = userInfo.indexOf(':');
    // The user is decoded, so "a%40b:pw" gives "a@b", and malformed escapes throw
    // IllegalStateException.
    return decodeURIComponent(idx == -1 ? userInfo : userInfo.substring(0, idx));
  }

  /**
   * Extracts the password from a user info ("user:password").
   *
   * @param userInfo The user info.
   * @return The decoded password, an empty string if there is none.
   */
  public static String extractPassword(String userInfo) {
    if (userInfo == null) {
      return "";
    }
    int idx = userInfo.indexOf(':');
    // Without a colon there is no password and "" is returned. Only the text after the first colon
    // is decoded.
    return idx == -1 ? "" : decodeURIComponent(userInfo.substring(idx + 1));
  }

  // ---------------------------------------------------------------------------------------------
  // Encoding
  // ---------------------------------------------------------------------------------------------

  /**
   * Encodes a string as the JavaScript <code>encodeURIComponent</code> function does.
   *
   * @param s The string.
   * @return The encoded string.
   */
  public static String encodeURIComponent(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // The c < 128 test is needed because isLetterOrDigit is also true for letters outside ASCII.
      // "a b/é" becomes "a%20b%2F%C3%A9".
      if (c < 128 && (Character.isLetterOrDigit(c) || URI_COMPONENT_SAFE.indexOf(c) != -1)) {
        sb.append(c);
      } else {
        appendEncoded(sb, s, i);
        if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
          i++;
        }
      }
    }
    return sb.toString();
  }

  /**
   * Decodes a string as the JavaScript <code>decodeURIComponent</code> function does ('+' stays).
   *
   * @param s The encoded string.
   * @return The decoded string.
   * @throws IllegalStateException If the string holds malformed escapes.
   */
  public static String decodeURIComponent(String s) {
    if (s == null) {
      return null;
    }
    try {
      // The '+' is protected as in uncorrect. Failures become IllegalStateException, which
      // URLInfo.decode and other callers rely on.
      return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    } catch (IllegalArgumentException | UnsupportedEncodingException e) {
      throw new IllegalStateException("Malformed URI component: " + s, e);
    }
  }

  /**
   * Encodes a query value (form encoding).
   *
   * @param s The value.
   * @return The encoded value.
   */
  static String encodeQueryValue(String s) {
    try {
      // Form encoding writes a space as '+', unlike encodeURIComponent, which writes "%20".
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return s;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Streams
  // ---------------------------------------------------------------------------------------------

  /**
   * Opens a connection to an URL, with caching disabled.
   *
   * @param url The URL.
   * @return The connection.
   * @throws IOException If it cannot be opened.
   */
  public static URLConnection openConnection(URL url) throws IOException {
    URLConnection connection = url.openConnection();
    // setUseCaches(false) is set before the connection is returned, so the read bypasses any cache
    // the protocol handler keeps.
    connection.setUseCaches(false);
    return connection;
  }

  /**
   * Opens an output stream for writing to an URL. A local file is written directly (its folder
   * is created); other URLs are written through their connection.
   *
   * @param url The URL.
   * @return The stream.
   * @throws IOException If it cannot be opened.
   */
  public static OutputStream openOutputStream(URL url) throws IOException {
    // Local files get a FileOutputStream directly. A failing mkdirs is not checked, and it shows
    // up as the FileNotFoundException from the constructor.
    File file = getFileFromFileUrl(url, false, true, true);
    if (file != null) {
      File parent = file.getParentFile();
      if (parent != null && !parent.exists()) {
        parent.mkdirs();
      }
      return new FileOutputStream(file);
    }
    URLConnection connection = openConnection(url);
    // setDoOutput(true) has to be called before getOutputStream, which otherwise refuses to give a
    // stream.
    connection.setDoOutput(true);
    return connection.getOutputStream();
  }

  /**
   * @param url An URL string.
   * @return The URI, or <code>null</code> if it is not one.
   */
  static URI toURI(String url) {
    try {
      // A syntax error gives null instead of an exception.
      return new URI(url);
    } catch (URISyntaxException e) {
      return null;
    }
  }
}
