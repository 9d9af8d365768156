/*
 * Builds a FilteredTreeTableView subclass over a fixed tree of two namespaces holding three
 * elements, creates its controls in a bare shell, and types into its search field to check
 * filtering, selection and row icons. The subclass supplies the cell renderer, the two columns and
 * the model; initialize and applyState are left empty.
 */
package com.valtevik.editor.editors.treetable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.valtevik.editor.swtutil.TableTreeViewer;

import ro.dalvetec.ui.treetable.model.CellValues;
import ro.dalvetec.ui.treetable.model.ComponentNode;
import ro.dalvetec.ui.treetable.model.TreeTableModel;
import ro.dalvetec.ui.treetable.model.TreeTableNode;

/**
 * The filtered tree-table window in a bare SWT shell.
 */
public class FilteredTreeTableViewTest {

  /**
   * A window over a small tree of components: two namespaces holding elements.
   */
  private static class ComponentsWindow extends FilteredTreeTableView {
    ComponentsWindow() {
      // The renderer shows the node's value in column 0 and its type in column 1, as one cell
      // value per cell, and passes 1 as the third CellValue argument only in column 0.
      super((element, column, preferDescription) -> {
        ComponentNode n = (ComponentNode) element;
        String text = column == 0 ? String.valueOf(n.getValue()) : n.getType();
        return new CellValues.CellValue[] {new CellValues.CellValue(text, null, column == 0 ? 1 : 0)};
      }, false, true, "Components");
    }

    @Override
    protected String optionKey() {
      return "test.components.search";
    }

    @Override
    protected void configureTree(TableTreeViewer viewer) {
      viewer.addColumn("Name", 150);
      viewer.addColumn("Type", 150);
    }

    @Override
    protected TreeTableModel createModel() {
      ComponentNode root = new ComponentNode("root", "");
      // The second constructor argument is the value the search matches and the name column shows,
      // such as "urn:a" here or "gamma" below.
      ComponentNode ns1 = root.add(new ComponentNode("com.valtevik.namespace", "urn:a"));
      ns1.add(new ComponentNode("com.valtevik.component.element", "alpha"));
      ns1.add(new ComponentNode("com.valtevik.component.element", "beta"));
      ComponentNode ns2 = root.add(new ComponentNode("com.valtevik.namespace", "urn:b"));
      ns2.add(new ComponentNode("com.valtevik.component.element", "gamma"));
      return new TreeTableModel() {
        @Override
        public TreeTableNode getRoot() {
          return root;
        }

        @Override
        public int getColumnCount() {
          return 2;
        }

        @Override
        public String getColumnName(int column) {
          return column == 0 ? "Name" : "Type";
        }
      };
    }

    @Override
    protected void initialize() {
      // The model is built in createModel.
    }

    @Override
    protected void applyState(boolean valid) {
      // Nothing to apply.
    }
  }

  /**
   * Typing in the search field keeps only the matching rows and their parents, and selects the
   * first match; namespaces show the namespace icon.
   */
  @Test
  public void searchFiltersAndSelects() {
    Shell shell = new Shell(Display.getDefault());
    try {
      ComponentsWindow w = new ComponentsWindow();
      w.createControl(shell);
      // There are two top-level items, the namespaces, because the root itself is not shown as a
      // row.
      assertEquals(2, w.getViewer().getTree().getItemCount());
      assertEquals(4, w.treeModel.getNodeCount() - 1);

      // The filter applies as soon as the text is set: only urn:b, the parent of gamma, stays at
      // the top level, and gamma is selected as the first match.
      w.searchField.setText("gam");
      assertEquals(1, w.getViewer().getTree().getItemCount());
      assertEquals("gamma", ((ComponentNode) w.getSelectedElement()).getValue());
      // The top item is now the urn:b namespace, which must have an image in column 1.
      assertNotNull(w.getNodeImage((TreeTableNode) w.getViewer().getTree().getItem(0).getData(), 1));

      // An empty search removes the filter and brings both namespaces back.
      w.searchField.setText("");
      assertEquals(2, w.getViewer().getTree().getItemCount());
      assertNull(w.getNodeImage(w.getSelectedElement(), 0));
      // The window is disposed before the shell, which is disposed in the finally block.
      w.dispose();
    } finally {
      shell.dispose();
    }
  }
}
