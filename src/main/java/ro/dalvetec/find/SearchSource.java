package ro.dalvetec.find;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * A resource searched by Find/Replace in Files: a file or folder (possibly in an archive) or an
 * open document.
 */
public interface SearchSource extends Comparable<SearchSource> {
  /** @return The name. */
  String getName();

  /** @return The URL, <code>null</code> when it cannot be made. */
  URL toURL();

  /** @return The location shown for the document. */
  URL getDocumentLocation();

  /** @return <code>true</code> for a hidden resource. */
  boolean isHidden();

  /** @return <code>true</code> for a folder. */
  boolean isDirectory();

  /** @return <code>true</code> for an archive. */
  boolean isArchive();

  /** @return <code>true</code> for an entry of an archive. */
  boolean isArchiveEntry2();

  /** @return <code>true</code> for a file. */
  boolean isFile();

  /** @return <code>true</code> if the resource exists. */
  boolean exists();

  /** @return <code>true</code> if the resource can be written. */
  boolean canWrite();

  /** @return The length in bytes. */
  long getLength();

  /**
   * @param filter The filter of the items, may be <code>null</code>.
   * @return The items of a folder or archive.
   */
  SearchSource[] listItems(ResourceFilter filter);

  /** @return The encoding of the content. */
  String getEncoding() throws IOException;

  /**
   * @param operations Filled with what must be done again when the content is written back.
   * @return A reader of the content.
   * @throws IOException When it cannot be read.
   */
  BufferedReader getReader(List operations) throws IOException;

  /**
   * Replaces the content.
   *
   * @param content The new content, in the encoding of the resource.
   * @throws IOException When it cannot be written.
   */
  void setContent(InputStream content) throws IOException;

  /**
   * Starts an edit undone in one step (for an open document).
   *
   * @param caption The name of the edit.
   */
  void startUndoableEdit(String caption);

  /**
   * Keeps the XPath expression the search was restricted to, for the next searches.
   *
   * @param xpath The expression.
   */
  void saveXPathExpression(String xpath);
}
