/*
 * Swing panel that shows an opened archive as a tree, with a tool bar holding the archive-open
 * command and a right-click menu built from an ordered list of commands. The constructor wires
 * everything: it links the inner tree panel back to the view, fills the command list, hooks the
 * popup on the tree and registers a listener with the shared archive file manager so that writes
 * to entries refresh the tree. The commands call back into the view through the
 * ArchiveEntryContext methods. Those methods report the root, selection and folder, bracket long
 * work with a wait cursor and re-enable the menu afterwards.
 */
package ro.dalvetec.exml.zip.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

import net.java.truevfs.access.TFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.ArchiveHistory;
import ro.dalvetec.exml.editor.ClipboardHelper;
import ro.dalvetec.exml.editor.opener.FileOpener;
import ro.dalvetec.exml.zip.ArchiveBrowserPanel;
import ro.dalvetec.exml.zip.ArchiveDropHandler;
import ro.dalvetec.exml.zip.ArchiveEntryContext;
import ro.dalvetec.exml.zip.ArchiveFileManager;
import ro.dalvetec.exml.zip.ArchiveListener;
import ro.dalvetec.exml.zip.ArchiveTreeView;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;
import ro.dalvetec.exml.zip.ZipTreeController;
import ro.dalvetec.exml.zip.actions.ArchiveAction;
import ro.dalvetec.exml.zip.actions.CloseArchiveAction;
import ro.dalvetec.exml.zip.actions.CopyAction;
import ro.dalvetec.exml.zip.actions.CutAction;
import ro.dalvetec.exml.zip.actions.ImportFilesAction;
import ro.dalvetec.exml.zip.actions.OpenFilesAction;
import ro.dalvetec.exml.zip.actions.PasteAction;
import ro.dalvetec.exml.zip.actions.RefreshAction;
import ro.dalvetec.find.FileResource;
import ro.dalvetec.find.FindOptions;
import ro.dalvetec.find.FindReplaceRunner;
import ro.dalvetec.find.SearchCallback;
import ro.dalvetec.ui.FileChooser;
import ro.dalvetec.ui.FileChooserSingleton;
import ro.dalvetec.ui.application.action.BaseAction;

/**
 * The Archive Browser view: the tree of an archive opened in the browser, with its commands on
 * the tool bar and in the tree's context menu. It hosts the archive commands (the
 * {@link ro.dalvetec.exml.zip.ArchiveBrowser} they work in), pastes what the clipboard holds
 * into the selected folder and refreshes the tree when an entry of the archive is written.
 */
