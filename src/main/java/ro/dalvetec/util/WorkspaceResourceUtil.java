package ro.dalvetec.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Operations on the resources of the workspace.
 */
public final class WorkspaceResourceUtil {

  private WorkspaceResourceUtil() {
  }

  /**
   * Deletes a local file or an empty folder.
   *
   * @param url The resource, a <code>file:</code> URL.
   *
   * @throws IOException If it is not a local resource or cannot be deleted.
   */
  public static void deleteResource(URL url) throws IOException {
    File file = URLUtil.getCanonicalFileFromFileUrl(url);
    if (file == null) {
      throw new IOException("Only local resources can be deleted: " + url);
    }
    Files.delete(file.toPath());
  }
}
