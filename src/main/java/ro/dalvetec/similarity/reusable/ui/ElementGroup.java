package ro.dalvetec.similarity.reusable.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * A group representing elements that appears in different places in the project files. This group holds all places where an elements with 
 * the same categoryKey was found.
 */
public class ElementGroup extends DocumentPositionedInfo {
  
  /**
   * Kept in insertion order until sortElements reorders it in place.
   */
  private List<DocumentPositionedInfo> elements = new ArrayList<>();
  
  private String categoryKey;
  
  public ElementGroup(String systemID, String categoryKey) {
    super(0, systemID);
    this.categoryKey = categoryKey;
  }
  
  /**
   * Adds an element to the group.
   * @param e The element to add to the group.
   */
  public void addElement(DocumentPositionedInfo e) {
    elements.add(e);
  }
  
  /**
   * @return The elements that are found in this group.
   */
  public List<DocumentPositionedInfo> getElements() {
    // Read-only view of the live list, so later additions and sorting show through it.
    return Collections.unmodifiableList(elements);
  }
  
  /**
   * @return The key that groups all elements in the list.
   */
  public String getCategoryKey() {
    return categoryKey;
  }
  
  @Override
  public String asJSON() {
    JSONObject jsonObject = new JSONObject(super.asJSON());
    jsonObject.put("categoryKey", categoryKey);
    
    JSONArray jsonElements = new JSONArray();
    for (DocumentPositionedInfo documentPositionedInfo : elements) {
      // Each element's JSON text is parsed back so that it nests as an object instead of an
      // escaped string.
      jsonElements.put(new JSONObject(documentPositionedInfo.asJSON()));
    }
    jsonObject.put("elements", jsonElements);
    
    return jsonObject.toString();
  }
  
  // Sort:
  // File from which it was launched
  // All files first levelled by systemID
  // Then by lines
  // Then by columns
  public void sortElements(String selectedFileUrl)  {
    // Sorts in place, so the order seen through getElements changes for every later caller.
    Collections.sort(elements, new Comparator<DocumentPositionedInfo>() {
      @Override
      public int compare(DocumentPositionedInfo o1, DocumentPositionedInfo o2) {
        return compareElements(o1, o2, selectedFileUrl);
      }
    });
  }
  
  /**
   * Compares two elements. An element is coming first if we have the following order:
   * 
   * <ol>
   * <li>Current file from which the Find Replaceable Elements was launched 
   * <li>Files with different system Ids are sorted alphabetically.
   * <li>The first line from a file sid is first than other lines from the same file sid.
   * <li>If the line is the same the smaller column wins.
   * </ol>
   *  
   * @param p1 The first element.
   * @param p2 The second element.
   * @param selectedFileUrl The current file from which the Find Replaceable Elements was launched
   * 
   * @return A negative value, zero or a positive value when the first element comes before, at the same place or after the second.
   */
  private int compareElements(DocumentPositionedInfo p1, DocumentPositionedInfo p2, String selectedFileUrl) {
    String sId1 = p1.getSystemID();
    String sId2 = p2.getSystemID();
    
    // selectedFileUrl and both system IDs must not be null.
    boolean sId1IsCurrentFile = selectedFileUrl.equals(sId1);
    boolean sId2IsCurrentFile = selectedFileUrl.equals(sId2);
    
    // The same-file test comes first. Two elements of the current file are then still ordered by
    // position, instead of each returning -1 against the other.
    if (sId1.equals(sId2)) {
      // Same file
      return compareByPosition(p1, p2);
    } else if (sId1IsCurrentFile) {
      // The current file coming first
      return -1;
    } else if (sId2IsCurrentFile) {
      // The current file coming first
      return 1;
    } else {
      // Different systems IDs
      return sId1.compareTo(sId2);
    }
  }
  
  /**
   * The line decides first and the column only breaks ties. An equal line and column give 0, and
   * the stable list sort keeps such elements in insertion order.
   */
  private static int compareByPosition(DocumentPositionedInfo p1, DocumentPositionedInfo p2) {
    int compareResult = 0;
    if (p1.getLine() == p2.getLine()) {
      if (p1.getColumn() < p2.getColumn()) {
        compareResult = -1;
      } else if (p1.getColumn() > p2.getColumn()) {
        compareResult = 1;
      }
    } else if (p1.getLine() > p2.getLine()) {
      compareResult = 1;
    } else {
      compareResult = -1;
    }
    
    return compareResult;
  }
}
