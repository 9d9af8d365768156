package ro.dalvetec.exml.zip;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.plaf.BorderUIResource;
import javax.swing.tree.TreePath;

import net.java.truevfs.access.TFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * Panel that shows a tree view of an archive structure.
 */
public class ArchiveBrowserPanel extends JPanel {
  /**
   * Translator helper class for I18N.
   */
  protected static Translator messages = I18nManager.getTranslator();
  
  /** Logger to send debug messages to */
  private static final Logger logger = LoggerFactory.getLogger(ArchiveBrowserPanel.class.getName());

  /** Displays the contents of the zip file */
  protected ArchiveTreeView archiveTree;

  /** 
   * Create the basic archive browser data structure.
   */
  public ArchiveBrowserPanel() {
    super();
    setLayout(new BorderLayout());

    archiveTree = new ArchiveTreeView();
    archiveTree.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Two or more clicks count, so a triple click also opens the archive.
        if (e.getClickCount() >= 2) {
          TreePath path = archiveTree.getSelectionPath();
          if (path != null) {
            // The tree's path components are File objects.
            File selectedFile = (File) path.getLastPathComponent();
            // Only files open; folders are left to the tree's own handling.
            if(selectedFile.isFile()){
              openSelectedArchive();
            }
          }
        }
      }
    });

    ScrollPanel scrollPanel = new ScrollPanel(archiveTree){
      @Override
      public boolean isAutoHideEnabled() {
        // The scroll bars stay visible instead of hiding automatically.
        return false;
      }
    };
    // Only a one-pixel top border, in the theme's tab border color.
    scrollPanel.setBorder(new BorderUIResource.MatteBorderUIResource(1, 0, 0, 0,
        ColorConverter.fromRgbArray(ThemeManager.getInstance().getViewTabsBorderColor())));
    scrollPanel.setBackground(archiveTree.getBackground());
    add(scrollPanel, BorderLayout.CENTER);
  }

  /**
   * The action to perform over the selected archive.
   */
  protected void openSelectedArchive() {
    // Implemented in subclasses 
  }

  /** Opens the contents of the specified archive in this panel */
  public boolean openArchive(URL inputURL) {
    // Closed before any checks, even when the URL is null or rejected.
    archiveTree.closeArchive();
    if (inputURL != null) {
      // Only local file URLs can be browsed; any other protocol just shows a warning.
      if ("file".equals(inputURL.getProtocol())) {
        File inputFile = URLUtil.getCanonicalFileFromFileUrl(inputURL);
        try {
          return archiveTree.openArchive(inputFile);
        } 
        catch (Exception e) {
          logger.error(e, e);
          Application.getInstance().showErrorMessage(
              messages.getString("Unknown_archive_format_or_corrupted_archive")
                  + ": " + inputFile.getAbsolutePath() + "\n"
                  + e.getMessage(), messages.getString("Error"));
        }
      } 
      else {
        Application.getInstance().showWarningMessage(
        		messages.getString("Archive_browsing_remote_archives_warning"), 
        		(String) null);
      }
    }
    // Reached for a null URL, a remote URL or a failure.
    return false;
  }  

  /**
   * Return the URL to the currently selected archive.
   * 
   * @return URL   Currently selected archive or <code>null</code>.
   * @throws MalformedURLException
   */
  public URL getSelectedArchiveURL()
      throws MalformedURLException {
    URL url = null;
    TFile selectedArchive = archiveTree.getCurrentArchive();
    // A folder or missing selection yields null.
    if (selectedArchive != null && selectedArchive.isFile()) {
      url = ArchiveUtilHolder.getArchiveUtil().archiveFileToURL(selectedArchive);
    }
    return url;
  }
}
