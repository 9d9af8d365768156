package ro.dalvetec.exml.editor.jsonanchor;

import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.text.BadLocationException;

import org.json.JSONLocation;
import org.json.JSONPointer;
import org.json.JSONPointerException;
import org.json.oxygen.JSONUtil;

import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.xmleditor.XMLAnchor;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.NodeChecker;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.PageAuthorUtil;
import ro.dalvetec.exml.validate.scanners.json.JSONPointerAnchor;
import ro.dalvetec.outline.ITokenItem;
import ro.dalvetec.outline.LiveTreeModel;
import ro.dalvetec.outline.PathItem;
import ro.dalvetec.outline.TokenIndexPath;

/**
 * Static helpers that map between JSON pointers such as "#/a/0", the slash paths used by the
 * Author model such as "/JSON/a[1]", and offsets in the text document. Path steps are 1-based,
 * while pointer indexes are 0-based.
 */
public class JsonAnchors {

  /**
   * Matches one trailing step made of a name, optional "(" characters, a ")" and a bracketed
   * number, such as "/text()[1]", so that sanitizePointer can drop it.
   */
  private static final String LAST_SEGMENT_PATTERN = "/{1}\\w+\\(*\\)\\[\\d+\\]$"; //$NON-NLS-1$

  public static final String pathSeparator = "/"; //$NON-NLS-1$

  /**
   * Constructor with no parameter
   */
  private JsonAnchors() {
    // Empty constructor
  }

  /**
   * Locate in the given document the given anchor and return its start and end position.
   * 
   * @param anchor The anchor to locate in the source model
   * @param documentModel The document model
   * 
   * @return The start and end positions of the locate anchor in the document.
   */
  public static int[] locateInDocument(String anchor, Object documentModel) {
    // A null anchor or model leaves this null, and getLocationBounds then returns all -1.
    String normalizedAnchor = null;
    if (anchor != null && documentModel != null) {
      normalizedAnchor = normalizePointer(JSONUtil.unescapeXMLTagName(anchor),
          documentModel);
    }
    return getLocationBounds(normalizedAnchor, documentModel);
  }
  
  
  /**
   * Get the location bounds of a JSON object for the given JSON pointer.
   * 
   * @param pointer The JSON pointer
   * @param documentModel The document model
   * 
   * @return An array containing the start line, start column, end line and end column.
   */
  public static int[] getLocationBounds(String pointer, Object documentModel) {
    // The slots are start line, start column, end line and end column. Every slot stays -1 when
    // the pointer is null or empty, the model is null, or the query fails.
    int[] posiitons = new int[] { -1, -1, -1, -1 };
    if (pointer != null 
        && !pointer.isEmpty()
        && documentModel != null) {
      JSONPointer jsonPointer = new JSONPointer(pointer);
      JSONLocation location = null;
      try {
        location = jsonPointer.queryLocationFrom(documentModel);
      } catch (JSONPointerException e) {
        // JSON Pointer is invalid
      }
      if (location != null) {
        int startLine = location.getLine();
        int startCol = location.getColumn();
        int endLine = location.getEndLine();
        int endCol = location.getEndColumn();
        // If any coordinate is missing, all four are taken from the parent pointer, so the bounds
        // cover the enclosing value rather than a mix of both. For "/a/b" the parent is "/a"; for
        // "/a" it is "", the whole document.
        if (startLine == -1
            || endLine == -1
            || startCol == -1
            || endCol == -1) {
          // Try to get the location of parent object (if any).
          int parentIndex = pointer.lastIndexOf('/');
          // Without a slash no parent is tried, and the incomplete coordinates are returned.
          if (parentIndex != -1) {
            JSONPointer parentPointer = new JSONPointer(pointer.substring(0, parentIndex));
            JSONLocation loc = null;
            try {
              loc = parentPointer.queryLocationFrom(documentModel);
            } catch (JSONPointerException e) {
              // JSON Pointer is invalid
            }
            // A failed parent query keeps the child's coordinates, -1 values included.
            if (loc != null) {
              startLine = loc.getLine();
              startCol = loc.getColumn();
              endLine = loc.getEndLine();
              endCol = loc.getEndColumn();
            }
          }
        }
        posiitons[0] = startLine;
        posiitons[1] = startCol;
        posiitons[2] = endLine;
        posiitons[3] = endCol;
      }
    }
    return posiitons;
  }
  
