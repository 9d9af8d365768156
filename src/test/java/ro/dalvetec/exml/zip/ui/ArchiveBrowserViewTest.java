/*
 * Drives the Archive Browser view on real zip files on disk, with the Application singleton
 * replaced by a stub that writes error and status messages, opened URLs and shown views into one
 * list and keeps the last published problem list. Each test starts from a fresh archive holding
 * docs/a.xml, opened in a view built on the event thread. Selections and commands run on the event
 * thread and are followed by flush, so queued tree work settles before the archive is reread with
 * ZipFile. Modal dialogs raised by commands are answered by polling the open windows. After each
 * test the browser is closed and the Application instance is cleared.
 */
package ro.dalvetec.exml.zip.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import net.java.truevfs.access.TFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.StartupInitializer;
import ro.dalvetec.exml.editor.ClipboardHelper;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.ProblemCategory;
import ro.dalvetec.exml.editor.template.TemplateContext;
import ro.dalvetec.exml.zip.ArchiveTreeModel;
import ro.dalvetec.exml.zip.ArchiveTreeView;
import ro.dalvetec.exml.zip.actions.ArchiveAction;
import ro.dalvetec.exml.zip.actions.ExtractAction;
import ro.dalvetec.exml.zip.actions.NewFileFromTemplateAction;
import ro.dalvetec.exml.zip.actions.NewFolderAction;
import ro.dalvetec.template.EditorTemplateWithContent;
import ro.dalvetec.template.FileTemplate;
import ro.dalvetec.ui.DialogProgressListener;
import ro.dalvetec.ui.ProgressListener;

/**
 * The commands of the Archive Browser view on an archive opened in it.
 */
public class ArchiveBrowserViewTest {

  /**
   * JUnit injects a new temporary folder for each test; it holds the archive, the templates, the
   * documents and the extraction target.
   */
  @TempDir
  Path dir;

  /** The archive. */
  private File zip;

  /** The view. */
  private ArchiveBrowserView view;

  /** What the application was asked to show. */
  private final List<String> shown = new ArrayList<String>();

  /** The problems published. */
  private List<DocumentPositionedInfo> problems;

  /** The open editors, <code>null</code> for none. */
  private ro.dalvetec.exml.editor.EditorManager editors;

  /** The answer to the question about the unsaved changes. */
  private int answer;

