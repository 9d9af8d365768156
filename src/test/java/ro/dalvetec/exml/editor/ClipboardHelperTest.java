/*
 * Puts a file location on the system clipboard as plain text and checks that ClipboardHelper reads
 * it back as a one-element list holding the equal URL.
 */
package ro.dalvetec.exml.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.datatransfer.StringSelection;
import java.net.URL;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * URLs read back from the system clipboard.
 */
public class ClipboardHelperTest {

  /**
   * A location copied as text is read back as a URL.
   */
  @Test
  public void testClipboardUrls() throws Exception {
    ClipboardHelper.setClipboardContents(new StringSelection("file:/tmp/a.xml"), null);
    assertEquals(Collections.singletonList(new URL("file:/tmp/a.xml")), new ClipboardHelper().getClipboardUrls(false));
  }
}
