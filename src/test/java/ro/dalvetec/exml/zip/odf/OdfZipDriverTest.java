/*
 * Writes an EPUB through TrueVFS, a mimetype entry and one content entry, then reads the archive
 * with java.util.zip to check the compression method of each entry. Startup initialization and the
 * archive utility must run before the first TFile is used, so that the .epub file is handled by
 * its own driver.
 */
package ro.dalvetec.exml.zip.odf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.java.truevfs.access.TFile;
import net.java.truevfs.access.TFileOutputStream;
import net.java.truevfs.access.TVFS;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.StartupInitializer;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;

/**
 * The EPUB type (3) driver writes the mimetype entry uncompressed, the others compressed.
 */
public class OdfZipDriverTest {

  @TempDir
  Path dir;

  @Test
  public void mimetypeIsStored() throws Exception {
    StartupInitializer.init();
    // The archive utility installs the drivers of the archive types.
    ArchiveUtilHolder.getArchiveUtil();
    File epub = dir.resolve("b.epub").toFile();
    // Writing to a path inside b.epub creates the archive file itself. The mimetype entry is
    // written first.
    try (OutputStream os = new TFileOutputStream(new TFile(epub, "mimetype"))) {
      os.write("application/epub+zip".getBytes(StandardCharsets.US_ASCII));
    }
    try (OutputStream os = new TFileOutputStream(new TFile(epub, "OEBPS/c.xhtml"))) {
      os.write("<html/>".getBytes(StandardCharsets.US_ASCII));
    }
    // umount commits the pending TrueVFS changes to b.epub on disk, and ZipFile reads only what is
    // on disk.
    TVFS.umount();
    try (ZipFile zf = new ZipFile(epub)) {
      assertEquals(ZipEntry.STORED, zf.getEntry("mimetype").getMethod());
      assertEquals(ZipEntry.DEFLATED, zf.getEntry("OEBPS/c.xhtml").getMethod());
    }
  }
}
