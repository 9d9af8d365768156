package ro.dalvetec.net.protocol.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import net.java.truevfs.access.TFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.zip.ArchiveFileManager;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;
import ro.dalvetec.net.protocol.ProtocolURLConnection;
import ro.dalvetec.net.protocol.RemovableURLConnection;

/**
 * Connection for the ARCHIVE protocol.<br>
 * <b>Note:</b> does not implement <i>CacheableURLConnection</i>.
 */
@SkipObfuscate(
        classes = SkipLevel.PUBLIC,
        fields = SkipLevel.PROTECTED,
        methods = SkipLevel.PROTECTED
)
public class ZipURLConnection extends URLConnection implements ProtocolURLConnection, RemovableURLConnection {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(ZipURLConnection.class.getName());

  /**
   * File that represents the according file system entry within the
   * archive.
   */
  private TFile archiveFile;

  /**
   * Constructs a connection to the specified URL.  A connection to
   * the object referenced by the URL is not created.
   *
   * @param url the specified URL.
   * @throws IOException if the underlying util throws.
   */
  public ZipURLConnection(URL url) throws IOException {
    // Caching is switched off here, and both use-cache getters are overridden to return false, so
    // this connection never reports cache use whatever the global default is.
    super(url);
    setUseCaches(false);
  }

  /**
   * Opens a communications link to the resource referenced by this
   * URL, if such a connection has not already been established.
   * <p>
   * If the <code>connect</code> method is called when the connection
   * has already been opened (indicated by the <code>connected</code>
   * field having the value <code>true</code>), the call is ignored.
   * <p>
   * URLConnection objects go through two phases: first they are
   * created, then they are connected.  After being created, and
   * before being connected, various options can be specified
   * (e.g., doInput and UseCaches).  After connecting, it is an
   * error to try to set them.  Operations that depend on being
   * connected, like getContentLength, will implicitly perform the
   * connection, if necessary.
   *
   * @throws IOException if an I/O error occurs while opening the
   *                     connection.
   */
  public void connect() throws IOException {
    // The URL is resolved to an archive entry only once. connected is set after the lookup, so if
    // archiveURLToFile throws, the next call tries again.
    if (!connected) {
      archiveFile = (TFile) ArchiveUtilHolder.getArchiveUtil().archiveURLToFile(url);
      connected = true;
    }
  }

  /**
   * Returns an input stream that reads from this open connection.
   *
   * @return an input stream that reads from this open connection.
   * @throws IOException if an I/O error occurs while
   *                     creating the input stream.
   */
  public synchronized InputStream getInputStream() throws IOException {
    // connect() makes sure archiveFile is set before the stream is opened on it.
    connect();
    return ArchiveFileManager.getInstance().openInputStream(archiveFile);
  }

  /**
   * Returns an output stream that writes to this connection.
   *
   * @return an output stream that writes to this connection.
   * @throws IOException if an I/O error occurs while
   *                     creating the output stream.
   */
  public synchronized OutputStream getOutputStream() throws IOException {
    connect();
    return ArchiveFileManager.getInstance().getOutputStream(archiveFile);
  }

  /**
   * Returns the length of the contents of this <code>URLConnection</code>,
   * as indicated by the <code>content-length</code> header field.
   * The <code>content-length</code> header field must always be used
   * to indicate the length of the content for protocols which can be
   * used to post output (such as HTTP).  In theory, the length should
   * always be indicated by the <code>content-length</code> header for
   * all resources, but this not always the case; for example, the
   * file: protocol does not use such a header field, so we compute
   * the length for such URLs.  Protocols which do not use the
   * <code>content-length</code> header field are encouraged to
   * override the <code>getContentLength</code> method.
   *
   * @return the content-length of the resource, or -1 if unknown..
   */
  public int getContentLength() {
    // The length comes from the archive entry itself, since there is no header to read it from.
    // Returns -1 when the URL cannot be resolved.
    try {
      connect();
      return (int) archiveFile.length();
    } catch (IOException e) {
      LOG.warn(e, e);
    } finally {
      // The archive is unmounted after every length query, whether or not connect succeeded.
      if (archiveFile != null) {
        ArchiveFileManager.getInstance().umount(archiveFile);
      }
    }

    return -1;
  }

  /**
   * Returns the value of the specified header field. The method first ensures that a connection is made to the server represented by
   * the <code>URL</code> object. It then gets the value of the
   * header field.
   * This method can be used to retrieve the value of
   * standard header fields or of specialized header fields.
   * <p>
   * Certain headers (such as <i>content-length</i>) are frequently
   * retrieved. Convenience methods are provided for obtaining their
   * values. See <code>getContentEncoding</code>,
   * <code>getContentLength</code>, <code>getContentType</code>,
   * <code>getDate</code>, <code>getExpiration</code>,
   * <code>getLastModifed</code>.
   *
   * @param name the name of the header field.
   * @return the header value, <code>null</code> if the header isn't set.
   */
  public String getHeaderField(String name) {
    String value = null;
    try {
      connect();
      // content-length is the only header answered; every other name yields null. A failed connect
      // is logged and also yields null.
      if ("content-length".equals(name)) {
        value = String.valueOf(getContentLength());
      }
    } catch (IOException e) {
      LOG.warn(e, e);
    }

    return value;
  }

  /**
   * Returns the value of the <code>useCaches</code> field.
   *
   * @return the value of the <code>useCaches</code> field.
   */
  public boolean getUseCaches() {
    // Hard-wired to false, matching setUseCaches(false) in the constructor; later setUseCaches
    // calls do not change what is reported.
    return false;
  }

  /**
   * Returns the default value of a URLConnection's
   * <code>useCaches</code> flag.
   * <p>
   * Ths default is "sticky", being a part of the static state of all
   * URLConnections.  This flag applies to the next, and all following
   * URLConnections that are created.
   *
   * @return the default value of a URLConnection's <code>useCaches</code>
   * flag.
   * @see URLConnection#getUseCaches()
   */
  public boolean getDefaultUseCaches() {
    // Reports false regardless of the static default set through setDefaultUseCaches.
    return false;
  }

  @Override
  public void removeResource() throws IOException {
    // The entry must be resolved before it can be deleted from its archive.
    connect();
    ArchiveFileManager.getInstance().deleteEntry(archiveFile, true);
  }
}
