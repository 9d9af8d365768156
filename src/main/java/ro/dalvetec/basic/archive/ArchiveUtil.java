/*
 * Declares the archive services used across the application: recognizing archives by extension,
 * converting between archive files, URIs and URLs, reading archive properties, and handling mount
 * state. ArchiveUtilAdaptor implements it for the case where no archive library is available.
 */
package ro.dalvetec.basic.archive;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.Map;

/**
 * The archive support of the application: which files are archives, how archive entries map to
 * URLs, and the archive state.
 */
public interface ArchiveUtil {

  /**
   * An extension match only; isArchive and the entry checks answer whether a file actually is an
   * archive or lies inside one.
   */
  boolean hasArchiveExtension(URL url);

  boolean hasArchiveExtension(File file);

  /**
   * Prepares the archive library.
   */
  void initTrueVFSLibrary();

  URL archiveFileToURL(File archiveFile) throws MalformedURLException;

  URI archiveFileToURI(File archiveFile) throws URISyntaxException, MalformedURLException;

  URL archiveURIToURL(URI archiveURI) throws MalformedURLException;

  /**
   * May fail for URLs that name no file; the adaptor, for one, accepts only file URLs.
   */
  File archiveURLToFile(URL archiveURL) throws IOException;

  List<String> getAllSupportedArchiveExtensions();

  /**
   * Returns properties keyed by name; the adaptor returns an empty, ordered map.
   */
  Map<String, String> populatePropertiesMap(File archiveFile) throws IOException;

  /**
   * @return The files, archive entries replaced by their top-level archive.
   */
  File[] condenseFiles(File[] files);

  /**
   * May return null when no such exception is available, as the adaptor does.
   */
  UnsupportedCharsetException getUnsupportedCharsetException();

  /**
   * Asks the user about a file with an unknown archive extension.
   *
   * @return <code>true</code> if the file is to be treated as an archive.
   */
  boolean askIfUnknownArchive(File file);

  boolean isArchiveEntry(File file);

  boolean isTopLevelArchive(File file);

  boolean isArchive(File file);

  /**
   * Unmounting and updateLastModified act on archive state and are no-ops when nothing is mounted.
   */
  void umount(File file);

  void updateLastModified(File file);
}
