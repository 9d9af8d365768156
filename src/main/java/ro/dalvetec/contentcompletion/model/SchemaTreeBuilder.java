/*
 * Builds a tree of SchemaNode objects, with their SchemaItem entries, from a token stream fed one
 * token at a time through processToken. A type 107 token opens a child node that starts at that
 * token's start index. A type 154 token sets the node's end offset, hands it to its parent and
 * moves back up. Between these, a small state machine waits for one of the marker types 110, 78,
 * 176 or 69, then for a 212 that starts an item. It gathers the item's name from name tokens and,
 * after a type 11, its content. reset() must run before any token; flushItem() finishes a pending
 * item; getRoot() returns the tree.
 */
package ro.dalvetec.contentcompletion.model;

import org.antlr.runtime.CommonToken;

public class SchemaTreeBuilder extends TokenStateTracker implements TokenSink {
  /**
   * Created with whatever name is set at construction; reset() replaces it with a new node that
   * takes the name set at that moment.
   */
  SchemaNode rootNode    = new SchemaNode(null, getName());
  /**
   * Innermost open node, null until reset(). A child joins its parent's map only when its 154
   * arrives, because the map key includes the end offset, so a node that is never closed stays out
   * of the tree.
   */
  SchemaNode currentNode = null;
  /**
   * The item being built; a new one is created whenever a 212 follows a marker token.
   */
  SchemaItem currentItem = null;

  /**
   * State constant
   */
  private static final int STATE_ELEMENT      = 1;
  /**
   * State constant
   */
  private static final int STATE_AFTER_ELEMENT= 2;
  /**
   * State constant
   */
  private static final int STATE_ITEM         = 3;
  /**
   * State constant
   */
  private static final int STATE_ITEM_NAME    = 4;
  /**
   * State constant
   */
  private static final int STATE_SKIP         = 5;
  
  /**
   * Nesting counter for types 113 and 160, used only while skipping; it is set to 0 each time
   * skipping starts and never goes below 0.
   */
  private int parenDepth = 0;
  
  /**
   * 0 matches no case of the switch, so processToken ignores every token until reset() sets
   * STATE_ELEMENT.
   */
  private int state = 0;

  /* (non-Javadoc)
   * @see ro.dalvetec.contentcompletion.model.TokenSink#flushItem()
   */
  @Override
  public void flushItem() {
    // Finishes an item left open when the stream ends; unlike the STATE_ITEM paths in
    // processToken, this adds the item even if its name is empty.
    if(state == STATE_ITEM_NAME || state == STATE_ITEM) {
      currentItem.getNameBuffer().endPart();
      currentNode.addItem(currentItem);
      state = STATE_ELEMENT;
    }
  }
  
