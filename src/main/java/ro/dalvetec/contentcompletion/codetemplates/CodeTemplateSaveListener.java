package ro.dalvetec.contentcompletion.codetemplates;

import java.io.File;
import java.net.URL;
import java.nio.file.InvalidPathException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.contentcompletion.CodeTemplateManager;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorManagerAdapter;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.ui.UiUtil;

/**
 * Listens for code templates being saved and reloads them right away.
 */
public class CodeTemplateSaveListener extends EditorManagerAdapter {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(CodeTemplateSaveListener.class.getName());

  /**
   * Callback run after the code templates were reloaded.
   */
  private final Runnable reloadAction;

  /**
   * Constructor.
   *
   * @param reloadAction Callback run after the code templates were reloaded,
   *          can be <code>null</code>.
   */
  public CodeTemplateSaveListener(Runnable reloadAction) {
    this.reloadAction = reloadAction;
  }

  /**
   * Register the listener on an editor manager.
   * 
   * @param editorManager The editor manager.
   */
  public void register(EditorManager editorManager) {
    editorManager.addEditorManagerListener(this);
  }

  @Override
  public void editorSaved(URL editorLocation) {
    // A saved file counts as a template when its URL path has a codeTemplates segment, or when it
    // lies in the configured additional folder.
    if (CodeTemplateFolders.isTemplateUrl(editorLocation) 
        || isInsideTemplateFolder(editorLocation)) {
      if (logger.isDebugEnabled()) {
        logger.debug("A code template was saved, reload them: " + editorLocation);
      }
      // The cache is cleared first, so the callback sees freshly loaded templates.
      CodeTemplateManager.getInstance().clearCache();
      if (reloadAction != null) {
        // The callback is queued on the UI thread and does not run inside the save notification.
        UiUtil.invokeLater(reloadAction);
      }
    }
  }
  
  /**
   * Determine if a file is in the additional folder of code templates.
   *
   * @param editorLocation Location of the saved file.
   * @return <code>true</code> when the URL is a code template file inside the
   *          additional code templates folder.
   */
  private static boolean isInsideTemplateFolder(URL editorLocation) {
    if (editorLocation == null
        || !CodeTemplateLoader.isTemplateFile(URLUtil.extractFileName(editorLocation))) {
      return false;
    }
    String folderPath = CodeTemplateManager.getInstance().getAdditionalFolder();
    if (folderPath == null || folderPath.trim().isEmpty()) {
      return false;
    }

    // Both sides are canonical files, so relative segments or different spellings of the same path
    // do not defeat the prefix check.
    File file = DescriptorUrls.getCanonicalFile(editorLocation);
    if (file == null) {
      return false;
    }
    File folder = URLUtil.getCanonicalFile(new File(folderPath));
    try {
      // Path.startsWith compares whole name elements, so /a/templates2/x.xml is not inside
      // /a/templates.
      return file.toPath().startsWith(folder.toPath());
    } catch (InvalidPathException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot check if " + file + " is inside " + folder + ": " + e.getMessage(), e);
      }
      return false;
    }
  }
}
