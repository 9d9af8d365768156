package ro.dalvetec.xml.catalogresolver;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.validate.EditorPage2;
import ro.dalvetec.exml.editor.validate.ValidationManager;
import ro.dalvetec.exml.zip.ArchiveFileManager;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;

/**
 * Returns unsaved editor contents for catalog resolver requests.
 */
public class EditorValidationReader implements CatalogResolver {

  private ValidationManager validationManager = null;

  /**
   * Constructor.
   *
   * @param validationManager Validation manager.
   */
  public EditorValidationReader(ValidationManager validationManager) {
    this.validationManager = validationManager;
  }

  /**
   * Returns an in-memory reader for files that must be read from an open editor.
   */
  @Override
  public Reader openReader(URL systemId) {
    if (validationManager != null) {
      EditorPage2 editor = validationManager.findValidationEditor(systemId);
      if (editor != null) {
        // With no local file on disk, the editor content is used.
        boolean useLoadedContent = true;
        File file = toLocalFile(systemId);
        if (file != null && file.exists()) {
          try {
            long diskTimestamp = file.lastModified();
            // The disk file is newer only when the editor is unmodified and the timestamps differ;
            // then null is returned and the editor content is not used.
            useLoadedContent = editor.isModified()
                || editor.getModificationTimeStamp() == diskTimestamp;
          } finally {
            // Runs in finally so archive entries are unmounted even if the timestamp check throws.
            if (ArchiveUtilHolder.getArchiveUtil().isArchiveEntry(file)) {
              ArchiveFileManager.getInstance().umount(file);
            }
          }
        }
        if (useLoadedContent) {
          return editor.createReader();
        }
      }
    }
    return null;
  }

  /**
   * Converts the URL to a local file, also for archive locations.
   *
   * @param systemId Resource location.
   * @return Local file or null.
   */
  private File toLocalFile(URL systemId) {
    File file = null;
    try {
      // Archive locations are tried first. Their I/O errors are ignored, and a plain file URL is
      // tried next.
      file = ArchiveUtilHolder.getArchiveUtil().archiveURLToFile(systemId);
    } catch (IOException e) {
      // Ignore
    }
    if (file == null) {
      file = URLUtil.getCanonicalFileFromFileUrl(systemId);
    }
    return file;
  }

}
