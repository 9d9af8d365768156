/*
 * Builds a search field stacked over a multi-column tree viewer and keeps the two in step: text
 * typed in the field becomes the filter of a FilteredTreeModel wrapped around the subclass's
 * model, the tree is refreshed, and the selection moves to a match. The model is created in the
 * constructor, but the widgets exist only after createControl, so every method that touches the
 * viewer needs createControl to have run first. refreshTree brackets the input reset with
 * saveSelection and restoreSelection, which hand selection and expansion over through the shared
 * fields selectedElement and expandedElements. The inner TreeLabelProvider turns ValueProvider
 * values into column text, fonts and images, and it gets the images from this view in its role as
 * NodeImageProvider.
 */
package com.valtevik.editor.editors.treetable;

import com.valtevik.editor.editors.xsl.TreeTableContentProvider;
import com.valtevik.editor.EditorAction;
import com.valtevik.editor.swtutil.CellTextProvider;
import com.valtevik.editor.swtutil.ContextMenuManager;
import com.valtevik.editor.swtutil.IconRegistry;
import com.valtevik.editor.swtutil.SearchField;
import com.valtevik.editor.swtutil.TableLabelProviderBase;
import com.valtevik.editor.swtutil.TableTreeViewer;
import com.valtevik.editor.swtutil.WidgetFactory;
import com.valtevik.editor.view.CompositeViewContent;
import com.valtevik.editor.view.ViewContent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.SearchIcons;
import ro.dalvetec.ui.SearchedExpressions;
import ro.dalvetec.ui.treetable.model.TreeTableModel;
import ro.dalvetec.ui.treetable.model.FilteredTreeModel;
import ro.dalvetec.ui.treetable.model.ComponentNode;
import ro.dalvetec.ui.treetable.model.ValueProvider;
import ro.dalvetec.ui.treetable.model.NodeImageProvider;

/**
 * This is a view made of a search field above a filtered tree table. Subclasses supply the model,
 * the option key, the tree configuration and the label and content hooks.
 */
public abstract class FilteredTreeTableView implements NodeImageProvider{
  /**
   * Internationalization support.
   */
  protected static final Translator translator = I18nManager.getTranslator();

  /**
   * Null until createControl runs, and getViewer returns it as is, so callers before that point
   * get null.
   */
  private TableTreeViewer viewer;

  /**
   * Passed to the FilteredTreeModel built in createControl, and its node count also drives the
   * search field's inactive state and whether navigation is shown.
   */
  public TreeTableModel treeModel;
  private TreeTableContentProvider contentProvider;
  private TableLabelProviderBase labelProvider;
  /**
   * Source of the column text, the cell text and the font style, and getFont indexes the first
   * value it returns for a cell.
   */
  protected ValueProvider valueProvider;
  /**
   * installContextMenu attaches this menu to the tree, and dispose releases it.
   */
  private final MenuManager contextMenu = new ContextMenuManager();
  private final boolean hideHeader;
  protected SearchField searchField;
  /**
   * Shared by saveSelection, restoreSelection and performSearch, and it holds the first element
   * that was selected just before the last refresh.
   */
  protected ro.dalvetec.ui.treetable.model.TreeTableNode selectedElement;
  /**
   * Written by saveSelection and read by restoreSelection, and it is null unless the last save ran
   * with recalculate true.
   */
  private Object[] expandedElements;
  /**
   * Created at the end of createControl and released in dispose, and getNodeImage hands it out for
   * both namespace node types.
   */
  private Image namespaceImage;
  protected boolean selectable;
  /**
   * Only passed on to the FilteredTreeModel.
   */
  private String title;

  /**
   * createModel is called from this constructor, so implementations run before subclass field
   * initializers and must not rely on them.
   */
  public FilteredTreeTableView(final ValueProvider valueProvider, 
      boolean hideHeader, boolean selectable, final String title) {
    this.valueProvider = valueProvider;
    this.hideHeader = hideHeader;
    this.selectable = selectable;
    this.title = title;
    // This assignment comes after the others, so the value provider, flags and title are already
    // set when createModel runs.
    treeModel = createModel();
  }

