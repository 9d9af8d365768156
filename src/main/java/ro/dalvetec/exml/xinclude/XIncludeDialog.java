/*
 * Lets the user pick a document, lists its elements in a filterable tree, and returns an XInclude
 * description built from the form fields. Choosing a URL in the chooser, or reopening with a URL
 * already in it, runs loadDocument, which fills the href field and reloads the tree. Selecting an
 * element fills the xpointer field and previews that fragment. openDialog must set baseUrl and a
 * fresh preview panel before showing the dialog, because loadDocument and the selection listener
 * read both. After the dialog closes, the href, xpointer, parse mode and fallback flag are packed
 * into an XIncludeResult only if the result code is 1.
 */
package ro.dalvetec.exml.xinclude;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.preview.PreviewNode;
import ro.dalvetec.ecss.preview.PreviewPanel;
import ro.dalvetec.ecss.preview.PreviewUtil;
import ro.dalvetec.ui.UndoableTextField;
import ro.dalvetec.ui.FileChooserPanel;
import ro.dalvetec.ui.SearchIcons;
import ro.dalvetec.ui.SearchField;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.application.ApplicationTreeCellRenderer;
import ro.dalvetec.ui.application.ApplicationTree;
import ro.dalvetec.ui.tree.TreeExpansionUtil;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Dialog used to insert XInclude elements.
 */
