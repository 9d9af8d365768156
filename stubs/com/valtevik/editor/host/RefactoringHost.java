/*
 * Stands in for the Eclipse workbench in the XML refactoring (no workbench can be run here): it
 * plays the host's part only. It gives the application an editor manager with no open editor and
 * a resource lister over one folder, opens the refactoring scope page in the refactoring wizard
 * dialog in a bare SWT shell, and on Finish stores the scope and prints the resources the page
 * iterates; given a refactoring stylesheet, it runs it on them and writes the results through a
 * TempResourceWriter, then commits them. Run: xvfb-run -a java -cp ...
 * com.valtevik.editor.host.RefactoringHost FOLDER [--finish] [XSLT_FILE]
 * (--finish presses Finish by itself, for a run without a user).
 */
package com.valtevik.editor.host;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.Reader;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.valtevik.editor.refactoring.RefactoringScopePage;
import com.valtevik.editor.refactoring.RefactoringWizardDialog;
import com.valtevik.editor.refactoring.TempResourceWriter;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.EditorHandle;
import ro.dalvetec.exml.editor.EditorManager2;
import ro.dalvetec.exml.editor.ScopeResult;
import ro.dalvetec.exml.editor.xmleditor.XMLResourcesScopePO;
import ro.dalvetec.exml.editor.xmleditor.scope.ResourcesProvider;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.resources.ResourceInfo;
import ro.dalvetec.exml.workspace.impl.RefactorUtilImpl;
import ro.dalvetec.exml.xmlrefactory.XMLRefactoringRegistry;

public class RefactoringHost {

  /**
   * @param args The folder standing for the project, and --finish to finish at once.
   */
  public static void main(String[] args) {
    File folder = new File(args[0]);
    boolean finish = args.length > 1 && "--finish".equals(args[1]);
    File stylesheet = args.length > 2 ? new File(args[2]) : null;
    Application.getInstance().setEditorManager(new EditorManager2() {
      @Override
      public EditorHandle findEditor(String url) {
        return null;
      }

      @Override
      public EditorHandle getCurrentEditor() {
        return null;
      }

      @Override
      public EditorHandle[] getAllIEditors() {
        return new EditorHandle[0];
      }

      @Override
      public boolean hasUnsavedModifications() {
        return false;
      }
    });
    Application.getInstance().setResourceManagerFactory(folderLister(folder));
    // The plugin's default options hold a scope; a first run has none stored yet.
    if (Options.getInstance().getObjectProperty("xml.refactoring.operations.scope") == null) {
      Options.getInstance().setObjectProperty("xml.refactoring.operations.scope", new XMLResourcesScopePO());
    }

    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    RefactoringScopePage page = new RefactoringScopePage("Rename element", null,
        ro.dalvetec.exml.xmlrefactory.OperationType.DEFAULT, false);
    List<String> iterated = new ArrayList<String>();
    Wizard wizard = new Wizard() {
      @Override
      public void addPages() {
        addPage(page);
      }

      @Override
      public boolean performFinish() {
        page.persistScope();
        Iterator<ResourceInfo> it = page.getResourceIterator();
        while (it != null && it.hasNext()) {
          iterated.add(it.next().getSystemID());
        }
        if (stylesheet != null) {
          refactor(iterated, stylesheet);
        }
        return true;
      }
    };
    RefactoringWizardDialog dialog = new RefactoringWizardDialog(shell, wizard);
    if (finish) {
      display.asyncExec(() -> dialog.getButton(org.eclipse.jface.dialogs.IDialogConstants.FINISH_ID)
          .notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event()));
    }
    int code = dialog.open();
    System.out.println("closed with " + (code == 0 ? "Finish" : "Cancel"));
    for (String id : iterated) {
      System.out.println("resource: " + id);
    }
    shell.dispose();
  }

  /**
   * Runs a refactoring stylesheet on the resources, writes the results through the temporary
   * resource writer and commits them over the resources.
   *
   * @param systemIDs The resources.
   * @param stylesheet The XSLT refactoring script.
   */
  private static void refactor(List<String> systemIDs, File stylesheet) {
    TempResourceWriter writer = new TempResourceWriter();
    List<URL> urls = new ArrayList<URL>();
    int[] written = new int[1];
    try {
      for (String id : systemIDs) {
        urls.add(new URL(id));
      }
      new RefactorUtilImpl(new XMLRefactoringRegistry()).refactorXMLResources(urls.iterator(), url -> null,
          (url, content) -> {
            try (OutputStream os = writer.openTempOutputStream(url.toString())) {
              os.write(content.getBytes(StandardCharsets.UTF_8));
              written[0]++;
            } catch (IOException e) {
              System.out.println("problem: " + e.getMessage());
            }
          }, new String(Files.readAllBytes(stylesheet.toPath()), StandardCharsets.UTF_8),
          problems -> {
            for (DocumentPositionedInfo problem : problems) {
              System.out.println("problem: " + problem.getMessage());
            }
          });
      writer.commitAll();
      System.out.println("refactored: " + written[0]);
    } catch (IOException e) {
      writer.discardAll();
      System.out.println("problem: " + e.getMessage());
    }
  }

  /**
   * @return Lists the files of the folder (all scopes stand for the folder, no file is open).
   */
  private static ScopeResult folderLister(File folder) {
    return (scope, scopeName, editorManager, includeArchives) -> (scopeType, onlyXml, pattern, progress) -> {
      PathMatcher matcher = pattern != null ? FileSystems.getDefault().getPathMatcher("glob:" + pattern) : null;
      List<ResourceInfo> result = new ArrayList<ResourceInfo>();
      File[] files = scopeType == ro.dalvetec.exml.resources.ScopeType.OPENED_FILES ? new File[0] : folder.listFiles();
      for (File f : files != null ? files : new File[0]) {
        boolean xml = f.getName().matches(".*\\.(xml|dita|ditamap|xsd|xsl)");
        if (f.isFile() && (matcher == null || matcher.matches(f.toPath().getFileName())) && (onlyXml == 0 || xml)) {
          if (progress != null) {
            progress.progress(f.getName());
          }
          result.add(new ResourceInfo() {
            @Override
            public String getSystemID() {
              return f.toURI().toString();
            }

            @Override
            public String getContentType() {
              return xml ? "text/xml" : "text/plain";
            }

            @Override
            public Reader getReader() throws IOException {
              return new FileReader(f);
            }
          });
        }
      }
      return result.iterator();
    };
  }
}
