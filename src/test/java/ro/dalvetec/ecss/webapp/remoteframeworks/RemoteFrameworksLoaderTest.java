/*
 * Checks the remote frameworks loader. fetchDocumentTypes gives an empty list, not an error, for a
 * location that is not a directory URL or that holds no scripts. loadDocumentTypes reads each
 * script in a directory and validates it against the schema of the frameworks folder. That folder
 * is chosen through a system property: useFrameworksDir sets the property and resets the cached
 * folder, and the finally block clears both.
 */
package ro.dalvetec.ecss.webapp.remoteframeworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.editor.persistance.RemoteDocumentTypePO;
import ro.dalvetec.util.editorvars.EditorVariables;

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
    // The file URL of a directory ends with "/"; dropping the last character turns, for example,
    // "file:/tmp/remote1/" into "file:/tmp/remote1".
    URL noSlash = new URL(dirUrl.substring(0, dirUrl.length() - 1));
    assertTrue(RemoteFrameworksLoader.fetchDocumentTypes(noSlash, false).isEmpty());
    // With the slash the folder is scanned, but it holds no scripts, so the list is still empty.
    assertTrue(RemoteFrameworksLoader.fetchDocumentTypes(new URL(dirUrl), false).isEmpty());
  }

  /**
   * A folder with one script loads, validated against the shipped schema, as one remote document
   * type; an invalid script, or a frameworks folder without the schema, is reported.
   */
  @Test
  public void loadValidatedScript(@TempDir Path dir) throws Exception {
    Path remote = Files.createDirectories(dir.resolve("remote"));
    Path script = remote.resolve("book.exf");
    Files.write(script, ("<script xmlns='http://www.valtevik.com/ns/framework/extend'><name>Remote Book</name>"
        + "<associationRules><addRule rootElementLocalName='rbook'/></associationRules></script>")
        .getBytes(StandardCharsets.UTF_8));
    URL remoteUrl = remote.toUri().toURL();
    try {
      useFrameworksDir(dir.toUri().toString());
      // The temporary folder has no schema, so loading the script fails with
      // RemoteFrameworksException.
      assertThrows(RemoteFrameworksException.class, () -> RemoteFrameworksLoader.loadDocumentTypes(remoteUrl));

      // A frameworks folder found on the test class path, which holds the schema.
      useFrameworksDir(getClass().getResource("/frameworks/").toString());
      List<RemoteDocumentTypePO> types = RemoteFrameworksLoader.loadDocumentTypes(remoteUrl);
      assertEquals(1, types.size());
      assertEquals("Remote Book", types.get(0).getName());
      // fetchDocumentTypes finds the same single type that loadDocumentTypes returns.
      assertEquals(1, RemoteFrameworksLoader.fetchDocumentTypes(remoteUrl, false).size());

      // Rewrites the script with an element the schema does not allow, so validation fails on the
      // next load.
      Files.write(script, "<script xmlns='http://www.valtevik.com/ns/framework/extend'><nome>X</nome></script>"
          .getBytes(StandardCharsets.UTF_8));
      assertThrows(RemoteFrameworksException.class, () -> RemoteFrameworksLoader.loadDocumentTypes(remoteUrl));
    } finally {
      System.clearProperty(EditorVariables.FRAMEWORKS_URL_PROPERTY);
      EditorVariables.resetFrameworksDir();
    }
  }

  /**
   * The folder is reset after each change to the property, so the new URL is used on the next
   * load.
   */
  private static void useFrameworksDir(String url) {
    System.setProperty(EditorVariables.FRAMEWORKS_URL_PROPERTY, url);
    EditorVariables.resetFrameworksDir();
  }
}
