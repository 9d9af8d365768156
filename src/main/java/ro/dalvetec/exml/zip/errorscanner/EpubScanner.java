/*
 * Validates an EPUB container as a whole archive instead of parsing the given text: the reader and
 * positions are ignored, and base is resolved to a local file opened with ZipFile. All errors are
 * gathered in one list and returned together in one ValidationResult, each positioned at base. The
 * checks run in order: the mimetype entry, then container.xml and the package paths it names. Any
 * read failure adds one more error and ends the checks.
 */
package ro.dalvetec.exml.zip.errorscanner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ValidationResult;

/**
 * Checks that an EPUB archive is complete as a container: the first entry is an uncompressed
 * <code>mimetype</code> holding <code>application/epub+zip</code>, and
 * <code>META-INF/container.xml</code> names package documents present in the archive.
 */
public class EpubScanner implements ErrorScanner {

  /**
   * The media type of EPUB.
   */
  private static final String EPUB_MEDIA_TYPE = "application/epub+zip";

  /**
   * The container file.
   */
  private static final String CONTAINER = "META-INF/container.xml";

  /**
   * The package documents named by the container.
   */
  private static final Pattern ROOTFILE = Pattern.compile("<(?:\\w+:)?rootfile\\b[^>]*\\bfull-path\\s*=\\s*[\"']([^\"']+)[\"']");

  @Override
  public ValidationResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    List<DocumentPositionedInfo> errors = new ArrayList<DocumentPositionedInfo>();
    try {
      // A null file is turned into an IOException, and a malformed base URL is one too, so both
      // end in the common read error.
      File file = URLUtil.getCanonicalFileFromFileUrl(new URL(base));
      if (file == null) {
        throw new IOException("Not a local archive: " + base);
      }
      // try-with-resources closes the archive even when a check throws.
      try (ZipFile zip = new ZipFile(file)) {
        checkMimetype(zip, base, errors);
        ZipEntry container = zip.getEntry(CONTAINER);
        if (container == null) {
          errors.add(error("Missing " + CONTAINER, base));
        } else {
          String xml = read(zip, container);
          // The pattern scans the raw XML text for rootfile elements with any prefix and a quoted
          // full-path, for example full-path="OEBPS/content.opf" yields OEBPS/content.opf.
          Matcher m = ROOTFILE.matcher(xml);
          boolean any = false;
          while (m.find()) {
            any = true;
            // Each path is looked up as an exact entry name, with no resolution of relative parts.
            if (zip.getEntry(m.group(1)) == null) {
              errors.add(error("The package document \"" + m.group(1) + "\" named in " + CONTAINER + " is missing", base));
            }
          }
          // Also reached when rootfile elements are present but none has a full-path attribute.
          if (!any) {
            errors.add(error(CONTAINER + " names no package document (rootfile)", base));
          }
        }
      }
    } catch (IOException e) {
      // Errors found before the failure stay in the list next to this one.
      errors.add(error("The archive cannot be read: " + e.getMessage(), base));
    }
    ValidationResult result = new ValidationResult();
    result.setErrors(errors);
    return result;
  }

  /**
   * Checks the <code>mimetype</code> entry.
   */
  private static void checkMimetype(ZipFile zip, String base, List<DocumentPositionedInfo> errors) throws IOException {
    // The first entry is whichever one entries() yields first.
    Enumeration<? extends ZipEntry> entries = zip.entries();
    ZipEntry first = entries.hasMoreElements() ? entries.nextElement() : null;
    ZipEntry mimetype = zip.getEntry("mimetype");
    if (mimetype == null) {
      errors.add(error("Missing the mimetype entry", base));
      // Without the entry the order, compression and content checks are all skipped.
      return;
    }
    if (first == null || !"mimetype".equals(first.getName())) {
      errors.add(error("The mimetype entry must be the first in the archive", base));
    }
    // The compression method the archive records for the entry; STORED means uncompressed.
    if (mimetype.getMethod() != ZipEntry.STORED) {
      errors.add(error("The mimetype entry must be stored uncompressed", base));
    }
    // Decoded as UTF-8 and compared exactly, so a trailing newline, space or byte order mark fails
    // the check.
    String type = read(zip, mimetype);
    if (!EPUB_MEDIA_TYPE.equals(type)) {
      errors.add(error("The mimetype entry must hold \"" + EPUB_MEDIA_TYPE + "\", not \"" + type + "\"", base));
    }
  }

  /**
   * @return The entry content as UTF-8 text.
   */
  private static String read(ZipFile zip, ZipEntry entry) throws IOException {
    try (InputStream in = zip.getInputStream(entry)) {
      // readAllBytes loads the whole entry into memory.
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * @return An error of the archive.
   */
  private static DocumentPositionedInfo error(String message, String base) {
    return new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, message, base);
  }

  @Override
  public boolean isEmpty() {
    // Always reports itself as non-empty.
    return false;
  }
}
