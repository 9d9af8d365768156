/*
 * ZIP driver subclass whose one addition is a factory for the error raised when an entry name
 * cannot be decoded.
 */
package ro.dalvetec.exml.zip;

import java.io.CharConversionException;
import java.io.IOException;

import net.java.truevfs.comp.zipdriver.ZipDriver;

/**
 * The driver of the ZIP archives; it also builds the error of an entry whose name cannot be
 * decoded with the archive encoding.
 */
public class EncodingExceptions extends ZipDriver {

  /**
   * @param entryName The name of the entry (as far as it could be read).
   * @param cause The decoding error.
   * @return The error to report.
   */
  public static IOException createException(String entryName, CharConversionException cause) {
    // Entry a.xml with cause message "bad byte" gives: The name of the archive entry "a.xml"
    // cannot be decoded with the archive encoding: bad byte.
    return new ArchiveException("The name of the archive entry \"" + entryName
        + "\" cannot be decoded with the archive encoding: " + cause.getMessage(), cause);
  }
}
