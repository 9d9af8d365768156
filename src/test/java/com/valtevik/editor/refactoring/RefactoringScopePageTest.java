package com.valtevik.editor.refactoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.EditorHandle;
import ro.dalvetec.exml.editor.EditorManager2;
import ro.dalvetec.exml.editor.xmleditor.XMLResourcesScopePO;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.resources.ScopeType;
import ro.dalvetec.exml.xmlrefactory.OperationType;

/**
 * The refactoring scope page in a bare SWT shell: the stored scope is restored and stored back.
 */
public class RefactoringScopePageTest {

  /** The option key of the scope. */
  private static final String KEY = "xml.refactoring.operations.scope";

  /** The shell of the page. */
  private Shell shell;

  @AfterEach
  public void dispose() {
    if (shell != null) {
      shell.dispose();
    }
    Application.getInstance().setEditorManager(null);
  }

  /**
   * @return The scope stored after the page is shown and finished.
   */
  private XMLResourcesScopePO showAndPersist() {
    shell = new Shell(Display.getDefault());
    RefactoringScopePage page = new RefactoringScopePage("Rename", null, OperationType.DEFAULT, false);
    page.createControl(shell);
    page.persistScope();
    return (XMLResourcesScopePO) Options.getInstance().getObjectProperty(KEY);
  }

  /**
   * "All opened files" with a filter is restored when the page opens again, and stored back.
   */
  @Test
  public void openedFilesScopeRoundTrip() {
    Options.getInstance().setObjectProperty(KEY,
        new XMLResourcesScopePO(ScopeType.OPENED_FILES.getId(), null, true, false, "*.dita", false));
    XMLResourcesScopePO stored = showAndPersist();
    assertEquals(ScopeType.OPENED_FILES, stored.getScopeEnum());
    assertEquals("*.dita", stored.getFilterPattern());
    assertEquals(true, stored.isOnlyXMLFiles());
  }

  /**
   * With no open editor, a stored "current file" scope moves to the enclosing project.
   */
  @Test
  public void currentFileWithoutEditorBecomesProject() {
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
    Options.getInstance().setObjectProperty(KEY,
        new XMLResourcesScopePO(ScopeType.CURRENT_FILE.getId(), null, false, false, null, false));
    assertEquals(ScopeType.PROJECT, showAndPersist().getScopeEnum());
  }
}
