package ro.dalvetec.diff.ui.copy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.java.truevfs.access.TFile;
import net.java.truevfs.access.TFileInputStream;

/**
 * Opens the compared files, whether plain files or entries inside a browsed archive.
 */
public final class FileStreams {

  private FileStreams() {
  }

  /**
   * @param file The file; a {@link TFile} may be an archive entry.
   * @return A stream over the file content.
   * @throws IOException If the file cannot be opened.
   */
  public static InputStream openInputStream(File file) throws IOException {
    if (file instanceof TFile) {
      return new TFileInputStream(file);
    }
    return new FileInputStream(file);
  }
}
