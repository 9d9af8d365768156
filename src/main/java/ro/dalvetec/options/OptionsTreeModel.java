package ro.dalvetec.options;

import ro.dalvetec.exml.options.RootOptionsTreeNode;
import ro.dalvetec.ui.tree.AbstractTreeModel;

/**
 * Class which represents the tree model for the application options 
 * dialog.
 */
public class OptionsTreeModel extends AbstractTreeModel
{
  /**
   * The root of this model
   */
  protected OptionsTreeNode root = new RootOptionsTreeNode( "root");
  
  /**
   * @see javax.swing.tree.TreeModel#getChild(Object, int)
   */
  public Object getChild(Object parent, int index)
  {
    Object child = null;
    // Only OptionsTreeContainer nodes have children; any other node is a leaf and yields null.
    if( parent instanceof OptionsTreeContainer)
    {
      child = ((OptionsTreeContainer)parent).getChildAt( index);
    }
    return child;
  }

  
  /**
   * @see javax.swing.tree.TreeModel#getChildCount(Object)
   */
  public int getChildCount(Object parent)
  {
    // Non-container nodes report zero children.
    int count = 0;
    if( parent instanceof OptionsTreeContainer)
    {
      count = ((OptionsTreeContainer)parent).getChildCount();
    }
    return count;
  }

  
  /**
   * @see javax.swing.tree.TreeModel#getIndexOfChild(Object, Object)
   */
  public int getIndexOfChild(Object parent, Object child)
  {
    // -1 means the child was not found or the parent is not a container, as TreeModel expects.
    int index = -1;
    if( parent instanceof OptionsTreeContainer)
    {
      index = ((OptionsTreeContainer)parent).getIndexOfChild( child);
    }
    return index;
  }


  /**
   * @see javax.swing.tree.TreeModel#getRoot()
   */
  public Object getRoot()
  {
    return root;
  }


}
