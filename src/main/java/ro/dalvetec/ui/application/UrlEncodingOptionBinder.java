package ro.dalvetec.ui.application;

import ro.dalvetec.basic.io.FilePathToURI;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.OptionPropertyListener;

/**
 * Static class used to apply the URL encoding option.
 */
public class UrlEncodingOptionBinder {

  /**
   * Applies the URL path encoding option and keeps it updated when the option changes.
   */
  public static void applyOption() {
    // The flag is the inverse of the option: when encoding is enabled, correction is not disabled.
    FilePathToURI.setDisableCorrectionForOverAsciiChars(
        !Options.getInstance().getBooleanProperty("encode.non.ascii.chars.url.paths"));
    // Each call registers another listener that reapplies the same inversion.
    Options.getInstance().addPropertyListener(new OptionPropertyListener("encode.non.ascii.chars.url.paths") {
      @Override
      public void update() {
        FilePathToURI.setDisableCorrectionForOverAsciiChars(
            !Options.getInstance().getBooleanProperty("encode.non.ascii.chars.url.paths"));
      }
    });

  }
}