  /** 
   * Get the option key the search settings will be stored under. 
   * The stored value is a SearchedExpressions object (see ro.dalvetec.ui.SearchedExpressions).
   * @return the option key the search settings will be stored under.
   */
  protected abstract String optionKey();

  /**
   * Create the main SWT controls.
   * @param parent The parent composite.
   */
  public ViewContent createControl(final Composite parent) {
    // A one-column grid with no margins stacks the search field over the tree, both filling the
    // width.
    Composite container  = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout( 1, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    container.setLayout(layout);
    container.setLayoutData(new GridData( GridData.FILL, GridData.FILL, true, true)); 

    // searchField stays null until it is assigned below, hence the null check. The field is greyed
    // out when the model is empty or the filter has no matches.
    FilteredTreeModel content = new FilteredTreeModel(treeModel, valueProvider, title) {
      @Override
      protected void filterChanged(String csearch) {
        super.filterChanged(csearch);
        //Disable search box 
        if(searchField != null) {
          searchField.setInactive(treeModel.getNodeCount() == 0 || !(hasMatches()));
        }
      }
    };


    // The navigation buttons appear only when the model has more than 100 nodes.
    searchField = new SearchField(container, new SearchIcons()  {
      // The test is strictly greater, so a model of exactly 100 nodes shows no navigation, while
      // one of 101 nodes does.
      @Override
      public boolean isNavigationEnabled() {
        //No navigation if too few items
        return treeModel.getNodeCount() > 100;
      }
    }, (SearchedExpressions)Options.getInstance().getObjectProperty(optionKey())) {
      // The order is fixed: set the filter, refresh so the tree shows only accepted nodes, adjust
      // the selection, and call the onSearch hook last.
      @Override
      public void performSearch(String csearch) {
        content.setFilter(csearch);
        // false re-expands to the default level instead of keeping the old expansion.
        refreshTree(/* → expand */ false);
        // The current selection is kept if it still passes the filter. Otherwise the first match
        // is selected. With no match, the selection restored by refreshTree stays.
        if(selectedElement == null
            || !content.isAccepted(selectedElement)) {
          // At this point selectedElement is the element that saveSelection captured inside
          // refreshTree, so it is the selection from before this search.
          ro.dalvetec.ui.treetable.model.TreeTableNode first = content.getFirstMatch();
          if(first != null) {
            // This overload passes no reveal flag, unlike selectElement, which passes true.
            viewer.setSelection(new StructuredSelection(first));
          }
        }

        // Called on every search, whether or not a match was selected.
        onSearch(csearch);

      }

      @Override
      protected void focusResults() {
        // Focus moves only if the filter leaves at least one child of the root. With nothing
        // selected, the root is selected.
        if (content.getChildCount(content.getRoot()) > 0) {
          viewer.getTree().setFocus();
          if (((IStructuredSelection)viewer.getSelection()).getFirstElement() == null) {
            viewer.setSelection(new StructuredSelection((Object) content.getRoot()));
          }
        }
      }

      @Override
      protected void saveExpressions(final SearchedExpressions expressions) {
        // This is saved under the same key that the constructor arguments above read from Options.
        Options.getInstance().setObjectProperty(optionKey(), expressions);
      }    
    };

    searchField.setLayoutData(
        new GridData(GridData.FILL, SWT.NONE, true, false));
    // The style is chosen once here, so getSelectedElements returns more than one node only when a
    // subclass answers true in isMultiSelect.
    int style = isMultiSelect() ?  SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI : SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE;
    // FULL_SELECTION highlights the whole row across all columns, not just the first cell.
    style |= SWT.BORDER | SWT.FULL_SELECTION;
    // Created after the search field, so the grid places the tree below it.
    viewer = new TableTreeViewer(container, style);

    // The viewer must exist before this call, since the field takes the tree's background.
    searchField.setFieldBackground(viewer.getTree().getBackground());

    // Only the tree takes extra vertical space, and the search field keeps its natural height.
    viewer.getTree().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true)); 
    viewer.getTree().setHeaderVisible(!hideHeader);

