/*
 * Lets the user type or pick an archive path in a chooser at the top and browse that archive's
 * contents in a tree below, returning the URL of the chosen entry. When the chooser's path
 * changes, the archive opens in the tree and the first row is selected. Each tree selection change
 * turns OK on only when the selected URL maps to a regular file. chooseArchive can preload the
 * top-level archive of a suggested URL, shows the dialog, and reads the selection only when the
 * result is 1. It then clears both chooser and tree, because one shared instance is reused.
 */
package ro.dalvetec.exml.zip;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.java.truevfs.access.TFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.ui.DirectoryFileChooser;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.MessageOptionPane;
import ro.dalvetec.util.SimpleFileFilter;

/**
 * <code>JDialog</code> to browse zip file system trees.
 *
 */
public class ArchiveBrowserDialog extends BaseDialog {
  
  private static final Logger logger = LoggerFactory.getLogger(ArchiveBrowserDialog.class.getName());
  
  /** Chooser for the archive path */
  private final DirectoryFileChooser fileChooser;

  /** Archive tree panel */
  private final ArchiveBrowserPanel archiveTree;
   
  /** Singleton instance */
  private static ArchiveBrowserDialog instance;
  
  /**
   * Constructor.
   */
  private ArchiveBrowserDialog() {
    super(true, 3);
    
    setTitleTag("Archive_Browser");
    // OK stays off until a tree selection resolves to a file, so an empty or directory selection
    // cannot be confirmed.
    setOkButtonEnabled(false);
    
    JPanel contentPane = new JPanel(new BorderLayout());
    // The panel's open action works as a shortcut for OK, and only while OK is enabled, so it
    // follows the same file-only rule.
    archiveTree = new ArchiveBrowserPanel() {
      @Override
	protected void openSelectedArchive() {
        if (isOKButtonEnabled()) {
          doOk();
        }
      }
    };
    // Single selection matches getSelectedArchiveURL, which yields one URL.
    archiveTree.archiveTree.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    archiveTree.archiveTree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
	public void valueChanged(TreeSelectionEvent e) {
        try {
          URL u = archiveTree.getSelectedArchiveURL();
          if (u != null) {
            // isFile is false for directories, including folders inside the archive, so OK stays
            // disabled for them. If the URL cannot be converted, the error is only logged and OK
            // keeps its previous state.
            File f = ArchiveUtilHolder.getArchiveUtil().archiveURLToFile(u);
            setOkButtonEnabled(f.isFile());
          }
          else {
            setOkButtonEnabled(false);
          }
        } 
        catch (MalformedURLException e1) {
          logger.error(e1, e1);
        }
        catch (IOException e1) {
          logger.error(e1, e1);
        }
      }
    });
    archiveTree.setBorder(BorderUtil.createTitledBorder(messages.getString("Content")));
    
    contentPane.add(archiveTree, BorderLayout.CENTER);
    
    JPanel northPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gridBagConstr = new GridBagConstraints();
    gridBagConstr.gridx = 0;
    gridBagConstr.gridy = 0;
    gridBagConstr.ipadx = 5;
    gridBagConstr.ipady = 5;
    gridBagConstr.fill = GridBagConstraints.NONE;
    gridBagConstr.weightx = 0;
    gridBagConstr.weighty = 0;
    
    northPanel.add(new JLabel(messages.getString("Path")), gridBagConstr);
    fileChooser = new DirectoryFileChooser(
        false,
        true,
        ArchiveFileFilters.getFilters().toArray(new SimpleFileFilter[0]),
        "archive_browser") {
      @Override
	public void pathChanged(File currentDirectory) {
        if (currentDirectory != null) {
          try {
            // A path that cannot become a URL clears the tree instead of leaving the previous
            // archive shown.
            URL archiveURL = URLUtil.correct(currentDirectory);
            if (archiveTree.openArchive(archiveURL)) {
              archiveTree.archiveTree.requestFocus();
              // Selecting row 0 is deferred to a later UI event, and the row-count check skips an
              // archive that shows no rows.
              UiUtil.invokeLater(new Runnable() {
                @Override
                public void run() {
                  if (archiveTree.archiveTree.getRowCount() > 0) {
                    archiveTree.archiveTree.setSelectionRow(0);
                  }
                } 
              });
            }
          } 
          catch (MalformedURLException e) {
            archiveTree.openArchive(null);
          }
        }
        else {
          archiveTree.openArchive(null);
        }
      }
      @Override
    protected boolean isValidPath(String filePath) {
        boolean isValid = true;
        if (!new TFile(filePath).exists()) {
          isValid = false;
        }
        return isValid;
      }
    };
    // The chooser goes in the second column with weightx 1 and horizontal fill, so it takes the
    // spare width while the label keeps its natural size.
    gridBagConstr.gridx ++;
    gridBagConstr.weightx = 1;
    gridBagConstr.fill = GridBagConstraints.HORIZONTAL;
    northPanel.add(fileChooser, gridBagConstr);
    
    contentPane.add(northPanel, BorderLayout.NORTH);
    getContentPane().add(contentPane);
    
    setSize(550, 400);
  }
  
  /**
   * The only method that allows you to obtain an instance of the class.
   * @return The unique instance of the class.
   */
  public static ArchiveBrowserDialog getInstance() {
    // The instance is created on the first call and reused afterwards, so chooser state and tree
    // are shared by every caller.
    if (instance == null) {
      instance = new ArchiveBrowserDialog();
    }
    return instance;
  }
  
  /**
   * Retrieves the help page ID.
   * 
   * @return The help page ID.
   */
  @Override
  public String getHelpPageID() {
    return "archive-browser-view";
  }
  
  /**
   * Shows the dialog.
   * @param locationInfo Not used.
   */
  public static void showDialog(String[] locationInfo) {
    // locationInfo is ignored, and the dialog opens with whatever state the shared instance holds.
    ArchiveBrowserDialog dialog = getInstance();
    dialog.setVisible(true);
  }
  
  /*
   * Returns the url of the selected archive entry.
   * 
   * @return null in case of error, the url otherwise .
   */
  private URL getSelectedArchiveUrl(){
    // On a malformed URL the error is shown to the user and null is returned, so chooseArchive
    // returns null too.
    try {
      return archiveTree.getSelectedArchiveURL();
    } catch (MalformedURLException e) {
      MessageOptionPane.showSimpleMessage(messages.getString("Error") + ": " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
    }
    return null;
  }
  
  /**
   * Allows the user to choose a compressed archive or a location inside
   * a compressed archive.
   * Also opens the top level archive of the suggested archive, if any.
   * @param suggestedArchive An optional already selected archive
   * @return The selected URL if the user clicks 'OK', <code>null</code> otherwise.
   */
  public URL chooseArchive(URL suggestedArchive) {
    URL archive = null;
    if (suggestedArchive != null) {
      try {
        // Only a TFile result is walked up to its outermost archive. For example, an entry inside
        // inner.zip nested in outer.zip preloads outer.zip in both chooser and tree.
        File file = ArchiveUtilHolder.getArchiveUtil().archiveURLToFile(suggestedArchive);
        if (file instanceof TFile) {
          TFile tfile = ((TFile) file).getTopLevelArchive();
          if (tfile != null) {
            fileChooser.setChosenFile(tfile);
            archiveTree.openArchive(URLUtil.correct(tfile));
          }
        }
      } catch (MalformedURLException e) {
        // A malformed suggestion is ignored, and the dialog still opens with no archive loaded.
        if (logger.isDebugEnabled()) {
          logger.debug(e, e);
        }
      } catch (IOException e) {
        Application.getInstance().showErrorMessage(e);
      }
    }
    setVisible(true);
    // Result 1 is taken as OK, and any other result leaves archive null.
    if (getResult() == 1) {
      archive = getSelectedArchiveUrl();
    }
    // Both chooser and tree are reset after every use, so the next call starts empty unless a
    // suggestion is given.
    fileChooser.setChosenFile(null);
    archiveTree.openArchive(null);
    return archive;
  }
  
  /**
   * @return The {@link #fileChooser}.
   */
  public DirectoryFileChooser getFileChooser() {
    return fileChooser;
  }
  
  /**
   * @return The {@link #archiveTree}.
   */
  public ArchiveBrowserPanel getArchiveTree() {
    return archiveTree;
  }

}
