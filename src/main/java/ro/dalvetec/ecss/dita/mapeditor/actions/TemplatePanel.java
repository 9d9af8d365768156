/*
 * Builds and drives the template selection page of a template dialog. createView must run first:
 * it makes the TemplateTree for the given kinds of templates, the filter wired to that tree and
 * this page, and the icon panel. The other methods read the tree that createView stored.
 * initialize and showTemplates then expand and refill the tree, and onShow mirrors the selected
 * template in the icon panel. finish presses OK through the listener.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.SearchFieldFactory;
import ro.dalvetec.exml.editor.TemplateDialogListener;
import ro.dalvetec.exml.editor.WizardPage;
import ro.dalvetec.exml.editor.template.TemplateIconPanel;
import ro.dalvetec.exml.editor.template.TemplateOptions;
import ro.dalvetec.exml.editor.template.TemplateTree;
import ro.dalvetec.template.BuiltInTemplateManager;
import ro.dalvetec.ui.SearchField;
import ro.dalvetec.ui.tree.TreeExpansionUtil;

/**
 * The templates of a template dialog: a filter field, the templates tree and the icon and
 * name of the selected template. Choosing a template (double click, Enter) presses OK in the dialog.
 */
public class TemplatePanel implements WizardPage {

  /**
   * The filter field above the templates.
   */
  public static class SearchPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * The filter field.
     */
    private final SearchField searchField;

    /**
     * Package-private, so only code in this package builds the filter panel around a SearchField.
     */
    SearchPanel(SearchField searchField) {
      super(new BorderLayout());
      this.searchField = searchField;
      add(searchField, BorderLayout.CENTER);
    }

    /**
     * @return The text field of the filter.
     */
    public JTextField getSearchField() {
      return searchField.getTextField();
    }
  }

  /**
   * The folder the new file goes to, <code>null</code> if not known.
   */
  private final URL folderURL;

  /**
   * The type of document the templates are offered for, <code>null</code> for any.
   */
  private final String documentType;

  /**
   * The dialog told when a template is chosen.
   */
  private final TemplateDialogListener listener;

  /**
   * The templates.
   */
  private TemplateTree tree;

  /**
   * The filter.
   */
  private SearchPanel searchPanel;

  /**
   * Shows the selected template.
   */
  private final TemplateIconPanel iconPanel = new TemplateIconPanel();

  /**
   * The kinds of templates the view was made for ({@link BuiltInTemplateManager} SHOW_ flags).
   */
  private int templateTypes;

  /**
   * Constructor.
   *
   * @param folderURL The folder the new file goes to, <code>null</code> if not known.
   * @param documentType The type of document the templates are offered for, <code>null</code> for any.
   * @param listener The dialog told when a template is chosen.
   */
  public TemplatePanel(URL folderURL, String documentType, TemplateDialogListener listener) {
    this.folderURL = folderURL;
    this.documentType = documentType;
    this.listener = listener;
  }

  /**
   * Makes the components.
   *
   * @param templateTypes The kinds of templates shown ({@link BuiltInTemplateManager} SHOW_ flags).
   *
   * @return The view.
   */
  public JComponent createView(Integer templateTypes) {
    // templateTypes is unboxed, so a null argument throws here. The value is kept as the base set
    // of kinds that showTemplates adds to.
    this.templateTypes = templateTypes;
    JPanel view = new JPanel(new BorderLayout(0, 5));
    view.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    tree = new TemplateTree(this, templateTypes);
    // The filter is created from the tree, this page and the view, so it needs the tree made on
    // the line before.
    searchPanel = new SearchPanel(SearchFieldFactory.create(tree, this, view));
    JScrollPane scroll = new JScrollPane(tree);
    // Preferred size of the scrolled tree in pixels: 450 wide and 400 high.
    scroll.setPreferredSize(new Dimension(450, 400));
    view.add(searchPanel, BorderLayout.NORTH);
    view.add(scroll, BorderLayout.CENTER);
    view.add(iconPanel, BorderLayout.SOUTH);
    return view;
  }

  /**
   * Shows the templates with the categories expanded.
   */
  public void initialize() {
    // Expands every category, then shows the selection in the icon panel, or clears the panel when
    // no template is selected.
    TreeExpansionUtil.expandAll(tree);
    onShow(getSelectedTemplate() != null);
  }

  /**
   * Shows the templates again.
   *
   * @param extraTemplateTypes More kinds of templates shown ({@link BuiltInTemplateManager} SHOW_ flags).
   * @param mode What the new file is made for: only DITA templates for a new topic of a map.
   */
  public void showTemplates(int extraTemplateTypes, TemplateOptions.Mode mode) {
    // Extra kinds are ORed onto the kinds given to createView, not onto those of earlier calls.
    // templateTypes is never updated here, so extras from a previous call are dropped.
    int types = templateTypes | extraTemplateTypes;
    if (mode == TemplateOptions.Mode.NEW_FROM_DITAMAP) {
      types |= BuiltInTemplateManager.SHOW_ONLY_DITA_TEMPLATES;
    }
    // The selection is read before setMode changes what the tree holds, then selected again after
    // the tree is refilled and expanded.
    EditorTemplate selected = getSelectedTemplate();
    tree.setMode(types);
    TreeExpansionUtil.expandAll(tree);
    if (selected != null) {
      tree.selectTemplate(selected);
    }
  }

  /**
   * @return The templates tree.
   */
  public TemplateTree getTree() {
    return tree;
  }

  /**
   * @return The filter.
   */
  public SearchPanel getSearchPanel() {
    return searchPanel;
  }

  /**
   * @return The selected template, <code>null</code> if a category or nothing is selected.
   */
  public EditorTemplate getSelectedTemplate() {
    // Null before createView has made the tree.
    return tree != null ? tree.getSelectedTemplate() : null;
  }

  /**
   * @return The folder the new file goes to, <code>null</code> if not known.
   */
  public URL getFolderURL() {
    return folderURL;
  }

  /**
   * @return The type of document the templates are offered for, <code>null</code> for any.
   */
  public String getDocumentType() {
    return documentType;
  }

  /**
   * The selection changed: the selected template is shown under the tree.
   */
  @Override
  public void onShow(boolean templateSelected) {
    // With no template selected, null is passed, which clears the icon panel.
    iconPanel.setTemplate(templateSelected ? getSelectedTemplate() : null);
  }

  /**
   * A template was chosen: OK is pressed in the dialog.
   */
  @Override
  public void finish() {
    // Without a listener, choosing a template does nothing.
    if (listener != null) {
      listener.pressOk();
    }
  }
}