    // configureTree runs before the label and content providers are attached and before any input
    // is set.
    configureTree(viewer);

    // The label provider derives its bold and italic fonts from the tree's own font, so it has to
    // be created after the tree.
    labelProvider = createLabelProvider(viewer.getTree().getFont());
    viewer.setLabelProvider(labelProvider);
    // The content provider wraps the same FilteredTreeModel that performSearch filters, which is
    // how a new filter reaches the tree on each refresh.
    contentProvider = createContentProvider(content);
    viewer.setContentProvider(contentProvider);
    // The input object itself carries no data. The content comes from the content provider.
    viewer.setInput(new Object());
    WidgetFactory.installCellTextSupport(viewer, new CellTextProvider() {

      @Override
      public String getCellText(Object element, int columnIndex) {
        // The cell text uses the description form, while the column labels use the plain form.
        // Text is limited to 80 characters, and null means no separators.
        return ro.dalvetec.ui.treetable.model.CellValues.toDescription(valueProvider.getValues(element, columnIndex, /* prefer desc. */ true));
      }

      @Override
      public int getMaxLength(int columnIndex) {
        return 80;
      }

      @Override
      public char[] getSeparators(int columnIndex) {
        return null;
      }

    });

    // dispose() relies on this image, so it expects createControl to have run.
    namespaceImage = IconRegistry.NAMESPACE_ICON.createImage();
    return new CompositeViewContent(container);
  }

  /**
   * Clean FilteredTreeTableView resources
   */
  public void dispose() {
    // The label provider's three fonts are not freed here, because TreeLabelProvider.dispose frees
    // them.
    namespaceImage.dispose();
    contextMenu.dispose();
  }

  /**
   * Create the label provider to use.
   * @param font The font to derive the bold and italic fonts from.
   * @return the created label provider
   */
  protected TreeLabelProvider createLabelProvider(final Font font) {
    // Override this to supply another provider, and the font it receives is the tree's own font.
    return new TreeLabelProvider(font);
  }

  /**
   * Create the content provider to use
   * @param _content The filtered tree model this content provider will deal with.
   * @return the created content provider
   */
  protected TreeTableContentProvider createContentProvider(final FilteredTreeModel _content) {
    // An override receives the same model that performSearch sets the filter on.
    return new TreeTableContentProvider(_content);
  }

  /**
   * Enable multi selection in the main viewer?
   */
  protected boolean isMultiSelect() {
    // Read only once in createControl to pick SWT.SINGLE or SWT.MULTI, so a later change in the
    // answer has no effect on an existing tree.
    return false;
  }

  /**
   * Return the element related foreground color (if any) 
   * @param e The element to compute the foreground color for
   * @return the element related foreground color (if any) 
   */
  protected Color getElementForeground(ro.dalvetec.ui.treetable.model.TreeTableNode e) {
    // Applied to a whole row, because both getForeground overloads pass only the element, and null
    // keeps the tree's default colour.
    return null;
  }

  /**
   * Configure additional stuff.
   * 
   * @param viewer The viewer to configure.
   */
  protected abstract void configureTree(TableTreeViewer viewer);


  /**
   * This reads the viewer field, so it can run only after createControl has created the tree, for
   * example from configureTree, which runs after the viewer is assigned.
   */
  protected void installContextMenu() {
    // The menu is emptied each time before it is shown and rebuilt in menuAboutToShow.
    contextMenu.setRemoveAllWhenShown(true);
    final Tree t = viewer.getTree();
    t.setMenu(
        contextMenu.createContextMenu(t));
    contextMenu.addMenuListener(new IMenuListener() {

      public void menuAboutToShow(IMenuManager manager) {
        // Nothing is added when the selection is empty. A null action becomes a separator.
        if (!viewer.getSelection().isEmpty()) {
          // The list is fetched afresh each time the menu opens, so it can depend on the current
          // selection.
          List<EditorAction> actions = getContextActions();
          if (actions != null && !actions.isEmpty()) {
            for (EditorAction a: actions) {
              if (a != null) {
                contextMenu.add(a);
              } else {
                contextMenu.add(new Separator());
              }
            }
            WidgetFactory.updateMenu(contextMenu);
          }
        }
      }
    }); 
  }

  /**
   * Null or empty means the context menu gets no entries.
   */
  protected List<EditorAction> getContextActions() {
    return null;
  }

  /**
   * @return Whether the control is disposed or not. 
   */
  public boolean isTreeDisposed() {
    // Gives false when createControl has not run yet.
    if (viewer != null) {
      return viewer.getTree().isDisposed();
    }
    return false;
  }

  /**
   * Set the focus.
   */
  public void setFocus() {
    // Needs createControl to have run, since viewer is null before then.
    viewer.getTree().setFocus();
  }


  /**
   * Activation hook, does nothing by default.
   */
  public void activate() {
  }

  /**
   * Bring up-to-date information to the tree
   * @param recalculate Whether the expanded elements are kept instead of
   *                    expanding the tree to the default level.
   */
  protected void refreshTree(boolean recalculate) {
    // A disposed tree means the view is gone, and the refresh then does nothing at all.
    if (viewer.getTree().isDisposed()) {
      return;
    }
    try {
      // Selection and expansion are captured before the input is replaced and reapplied
      // afterwards, with the same recalculate flag.
      saveSelection(recalculate);
      // Redraw stays off so that the input swap, the expansion and the reselection show up as a
      // single update.
      viewer.getTree().setRedraw(false);
      // set a new dummy input to force a refresh
      viewer.setInput(new Object());
      // With recalculate true nothing is expanded here, because restoreSelection reapplies the
      // saved expanded elements instead.
      if (!recalculate) {
        // getExpandLevel returns -1 by default, which expands every level.
        viewer.expandToLevel(getExpandLevel());
      } 
      restoreSelection(recalculate);
    } finally {
      // Redraw is re-enabled even if the refresh throws.
      viewer.getTree().setRedraw(true);
    }
  }

  /**
   * Get the level to which the tree is expanded if the content is refreshed
   * @return the level to which the tree is expanded to, or -1 for full expansion
   */
  protected int getExpandLevel() {
    // Read only by refreshTree when recalculate is false, which covers every search, so an
    // override changes how far each search result is expanded.
    return -1;
  }

  /**
   * Set the selected element, ensuring visibility.
   * @param elem The element to show as selected. Can be null to reset
   *             selection.
   */
  public void selectElement(ro.dalvetec.ui.treetable.model.TreeTableNode elem) {
    // restoreSelection calls this with the element saved before a refresh, and a null there clears
    // the selection.
    if (!viewer.getTree().isDisposed()) {
      try {
        viewer.getTree().setRedraw(false);
        // true scrolls the selected element into view.
        viewer.setSelection(
            elem == null ? StructuredSelection.EMPTY : new StructuredSelection(elem),
                true);
      } finally {
        viewer.getTree().setRedraw(true);
      }
    }
  }

  /**
   * Select the given elements in the tree. 
   * The selection is reset if elems == null
   * 
   * @param elems  null or elements to select;
   */
  public void selectElements(ro.dalvetec.ui.treetable.model.TreeTableNode[] elems) {
    try {
      viewer.getTree().setRedraw(false);
      // Starting from the shared empty selection means a null array clears the selection instead
      // of failing.
      StructuredSelection selection = StructuredSelection.EMPTY;
      if (elems != null) {
        selection = new StructuredSelection(elems);
      }

      // true reveals the selected elements, scrolling the tree to them if needed.
      viewer.setSelection(selection, true);
    } finally {
      viewer.getTree().setRedraw(true);
    }
  }

  /**
   * Save selected element prior to refresh and set expanded elements
   * @param recalculate if the expanded elements are to be saved too
   */
  private void saveSelection(boolean recalculate) {
    // This has to run before setInput rebuilds the tree, since the old selection and expansion are
    // lost after that.
    IStructuredSelection ss = (IStructuredSelection) viewer.getSelection();
    // Only the first selected element is kept, so a multiple selection comes back as one element.
    selectedElement = (ss == null || ss.isEmpty()) ? 
        null : 
          (ro.dalvetec.ui.treetable.model.TreeTableNode) ss.getFirstElement();
        // expandedElements is non-null only when saved with recalculate true.
        expandedElements = null;
        if (recalculate) {
          expandedElements = viewer.getExpandedElements();
        }
  }

  /**
   * Restore seleced node and expanded elements, with parameters matching saveSelection (!) 
   * @param recalculate update status, see saveSelection
   */
  protected void restoreSelection(boolean recalculate) {
    // The null check covers a save made with recalculate false, where no expansion was captured.
    if (recalculate && expandedElements != null) {
      viewer.setExpandedElements(expandedElements);
    }
    // Selection is applied after expansion, and selectElement then reveals the element.
    selectElement(selectedElement);
  }

  /**
   * Returns the first selected element.
   * @return The first selected element, or null if nothing is selected.
   */
  public ro.dalvetec.ui.treetable.model.TreeTableNode getSelectedElement() {
    // A tree viewer returns an empty selection rather than null when nothing is selected, so only
    // emptiness is checked.
    IStructuredSelection ss = (IStructuredSelection) viewer.getSelection();
    if (!ss.isEmpty()) {
      return (ro.dalvetec.ui.treetable.model.TreeTableNode) ss.getFirstElement();
    } 
    return null;
  }

  /**
   * Return all selected elements.
   * @return The selected elements
   */
  public List<ro.dalvetec.ui.treetable.model.TreeTableNode> getSelectedElements() {

    // The result is an empty list, never null, when nothing is selected. Example: with rows A and
    // B selected it holds A and B, in the order of the selection paths.
    List<ro.dalvetec.ui.treetable.model.TreeTableNode> result = new ArrayList<ro.dalvetec.ui.treetable.model.TreeTableNode>();
    IStructuredSelection ss = (IStructuredSelection) viewer.getSelection();
    if (!ss.isEmpty()) {
      // This assumes the viewer's selection is a TreeSelection. Each path contributes its last
      // segment.
      for (TreePath tp: ((TreeSelection) ss).getPaths()) {
        result.add((ro.dalvetec.ui.treetable.model.TreeTableNode) tp.getLastSegment());
      }
    }

    return result;
  }

  /**
   * Create the cached model (central piece of information used by the
   * view). 
   * @return the created tree model.
   */
  protected abstract TreeTableModel createModel();

  /**
   * Initializes the tree model.
   */
  protected abstract void initialize();

  /**
   * Apply a new state to the tree model.
   * @param valid Whether the state is valid.
   */
  protected abstract void applyState(boolean valid);


  /**
   * Get the associated TreeViewer
   * @return the TreeViewer.
   */
  public TreeViewer getViewer() {
    return viewer;
  }

  /**
   * Called after a search in the text field happened
   * @param csearch the search text
   */
  protected void onSearch(String csearch) {
    //nop
  }  

  @Override
  public Object getNodeImage(ro.dalvetec.ui.treetable.model.TreeTableNode obj, int column) {
    Image result = null;
    // Only ComponentNode instances can get an image, and every other node gets null.
    if (obj instanceof ComponentNode) {
      String type = ((ComponentNode) obj).getType();
      // The namespace image is used in every column. A system ID icon is used only in column 0,
      // and createIcon returns null by default.
      if ("com.valtevik.namespace".equals(type)
          || "com.valtevik.component.namespace".equals(type)) {
        result = namespaceImage;
      } else if (column == 0 && "com.valtevik.component.systemID".equals(type)) {
        result = createIcon((String) ((ComponentNode) obj).getValue());
      }
    }
    return result;
  }

  /**
   * Any image returned is never disposed by this class, so an override owns its images.
   */
  protected Image createIcon(String url) {
    return null;
  } 

  /**
   * Label Provider 
   *
   */
  public class TreeLabelProvider extends TableLabelProviderBase 
  implements ILabelProvider, IColorProvider, IFontProvider {
    private final Font boldFont;
    private final Font italicFont;
    private final Font boldItalicFont;

    public TreeLabelProvider(Font defaultFont) {
      // Only the first FontData is used. Each setStyle replaces the style rather than adding to
      // it, which is why the last call passes BOLD | ITALIC. The three fonts are owned here and
      // released in dispose().
      FontData defaultFData = defaultFont.getFontData()[0];
      defaultFData.setStyle(SWT.BOLD);
      // Example: a 10 pt regular tree font yields 10 pt bold, italic and bold italic fonts of the
      // same face.
      boldFont = new Font(Display.getDefault(), defaultFData);
      defaultFData.setStyle(SWT.ITALIC);
      italicFont = new Font(Display.getDefault(), defaultFData);
      defaultFData.setStyle(SWT.BOLD | SWT.ITALIC);
      boldItalicFont = new Font(Display.getDefault(), defaultFData);
    }

    /**
     * Both overloads ignore the column, so a row has a single foreground colour.
     */
    @Override
    public Color getForeground(Object element, int columnIndex) {
      return getElementForeground((ro.dalvetec.ui.treetable.model.TreeTableNode) element);
    }

    public Color getForeground(Object element) {
      return getElementForeground((ro.dalvetec.ui.treetable.model.TreeTableNode) element);
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      ro.dalvetec.ui.treetable.model.TreeTableNode e = (ro.dalvetec.ui.treetable.model.TreeTableNode) element;
      return ro.dalvetec.ui.treetable.model.CellValues.toText(valueProvider.getValues(e, columnIndex, /* prefer desc. */ false));
    }

    @Override
    public String getText(Object element) {
      ro.dalvetec.ui.treetable.model.TreeTableNode e = (ro.dalvetec.ui.treetable.model.TreeTableNode) element;
      // The single-label form shows column 0's plain text.
      return ro.dalvetec.ui.treetable.model.CellValues.toText(valueProvider.getValues(e, 0, /* prefer desc. */ false));
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      // The cast is needed because getNodeImage is declared to return Object.
      return (Image) getNodeImage((ro.dalvetec.ui.treetable.model.TreeTableNode) element, columnIndex);
    }

    @Override
    public Image getImage(Object element) {
      return (Image) getNodeImage((ro.dalvetec.ui.treetable.model.TreeTableNode) element, 0);
    }

    @Override
    public Font getFont(Object element, int index) {
      Font result = null;
      ro.dalvetec.ui.treetable.model.TreeTableNode e = (ro.dalvetec.ui.treetable.model.TreeTableNode) element;
      // Only the first value of the cell decides the font. getValues must return at least one
      // value. Styles 1, 2 and 3 map to bold, italic and bold italic, and any other value yields
      // null, meaning the default font.
      switch(valueProvider.getValues(e, index, /* prefer desc. */ false)[0].getStyle()) {
      // Example: a first value with style 3 selects boldItalicFont, while style 0 matches no case
      // and returns null.
      case 1:
        result = boldFont; //SWT.BOLD
        break;
      case 2:
        result = italicFont; //SWT.ITALIC
        break;
      case 3:
        result = boldItalicFont; //SWT.BOLD | SWT.ITALIC
        break;
      }
      return result;
    }

    /**
     * The single-argument overloads use column 0.
     */
    public Font getFont(Object elem) {
      return getFont(elem, 0);
    }
    
    @Override
    public void dispose() {
      // These fonts were created by this provider, so it frees them itself before the base class
      // disposes.
      boldFont.dispose();
      italicFont.dispose();
      boldItalicFont.dispose();
      super.dispose();
    }
    
    /**
     * Null keeps the tree's default background for every row.
     */
    public Color getBackground(Object element) {
      return null;
    }


  }

}