  /**
   * @see TokenSink#processToken(CommonToken)
   */
  @Override
  public void processToken(CommonToken token) {
    // Token type 107 opens a nested node and 154 closes it.
    int type = token.getType();

    switch(state) {
      case STATE_SKIP:
        // Nesting is counted so that a type 30 ends skipping only at depth 0, not inside a nested
        // 113/160 pair.
        if(type == 113) {
          parenDepth++;
        } else if(type == 160) {
          parenDepth--;
          if(parenDepth < 0) {
            parenDepth = 0;
          }
        } else if(parenDepth == 0 && type == 30) {
          state = STATE_AFTER_ELEMENT;
        }
        
        // This check runs after the one above, so the marker types and 107/154 end skipping at any
        // nesting depth.
        if(type == 110 ||
           type == 78 ||
           type == 176 ||
           type == 69 ) {
          
          state = STATE_AFTER_ELEMENT;
        } else if(type == 107) {
          SchemaNode child = new SchemaNode(currentNode);
          child.setStartOffset(token.getStartIndex());
          currentNode = child;
          state = STATE_ELEMENT;
        } else if(type == 154) {
          // At the root there is no parent, so the closing token is ignored and the root stays
          // current.
          if(currentNode.getParent() != null) {
            currentNode.setEndOffset(token.getStartIndex());
            currentNode.getParent().addChild(currentNode);
            currentNode = currentNode.getParent();
          }
          state = STATE_ELEMENT;
        }
        break;
      case STATE_ELEMENT:
        if(type == 110 ||
           type == 78 ||
           type == 176 ||
           type == 69 ) {
          
          state = STATE_AFTER_ELEMENT;
        } else if(type == 107) {
          SchemaNode child = new SchemaNode(currentNode);
          child.setStartOffset(token.getStartIndex());
          currentNode = child;
        } else if(type == 154) {
          if(currentNode.getParent() != null) {
            currentNode.setEndOffset(token.getStartIndex());
            currentNode.getParent().addChild(currentNode);
            currentNode = currentNode.getParent();
          }
        }
        break;
        
      case STATE_AFTER_ELEMENT:
        if(type == 212) {
          currentItem = new SchemaItem();
          state       = STATE_ITEM;
        } else if(type == 110 ||
                  type == 78 ||
                  type == 176 ||
                  type == 69 ) {
            
          state = STATE_AFTER_ELEMENT;
        } else if(type == 107) {
            SchemaNode child = new SchemaNode(currentNode);
            child.setStartOffset(token.getStartIndex());
            currentNode = child;
            state = STATE_ELEMENT;
        } else if(type == 154) {
          if(currentNode.getParent() != null) {
            currentNode.setEndOffset(token.getStartIndex());
            currentNode.getParent().addChild(currentNode);
            currentNode = currentNode.getParent();
          }
          state = STATE_ELEMENT;
        } else {
          state = STATE_ELEMENT;
        }
        break;
        
      case STATE_ITEM:
        if(TokenClassifier.isNameToken(type)) {
          // Position, line and column come from the first name token only; length is recomputed
          // each time to span from that start to this token's stop, e.g. first start 10 and
          // current stop 17 give length 8.
          if(currentItem.getNameBuffer().isEmpty()) {
            currentItem.setOffset(token.getStartIndex());
            currentItem.setLine(token.getLine());
            currentItem.setColumn(token.getCharPositionInLine());
          }
          currentItem.setLength(token.getStopIndex() - currentItem.getOffset() + 1); 
          currentItem.getNameBuffer().append(token.getText());
        } else if(type == 28) {
          // skip
        } else if(type == 11) {
          // Type 11 closes the name and switches to collecting content.
          currentItem.getNameBuffer().endPart();
          state = STATE_ITEM_NAME;
        } else if(type == 110 ||
                  type == 78 ||
                  type == 176 ||
                  type == 69 ) {
          state = STATE_AFTER_ELEMENT;
        } else if(type == 13 ||
                  type == 92 ||
                  type == 29) {
          
          // Items ending here keep no content buffer, and an item with an empty name is dropped
          // before skipping begins.
          currentItem.getNameBuffer().endPart();
          currentItem.setContentBuffer(null);
          if(!currentItem.getNameBuffer().isEmpty()) {
            currentNode.addItem(currentItem);
          }
          state = STATE_SKIP;
          parenDepth = 0;
        } else if(type == 212) {
          // A repeated 212 keeps adding to the same item.
          state = STATE_ITEM;
        } else if(type == 107) {
          currentItem.getNameBuffer().endPart();
          currentItem.setContentBuffer(null);
          if(!currentItem.getNameBuffer().isEmpty()) {
            currentNode.addItem(currentItem);
          }
          SchemaNode child = new SchemaNode(currentNode);
          child.setStartOffset(token.getStartIndex());
          currentNode = child;
          state = STATE_ELEMENT;
        } else if(type == 154) {
          currentItem.getNameBuffer().endPart();
          currentItem.setContentBuffer(null);
          if(!currentItem.getNameBuffer().isEmpty()) {
            currentNode.addItem(currentItem);
          }
          if(currentNode.getParent() != null) {
            currentNode.setEndOffset(token.getStartIndex());
            currentNode.getParent().addChild(currentNode);
            currentNode = currentNode.getParent();
          }
          state = STATE_ELEMENT;
        } else {
          currentItem.getNameBuffer().endPart();
          currentItem.setContentBuffer(null);
          
          if(!currentItem.getNameBuffer().isEmpty()) {
            currentNode.addItem(currentItem);
          }
          state = STATE_SKIP;
          parenDepth = 0;
        }
        break;
        
      case STATE_ITEM_NAME:
        if(type == 122) {
          currentItem.getContentBuffer().append(token.getText());
        } else if(type == 28) {
          // skip
        } else if(type == 110 ||
                  type == 78 ||
                  type == 176 ||
                  type == 69 ||
                  type == 13 ||
                  type == 92 ||
                  type == 29) {
          
          currentItem.getContentBuffer().endPart();
          currentNode.addItem(currentItem);
          
          // A marker lets another item follow at once, while 13, 92 and 29 start skipping.
          if(type == 110 ||
             type == 78 ||
             type == 176 ||
             type == 69 )  {
            
            state       = STATE_AFTER_ELEMENT;
          } else {
            state       = STATE_SKIP;
            parenDepth = 0;
          }
        } else if(type == 107) {
          currentItem.getContentBuffer().endPart();
          currentNode.addItem(currentItem);
          SchemaNode child = new SchemaNode(currentNode);
          child.setStartOffset(token.getStartIndex());
          currentNode = child;
          state = STATE_ELEMENT;
        } else if(type == 154) {
          currentItem.getContentBuffer().endPart();
          currentNode.addItem(currentItem);
          if(currentNode.getParent() != null) {
            currentNode.setEndOffset(token.getStartIndex());
            currentNode.getParent().addChild(currentNode);
            currentNode = currentNode.getParent();
          }
          state = STATE_ELEMENT;
        } else {
          currentItem.getContentBuffer().endPart();
          currentItem.getContentBuffer().append(token.getText());
        }
        break;
    }
  }

  /**
   * @see TokenSink#reset()
   */
  @Override
  public void reset() {
    // Starts a new tree: the root becomes the current node, so earlier results stay only with
    // callers that kept the old root.
    state = STATE_ELEMENT;
    rootNode = currentNode = new SchemaNode(null, getName());
  }
  
  public SchemaNode getRoot() {
    return rootNode;
  }
}
