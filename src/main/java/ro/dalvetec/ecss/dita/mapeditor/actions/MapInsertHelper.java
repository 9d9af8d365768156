package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.saxon.serialize.starttag.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.dom.builder.DocumentBuildException;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.template.TemplateFileNames;
import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;
import ro.dalvetec.template.EditorTemplateWithContent;
import ro.dalvetec.template.TemplateContentInfo;
import ro.dalvetec.ui.UiUtil;

/**
 * Helper for inserting topics in the map.
 *
 */
public final class MapInsertHelper {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(MapInsertHelper.class.getName());
 
  /**
   * Default flags.
   */
  public static final int DEFAULT_FLAG = 42;
  /**
   * Example hierarchy.
   */
  public static final String EXAMPLE_HIERARCHY = "Example hierarchy\n\tConversion\n\t\tTo PDF\n\t\tTo HTML\n\t\tOn Windows\n\tInstallation\n\t\tOn Mac\n\t\t\tSpecial Considerations";
  
  /**
   * Supported protocols
   */
  private static final String[] SUPPORTED_PROTOCOLS = {"file", "http", "https", "cfp-https", "ftp", "ftps"};
  
  /**
   * Private constructor to avoid instantiating this helper class.
   */
  private MapInsertHelper(){ }
  
  /**
   * Check if the scheme is supported by the inserter method.
   * 
   * @param scheme The scheme to check.
   * 
   * @return <code>true</code> id the scheme is supported by the inserter method.
   */
  public static boolean isSupportedProtocol(String scheme) {
    // The match is exact and case-sensitive, so "HTTP" is not supported. A null scheme never
    // matches.
    for (int i = 0; i < SUPPORTED_PROTOCOLS.length; i++) {
      if(SUPPORTED_PROTOCOLS[i].equals(scheme)) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Inserts the elements specified in <code>insertRequest</code> at
   * the position and the parent specified in <code>insertRequest</code>.
   * 
   * @param context The insert context.
   * @param insertRequest The insert request.
   * 
   * @throws ParseException
   */
  public static void insertAtPosition(
      MapInsertContext context, InsertRequest insertRequest)
      throws ParseException {
    
    // The hierarchy is parsed before the position is computed, so a ParseException reaches the
    // caller before any edit starts. A BadLocationException is shown to the user, and then nothing
    // is inserted.
    try {
     
      // Do insert
      insertInternal(context, insertRequest, HierarchyParser.parse(insertRequest.hierarchy),
          computeInsertPosition(context, insertRequest));
    } catch (BadLocationException e) {
      Application.getInstance().showErrorMessage(e);
    }
  }
  
  /**
   * Internal implementation of the insert. Does the following:
   * <ul>
   *   <li>Starts the compound undo/redo edit.</li>
   *   <li>Iterates over the specified element and inserts them in the new location.</li>
   *   <li>Selects the newly inserted elements.</li>
   *   <li>Finalize the compound edit.</li>
   * </ul>
   * 
   * @param context The insert context.
   * @param insertRequest Info about insert request.
   * @param tree Tree modal containing the elements to insert.
   * @param insertPosition The insert position.
   */
  private static void insertInternal(final MapInsertContext context,
      InsertRequest insertRequest,
      final HierarchyNode tree,
      final Position insertPosition) {
    
    // Every insertion from this request goes into one compound edit, so a single undo removes them
    // all. The finally block always ends it, even when an insert fails.
    context.documentController.beginCompoundEdit();
    
    final ArrayList<TreePath> containingTreePaths = new ArrayList<TreePath>();
    try {
      
      // The first exception stops the recursion. Elements inserted before it stay in the document,
      // stay in the compound edit and are still selected.
      insertRecursively(
          tree, 
          context,
          insertRequest, 
          insertPosition, 
          containingTreePaths);
      
      
    } catch (Exception e) {
      Application.getInstance().showErrorMessage(e);
      if (logger.isDebugEnabled()) {
        logger.debug(e);
      }
    } finally {
      // Select the inserted nodes.
      if (!containingTreePaths.isEmpty()) {
        final TreePath[] elementsToBeSelected = containingTreePaths
            .toArray(new TreePath[containingTreePaths.size()]);
        // The selection is applied later on the UI thread, after the compound edit has ended. The
        // paths are copied into an array first because the list is not used after this point.
        UiUtil.invokeLater(new Runnable() {
          public void run() {
            context.mapTree.setSelectedPaths(elementsToBeSelected);
          }
        });
      }
      context.documentController.endCompoundEdit();
    }
  }
  
  /**
   * Computes the insert position.
   * 
   * @param context The insert context.
   * @param insertRequest Info about insert request.
   * 
   * @return The insert position.
   * 
   * @throws BadLocationException
   */
  private static Position computeInsertPosition(
      MapInsertContext context,
      InsertRequest insertRequest) throws BadLocationException {
    
    // Compute insert position
    AuthorNode anchor = MapNodeOperations.getInsertAnchor(context.mapContext.getSelection(), 
        insertRequest.position == InsertRequest.InsertPosition.AS_FIRST_CHILD || 
        insertRequest.position == InsertRequest.InsertPosition.AS_LAST_CHILD);
    
    // For AS_FIRST_CHILD and AS_LAST_CHILD the anchor is asked for as a parent. For sibling
    // positions it is the sibling itself.
    int offset = computeOffset(insertRequest.position, anchor);
    
    // A Position is used instead of a plain int so that it keeps pointing at the same place when
    // text before it changes.
    return context.documentController.getDocument().getTextDocument().createPosition(offset);
  }
  
  /**
   * Computes the insert offset.
   * 
   * @param position The position of insert.
   * @param anchor The node representing the anchor of the insert.
   * 
   * @return The insert offset.
   */
  private static int computeOffset(InsertRequest.InsertPosition position,
      AuthorNode anchor) {
    // Offset 0 is used only for a position value that is not handled below.
    int offset = 0;
    switch(position) {
      case AS_FIRST_CHILD:
        offset = NodeOffsetUtil.getFirstChildOffset(anchor);
        break;
      case AS_LAST_CHILD:
        // For an anchor spanning offsets 10..20, AS_LAST_CHILD gives 20, AS_PRECEDING_SIBLING
        // gives 10 and AS_FOLLOWING_SIBLING gives 21, one past the anchor's end.
        offset = anchor.getEndOffset();
        break;
      case AS_PRECEDING_SIBLING:
        offset = anchor.getStartOffset();
        break;
      case AS_FOLLOWING_SIBLING:
        offset = anchor.getEndOffset() + 1;
        break;
    }
    
    return offset;
  }
  
  /**
   * Recursively inserts elements from <code>elementTree</code> at
   * the position represented by <code>insertPosition</code> in the
   * document of <code>context</code>. 
   * The new location of the newly inserted elements is placed into
   * <code>containingTreePaths</code>.
   * 
   * @param elementTree The subtree representing the elements to
   *        be inserted.
   * @param context The insert context.
   * @param insertRequest Info about insert request.
   * @param insertPosition The insert position.
   * @param containingTreePaths The computed location of the newly
   *        inserted element in the outline. Output storage.
   * 
   * @throws BadLocationException
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws DocumentBuildException
   * @throws AuthorOperationException
   * @throws CancelledException
   */
  private static void insertRecursively(
      HierarchyNode elementTree,
      MapInsertContext context,
      InsertRequest insertRequest,
      Position insertPosition,
      ArrayList<TreePath> containingTreePaths)
  throws BadLocationException, IOException, ParserConfigurationException,
      SAXException, DocumentBuildException, AuthorOperationException, CancelledException {
    Position crtPosition = insertPosition;
    // The offset is read once when the call starts. The insert and the node lookup both use this
    // value.
    final int offset = crtPosition.getOffset();
    if (elementTree != null) {
      URL elementURL = resolveTargetUrl(elementTree.title,
          context.mapURL,
          insertRequest);
      // An element whose title is blank, or whose URL cannot be built, is not inserted. Its
      // children are still inserted at the current position.
      if (elementURL != null) {
        final AuthorDocumentController2 docController =
          context.documentController;
        final ArrayList<URL> urlList = new ArrayList<URL>();
        urlList.add(elementURL);
        // This waits until the reference has been inserted, because the node is read back from the
        // document right after.
        Application.getInstance().invokeAndWait(
            () -> DitaSupport.insertTopicReferences(
            docController, urlList, null, offset));
        // The new node is looked up one past the insertion offset, which is inside the element
        // just inserted.
        AuthorNode addedNode = docController.getNodeAtOffset(offset + 1);
        containingTreePaths.add(new TreePath(context.mapTree.getNodePathResolver().getPathToNode(addedNode)));
        // Compute the next position relative into the inserted element.
        crtPosition = docController.getDocument().getTextDocument().createPosition(addedNode.getEndOffset());
      }
      
      if (elementTree.children != null) {
        // Recurse.
        for (HierarchyNode child : elementTree.children) {
          // Every child gets the same position, the end of the element just inserted, so the
          // children are nested inside it.
          insertRecursively(child, context, insertRequest, crtPosition, containingTreePaths);
        }
      }
    }
  }
  
  /**
   * Get the URL for the new Topic element.
   *
   * @param href The URL info from the Topic element.
   * @param baseURL The base URL of the DITA Map.
   * @param insertRequest Information about the insert request.
   * 
   * @return The URL for the new Topic element, or <code>null</code> if no
   *         name is specified.
   * 
   * @throws IOException 
   * @throws CancelledException 
   */
  private static URL resolveTargetUrl(String href, URL baseURL, InsertRequest insertRequest) 
      throws IOException, CancelledException {
    
    URL destinationURL = null;
    // A null, empty or whitespace-only title gives a null URL, which tells the caller to skip the
    // element.
    if (href != null && !"".equals(href.trim())) {
      // Create the target URL.
      destinationURL = createTargetUrl(href, baseURL, insertRequest);
    }
    
    return destinationURL;
  }
  
  /**
   * Calculate the new file location.
   * 
   * @param href The reference URL if it exists.
   * @param baseURL The DITA MAP URL.
   * @param insertRequest Information about the insert request.
   * 
   * @return The new file location.
   * 
   * @throws IOException In case of file IO problems.
   * @throws CancelledException If the cancel was pressed when warning about the existing files
   *         in case of automatically generating the files for the topics specified by xrefs. 
   */
  private static URL createTargetUrl(String href, URL baseURL, InsertRequest insertRequest)throws IOException, CancelledException {
    URL targetURL = null;

    try {
      String fileSimpleName = buildFileName(href, baseURL, insertRequest);

      // If no unique name is found, this IOException stops the whole insertion in insertInternal.
      if (fileSimpleName ==  null) {
        throw new IOException("Unable to find a unique filename for \"" + href + "\"");
      }

      EditorTemplate t = insertRequest.template;
      // The name is resolved against the map URL, so a relative name lands next to the map. The
      // extension comes from the template.
      URL newFileURL =  new URL(baseURL, fileSimpleName + "." + t.getExtension());
      // A file is written only for templates with content. For other templates only the URL is
      // returned.
      if (t instanceof EditorTemplateWithContent) {
        saveNewFileContent(href, t, newFileURL);
      }
      targetURL = newFileURL;
    } catch (MalformedURLException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Failed to create the URL of the new file." + e);
      }
    }

    return targetURL;
  }

  /**
   * Save the new file content if is necessary.
   * 
   * <p>
   * <em>INTERNAL USE ONLY!</em>
   * </p>
   * 
   * @param title The title.
   * @param t The template.
   * @param targetURL The new file URL.
   * 
   * @throws IOException Problems writing file to URL.
   * @throws CancelledException 
   */
  static void saveNewFileContent(String title, EditorTemplate t, URL targetURL) throws IOException, CancelledException {
    String targetStr = targetURL.toExternalForm();
    // With no content info, or null content, the topic is built from an empty string.
    String content = "";
    TemplateContentInfo contentInfo = ((EditorTemplateWithContent)t).getContentInfo(targetStr);
    if (contentInfo != null) {
      content = contentInfo.getContent();
    }
    // Content to be saved in the new file
    String contentToBeSaved =  MapReferenceUtil.buildTopicContent(
        title, 
        URLUtil.removeExtension(URLUtil.extractFileName(targetURL)), 
        content != null ? content : "", 
        t.getExtension());
    
    // A title block is added only when the title is not blank, isEmptyContent holds for the
    // template extension, and the built content has no title markup yet.
    if (title != null && 
        !title.trim().isEmpty() && 
        MarkupTextUtil.isEmptyContent(t.getExtension()) &&
        !MarkupTextUtil.hasTitleMarkup(contentToBeSaved)) {

      contentToBeSaved =  MarkupTextUtil.insertTitleBlock(title, contentToBeSaved);
    }
    // A null result is written as an empty file, so the file is always created.
    IOUtil.saveInURLWithUTF8(targetURL, contentToBeSaved != null ? contentToBeSaved : "");
  }

  /**
   * Builds a unique file name for a new topic.
   * 
   * @param fileName The name from which the file name is built. Can be <code>null</code>.
   * @param baseUrl The base URL.
   * @param insertRequest Information about the insert request.
   * 
   * @return The File name.
   */
  private static String buildFileName(String fileName, URL baseUrl, InsertRequest insertRequest) {
    final EditorTemplate t = insertRequest.template;

    // The prefix comes from the request first, then from the template, and is otherwise empty. The
    // chosen value is trimmed, so a request prefix of spaces still wins over the template and ends
    // up empty.
    String prefixLocal = "";
    if (!isBlank(insertRequest.filenamePrefix)) {
      prefixLocal = insertRequest.filenamePrefix;
    } else if (!isBlank(t.getFilenamePrefix())){
      prefixLocal = t.getFilenamePrefix();
    }
    prefixLocal = prefixLocal.trim();

    // The suffix follows the same order and trimming as the prefix.
    String suffixLocal = "";
    if (!isBlank(insertRequest.filenameSuffix)) {
      suffixLocal = insertRequest.filenameSuffix;
    } else if (!isBlank(t.getFilenameSuffix())) {
      suffixLocal = t.getFilenameSuffix();
    }
    suffixLocal = suffixLocal.trim();
    return TemplateFileNames.findUniqueFileName(
      baseUrl, 
      fileName, 
      prefixLocal,
      suffixLocal, 
      t.getExtension(), 
      100); 
  }

  /**
   * Checks if a string is <code>null</code> or empty.
   *
   * @param string the string to check
   * @return true if the string is <code>null</code> or empty, false otherwise
   */
  private static boolean isBlank(final String string) {
    // Only null and "" count as blank. A whitespace-only string does not.
    return string == null || string.isEmpty();
  }
}
