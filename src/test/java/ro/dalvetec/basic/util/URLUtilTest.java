package ro.dalvetec.basic.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * Conversions between files, URLs and relative locations.
 */
public class URLUtilTest {
  /**
   * A file with a space and a non ASCII letter goes to an encoded URL and back.
   */
  @Test
  public void fileToUrlAndBack() throws Exception {
    File file = new File(System.getProperty("java.io.tmpdir"), "a b\u00e9.xml").getAbsoluteFile();
    URL url = URLUtil.correct(file);
    assertEquals(-1, url.toExternalForm().indexOf(' '));
    assertEquals(file, URLUtil.getAbsoluteFileFromFileUrl(url));
    assertEquals("a b\u00e9.xml", URLUtil.uncorrect(URLUtil.extractFileName(url)));
  }

  /**
   * Relative locations: up one folder, and a different host stays absolute.
   */
  @Test
  public void makeRelative() throws Exception {
    URL base = new URL("file:/a/b/c.xml");
    assertEquals("../d/e.xml", URLUtil.makeRelative(base, new URL("file:/a/d/e.xml")));
    assertEquals("http://other/x.xml", URLUtil.makeRelative(new URL("http://host/a.xml"), new URL("http://other/x.xml")));
  }

  /**
   * Passwords are hidden in texts and the user info can be cleared.
   */
  @Test
  public void userInfo() throws Exception {
    assertEquals("see http://joe:***@host/x", URLUtil.filterPasswords("see http://joe:secret@host/x"));
    assertNull(URLUtil.clearUserInfo(new URL("http://joe:secret@host/x")).getUserInfo());
  }
}