public class ArchiveBrowserView extends JPanel implements ArchiveEntryContext {
  private static final long serialVersionUID = 1L;

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ArchiveBrowserView.class.getName());

  /**
   * The panel that gives access to its tree.
   */
  private static class TreePanel extends ArchiveBrowserPanel {
    private static final long serialVersionUID = 1L;

    /** The view that opens the entries. */
    private ArchiveBrowserView view;

    /** @return The tree. */
    ArchiveTreeView getTree() {
      // Hands out the inherited tree field so the view can query and change the selection, the
      // root and the open archive.
      return archiveTree;
    }

    @Override
    protected void openSelectedArchive() {
      // Relies on view having been set in the view's constructor; before that assignment this call
      // would throw a NullPointerException.
      view.getFileOpenerAction().execute();
    }
  }

  /**
   * The tree panel.
   */
  private final TreePanel panel = new TreePanel();

  /**
   * The archives opened in the view.
   */
  private final ArchiveHistory history = new ArchiveHistory();

  /**
   * The commands shown in the context menu, <code>null</code> for a separator.
   */
  private final List<BaseAction> actions = new ArrayList<BaseAction>();

  /**
   * Opens the selected entries.
   */
  private final ArchiveAction openFiles = new OpenFilesAction(this);

  /**
   * Pastes the clipboard into the selected folder.
   */
  private final ArchiveDropHandler pasteHandler = new ArchiveDropHandler(this) {
    @Override
    protected List condenseDroppedFiles(List selectedDroppedFiles) {
      // The dropped list is expected to hold File objects; they become an array because
      // condenseFiles takes one, and its result is copied back into a new list.
      File[] files = (File[]) selectedDroppedFiles.toArray(new File[0]);
      List<File> condensed = new ArrayList<File>();
      for (File f : ArchiveUtilHolder.getArchiveUtil().condenseFiles(files)) {
        condensed.add(f);
      }
      return condensed;
    }

    @Override
    protected void onMoveCompleted() {
      // The moved entries are gone, so the clipboard no longer points at anything.
      ClipboardHelper.setClipboardContents(new StringSelection(""), null);
    }

    @Override
    protected Object getDropData() {
      Transferable contents = ClipboardHelper.getSystemClipboardContents();
      Object data = null;
      try {
        if (contents != null) {
          // The archive's own path flavor is tried first, so a copy made inside the tree is pasted
          // as archive entries even if the clipboard also offers a plain file list; with neither
          // flavor, an empty clipboard or a read error the result is null.
          if (contents.isDataFlavorSupported(ArchiveTreeView.ARCHIVE_PATHS_FLAVOR)) {
            data = contents.getTransferData(ArchiveTreeView.ARCHIVE_PATHS_FLAVOR);
          } else if (contents.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            data = contents.getTransferData(DataFlavor.javaFileListFlavor);
          }
        }
      } catch (Exception e) {
        logger.warn("Cannot read the clipboard: " + e.getMessage(), e);
      }
      return data;
    }
  };

  /**
   * Refreshes the tree when an entry of its archive is written.
   */
  private final ArchiveListener archiveListener = new ArchiveListener() {
    @Override
    public void zipEntryModified(TFile zipFile) {
      // Called with the archive whose entry was written; the tree is asked to reload that archive.
      panel.getTree().refreshArchive(zipFile);
    }

    @Override
    public void archiveClosed(URL archiveLocation) {
      // The tree closes its archive itself.
    }
  };

  /**
   * Constructor.
   */
  public ArchiveBrowserView() {
    super(new BorderLayout());
    // Must happen before any command runs, because the tree panel opens entries through this back
    // reference.
    panel.view = this;
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    // This OpenArchiveAction is the one of this package, unlike the fully qualified class of the
    // actions package used in the menu below.
    toolBar.add(new OpenArchiveAction(this));
    add(toolBar, BorderLayout.NORTH);
    add(panel, BorderLayout.CENTER);

    // Each menu entry wraps an archive command under a message key, which is also its tag for
    // getAction; the order of the addAction calls is the order of the menu.
    addAction(new ArchiveBrowserAction("Open", null, null, false, openFiles) {});
    addAction(new ArchiveBrowserAction("Open_archive_in_editor", null, null, false,
        new ro.dalvetec.exml.zip.actions.OpenArchiveAction(this)) {});
    addAction(new ArchiveBrowserAction("Open_in_image_preview", null, null, false,
        new ro.dalvetec.exml.zip.actions.OpenInImagePreviewAction(this)) {});
    // A null in the list becomes a separator in createContextMenu and is skipped by getAction and
    // updateActions.
    actions.add(null);
    addAction(new NewFileAction(this));
    addAction(new NewFolderAction(this));
    addAction(new ArchiveBrowserAction("Import_files", null, null, false, new ImportFilesAction(this) {
      @Override
      protected File[] getSourceFiles() {
        // The shared chooser is switched to multi-selection before it is shown; a cancelled dialog
        // yields null instead of files.
        FileChooser fc = FileChooserSingleton.getFileChooserInstance();
        fc.setMultiSelectionEnabled(true);
        return fc.showOpenDialog() == FileChooser.APPROVE_OPTION ? fc.getSelectedFiles() : null;
      }
    }) {});
    addAction(new ExtractAction(this));
    actions.add(null);
    addAction(new ArchiveBrowserAction("Cut", null, null, false, new CutAction(this)) {});
    addAction(new ArchiveBrowserAction("Copy", null, null, false, new CopyAction(this)) {});
    addAction(new ArchiveBrowserAction("Paste", null, null, false, new PasteAction(this)) {});
    addAction(new CopyLocationAction(this));
    actions.add(null);
    addAction(new RenameAction(this));
    addAction(new DeleteAction(this));
    actions.add(null);
    // Enabled only while an archive is open, since getArchiveRootURL is null otherwise; running it
    // prompts for the texts and replaces across the archive.
    addAction(new FindReplaceAction(new ArchiveAction(this) {
      @Override
      public boolean isEnabled() {
        return getArchiveRootURL() != null;
      }

      @Override
      public void perform() {
        findReplaceInFiles();
      }
    }));
    addAction(new ArchiveBrowserAction("Validate_and_check_for_completeness", null, null, false,
        new ValidateWithProgressAction(this)) {});
    addAction(new ArchiveBrowserAction("Refresh", null, null, false, new RefreshAction(this)) {});
    addAction(new PropertiesAction(this));
    addAction(new ArchiveBrowserAction("Close_archive", null, null, false, new CloseArchiveAction(this)) {});

    // Both press and release are watched because which of them is the popup trigger depends on the
    // platform; showMenu ignores the other one.
    panel.getTree().addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        showMenu(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        showMenu(e);
      }
    });
    // Registered last, once the tree exists, so entry writes reported by the shared manager reach
    // this tree.
    ArchiveFileManager.getInstance().addListener(archiveListener);
  }

  /**
   * Replaces a regular expression in the selected entries of the archive (all of them when none
   * is selected) and tells how many matches were replaced.
   */
  private void findReplaceInFiles() {
    Object find = JOptionPane.showInputDialog(this, ro.dalvetec.i18n.I18nManager.getTranslator().getString("Find"), "");
    // A cancelled or empty find text skips the second prompt and leaves replace null, which ends
    // the method; an empty replacement is accepted and replaces the matches with nothing.
    Object replace = find != null && !find.toString().isEmpty()
        ? JOptionPane.showInputDialog(this, ro.dalvetec.i18n.I18nManager.getTranslator().getString("Replace_with"), "") : null;
    if (replace == null) {
      return;
    }
    // With no selection the archive root is taken, so the whole archive is covered; folders are
    // expanded to their files by collectFiles.
    TFile[] selected = panel.getTree().getSelectedFiles(true);
    List<TFile> files = new ArrayList<TFile>();
    for (TFile file : selected != null ? selected : new TFile[] {(TFile) panel.getTree().getRootModel()}) {
      collectFiles(file, files);
    }
    FindOptions options = new FindOptions();
    // Both texts are always taken as a regular expression and its replacement, so characters such
    // as . or * in the find text act as regex syntax.
    options.setRegexp(true);
    int replaced = 0;
    try {
      for (TFile file : files) {
        // The per-file counts are summed; the first exception ends the loop and shows the error,
        // and the message below still reports the count reached up to then.
        replaced += new FindReplaceRunner().findAndReplace(new FileResource(file), new SearchCallback() {
        }, false, false, find.toString(), replace.toString(), null, options, false, null);
      }
    } catch (Exception e) {
      Application.getInstance().showErrorMessage(e);
    }
    JOptionPane.showMessageDialog(this, ro.dalvetec.i18n.I18nManager.getTranslator().getString("Find_replace_in_files")
        + " " + replaced);
  }

  /**
   * @param file A file or folder of the archive.
   * @param files Receives the file, or the files under the folder.
   */
  private static void collectFiles(TFile file, List<TFile> files) {
    // Depth-first: a folder contributes every file beneath it, nested folders included, in the
    // order listFiles returns them; a file contributes itself.
    if (file.isDirectory()) {
      for (TFile child : file.listFiles()) {
        collectFiles(child, files);
      }
    } else {
      files.add(file);
    }
  }

  /**
   * Adds a command to the context menu.
   */
  private void addAction(BaseAction action) {
    actions.add(action);
  }

  /**
   * @return The command that opens the selected entries.
   */
  private ArchiveAction getFileOpenerAction() {
    return openFiles;
  }

  /**
   * Shows the context menu for a popup trigger, after selecting the node under the mouse.
   */
  private void showMenu(MouseEvent e) {
    if (!e.isPopupTrigger()) {
      return;
    }
    ArchiveTreeView tree = panel.getTree();
    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
    // Right-clicking a node outside the selection selects it alone, while right-clicking inside a
    // multi-selection keeps it so the commands act on all selected entries; a click on empty space
    // leaves the selection as it is.
    if (path != null && !tree.isPathSelected(path)) {
      tree.setSelectionPath(path);
    }
    createContextMenu().show(tree, e.getX(), e.getY());
  }

  /**
   * @return The context menu, its commands enabled after the selection.
   */
  public JPopupMenu createContextMenu() {
    // A new menu is built on every popup, after the enabled states are refreshed, so it always
    // reflects the current selection.
    JPopupMenu menu = new JPopupMenu();
    updateActions();
    for (BaseAction action : actions) {
      if (action == null) {
        menu.addSeparator();
      } else {
        menu.add(action);
      }
    }
    return menu;
  }

  /**
   * Enables the commands after the state of the tree.
   */
  private void updateActions() {
    for (BaseAction action : actions) {
      // Only ArchiveBrowserAction entries are refreshed; separators and other commands keep their
      // current enabled state.
      if (action instanceof ArchiveBrowserAction) {
        ((ArchiveBrowserAction) action).updateEnabledState();
      }
    }
  }

  /**
   * @param tag An action tag (its message key).
   * @return The command of the context menu with the tag, <code>null</code> if none.
   */
  public BaseAction getAction(String tag) {
    for (BaseAction action : actions) {
      // The tag must not be null; the first command whose tag equals it is returned.
      if (action != null && tag.equals(action.getTag())) {
        return action;
      }
    }
    return null;
  }

  /**
   * @return The archives opened in the view.
   */
  public ArchiveHistory getHistory() {
    return history;
  }

  @Override
  public boolean openArchive(URL root) {
    return openArchive(root, true);
  }

  @Override
  public boolean openArchive(URL root, boolean open) {
    // The history records the root only when the tree accepted it, and only then is the
    // Archive_Browser view brought up; the commands are refreshed either way.
    boolean opened = panel.openArchive(root);
    if (opened) {
      history.addEntry(root.toString());
      Application.getInstance().showDockableView("Archive_Browser", false);
    }
    updateActions();
    return opened;
  }

  @Override
  public ZipTreeController getArchiveBrowserTree() {
    return panel.getTree();
  }

  @Override
  public void actionStarted() {
    // Paired with actionFinished, which clears the cursor so the panel falls back to its parent's
    // cursor and re-enables the commands for the new state.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  @Override
  public void actionFinished() {
    setCursor(null);
    updateActions();
  }

  @Override
  public FileOpener getFileOpener() {
    // Every URL handed to this opener goes to the application's editor.
    return url -> Application.getInstance().openInEditor(url);
  }

  @Override
  public Object getHostComponent() {
    return this;
  }

  @Override
  public URL getArchiveRootURL() {
    // Null when no archive is open or the root is not a File; a root that cannot become a URL is
    // logged and also gives null.
    Object root = panel.getTree().getRootModel();
    if (root instanceof File) {
      try {
        return URLUtil.correct((File) root);
      } catch (MalformedURLException e) {
        logger.warn(e.getMessage(), e);
      }
    }
    return null;
  }

  @Override
  public void paste() {
    pasteHandler.handleDrop();
  }

  @Override
  public void closeArchiveBrowser() {
    panel.getTree().closeArchive();
  }

  @Override
  public File getFolder() {
    TFile selected = panel.getTree().getCurrentArchive();
    // A selected file gives its parent folder and a selected folder gives itself, so new entries
    // land beside a file or inside a folder; nothing selected gives null.
    if (selected != null && !selected.isDirectory()) {
      return selected.getParentFile();
    }
    return selected;
  }

  @Override
  public String getFileName() {
    TFile selected = panel.getTree().getCurrentArchive();
    // Only a selected file has a name here; a folder or no selection gives null.
    return selected != null && !selected.isDirectory() ? selected.getName() : null;
  }
}
