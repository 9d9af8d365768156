package ro.dalvetec.exml.editor.dita.ot;

import java.io.File;
import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Turns the paths of the DITA-OT options (a local path or a "file:" URL) into files.
 */
public final class FileLocator {

  private FileLocator() {
  }

  /**
   * @param path A local path or a "file:" URL, may be <code>null</code>.
   * @return The file for the path; for <code>null</code> an empty path, which does not exist.
   */
  public static File locateFile(String path) {
    if (path == null) {
      return new File("");
    }
    if (path.startsWith("file:")) {
      URL url = URLUtil.convertToURL(path);
      File file = url != null ? URLUtil.getAbsoluteFileFromFileUrl(url) : null;
      if (file != null) {
        return file;
      }
    }
    return new File(path).getAbsoluteFile();
  }
}
