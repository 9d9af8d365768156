/*
 * Implements a quick fix as editor operations grouped by the system ID of the document each one
 * changes, kept in the order the documents were first added. performFix finds the open editor of
 * every document, requires that its current page is the XML text page, and then runs each
 * document's operations as one batch through that page's operation processor. The other members
 * carry the fix's name, description, type, ID, icon and problem description.
 */
package ro.dalvetec.quickfix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorHandle;
import ro.dalvetec.exml.editor.EditorManager2;
import ro.dalvetec.exml.editor.XMLTextEditorPage;
import ro.dalvetec.exml.editor.xmleditor.operations.IXMLEditorOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.XMLOperationException;

/**
 * A quick fix made of editor operations, each for a document.
 */
public class QuickFixImpl implements IQuickFix {

  /** The name. */
  private final String name;
  /** The description. */
  private final String description;
  /** The type. */
  private final QuickFixType type;
  /** The description of the problem it fixes. */
  private String fixedProblemDescription;
  /** The operations, by system ID. */
  private final Map<String, List<IXMLEditorOperation>> operations = new LinkedHashMap<String, List<IXMLEditorOperation>>();
  /** The ID, the name unless set. */
  private String fixId;
  /** The icon path, <code>null</code> for the type's one. */
  private String iconPath;

  /**
   * Constructor.
   *
   * @param name The name.
   * @param description The description.
   * @param type The type.
   */
  public QuickFixImpl(String name, String description, QuickFixType type) {
    this.name = name;
    this.description = description;
    this.type = type;
    // The ID is the name until one is set, so that every fix has an ID.
    this.fixId = name;
  }

  /**
   * @param systemID The document the operation changes.
   * @param operation The operation.
   */
  public void addQuickFixOperation(String systemID, IXMLEditorOperation operation) {
    // The first operation for a system ID fixes that document's place in the iteration order;
    // later ones are appended to its list in call order.
    operations.computeIfAbsent(systemID, k -> new ArrayList<IXMLEditorOperation>()).add(operation);
  }

  /**
   * @return The operations, by the system ID of the document they change.
   */
  public Map<String, List<IXMLEditorOperation>> getQuickFixOperations() {
    // Returns the live map, so operations added through it are run by performFix.
    return operations;
  }

  @Override
  public List<?> getOperations() {
    // Flattens the groups into a new list, document by document and in call order within each, so
    // changes to that list do not reach this fix.
    List<IXMLEditorOperation> all = new ArrayList<IXMLEditorOperation>();
    for (List<IXMLEditorOperation> ops : operations.values()) {
      all.addAll(ops);
    }
    return all;
  }

  /**
   * @param fixedProblemDescription The description of the problem it fixes.
   */
  public void setFixedProblemDescription(String fixedProblemDescription) {
    this.fixedProblemDescription = fixedProblemDescription;
  }

  /**
   * @return The description of the problem it fixes.
   */
  public String getFixedProblemDescription() {
    return fixedProblemDescription;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getFixId() {
    return fixId;
  }

  /**
   * @param fixId The ID.
   */
  public void setFixId(String fixId) {
    this.fixId = fixId;
  }

  @Override
  public QuickFixType getQuickFixType() {
    return type;
  }

  @Override
  public String getIconPath() {
    return iconPath;
  }

  /**
   * @param iconPath The icon path.
   */
  public void setIconPath(String iconPath) {
    this.iconPath = iconPath;
  }

  /**
   * Runs the operations on the documents they change, through the XML operations of the Text
   * page of each open editor.
   *
   * @return <code>true</code> if the operations of every document were run.
   */
  @Override
  public boolean performFix() {
    EditorManager2 manager = Application.getInstance().getEditorManager();
    List<XMLTextEditorPage> pages = new ArrayList<XMLTextEditorPage>();
    // All pages are looked up before any operation runs, so a missing editor, an editor that is
    // not a BaseEditor, or another current page returns false with no document changed.
    for (Map.Entry<String, List<IXMLEditorOperation>> entry : operations.entrySet()) {
      EditorHandle handle = manager != null ? manager.findEditor(entry.getKey()) : null;
      Object editor = handle != null ? handle.getEditor(false) : null;
      Object page = editor instanceof BaseEditor ? ((BaseEditor) editor).getCurrentPage() : null;
      if (!(page instanceof XMLTextEditorPage)) {
        return false;
      }
      pages.add((XMLTextEditorPage) page);
    }
    int i = 0;
    // The second loop walks the same LinkedHashMap in the same order, which keeps the i-th page
    // matched to the i-th group.
    for (Map.Entry<String, List<IXMLEditorOperation>> entry : operations.entrySet()) {
      try {
        pages.get(i++).getXMLOperationProcessor().executeOperation(
            entry.getValue().toArray(new IXMLEditorOperation[0]));
      } catch (XMLOperationException e) {
        // Wrapping the checked XMLOperationException in a runtime exception lets
        // DefaultQuickFixesExecutor record it as a failed fix.
        throw new IllegalStateException(e.getMessage(), e);
      }
    }
    // A fix with no operations never touches a document and reports false.
    return !operations.isEmpty();
  }
}
