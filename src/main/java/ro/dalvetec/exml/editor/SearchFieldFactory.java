/*
 * Builds a filter field for a template tree. Each change filters the tree, moves the selection to
 * a template when the old one is filtered out, and tells the page whether a template ends up
 * selected. focusResults hands focus to the tree.
 */
package ro.dalvetec.exml.editor;

import javax.swing.JComponent;
import javax.swing.UIManager;

import ro.dalvetec.exml.editor.template.TemplateTree;
import ro.dalvetec.ui.SearchField;
import ro.dalvetec.ui.SearchIcons;

/**
 * Makes the filter fields above the template trees.
 */
public final class SearchFieldFactory {

  private SearchFieldFactory() {
  }

  /**
   * @param tree The tree filtered by what is typed.
   * @param page The page of the tree: told when a template is chosen from the field (Enter).
   * @param container The component the field is shown in, its background used for the field.
   *
   * @return The filter field.
   */
  public static SearchField create(final TemplateTree tree, final WizardPage page, JComponent container) {
    // Without a container, the look and feel's panel background is used.
    return new SearchField(container != null ? container.getBackground() : UIManager.getColor("Panel.background"),
        SearchIcons.FILTER, null) {
      private static final long serialVersionUID = 1L;

      @Override
      protected void filterChanged(String filter) {
        tree.setFilterEnabled(true);
        tree.filter(filter, true);
        // When the selection is null, or its row is hidden by the filter (row -1), the first
        // visible row whose node is a template is selected instead. Rows holding other nodes are
        // passed over.
        if (tree.getSelectionPath() == null || tree.getRowForPath(tree.getSelectionPath()) == -1) {
          for (int i = 0; i < tree.getRowCount(); i++) {
            if (tree.getPathForRow(i).getLastPathComponent() instanceof EditorTemplate) {
              tree.setSelectionRow(i);
              break;
            }
          }
        }
        // This runs after every change and passes true only when the final selection is a
        // template.
        page.onShow(tree.getSelectionPath() != null
            && tree.getSelectionPath().getLastPathComponent() instanceof EditorTemplate);
      }

      @Override
      protected void focusResults() {
        tree.requestFocus();
      }
    };
  }
}
