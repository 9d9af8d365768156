/*
 * Serves "zip:" URLs by opening a new ZipURLConnection for each URL. The handler keeps no state of
 * its own.
 */
package ro.dalvetec.net.protocol.zip;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stream handler of the "zip" protocol: "zip:&lt;archive URL&gt;!/&lt;entry path&gt;". Found by
 * the JVM through the protocol package prefix that {@link ro.dalvetec.net.protocol.Installer}
 * installs.
 */
public class Handler extends URLStreamHandler {

  @Override
  protected URLConnection openConnection(URL u) throws IOException {
    return new ZipURLConnection(u);
  }
}
