/*
 * Implements ArchiveUtil as if no archive library were available. Every check answers false and
 * nothing is mounted, so these calls have no effect. The conversion methods fall back to plain
 * file URIs and URLs, so callers can keep calling the same interface on ordinary files.
 */
package ro.dalvetec.basic.archive;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The archive support used when the archive library cannot be loaded: no file is an archive,
 * files map to plain file URLs.
 */
public class ArchiveUtilAdaptor implements ArchiveUtil {

  @Override
  public boolean hasArchiveExtension(URL url) {
    // No extension is recognized, so no URL or file is ever offered as an archive.
    return false;
  }

  @Override
  public boolean hasArchiveExtension(File file) {
    return false;
  }

  @Override
  public void initTrueVFSLibrary() {
    // No archive library.
  }

  @Override
  public URL archiveFileToURL(File archiveFile) throws MalformedURLException {
    // A plain file URL; no archive scheme is ever produced here.
    return archiveFile.toURI().toURL();
  }

  @Override
  public URI archiveFileToURI(File archiveFile) throws URISyntaxException, MalformedURLException {
    return archiveFile.toURI();
  }

  @Override
  public URL archiveURIToURL(URI archiveURI) throws MalformedURLException {
    return archiveURI.toURL();
  }

  @Override
  public File archiveURLToFile(URL archiveURL) throws IOException {
    try {
      // Only URLs that map to a local file succeed; for example, a "zip:" URL makes File reject
      // the URI, and the error surfaces as an IOException with the URL in its message.
      return new File(archiveURL.toURI());
    } catch (URISyntaxException | IllegalArgumentException e) {
      throw new IOException("Not a file URL: " + archiveURL, e);
    }
  }

  @Override
  public List<String> getAllSupportedArchiveExtensions() {
    // A new, empty and mutable list on each call.
    return new ArrayList<>();
  }

  @Override
  public Map<String, String> populatePropertiesMap(File archiveFile) throws IOException {
    return new LinkedHashMap<>();
  }

  @Override
  public File[] condenseFiles(File[] files) {
    // The same array is returned, not a copy, since no entries need condensing.
    return files;
  }

  @Override
  public UnsupportedCharsetException getUnsupportedCharsetException() {
    // Null: no charset error is ever recorded here.
    return null;
  }

  @Override
  public boolean askIfUnknownArchive(File file) {
    // The user is never asked, and unknown extensions are never treated as archives.
    return false;
  }

  @Override
  public boolean isArchiveEntry(File file) {
    return false;
  }

  @Override
  public boolean isTopLevelArchive(File file) {
    return false;
  }

  @Override
  public boolean isArchive(File file) {
    return false;
  }

  @Override
  public void umount(File file) {
    // No archive is mounted.
  }

  @Override
  public void updateLastModified(File file) {
    // Nothing to update.
  }
}
