/*
 * Exposes the XML text editor page through the workspace API. It offers XPath queries, schema
 * access, fragment insertion, indentation and the XPath at an offset. XPath calls map the API
 * version to an engine code, evaluate through the parent XMLEditor's XPath evaluator and wrap any
 * failure in XPathException. Fragment insertion runs an insert operation through the page's
 * operation processor and then places the caret using the selection left afterwards. The page
 * object also serves as its own document controller.
 */
package ro.dalvetec.exml.workspace.textpage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.document.ComponentBindableDocument;
import ro.dalvetec.document.TextDocumentUtil;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.extensions.api.XPathVersion;
import ro.dalvetec.exml.editor.XMLTextEditorPage;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.DocumentTypeInformation;
import ro.dalvetec.exml.editor.pagetext.TextEditorPage;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.editor.xmleditor.XMLEditor;
import ro.dalvetec.exml.editor.xmleditor.textpage.XMLTextPage;
import ro.dalvetec.exml.editor.xmleditor.xpath.XPathTextPage;
import ro.dalvetec.exml.editor.xmleditor.operations.InsertXMLFragmentOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.XMLOperationException;
import ro.dalvetec.exml.editor.xmleditor.operations.context.InsertOperationContext;
import ro.dalvetec.exml.editor.xmleditor.operations.context.RelativeInsertPosition;
import ro.dalvetec.exml.editor.xmleditor.operations.context.XPathContextNodeInfo;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.EditorPage2;
import ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager;
import ro.dalvetec.exml.workspace.api.editor.page.text.actions.TextActionsProvider;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.TextDocumentController;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.TextOperationException;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextNodeRange;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.XPathException;
import ro.dalvetec.outline.ITokenItem;
import ro.dalvetec.xml.xpath.XPathContext2;

/**
 * Text page only implementation for {@link WSXMLTextEditorPage}.
 *
 */
public class TextXMLEditorPage extends TextPageBase implements WSXMLTextEditorPage, TextDocumentController, EditorPage2 {
  
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(TextXMLEditorPage.class.getName());
  