  /**
   * Transform the pointer to be conform to the indexing inside the Author document model.
   * 
   * @param jsonPointer The JSON pointer which should be normalized.
   * @param documentModel The Author document model.
   * 
   * @return The normalized pointer.
   */
  public static String normalizePointer(String jsonPointer, Object documentModel) {
    // Example: "/JSON[1]/items/array[3]" sanitizes to "/items/3". Segment "3" becomes index 2,
    // giving "/items/2" when that item resolves in the model.
    String sanitized = sanitizePointer(jsonPointer);
    StringBuilder finalPointer = new StringBuilder();
    // Splitting "/a/b" gives "", "a" and "b", so the loop starts at 1 to skip the empty leading
    // piece.
    String[] segments = sanitized.split(pathSeparator);
    for (int i = 1; i < segments.length; i++) {
      String segment = segments[i];
      int index = -1;
      try {
        index = NumberParserUtil.parseInt(segment);
      } catch (ro.dalvetec.basic.util.NumberFormatException e) {
        // Ignore
      }
      // Numeric segments are 1-based and are turned 0-based. One whose item does not exist in the
      // model is dropped from the result. A segment that parses to -1 is treated as a name.
      if (index != -1) {
        // Array index case
        index--;
        if (hasArrayItem(documentModel, finalPointer.toString(), index)) {
          finalPointer.append("/").append(index); //$NON-NLS-1$
        }
      } else {
        // Names are appended after XML-unescaping only.
        finalPointer.append("/").append(JSONUtil.unescapeXMLTagName(segment)); //$NON-NLS-1$
      }
    }
    return finalPointer.toString();
  }

  /**
   * Check if a array item exists in the Author document model.
   * 
   * @param documentModel   The Author document model.
   * @param pointer         The JSON pointer of the array. 
   * @param index           The index of the item to check.
   * 
   * @return <code>true</code> if the item exists.
   */
  private static boolean hasArrayItem(Object documentModel, String pointer, int index) {
    // With no model the item counts as existing, so the index is kept. An invalid pointer, or a
    // location whose line is -1, counts as missing.
    boolean exists = true;
    if (documentModel != null) {
      try {
        JSONPointer jp = new JSONPointer(pointer + "/" + index);
        JSONLocation location = jp.queryLocationFrom(documentModel);
        exists = location.getLine() != -1;
      } catch (JSONPointerException e) {
        // Invalid JSON Pointer
        exists = false;
      }
    }
    return exists;
  }

  
  /**
   * Transform the pointer to be conform to the indexing of the live tree model
   * 
   * @param jsonPointer The JSON pointer which should be normalized.
   * @param documentModel The document model.
   * 
   * @return The normalized pointer.
   */
  private static String normalizeTreePointer(String jsonPointer, SyntaxDocumentBase documentModel) {
    // Same rules as normalizePointer, but array items are checked against the live tree instead of
    // the Author model.
    String sanitized = sanitizePointer(jsonPointer);
    StringBuilder finalPointer = new StringBuilder();
    String[] segments = sanitized.split(pathSeparator);
    for (int i = 1; i < segments.length; i++) {
      String segment = segments[i];
      int index = -1;
      try {
        index = NumberParserUtil.parseInt(segment);
      } catch (ro.dalvetec.basic.util.NumberFormatException e) {
       // Ignore
      }
      if (index != -1) {
        // Array index case
        index--;
        if (hasTreeItemAt(documentModel, finalPointer.toString(), index)) {
          finalPointer.append("/").append(index); //$NON-NLS-1$
        }
      } else {
        finalPointer.append("/").append(JSONUtil.unescapeXMLTagName(segment)); //$NON-NLS-1$
      }
    }
    return finalPointer.toString();
  }