public class XIncludeDialog
  extends BaseDialog
{
  /**
   * Used only in loadDocument, to record a failure to load IDs from the chosen document.
   */
  private static final Logger logger = LoggerFactory.getLogger(XIncludeDialog.class.getName());
  /**
   * XInclude dialog instance.
   */
  private static XIncludeDialog instance = null;
  
  /**
   * File chooser text field
   */
  public FileChooserPanel urlField = null;
  
  /**
   * Included elements tree
   */
  ApplicationTree tree = null;

  /** Filter field */
  private SearchField filterPanel = null;

  /**
   * Href text field.
   */
  UndoableTextField hrefField = null;
  /**
   * Xpointer text field.
   */
  UndoableTextField xpointerField = null;
  /**
   * XML parse mode.
   */
  JRadioButton xmlButton = null;
  /**
   * Text parse mode.
   */
  private JRadioButton textButton = null;
  /**
   * Fallback check box.
   */
  public final JCheckBox fallbackCheckBox;
  /**
   * Base URL.
   */
  private URL baseUrl;
  /**
   * The model of the included elements tree.
   */
  private IncludeTreeModel treeModel = new IncludeTreeModel();
  
  /**
   * Panel where selected element will be displayed.
   */
  PreviewPanel editorPanel;
  /**
   * The left side holds the filter field and tree; openDialog replaces the right side with a new
   * preview panel on every opening.
   */
  JSplitPane splitPane = null;
  
  /**
   * Private constructor.
   */
  private XIncludeDialog()
  {
    super(true, 3);

    // Set dialog tittle.
    setTitle("XInclude", "Insert_XInclude");

    getOkButton().setText(messages.getString("Insert"));
    
    JPanel content = new JPanel(new GridBagLayout());
    getContentPane().add(content, BorderLayout.CENTER);
    
    // Layout the dialog controls
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    // One constraints object is reused for every row, so each row must reset the fields it
    // changes; GridBagLayout copies the constraints on each add, so later edits don't move earlier
    // components.
    gridBagConstraints.gridx      = 0;
    gridBagConstraints.gridy      = 0;
    gridBagConstraints.fill       = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx    = 1;
    gridBagConstraints.weighty    = 0;
    gridBagConstraints.gridwidth  = 3;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    
    // Choosing a URL reloads the tree and href through loadDocument.
    urlField = new FileChooserPanel(null, null, false, "XInclude") {
      @Override
      protected void urlChosen(URL url) {
        XIncludeDialog.this.loadDocument(url);
      }      
    };
    urlField.setLabelText("URL: ");
    content.add(urlField, gridBagConstraints);
    
    // The tree with the document elements IDs that can be included
    tree = new ApplicationTree(treeModel);
    UiUtil.setAccessibleName(tree, "IDs", null);
    // With the root hidden and no root handles, the root's children appear as the first rows.
    tree.setShowsRootHandles(false);
    tree.setRootVisible(false);
    // Single selection lets the selection listener work from one path at a time.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setCellRenderer(new ApplicationTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree,
          Object value, boolean sel, boolean expanded,
          boolean leaf, int row, boolean hasFocus) {
        // Assumes the superclass renderer returns a JLabel, so its text and icon can be replaced.
        JLabel cellRendererComponent = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded,
            leaf, row, hasFocus);
        // Any value that is not a URL is cast to Element, so the model must hold only URL or
        // Element nodes.
        if (value instanceof URL) {
          // none resolved XInclude
          cellRendererComponent.setText(value.toString());
        } else {
          // resolved XInclude
          cellRendererComponent.setText(XIncludeResult.getDisplayText((Element) value, false));
        }
        // The tooltip repeats the label so long entries stay readable when the left pane is
        // narrow.
        cellRendererComponent.setToolTipText(cellRendererComponent.getText());
        cellRendererComponent.setIcon(null);
        
        return cellRendererComponent;
      }
    });
    
    // On macOS the filter field takes the panel's background instead of the tree's.
    Color bkgdColor = tree.getBackground();
    if(PlatformDetector.isMacOS()) {
      bkgdColor = content.getBackground();
    }
    filterPanel = new SearchField(
        bkgdColor,
        SearchIcons.FILTER, 
        messages.getString("Filter_hint"), 
        null) {
      @Override
      protected void filterChanged(String searchString) {
        // A null search string is treated as no filter.
        if (searchString == null) {
          searchString = "";
        }
        
        // The selection is read before setFilter because changing the filter can rebuild the
        // model's nodes.
        TreePath selPath = tree.getSelectionPath();
        // The trimmed text goes to the model, so a filter of spaces alone matches like an empty
        // one.
        treeModel.setFilter(searchString.trim());
        Object tmpRoot = treeModel.getRoot();
        if (tmpRoot != null) {
          if (selPath == null) {
            // With nothing selected, the root path becomes the selection target; it stays hidden
            // because the root row is invisible.
            selPath = new TreePath(tmpRoot);
          }
          TreeExpansionUtil.expandFrom(tree, new TreePath(tmpRoot));
          tree.setSelectionPath(selPath);
        }
        
        // Mark whether the filter has matches
        boolean filterHasMatches = "".equals(searchString) ? true : (tmpRoot != null && treeModel.getChildCount(tmpRoot) != 0);
        // Only an exactly empty string counts as a match without checking; for example, "  " or
        // "abc" is a match only if the filtered root still has children, otherwise the field shows
        // its no-match state.
        setMatchesFound(filterHasMatches);
      }

      @Override
      protected void focusResults() {

        // Focus moves to the tree only when it has rows, and row 0 is selected if nothing is
        // selected yet.
        if (tree.getRowCount() > 0) {
          tree.requestFocus();
          if (tree.getSelectionPath() == null) {
            tree.setSelectionRow(0);
          }
        }
      }
    };

    tree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        TreePath selPath = tree.getSelectionPath();
        // Only Element nodes update the form; selecting a URL node leaves the xpointer and preview
        // as they were.
        if(selPath != null && selPath.getLastPathComponent() instanceof Element) {
          Element selectedElement = (Element)selPath.getLastPathComponent();
          // An element whose parent is the Document is the root element, so the xpointer is
          // cleared and the whole document is included.
          if(selectedElement.getParentNode() instanceof Document) {
            xpointerField.setText("");
          } else {
            xpointerField.setText(XIncludeResult.getXPointer(selectedElement));
          }
          
          // Update the preview
          PreviewNode startNode = PreviewUtil.getBoundaryNode(selectedElement, false, true);
          // The start and end boundary nodes delimit the selected element for the fragment
          // preview.
          PreviewNode endNode = PreviewUtil.getBoundaryNode(selectedElement, true, true);

          // Get the namespace mapping.
          ProxyNamespaceMapping nsMapping = new ProxyNamespaceMapping();
          // The namespace mapping is updated from the selected element for the preview panel.
          nsMapping.update(selectedElement);
          // editorPanel is null until openDialog creates it, so selections made while building the
          // tree are not previewed.
          if (editorPanel != null) {
            editorPanel.showFragment(baseUrl, startNode, endNode, nsMapping, 0);
          }
        }
      }
    });
    
    // Insert a split pane with the document elements tree and preview
    JPanel filtreredPanel = new JPanel(new BorderLayout());
    filtreredPanel.add(filterPanel, BorderLayout.NORTH);
    filtreredPanel.add(new ScrollPanel(tree), BorderLayout.CENTER);
    // Horizontal split; a divider at 0.5 and a resize weight of 0.5 give each side half the extra
    // width.
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    splitPane.setLeftComponent(filtreredPanel);
    splitPane.setBorder(BorderUtil.createBorder());
    splitPane.setContinuousLayout(true);
    splitPane.setDividerLocation(0.5);
    splitPane.setResizeWeight(0.5);
    // The split pane row fills both directions and takes all vertical weight, so it absorbs extra
    // height.
    gridBagConstraints.fill       = GridBagConstraints.BOTH;
    gridBagConstraints.gridy++;
    gridBagConstraints.weighty    = 1.0;
    content.add(splitPane, gridBagConstraints);
    
    //  Build the rest of the dialog
    //  href
    gridBagConstraints.gridy++;
    // The label column takes one cell, doesn't stretch and keeps labels at its left edge.
    gridBagConstraints.gridwidth    = 1;
    gridBagConstraints.fill       = GridBagConstraints.NONE;
    gridBagConstraints.weightx    = 0;
    gridBagConstraints.weighty    = 0;
    gridBagConstraints.anchor     = GridBagConstraints.WEST;
    
    JLabel hrefLabel = new JLabel("href: ");
    content.add(hrefLabel, gridBagConstraints);
    hrefField = new UndoableTextField();
    hrefLabel.setLabelFor(hrefField);
    // The text field spans the remaining two columns and takes all horizontal weight.
    gridBagConstraints.gridx++;
    gridBagConstraints.fill       = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx    = 1;
    gridBagConstraints.gridwidth  = 2;
    content.add(hrefField, gridBagConstraints);
    //  xpointer
    gridBagConstraints.gridx      = 0;
    gridBagConstraints.gridy++;
    gridBagConstraints.fill       = GridBagConstraints.NONE;
    gridBagConstraints.weightx    = 0;
    gridBagConstraints.weighty    = 0;
    gridBagConstraints.gridwidth  = 1;
    
    JLabel xpointerLabel = new JLabel("xpointer: ");
    content.add(xpointerLabel, gridBagConstraints);
    xpointerField = new UndoableTextField();
    xpointerLabel.setLabelFor(xpointerField);
    gridBagConstraints.gridx++;
    gridBagConstraints.fill       = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx    = 1;
    gridBagConstraints.gridwidth  = 2;
    content.add(xpointerField, gridBagConstraints);    
    //  parse
    gridBagConstraints.gridx      = 0;
    gridBagConstraints.gridy++;
    gridBagConstraints.fill       = GridBagConstraints.NONE;
    gridBagConstraints.weightx    = 0;
    gridBagConstraints.weighty    = 0;
    gridBagConstraints.gridwidth  = 1;
    
    JLabel parseLabel = new JLabel("parse: ");
    content.add(parseLabel, gridBagConstraints);
    xmlButton = new JRadioButton("xml");
    // The accessible name joins the label and button text, giving "parse: xml".
    UiUtil.setAccessibleName(xmlButton, parseLabel.getText() + xmlButton.getText(), null);
    gridBagConstraints.gridx++;
    content.add(xmlButton, gridBagConstraints);
    textButton = new JRadioButton("text");
    UiUtil.setAccessibleName(textButton, parseLabel.getText() + textButton.getText(), null);
    gridBagConstraints.gridx++;
    content.add(textButton, gridBagConstraints);

    // The group keeps the two parse modes exclusive, with xml selected by default.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(textButton);
    buttonGroup.add(xmlButton);
    xmlButton.setSelected(true);

    //  fallback
    fallbackCheckBox = new JCheckBox("fallback");
    // The fallback box keeps the previous row's one-cell width and no fill.
    gridBagConstraints.gridx      = 0;
    gridBagConstraints.gridy++;
    content.add(fallbackCheckBox, gridBagConstraints);

    setMinimumWidthForPack( 700);
    setMinimumHeightForPack( 500);
    pack();
  }

  /**
   * Update UI after document selection
   * @param docURL the URL of the input document
   */
  private void loadDocument(URL docURL) {
    // ids stays empty if the URL is null, loading fails or the document yields no IDs; the model
    // still receives the URL.
    List<Element> ids = new ArrayList<Element>();
    // Reset parsing to XML
    xmlButton.setSelected(true);
    
    if(docURL != null) {
      String docLocation = "";
      if(baseUrl != null) {
        // With a base URL, href is made relative to it; in both cases user info is cleared from
        // the URL first.
        docLocation = URLUtil.makeRelative(baseUrl, URLUtil.clearUserInfo(docURL));
      } else {
        docLocation = URLUtil.clearUserInfo(docURL).toString();
      }
      hrefField.setText(docLocation);
      
      // Load Ids from the new document
      try {
        List<Element> newIds = XIncludeResult.loadIds(docURL, true);
        if (newIds.size() > 0) {
          ids.addAll(newIds);
        }
      } catch (IOException exc) {
        // If the IDs can't be loaded, the parse mode switches to text after the xml reset above.
        logger.warn(exc.toString(), exc);
        textButton.setSelected(true);
      }
    }
    
    // Update the tree model
    treeModel.setDocument(docURL, ids);
    
    // Refresh tree view
    TreeExpansionUtil.expandFrom(tree, new TreePath(treeModel.getRoot()));
    // Reset xpointer
    xpointerField.setText("");
    // Selecting row 0 fires the selection listener, which refills the xpointer and preview when
    // that row is an Element.
    if (tree.getRowCount() > 0) {
      tree.setSelectionRow(0);
    }
  }

  /**
   * Get the dialog instance.
   * 
   * @return The dialog instance.
   */
  public static XIncludeDialog getInstance()
  {
    // Created on first call and then reused, so field contents carry over between openings.
    if (instance == null) {
      instance = new XIncludeDialog();
    }

    return instance;
  }

  /* @see ro.dalvetec.ui.application.BaseDialog#getHelpPageID() */
  @Override
  public String getHelpPageID()
  {
    return "including-document-parts-with-XInclude";
  }

  /**
   * Open the dialog.
   * 
   * @param baseURL Base document URL.
   * @param readOnly Read only.
   * @return result of action (insert etc.)
   */
  public XIncludeResult openDialog(URL baseURL, boolean readOnly) {
    // Set before loadDocument so the href can be made relative to this base.
    this.baseUrl = baseURL;
    
    // Each opening gets a new preview panel built with this call's readOnly flag.
    editorPanel  = new PreviewPanel(readOnly);
    splitPane.setRightComponent(editorPanel);

    // Reloads the URL still in the chooser; if its text isn't a valid URL, the exception is
    // ignored and the tree keeps its earlier content.
    try {
      URL docURL = this.urlField.getURL();
      if(docURL != null) {
        loadDocument(docURL);
      }
    } catch (MalformedURLException e) {
    }

    this.setVisible(true);
    
    XIncludeResult result = null;
    // Only a result code of 1 builds a result; any other leaves it null.
    if(getResult() == 1) {
      result = new XIncludeResult(
          hrefField.getText(), 
          xpointerField.getText(), 
          xmlButton.isSelected(), 
          fallbackCheckBox.isSelected());
    }
    
    return result;
  }

}
