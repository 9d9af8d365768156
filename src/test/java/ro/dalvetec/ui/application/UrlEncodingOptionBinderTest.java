/*
 * Checks that the encode.non.ascii.chars.url.paths option controls FilePathToURI. With the option
 * on, ă becomes %C4%83; with it off, ă stays literal while the space is still encoded. applyOption
 * is called only once, so the second change proves the binder follows later changes.
 */
package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.dalvetec.basic.io.FilePathToURI;
import ro.dalvetec.exml.options.Options;

/**
 * The URL encoding option decides whether file URIs keep the characters outside ASCII.
 */
public class UrlEncodingOptionBinderTest {

  @Test
  public void optionChangeReachesTheUriConversion() {
    Options options = Options.getInstance();
    options.setBooleanProperty("encode.non.ascii.chars.url.paths", true);
    UrlEncodingOptionBinder.applyOption();
    assertTrue(FilePathToURI.filepathToURI("/tmp/a\u0103.xml").endsWith("/tmp/a%C4%83.xml"));

    options.setBooleanProperty("encode.non.ascii.chars.url.paths", false);
    assertTrue(FilePathToURI.filepathToURI("/tmp/a\u0103 b.xml").endsWith("/tmp/a\u0103%20b.xml"));
    // Restores the option to true for later tests that share the Options singleton.
    options.setBooleanProperty("encode.non.ascii.chars.url.paths", true);
  }
}