  @BeforeEach
  public void open() throws Exception {
    // Startup initialization runs before the stub is installed and before any view is built.
    StartupInitializer.init();
    Application.setInstance(new Application() {
      @Override
      public void showErrorMessage(String message, String title) {
        // Errors and status messages share one list, so a check such as "Validation Failed."
        // passes whichever way the text was shown.
        shown.add(message);
      }

      @Override
      public void showStatusMessage(String message, Object messageType) {
        shown.add(message);
      }

      @Override
      public boolean openInEditor(URL url) {
        // Returning true reports the open as handled, so nothing else is attempted; the test later
        // checks for the URL text.
        shown.add(url.toString());
        return true;
      }

      @Override
      public void updateProblemResults(String tabTitle, List<DocumentPositionedInfo> list,
          ProblemCategory category) {
        // The list is kept by reference and stays null until something publishes, which
        // validateAsksAboutUnsavedChanges uses to tell that no validation ran.
        problems = list;
      }

      @Override
      public void showDockableView(String viewKey, boolean requestFocus) {
        shown.add("view " + viewKey);
      }

      @Override
      public ro.dalvetec.exml.editor.EditorManager2 getEditorManager() {
        // The field is read at each call, so a test that assigns editors after setup is seen; it
        // is null otherwise.
        return editors;
      }

      @Override
      public int[] showComplexQuestionDialog(String title, String message, String[] buttonNames,
          int[] buttonIds, String checkboxMessage, int cancelId) {
        // Every question returns the single preset answer, whatever the buttons; the field
        // defaults to 0, which is JOptionPane.YES_OPTION.
        return new int[] {answer};
      }
    });
    zip = dir.resolve("t.zip").toFile();
    // Only the file entry docs/a.xml is written, so the folder docs exists only as a path prefix
    // inside the archive.
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
      zos.putNextEntry(new ZipEntry("docs/a.xml"));
      zos.write("<a/>".getBytes(StandardCharsets.UTF_8));
      zos.closeEntry();
    }
    // The view is a Swing component, so it is built on the event thread; invokeAndWait makes the
    // field visible to the test thread before it is used.
    SwingUtilities.invokeAndWait(() -> view = new ArchiveBrowserView());
    assertTrue(view.openArchive(zip.toURI().toURL()));
    flush();
  }

  @AfterEach
  public void close() throws Exception {
    // The flush after closing lets queued tasks run while the stub is still installed.
    SwingUtilities.invokeAndWait(() -> view.closeArchiveBrowser());
    flush();
    Application.setInstance(null);
  }

  /** Runs what the tree queued on the event thread. */
  private static void flush() throws Exception {
    // Each empty invokeAndWait returns only after every event queued before it has run, and tasks
    // queued by those events need another round; three rounds cover work that re-queues itself up
    // to twice.
    for (int i = 0; i < 3; i++) {
      SwingUtilities.invokeAndWait(() -> { });
    }
  }

  /** Selects an entry of the archive. */
  private void select(String entry) throws Exception {
    flush();
    ArchiveTreeView tree = (ArchiveTreeView) view.getArchiveBrowserTree();
    // An empty entry selects the archive root itself, as the paste, properties and validation
    // tests need.
    TFile file = entry.isEmpty() ? new TFile(zip) : new TFile(zip, entry);
    // The model maps the TFile to its tree path; the selection is set on the event thread so the
    // view's actions see it.
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(((ArchiveTreeModel) tree.getModel()).getTreePath(file)));
  }

  /** Runs a command of the context menu. */
  private void run(String tag) throws Exception {
    // Commands are looked up by their tag and fired with a null event.
    SwingUtilities.invokeAndWait(() -> view.getAction(tag).actionPerformed(null));
    flush();
  }

  /** @return The entry of the archive on disk, <code>null</code> if absent. */
  private ZipEntry entry(String name) throws Exception {
    // The archive is read with java.util.zip rather than through the view, so only changes already
    // written to the file count; folder entries end with a slash, as in docs/img/.
    try (ZipFile zf = new ZipFile(zip)) {
      return zf.getEntry(name);
    }
  }

  @Test
  public void newFolderPasteDeleteAndRename() throws Exception {
    select("docs");
    // Overriding getNewName gives the folder name without a prompt; the folder is created under
    // the selected docs.
    new NewFolderAction(view) {
      @Override
      protected String getNewName() {
        return "img";
      }
    }.execute();
    assertNotNull(entry("docs/img/"));

    // Copy a.xml and paste it onto itself: a renamed copy.
    select("docs/a.xml");
    run("Copy");
    // With the copy's own folder as the target, the paste cannot reuse the name, so "a - Copy.xml"
    // is expected next to the original.
    run("Paste");
    assertNotNull(entry("docs/a - Copy.xml"));

    select("docs/a - Copy.xml");
    ((DeleteAction) view.getAction("Delete")).setSkipConfirm(true);
    // The confirmation is switched off just before, so the delete runs without a dialog.
    run("Delete");
    assertNull(entry("docs/a - Copy.xml"));

    select("docs/img");
    // computeNewName returns "pics" for any current name, so no input dialog is shown.
    new ro.dalvetec.exml.zip.actions.RenameAction(view) {
      @Override
      protected String computeNewName(String name) {
        return "pics";
      }
    }.execute();
    assertNotNull(entry("docs/pics/"));
    assertNull(entry("docs/img/"));
  }

  /**
   * Cut, then Paste where an entry of the same name exists, answered Cancel: the cut entry stays.
   * A later Paste there asks again.
   */
  @Test
  public void pasteOverExistingEntryAsksAndKeepsIt() throws Exception {
    // An a.xml at the archive root makes pasting docs/a.xml there collide; both Cut and Copy must
    // ask before overwriting.
    new TFile(zip, "a.xml").createNewFile();
    for (String command : new String[] {"Cut", "Copy"}) {
      select("docs/a.xml");
      run(command);
      select("");
      // invokeLater is used because Paste opens a modal question; invokeAndWait would block until
      // it closed.
      SwingUtilities.invokeLater(() -> view.getAction("Paste").actionPerformed(null));
      javax.swing.JOptionPane[] pane = new javax.swing.JOptionPane[1];
      // Polls up to 100 times at 100 ms, about ten seconds, for a showing dialog that contains an
      // option pane.
      for (int i = 0; i < 100 && pane[0] == null; i++) {
        Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> {
          for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof javax.swing.JDialog && w.isShowing()) {
              pane[0] = (javax.swing.JOptionPane) find(w, javax.swing.JOptionPane.class);
            }
          }
        });
      }
      assertNotNull(pane[0], command);
      // Setting the value to "Cancel" closes the question as if that button were pressed.
      SwingUtilities.invokeAndWait(() -> pane[0].setValue("Cancel"));
      flush();
      // After Cut plus Cancel the source entry must still exist, so the cut did not remove it
      // early.
      assertTrue(new TFile(zip, "docs/a.xml").exists(), command);
    }
  }

  @Test
  public void extractCopyLocationOpenAndProperties() throws Exception {
    File out = dir.resolve("out").toFile();
    out.mkdirs();
    select("docs/a.xml");
    // Both overrides replace the prompts: progress goes to a dialog listener, and the destination
    // is the out folder.
    new ExtractAction(view) {
      @Override
      protected ProgressListener getProgressListener() {
        return new DialogProgressListener();
      }

      @Override
      protected File getDestinationDir() {
        return out;
      }
    }.execute();
    // The entry is extracted without its docs folder, straight into out/a.xml.
    assertEquals("<a/>", new String(Files.readAllBytes(new File(out, "a.xml").toPath()), StandardCharsets.UTF_8));

    // The expected location is "zip:", then the archive's file URL, then "!/" and the entry path.
    String location = "zip:" + zip.toURI().toURL() + "!/docs/a.xml";
    run("Copy_location");
    assertEquals(location, ClipboardHelper.getSystemClipboardContents().getTransferData(DataFlavor.stringFlavor));
    run("Open");
    // Open hands this location to openInEditor, which the stub records.
    assertTrue(shown.contains(location));

    select("");
    run("Properties");
    flush();
    ro.dalvetec.exml.editor.properties.EditorProperties props = ro.dalvetec.exml.editor.properties.EditorProperties.getInstance();
    assertEquals("1", props.getPropertyValue(1));
    // Properties also asks for the Properties dockable view, which the stub records as "view
    // Properties".
    assertTrue(shown.contains("view Properties"), shown.toString());
  }

  @Test
  public void newFileFromTemplate() throws Exception {
    File template = dir.resolve("tpl.xml").toFile();
    Files.write(template.toPath(), "<n/>".getBytes(StandardCharsets.UTF_8));
    // The new file goes into the selected folder, which view.getFolder() passes on below.
    select("docs");
    new NewFileFromTemplateAction(view) {
      @Override
      protected TemplateContext getTemplateDescriptor() {
        return new TemplateContext() {
          @Override
          public String getCurrentName() {
            return "n.xml";
          }

          @Override
          public EditorTemplate getCurrentTemplate() {
            // The template's content, "<n/>", is what the created entry must hold.
            return new FileTemplate(template, "test", false);
          }

          @Override
          public String getBaseLocation() {
            return null;
          }

          @Override
          public String getSourceLocation() {
            return null;
          }
        };
      }

      @Override
      protected void writeWithContent(URL archiveFileURL, EditorTemplateWithContent templateWithContent)
          throws java.io.IOException {
        // The file is written by TemplateFileCreator as n.xml in the view's current folder.
        ro.dalvetec.exml.editor.pagetext.template.TemplateFileCreator.create(view.getFolder(), "n.xml",
            view, templateWithContent, archiveFileURL);
      }
    }.execute();
    flush();
    try (ZipFile zf = new ZipFile(zip)) {
      assertEquals("<n/>", new String(zf.getInputStream(zf.getEntry("docs/n.xml")).readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  @Test
  public void validateIncompleteEpub() throws Exception {
    File epub = dir.resolve("b.epub").toFile();
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(epub))) {
      zos.putNextEntry(new ZipEntry("META-INF/container.xml"));
      // The container points to c.opf, which is written with no content, so the EPUB is incomplete
      // and validation reports one problem.
      zos.write("<container><rootfiles><rootfile full-path='c.opf'/></rootfiles></container>".getBytes(StandardCharsets.UTF_8));
      zos.closeEntry();
      zos.putNextEntry(new ZipEntry("c.opf"));
      zos.closeEntry();
    }
    // Opening the EPUB replaces the zip from setup in the same view.
    assertTrue(view.openArchive(epub.toURI().toURL()));
    select("");
    // The context menu is built before the validation command is looked up by its tag.
    SwingUtilities.invokeAndWait(() -> view.createContextMenu());
    run("Validate_and_check_for_completeness");
    assertTrue(shown.contains("Validation Failed."), shown.toString());
    assertEquals(1, problems.size());
  }

  /**
   * With an edited document open, Cancel on the unsaved changes question stops the validation.
   */
  @Test
  public void validateAsksAboutUnsavedChanges() throws Exception {
    File doc = dir.resolve("d.xml").toFile();
    Files.write(doc.toPath(), "<d/>".getBytes(StandardCharsets.UTF_8));
    ro.dalvetec.exml.EditorArea area = new ro.dalvetec.exml.EditorArea();
    editors = new ro.dalvetec.exml.EditorAreaManager(area);
    SwingUtilities.invokeAndWait(() -> {
      try {
        // The document is opened and edited on the event thread, leaving an unsaved change that
        // the validation has to ask about.
        area.open(doc.toURI().toURL());
      } catch (java.io.IOException e) {
        throw new IllegalStateException(e);
      }
      ((ro.dalvetec.exml.editor.xmleditor.XmlEditor) area.getComponentAt(0)).setText("<e/>");
    });
    File epub = dir.resolve("b.epub").toFile();
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(epub))) {
      zos.putNextEntry(new ZipEntry("c.opf"));
      zos.closeEntry();
    }
    assertTrue(view.openArchive(epub.toURI().toURL()));
    select("");
    SwingUtilities.invokeAndWait(() -> view.createContextMenu());
    // The "Cancel" button gives NO_OPTION.
    answer = javax.swing.JOptionPane.NO_OPTION;
    run("Validate_and_check_for_completeness");
    // A null list means no validation result was ever published, so the Cancel answer stopped the
    // run before validating.
    assertNull(problems);
    answer = javax.swing.JOptionPane.YES_OPTION;
    // With YES the edited text is saved first, so the file on disk holds "<e/>", and then the
    // validation runs and fails.
    run("Validate_and_check_for_completeness");
    assertEquals("<e/>", new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8));
    assertTrue(shown.contains("Validation Failed."), shown.toString());
  }

  @Test
  public void findReplaceRunsItsCommandOnce() throws Exception {
    // A one-element array lets the anonymous action count its runs.
    int[] runs = {0};
    ArchiveAction command = new ArchiveAction(view) {
      @Override
      public boolean isEnabled() {
        return true;
      }

      @Override
      public void perform() {
        runs[0]++;
      }
    };
    // The wrapper is fired once directly, and the count must be exactly 1, not 2.
    new FindReplaceAction(command).actionPerformed(null);
    assertEquals(1, runs[0]);
  }

  /**
   * Find/Replace in Files, among the view's commands, replaces a regular expression in the
   * selected entries.
   */
  @Test
  public void findReplaceInFiles() throws Exception {
    select("docs/a.xml");
    SwingUtilities.invokeAndWait(() -> view.createContextMenu());
    // invokeLater again, because the command opens modal dialogs that answer() closes from this
    // thread.
    SwingUtilities.invokeLater(() -> view.getAction("Find_replace_in_files").actionPerformed(null));
    // The pattern captures "a" from "<a/>", so the replacement "<b $1='1'/>" gives "<b a='1'/>";
    // the third dialog is a message with no text field.
    answer("<(a)/>");
    answer("<b $1='1'/>");
    answer(null);
    flush();
    // Unmounting TrueVFS writes its pending changes into the zip file before ZipFile reads it.
    net.java.truevfs.access.TVFS.umount();
    try (ZipFile zf = new ZipFile(zip)) {
      assertEquals("<b a='1'/>", new String(zf.getInputStream(zf.getEntry("docs/a.xml")).readAllBytes(),
          StandardCharsets.UTF_8));
    }
  }

  /**
   * Waits for the next dialog, types the answer and presses its first button.
   *
   * @param text The answer, <code>null</code> for a message.
   */
  private static void answer(String text) throws Exception {
    boolean[] done = new boolean[1];
    // Waits up to about ten seconds; only the first showing dialog is answered, and done stops the
    // loop.
    for (int i = 0; i < 100 && !done[0]; i++) {
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
          if (w instanceof javax.swing.JDialog && w.isShowing() && !done[0]) {
            if (text != null) {
              ((javax.swing.JTextField) find(w, javax.swing.JTextField.class)).setText(text);
            }
            ((javax.swing.JButton) find(w, javax.swing.JButton.class)).doClick();
            done[0] = true;
          }
        }
      });
    }
  }

  /**
   * @return The first component of the class under the given one, <code>null</code> if none.
   */
  private static java.awt.Component find(java.awt.Container c, Class<?> type) {
    // Depth-first search in child order: a direct match wins, otherwise each container is searched
    // before the next sibling.
    for (java.awt.Component child : c.getComponents()) {
      java.awt.Component found = type.isInstance(child) ? child
          : child instanceof java.awt.Container ? find((java.awt.Container) child, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
