/*
 * Opens an XmlEditor on a file in a temporary folder and reads that file through an
 * EditorValidationReader built from the editor's validation manager. The reader is expected to
 * return the editor's text when it holds unsaved changes, and null when the file on disk is newer
 * than the editor.
 */
package ro.dalvetec.xml.catalogresolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.editor.xmleditor.text.XmlTextPage;

/**
 * The resolvers read the unsaved content of the open editor.
 */
class EditorValidationReaderTest {

  /**
   * The temporary folder.
   */
  @TempDir
  File dir;

  /**
   * A modified editor gives its text; an unmodified one whose file changed on disk gives none.
   */
  @Test
  void readsUnsavedEditorContent() throws Exception {
    File file = new File(dir, "lib.xml");
    Files.write(file.toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));
    URL url = file.toURI().toURL();
    XmlEditor editor = new XmlEditor(null, null, url.toString(), null, null, null);
    EditorValidationReader resolver =
        new EditorValidationReader(((XmlTextPage) editor.getTextPage()).getValidationManager());

    // The editor text now differs from the file, so the reader should return the text instead of
    // the file.
    editor.setText("<a><unsaved/></a>");
    try (Reader reader = resolver.openReader(url)) {
      assertEquals("<a><unsaved/></a>", IOUtil.read(reader).toString());
    }

    editor.setText("<a/>");
    // Moves the file's time ten seconds past the editor's time stamp. The assertion on
    // setLastModified makes sure the move took effect before null is expected.
    assertEquals(true, file.setLastModified(editor.getModificationTimeStamp() + 10000));
    assertNull(resolver.openReader(url));
  }
}