  /**
   * Check if a the tree contains the array item
   * 
   * @param documentModel   The document model.
   * @param pointer         The JSON pointer of the array. 
   * @param index           The index of the item to check.
   * 
   * @return <code>true</code> if the item exists.
   */
  private static boolean hasTreeItemAt(SyntaxDocumentBase documentModel, String pointer, int index) {
    // False when there is no tree or the parent cannot be found.
    boolean exists = false;
    LiveTreeModel tree = documentModel != null ? documentModel.getLiveTreeModel() : null;
    if (tree != null) {
      ITokenItem parentNode = null;
      // An empty pointer means the root. Otherwise "#" is prefixed because findTreeItem skips the
      // first two characters.
      if (pointer.isEmpty()) {
        parentNode = (ITokenItem) tree.getRoot();
      } else {
        parentNode = findTreeItem("#" + pointer, documentModel); //$NON-NLS-1$
      }
      if (parentNode != null) {
        List children = tree.getChildren(parentNode);
        // Type 13 is an array node
        if (13 != parentNode.getType()) {
          // Under a non-array parent the index is matched against child names, so an object key
          // such as "2" counts as item 2.
          String indexString = String.valueOf(index);
          for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            ITokenItem item = (ITokenItem) iterator.next();
            if (indexString.equals(JsonPointerUtil.unescapeToken(item.getName()))) {
              exists = true;
              break;
            }
          }
        } else {
          // Under an array the index only has to fall within the children.
          exists = index >= 0 && index < children.size();
        }
      }
    }
    return exists;
  }

  /**
   * Remove the useless segments and transform the pointer to conform with the Author document model.
   *
   * @param jsonPointer The JSON pointer to sanitize.
   *
   * @return Sanitized JSON pointer.
   */
  private static String sanitizePointer(String jsonPointer) {
    // Step order matters. "/array" is removed before brackets become slashes, the trailing-step
    // pattern needs the brackets still present, and the predicate removals need "[" already turned
    // into "/". Example: "/JSON[1]/definitions/definition[@name='foo']" becomes
    // "/definitions/foo".
    String rootToRemove = pathSeparator + "JSON" + "[1]"; //$NON-NLS-1$ //$NON-NLS-2$
    return jsonPointer
            .replace(rootToRemove, "") //$NON-NLS-1$
            .replace("/array", "") //$NON-NLS-1$ //$NON-NLS-2$
            .replace("EMPTY_KEY", "") //$NON-NLS-1$ //$NON-NLS-2$
            .replaceAll(LAST_SEGMENT_PATTERN, "") //$NON-NLS-1$
            .replace("[", "/") //$NON-NLS-1$ //$NON-NLS-2$
            .replace("]", "") //$NON-NLS-1$ //$NON-NLS-2$
            .replaceAll("definition" + "/@" + "name" + "='", "") //$NON-NLS-1$ //$NON-NLS-2$
            .replaceAll("property" + "/@" + "name" + "='", "") //$NON-NLS-1$ //$NON-NLS-2$
            .replaceAll("patternProperty" + "/@" + "value" + "='", "") //$NON-NLS-1$ //$NON-NLS-2$
            .replaceAll("'", "") ; //$NON-NLS-1$
  }

  /**
   * Transform a jsonPointer to an Author path in the source document.
   *
   * @param pathId JSON Pointer.
   * @param documentModel The document model.
   *
   * @return Author path of the node.
   */
  public static String toPathString(String pathId, SyntaxDocumentBase documentModel) {
    return buildPathString(pathId, false, documentModel);
  }

  /**
   * Transform a jsonPointer to an Author path in the source document.
   *
   * @param pathId JSON Pointer.
   * @param withIndexes Append indexes if <code>true</code>.
   * @param documentModel The document model.
   *
   * @return Author path of the node.
   */
  public static String buildPathString(String pathId, boolean withIndexes, SyntaxDocumentBase documentModel) {
    return buildPath(pathId, withIndexes, false, documentModel);
  }

  /**
   * Transform a jsonPointer to an Author path.
   *
   * @param pathId The JSON pointer id
   * @param withIndexes Append indexes if <code>true</code>.
   * @param withAttributes append attributes if <code>true</code>.
   * @param documentModel The document model.
   *
   * @return Author path of the node.
   */
  public static String buildPath(String pathId, boolean withIndexes, boolean withAttributes, SyntaxDocumentBase documentModel) {
    StringBuilder path = new StringBuilder();
    // pathId must start with "#/" since the first two characters are skipped. "#" or "" gives an
    // empty path.
    if (pathId.length() > 1) {
      if (documentModel == null) {
        // A simple parsing environment
        return buildPathWithoutModel(pathId, withIndexes, withAttributes);
      }
      // A null live tree also yields an empty path.
      LiveTreeModel tree = documentModel.getLiveTreeModel();
      if (tree != null) {
        ITokenItem currentNode = (ITokenItem) tree.getRoot();
        String parentName = null;
        boolean first = true;
        // arrayChild starts true, so a root array emits two "/array" steps, and each array
        // directly inside an array adds another.
        boolean arrayChild = true;
        // With indexes, "#/items/0" on an object root builds "/JSON/items[1]", and "#/0" on an
        // array root builds "/array/array[1]".
        String [] segments = pathId.substring(2).split("/");
        for (int i = 0; i < segments.length; i++) {
          String segment = segments[i];
          parentName = currentNode.getName();
          List children = tree.getChildren(currentNode);
          if (13 != currentNode.getType()) {
            currentNode = null;
            String nodeId = JSONPointer.unescape(segment);
            for (int j = 0; j < children.size(); j++) {
              ITokenItem child = (ITokenItem) children.get(j);
              if (nodeId.equals(JsonPointerUtil.unescapeToken(child.getName()))) {
                currentNode = child;
                // "/JSON" is emitted only when the first segment is an object key.
                if (first) {
                  path.append('/').append("JSON"); //$NON-NLS-1$
                }
                appendPathSegment(path, parentName, nodeId, withAttributes, documentModel);
                arrayChild = false;
                break;
              }
            }
            // An unknown key empties the path instead of returning a partial one.
            if (currentNode == null) {
              // Error case
              path.setLength(0);
              break;
            }
          } else {
            // Array child
            try {
              int index = NumberParserUtil.parseInt(segment);
              if (index < 0 || index >= children.size()) {
                // Error case
                path.setLength(0);
                break;
              }
              if (first) {
                path.append('/').append("array"); //$NON-NLS-1$
              }
              // The array is represented by more then one /array in chain
              if (arrayChild) {
                path.append('/').append("array"); //$NON-NLS-1$
              }
              // Move to the array index item
              arrayChild = true;
              // The parsed number is used directly as a 0-based child position.
              currentNode = (ITokenItem) children.get(index);
              if (withIndexes) {
                // Path indexes are 1-based, so pointer index 0 prints as [1].
                path.append('[').append(index + 1).append(']');
              }
            } catch (ro.dalvetec.basic.util.NumberFormatException e) {
              // Error case
              path.setLength(0);
              break;
            }
          }
          first = false;
        }
      }
    }
    return path.toString();
  }

  /**
   * Transform a jsonPointer to an Author path.
   *
   * @param jsonPointer The JSON pointer id
   * @param withIndexes Append indexes if <code>true</code>.
   * @param withAttributes append attributes if <code>true</code>.
   *
   * @return Author path of the node.
   */
  public static String buildPathWithoutModel(String jsonPointer, boolean withIndexes, boolean withAttributes) {
    StringBuilder path = new StringBuilder();
    // Without a model, any segment that parses as a number other than -1 is taken as an array
    // index, even an object key like "2". Output matches buildPath: "#/items/0" gives
    // "/JSON/items[1]", and "#/a/0/1" gives "/JSON/a[1]/array[2]".
    if (jsonPointer.length() > 1) {
      String [] segments = jsonPointer.substring(2).split("/"); //$NON-NLS-1$
      boolean first = true;
      boolean arrayChild = true;
      String parentName = null;
      for (String segment : segments) {
        int index = -1;
        try {
          index = NumberParserUtil.parseInt(segment);
        } catch (ro.dalvetec.basic.util.NumberFormatException e) {
         // Not a number
        }
        if (index != -1) {
          // Array child
          // The array is represented by more then one /array in chain
          if (arrayChild) {
            path.append('/').append("array"); //$NON-NLS-1$
          }
          if (first) {
            path.append('/').append("array"); //$NON-NLS-1$
          }
          if (withIndexes) {
            path.append('[').append(index + 1).append(']');
          }
          // Setting first after an index makes a following index emit "/array", as a nested array
          // would.
          first = true;
        } else {
          // "/JSON" precedes a name only at the start, since arrayChild is cleared after every
          // segment.
          if (arrayChild) {
            path.append('/').append("JSON"); //$NON-NLS-1$
          }
          appendPathSegment(path, parentName, segment, withAttributes, null);
          first = false;
        }
        parentName = segment;
        arrayChild = false;
      }
    }
    return path.toString();
  }
  
  private static void appendPathSegment(StringBuilder path, String parentName, String nodeId,
      boolean withAttributes, SyntaxDocumentBase documentModel) {
    String escapedName = null;
    if (withAttributes 
        && ("properties".equals(parentName) //$NON-NLS-1$
        || "patternProperties".equals(parentName) //$NON-NLS-1$
        || "definitions".equals(parentName))) { //$NON-NLS-1$
      // With a model the caller has already unescaped nodeId. Without one it is still in pointer
      // form and is unescaped here.
      String name = documentModel != null ? nodeId : JSONPointer.unescape(nodeId);
      if ("properties".equals(parentName)) { //$NON-NLS-1$
        path.append('/').append("property").append("[@").append("name").append("=\"") //$NON-NLS-1$
            .append(name).append("\"]"); //$NON-NLS-1$
      } else if ("definitions".equals(parentName)) { //$NON-NLS-1$
        path.append('/').append("definition").append("[@").append("name").append("=\"") //$NON-NLS-1$
            .append(name).append("\"]"); //$NON-NLS-1$
      } else {
        path.append('/').append("patternProperty").append("[@").append("value").append("=\"") //$NON-NLS-1$
            .append(name).append("\"]"); //$NON-NLS-1$
      }
    } else {
      escapedName = documentModel != null 
          ? nodeId : JSONPointer.unescape(nodeId);
      escapedName = JSONUtil.escapeIllegalXMLChars(escapedName);
      path.append('/').append(escapedName); 
    }
  }

  /**
   * Get the anchor at the given offset in the DOM model.
   *  
   * @param documentModel The document model.
   * @param offset The offset node.
   * @param withAttributes Include virtual attributes if <code>true</code>.
   * 
   * @return The XMLAnchor at the given offset or <code>null</code> if there is no such JSON element.
   */
  public static XMLAnchor getAnchorAt(SyntaxDocumentBase documentModel, int offset, boolean withAttributes) {
    XMLAnchor anchor = null;
    // Null when the offset cannot be mapped. The anchor can also be null when no path can be
    // built.
    String jsonPointer = JsonPointerUtil.getJsonPointerAtOffset(documentModel, offset, true, true);
    if (jsonPointer != null) {
      anchor = JsonAnchors.createAnchor(jsonPointer, withAttributes, documentModel);
    }
    return anchor;
  }

  /**
   * Create an anchor for the given JSON pointer.
   *  
   * @param jsonPointer The JSON pointer.
   * @param withAttributes Include virtual attributes if <code>true</code>.
   * @param documentModel The document model.
   * 
   * @return The newly created anchor.
   */
  public static XMLAnchor createAnchor(String jsonPointer, boolean withAttributes, SyntaxDocumentBase documentModel) {
    XMLAnchor anchor = null;
    // Indexes are always requested so each step carries its position. Steps without brackets get
    // index 1.
    String path = buildPath(jsonPointer, true, withAttributes, documentModel);
    if (!path.isEmpty()) {
      TokenIndexPath xpathRepresentation = new TokenIndexPath();
      // substring(1) drops the leading slash so the split yields no empty first item.
      String[] items = path.substring(1).split("/"); //$NON-NLS-1$
      for (int i = 0; i < items.length; i++) {
        String item = items[i];
        String attributeName = null;
        String attributeValue = null;
        String name = item;
        int index = 1;
        int leftBracket = name.indexOf('[');
        int rightBracket = name.indexOf(']');
        if (leftBracket != -1 && rightBracket != -1) {
          try {
            // A non-numeric bracket holds a predicate. For property[@name="id"] the attribute name
            // is "name" and the value "id", taken from two characters past '=' up to the last
            // character.
            index = NumberParserUtil.parseInt(name.substring(leftBracket + 1, rightBracket));
          } catch (ro.dalvetec.basic.util.NumberFormatException e) {
            String predicate = name.substring(leftBracket + 1, rightBracket);
            int atIndex = predicate.indexOf('@');
            int equalsIndex = predicate.indexOf('=');
            if (atIndex != -1 && equalsIndex != -1) {
              attributeName = predicate.substring(atIndex + 1, equalsIndex);
              attributeValue = predicate.substring(equalsIndex + 2, predicate.length() - 1);
            }
          }
          name = name.substring(0, leftBracket);
        }
        PathItem xpathItem = new PathItem(name, index);
        if (attributeName != null && attributeValue != null) {
          xpathItem.setAttributeName(attributeName);
          xpathItem.setAttributeValue(attributeValue);
        }
        xpathRepresentation.addPathItem(xpathItem);
      }
      anchor = new XMLAnchor();
      anchor.setIndexPath(xpathRepresentation);
    }
    return anchor;
  }

  /**
   * Locate a live tree node by its JSON pointer.
   * 
   * @param pointer The JSON pointer as anchor.
   * @param documentModel The document model.
   * 
   * @return The found tree node or <code>null</code> if is not found.
   */
  private static ITokenItem findTreeItem(String pointer, SyntaxDocumentBase documentModel) {
    ITokenItem item = null;
    // Pointers must start with "#/"; the first two characters are skipped. Any unmatched key, or a
    // non-numeric or out-of-range index, gives null, which also ends the loop.
    if (pointer != null 
        && pointer.length() > 1
        && documentModel != null) {
      LiveTreeModel tree = documentModel.getLiveTreeModel();
      if (tree != null) {
        item = (ITokenItem) tree.getRoot();
        String [] segments = pointer.substring(2).split("/");
        for (int i = 0; i < segments.length 
            && item != null; i++) {
          String segment = segments[i];
          List children = tree.getChildren(item);
          if (13 != item.getType()) {
            item = null;
            String nodeId = JSONPointer.unescape(segment);
            for (Iterator iterator = children.iterator(); iterator.hasNext();) {
              ITokenItem child = (ITokenItem) iterator.next();
              if (nodeId.equals(JsonPointerUtil.unescapeToken(child.getName()))) {
                item = child;
                break;
              }
            }
          } else {
            item = null;
            try {
              int index = NumberParserUtil.parseInt(segment);
              if (index >= 0 && index < children.size()) {
                item = (ITokenItem) children.get(index);
              }
            } catch (ro.dalvetec.basic.util.NumberFormatException e) {
              // Not a number
            }
          }
        }
      }
    }
    return item;
  }

  /**
   * Compute the offset of the given JSON pointer id
   * 
   * @param id The pointer id
   * @param documentModel The document model
   * 
   * @return The computed offset.
   */
  private static int getOffsetOfPointer(String id, SyntaxDocumentBase documentModel) {
    int offset = -1;
    ITokenItem item = findTreeItem(id, documentModel);
    if (item != null) {
      try {
        // Tree items are converted with line + 1 and the column as is. JSONLocation bounds in
        // getOffsetOfAnchor use the line as is and column - 1. Each adjustment belongs to its
        // source. The result is -1 when the item is missing or the position lies outside the
        // document.
        offset = documentModel.getOffsetOfLineStart(item.getLine() + 1) + item.getColumn();
      } catch (BadLocationException e) {
        offset = -1;
      }
    }
    return offset;
  }

  /**
   * Compute the offset of the given XMLAnchor
   * 
   * @param anchor The anchor.
   * @param documentModel The document model
   * @param sourceModelProvider The Author document model provider
   * 
   * @return The computed offset.
   */
  public static int getOffsetOfAnchor(XMLAnchor anchor, SyntaxDocumentBase documentModel, Supplier< Object> sourceModelProvider) {
    int offset = -1;
    // The anchor must be non-null. A missing or empty index path gives -1.
    TokenIndexPath indexPath = anchor.getIndexPath();
    if (indexPath != null) {
      String path = indexPath.getXPathRepresentation(false);
      if (!path.isEmpty()) {
        // The live tree is tried first. The Author model supplier is only called when that fails,
        // so it is not evaluated when the tree resolves the anchor.
        String pointerId = "#" + normalizeTreePointer(//$NON-NLS-1$
            JSONUtil.unescapeXMLTagName(path), documentModel);
        offset = getOffsetOfPointer(pointerId, documentModel);
        if (offset == -1) {
          int[] bounds = locateInDocument(path, sourceModelProvider.get());
          int line = bounds[0];
          int column = bounds[1];
          if (line != -1 && column != -1) {
            try {
              offset = documentModel.getOffsetOfLineStart(line) + column - 1;
            } catch (BadLocationException e) {
              offset = -1;
            }
          } 
        }
      }
    }
    return offset;
  }

  /**
   * Compute the offset of the given JSONPointerAnchor
   * 
   * @param anchor The anchor.
   * @param documentModel The document model
   * @param sourceModelProvider The Author document model provider
   * 
   * @return The computed offset.
   */
  public static int getOffsetOfJsonAnchor(JSONPointerAnchor anchor, SyntaxDocumentBase documentModel, Supplier< Object> sourceModelProvider) {
    // Same two-step lookup as getOffsetOfAnchor, but the pointer is passed to the tree lookup as
    // given.
    int offset = getOffsetOfPointer(anchor.getJsonPointer(), documentModel);
    if (offset == -1) {
      int[] bounds = locateInDocument(anchor.getJsonPointer(), sourceModelProvider.get());
      int line = bounds[0];
      int column = bounds[1];
      if (line != -1 && column != -1) {
        try {
          offset = documentModel.getOffsetOfLineStart(line) + column - 1;
        } catch (BadLocationException e) {
          offset = -1;
        }
      } 
    }
    return offset;
  }

  /**
   * Check if the editor is for a JSON schema.
   * 
   * @param editor The editor. 
   * 
   * @return <code>true</code> if the editor is for a JSON schema.
   */
  public static boolean isJsonSchemaEditor(EditorBase editor) {
    // Editors that are not a JsonSchemaAwareEditor are never treated as schema editors.
    return editor instanceof JsonSchemaAwareEditor && ((JsonSchemaAwareEditor)editor).isJSONSchema();
  }

  /**
   * Compute a node checker.
   * 
   * @param editor The editor.
   * 
   * @return A new node checker.
   */
  public static NodeChecker createNodeChecker(JsonSchemaAwareEditor editor) {
    // isJSONSchema is read on every comparison rather than when the checker is created, so the
    // checker follows later changes of the editor.
    return (node1, node2, readOnlyContext) -> {
      return editor.isJSONSchema() 
          ? PageAuthorUtil.checkSchemaNodes(node1, node2, readOnlyContext)
          : PageAuthorUtil.checkNodes(node1, node2, readOnlyContext);
    };
  }
}
