/*
 * Tests the archive utility from ArchiveUtilHolder. An entry inside a real ZIP converts to a zip:
 * URL and back to a file, and archive types are recognized by file name. The zip helper, which
 * ArchiveBrowserDialogTest also uses, writes the fixture archives.
 */
package ro.dalvetec.exml.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.java.truevfs.access.TFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.basic.archive.ArchiveUtil;
import ro.dalvetec.exml.StartupInitializer;

/**
 * The archive utilities: which files are archives, and archive entry files to "zip:" URLs and
 * back.
 */
public class TrueVfsArchiveUtilTest {

  @TempDir
  Path dir;

  /**
   * Writes a ZIP holding one entry.
   */
  static File zip(File file, String entry, String content) throws Exception {
    // Closing the stream through try-with-resources writes the ZIP's central directory, and the
    // file is not a readable archive before that.
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
      zos.putNextEntry(new ZipEntry(entry));
      zos.write(content.getBytes("UTF-8"));
      zos.closeEntry();
    }
    return file;
  }

  @Test
  public void entryToUrlAndBack() throws Exception {
    StartupInitializer.init();
    File zip = zip(dir.resolve("t.zip").toFile(), "docs/a.xml", "<a/>");
    ArchiveUtil util = ArchiveUtilHolder.getArchiveUtil();

    URL url = util.archiveFileToURL(new TFile(zip, "docs/a.xml"));
    // The URL nests the archive's own file URL: "zip:", then the file URL, then "!/", then the
    // path inside. For example: zip:file:/.../t.zip!/docs/a.xml.
    assertEquals("zip:" + zip.toURI().toURL() + "!/docs/a.xml", url.toString());
    // Converting back yields a TFile inside the archive. Its enclosed entry name is the path after
    // "!/", and it exists there as a regular file.
    TFile back = (TFile) util.archiveURLToFile(url);
    assertEquals("docs/a.xml", back.getEnclEntryName());
    assertTrue(back.isFile());
    assertTrue(util.isArchiveEntry(back));
  }

  @Test
  public void archiveExtensions() {
    ArchiveUtil util = ArchiveUtilHolder.getArchiveUtil();
    // Matched ignoring case, from the predefined descriptors of the options.
    assertTrue(util.hasArchiveExtension(new File("X.JAR")));
    assertTrue(util.hasArchiveExtension(new File("b.epub")));
    assertFalse(util.hasArchiveExtension(new File("a.xml")));
    // Binary Office files are not ZIP containers.
    assertFalse(new TFile(dir.resolve("slides.ppt").toFile()).isArchive());
    assertTrue(new TFile(dir.resolve("slides.pptx").toFile()).isArchive());
  }
}
