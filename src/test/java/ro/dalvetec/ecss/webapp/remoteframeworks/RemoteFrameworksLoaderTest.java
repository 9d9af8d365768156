package ro.dalvetec.ecss.webapp.remoteframeworks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Remote frameworks: only a directory URL is scanned.
 */
public class RemoteFrameworksLoaderTest {

  /**
   * A location without the trailing slash gives no document types, not an error.
   */
  @Test
  public void nonDirectoryUrlGivesNothing() throws Exception {
    File dir = Files.createTempDirectory("remote").toFile();
    String dirUrl = dir.toURI().toURL().toExternalForm();
    URL noSlash = new URL(dirUrl.substring(0, dirUrl.length() - 1));
    assertTrue(RemoteFrameworksLoader.fetchDocumentTypes(noSlash, false).isEmpty());
    assertTrue(RemoteFrameworksLoader.fetchDocumentTypes(new URL(dirUrl), false).isEmpty());
  }
}
