package ro.dalvetec.contentcompletion.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A class to hold the schema tree definitions.
 * 
 *
 */
public class SchemaNode {
  /**
   * -1 until set. The root never gets offsets.
   */
  int startOffset = -1;
  int endOffset   = -1;
  
  protected String systemId;
  
  List<SchemaItem> items = new ArrayList<SchemaItem>();
  /**
   * Keyed by "S<start>E<end>", so a child with the same offsets replaces the earlier one.
   * Insertion order decides search order.
   */
  LinkedHashMap<String, SchemaNode> children = new LinkedHashMap<String, SchemaNode>();
  private SchemaNode parent = null;
  
  /**
   * @return The children of this node.
   */
  public List<SchemaNode> getChildren() {
    // Returns null, not an empty list, when there are no children. The result is a fixed-size
    // snapshot.
    List<SchemaNode> ret = Arrays.asList(children.values().toArray(new SchemaNode[0]));
    if (ret.size() == 0) { ret = null; }
    return ret;
  }
  
  /**
   * Collects the items of this node and of all its ancestors.
   * 
   * @return The items.
   */
  public List<SchemaItem> getAllItems() {
    // The node's own items come first, then each ancestor's from nearest outward. Ancestor items
    // already present by equals are skipped.
    List<SchemaItem> out = new ArrayList<SchemaItem>();
    out.addAll(items);
    
    SchemaNode entry = parent;
  
    while(entry != null) {
      for(SchemaItem item : entry.items) {
        if(out.contains(item) == false) {
          out.add(item);
        }
      }
      entry = entry.parent;
    }
    
    return out;
  }
  
  /**
   * Sets the start offset.
   * 
   * @param startOffset The start offset to set.
   */
  public void setStartOffset(int startOffset) {
    this.startOffset = startOffset;
  }
  
  /**
   * Sets the end offset.
   * 
   * @param endOffset The end offset.
   */
  public void setEndOffset(int endOffset) {
    this.endOffset = endOffset;
  }
  
  /**
   * Creates a new schema tree node.
   * 
   * @param parent The parent to set.
   */
  public SchemaNode(SchemaNode parent) {
    this.parent = parent;
    if(parent != null) {
      // A child inherits the parent's system id at creation.
      systemId = parent.systemId;
    }
  }
  
  /**
   * Creates a new schema tree node.
   * 
   * @param parent The parent to set.
   * @param systemId The system id of the owner schema.
   */
  public SchemaNode(SchemaNode parent, String systemId) {
    this.parent = parent;
    this.systemId = systemId;
  }

  /**
   * Find the element at the given offset.
   * 
   * @param offset The offset.
   * @return The result.
   */
  public List<SchemaItem> findChild(int offset) {
    if(children == null) {
      return getAllItems();
    }
    
    synchronized(children) {
      // With 1000 or more children the search stops here and this node's items are returned.
      if(children.values().size() < 1000) {
        Iterator<SchemaNode> jter = children.values().iterator();
        while(jter.hasNext()) {
          SchemaNode entry = jter.next();
          if(entry.containsOffset(offset) == true) {
            // Descends into the first matching child in insertion order.
            return entry.findChild(offset);
          }
        }
      }
    }
    return getAllItems();
  }
  
  /**
   * Test if the offset is contained in the interval.
   * 
   * @param offset the offset to test.
   * @return <code>true</code> if offset is contained in the interval, <code>false</code> otherwise.
   */
  private boolean containsOffset(int offset) {
    // The end bound allows one extra position: a node spanning 10..20 contains offsets 10 through
    // 21.
    return startOffset <= offset && endOffset >= (offset-1);
  }
  
  /**
   * Adds a child to this tree node.
   * 
   * @param child The child to add.
   */
  public void addChild(SchemaNode child) {
    synchronized(children) {
      // Locks the same map as findChild, so adding and searching do not overlap.
      children.put(child.getKey(), child);
    }
  }

  /**
   * Makes the key.
   * 
   * @param startOffset The start offset.
   * @param endOffset The end offset.
   * 
   * @return The resulting key.
   */
  private String makeKey(int startOffset, int endOffset) {
    return "S" + startOffset + "E" + endOffset;
  }
  
  /**
   * @return The key
   */
  private String getKey() {
    return makeKey(startOffset, endOffset);
  }

  /**
   * @return The parent node.
   */
  public SchemaNode getParent() {
    return parent;
  }

  /**
   * Adds an item to this node, giving it the node's system id.
   * 
   * @param item The item to add.
   */
  public void addItem(SchemaItem item) {
    // This overwrites the item's system id and external flag. addItems keeps items as they are and
    // skips equal ones.
    item.setSystemID(systemId);
    item.setExternal(false);
    items.add(item);
  }

  /**
   * Add items.
   * 
   * @param otherItems The items to add.
   */
  public void addItems(List<SchemaItem> otherItems) {
    if(otherItems != null) {
      Iterator<SchemaItem> ater = otherItems.iterator();
      while(ater.hasNext()) {
        SchemaItem item = ater.next();
        if(items.contains(item) == false) {
          items.add(item);
        }
      }
    }
  }

  /**
   * Find an exact match.
   * 
   * @param startOffset The start offset to match.
   * @param endOffset The end offset to match.
   * @return The match if it exists, <code>null</code> otherwise.
   */
  public SchemaNode findExact(int startOffset, int endOffset) {
    if (this.startOffset == startOffset && this.endOffset == endOffset) {
      return this;
    }
    
    if (children == null) {
      return null;
    }
    
    // Only this node and its direct children are checked, not deeper levels.
    return children.get(makeKey(startOffset, endOffset));
  }
}