  /**
   * Constructor.
   * 
   * @param editorPage     The editor page from the editor engine.
   * @param actionsProvider The actions provider.
   */
  public TextXMLEditorPage(TextPage editorPage, TextActionsProvider actionsProvider) {
    // The editor field used throughout this class is inherited from the base class.
    super(editorPage, actionsProvider);
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage#findElementsByXPath(java.lang.String)
   */
  @Override
  public WSXMLTextNodeRange[] findElementsByXPath(String xPath) throws XPathException {
    // Defaults to XPath 2.0.
    return findElementsByXPath(xPath, XPathVersion.XPATH_2_0);
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage#findElementsByXPath(java.lang.String, XPathVersion)
   */
  @Override
  public WSXMLTextNodeRange[] findElementsByXPath(String xPath, XPathVersion xPathVersion) throws XPathException {
    List<WSXMLTextNodeRange> returned = new ArrayList<WSXMLTextNodeRange>();
    // The parent editor is cast to XMLEditor without a check, so this method expects a page hosted
    // in an XML editor. Any other parent throws ClassCastException before the try block.
    XMLEditor parentEditor = (XMLEditor)editor.getParentEditor();
    int mappedXPathVersionCode = toEngineVersionCode(xPathVersion);

    try {
      XPathContext2 context = parentEditor.getXPathEffector().evaluate(xPath, mappedXPathVersionCode);
      if (context != null) {
        List<?> nodes = context.getResults();
        if (nodes != null) {
          for (int i = 0; i < nodes.size(); i++) {
            // Only DOM nodes produce ranges. Atomic results such as strings or numbers are
            // skipped, so the array can be shorter than the result list.
            if (nodes.get(i) instanceof Node) {
              Node node = (Node)nodes.get(i);
              // Each range holds the start and end line and column that the evaluation context
              // reports for the node.
              TextNodeRange textBlockPosition = new TextNodeRange(
                context.getStartLine(node),
                context.getStartColumn(node),
                context.getEndLine(node),
                context.getEndColumn(node));
              returned.add(textBlockPosition);
            }
          }
        }
      }
    } catch (Exception e) {
      if (logger.isDebugEnabled()) {
        logger.debug(e, e);
      }
      
      // Any exception, including a runtime one, is rethrown as XPathException with the original
      // message and cause. The debug log records it only when debug logging is enabled.
      throw new XPathException("The xpath expression cannot be evaluated. Cause " + e.getMessage(), e);
    }

    // A null context or an empty result gives a zero-length array, never null.
    WSXMLTextNodeRange[] wsxmlTextNodeRange = new WSXMLTextNodeRange[returned.size()];
    returned.toArray(wsxmlTextNodeRange);
    return wsxmlTextNodeRange;
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage#evaluateXPath(java.lang.String)
   */
  @Override
  public Object[] evaluateXPath(String xPath) throws XPathException {
    // Defaults to XPath 2.0.
    return this.evaluateXPath(xPath, XPathVersion.XPATH_2_0);
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage#evaluateXPath(java.lang.String, 
   * XPathVersion)
   */
  @Override
  public Object[] evaluateXPath(String xPath, XPathVersion xPathVersion) throws XPathException {
    XMLEditor parentEditor = (XMLEditor)editor.getParentEditor();
    List<Object> toReturn = new ArrayList<Object>();
    int mappedXPathVersionCode = toEngineVersionCode(xPathVersion);
    
    try {
      XPathContext2 context = parentEditor.getXPathEffector().evaluate(xPath, mappedXPathVersionCode);
      if (context != null) {
        List<?> nodes = context.getResults();
        // Unlike findElementsByXPath, every result item is returned, whether it is a node or an
        // atomic value.
        if (nodes != null && !nodes.isEmpty()) {
          toReturn = (List<Object>) nodes;
        }
      } 
    } catch (Exception e) {
      if (logger.isDebugEnabled()) {
        logger.debug(e, e);
      }
      
      throw new XPathException("The xpath expression cannot be evaluated. Cause " + e.getMessage(), e);
    }

    // An absent context or an empty result yields an empty array.
    return toReturn.toArray();
  }

  /**
   * Map the XPath version to the engine version code.
   */
  private int toEngineVersionCode(XPathVersion xPathVersion) {
    // XPATH_1_0 maps to 1 and XPATH_3_0 maps to 4. Every other constant, including XPATH_2_0,
    // keeps the default 2. A null version throws NullPointerException at the switch.
    int mappedXPathVersionCode = 2;
    switch (xPathVersion) {
      case XPATH_1_0: {
        mappedXPathVersionCode = 1;
        break;
      }
      case XPATH_3_0: {
        mappedXPathVersionCode = 4;
        break;
      }
      default:
        break;
    }
    
    return mappedXPathVersionCode;
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage#getXMLSchemaManager()
   */
  @Override
  public WSTextXMLSchemaManager getXMLSchemaManager() {
    // A schema manager is built only for XML text pages. A new one is created on each call from
    // the page's document and the parent editor's document type provider.
    if (editor instanceof XMLTextPage) {
      return new TextXMLSchemaManager(
          editor.getDocument(),
          editor.getParentEditor().getDocumentTypeProvider(),
          editor);
    } else {
      return null;
    }
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage#getDocumentController()
   */
  @Override
  public TextDocumentController getDocumentController() {
    // The page itself implements TextDocumentController, so callers get this same object.
    return this;
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage#insertXMLFragment(java.lang.String, 
   * java.lang.String, ro.dalvetec.exml.workspace.api.editor.page.text.xml.operations.RelativeInsertPosition)
   */
  @Override
  public void insertXMLFragment(String fragment, String xPathLocation, RelativeInsertPosition position) 
      throws TextOperationException {
    // Unless the page is an XMLTextEditorPage, the call does nothing and throws nothing.
    if (this.editor instanceof TextEditorPage) {
      TextEditorPage pageText = (TextEditorPage) this.editor;
      if (pageText instanceof XMLTextEditorPage) {
        XMLTextEditorPage xmlEditor = (XMLTextEditorPage) pageText;
        try {
          // The XPath location selects the context node, and the position places the fragment
          // relative to that node.
          XPathContextNodeInfo contextNodeInfo = new XPathContextNodeInfo(xPathLocation);
          xmlEditor.getXMLOperationProcessor().executeOperation(new InsertXMLFragmentOperation(fragment, 
              new InsertOperationContext(contextNodeInfo, null, position)));
          // A non-empty selection after the operation is treated as the span of the inserted
          // fragment. An empty selection leaves the caret wherever the operation left it.
          int selStart = pageText.getTextComponent().getSelectionStart();
          int selEnd = pageText.getTextComponent().getSelectionEnd();
          if (selStart < selEnd) {
            moveCaretAfterFragment(pageText, selStart, selEnd, pageText.getBindableDocument());
          }
        } catch (XMLOperationException e) {
          // Operation failures surface as the API's TextOperationException, with the same message
          // and the original cause.
          throw new TextOperationException(e.getMessage(), e);
        }
      } 
    }
  }
  
  /**
   * Moves the caret using the token that starts at the selection start, or to the selection end.
   * @param pageText  The text page.
   * @param selStart  The selection start offset.
   * @param selEnd    The selection end offset.
   * @param doc       The document of the text page.
   * 
   * @throws TextOperationException If a bad location occurred.
   */
  private static void moveCaretAfterFragment(TextEditorPage pageText, 
      int selStart, int selEnd, ComponentBindableDocument doc) throws TextOperationException {
    int caretLocation = -1;
    try {
      // Takes the token that the document reports to the right of selStart and converts its line
      // and column into an absolute document offset.
      ITokenItem rightStartTokenItem = doc.getRightStartTokenItem(selStart);
      if (rightStartTokenItem != null) {
        int fragmentStartOffset = doc.getOffsetOfLineStart(rightStartTokenItem.getLine() + 1) 
            + rightStartTokenItem.getColumn();
        // For example, with a selection from 10 to 30, a token at offset 12 lies inside, so the
        // caret goes to the token's computed caret offset. A token at offset 40 lies outside, so
        // the caret falls back to 30.
        if ( selStart <= fragmentStartOffset && fragmentStartOffset <= selEnd) {
          caretLocation = TextDocumentUtil.computeCaretOffset(doc, rightStartTokenItem);
        }
        if (caretLocation == -1) {
          caretLocation = selEnd;
        }
      } 
      pageText.getTextComponent().setCaretPosition(caretLocation);
    } catch (BadLocationException e) {
      throw new TextOperationException(e.getMessage(), e);
    }
  }

  /**
   * Get customized extensions bundle, if any specified.
   * @return Extensions bundle containing the CA customized extensions or null.
   * @see ExtensionsBundle
   */
  @Override
  public ExtensionsBundle getCustomizedExtensionsBundle() {
    // Any step of the chain from parent editor to document type information may be missing, and a
    // null at any step yields a null bundle.
    ro.dalvetec.ecss.extensions.api.ExtensionsBundle bundle = null;
    
    EditorBase parentEditor = editor.getParentEditor();
    if (parentEditor != null) {
      DocumentTypeProvider documentTypeProvider = parentEditor.getDocumentTypeProvider();
      if (documentTypeProvider != null) {
        DocumentTypeInformation docTypeInfo = documentTypeProvider.getDocumentTypeInformation();
        if(docTypeInfo != null){
          bundle = docTypeInfo.getExtensionsBundle();
        }
      }
    } 
    
    return bundle;  
  }

  @Override
  public void insertXMLFragment(String fragment, int caretOffset) throws TextOperationException {
    // Delegates to the shared text utility, passing this page as the controller that performs the
    // insertion at the given offset.
    TextDocumentUtil.insertXMLFragment(this, fragment, caretOffset);
  }

  @Override
  public void indentSection(int startOffset, int endOffset) throws TextOperationException {
    try {
      // Grouping the edits into one compound edit lets the whole indentation be undone in a single
      // step.
      beginCompoundUndoableEdit();
      SyntaxDocumentBase document = editor.getDocument();
      // The indent unit is computed from the document itself rather than passed in by the caller.
      String tabString = document.computeTabString();
      TextDocumentUtil.indent(document, tabString, startOffset, endOffset, true, false);
    } catch (BadLocationException e) {
      throw new TextOperationException(e.getMessage(), e);
    } finally {
      // Ending the edit in finally closes the compound edit even when indentation fails, so later
      // edits are not merged into it.
      endCompoundUndoableEdit();
    }
  }

  @Override
  public String getXPath(int offset, boolean reportDuplicatesPredicates) {
    // Only XPath-capable text pages can compute an XPath. Other pages, and offsets that raise
    // BadLocationException, yield null.
    if(editor instanceof XPathTextPage){
      try{
        return ((XPathTextPage)editor).getXpathExpresion(reportDuplicatesPredicates, 
            4, offset, false, false);
      } catch (BadLocationException e) {
        return null;
      }
    } else{
      return null;
    }
  }
}
