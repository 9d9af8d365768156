/*
 * Holds the Author settings of a document type as three arrays: CSS stylesheets, actions kept in
 * the document type, and actions kept in their own files. Callers read and replace each array
 * through its getter and setter. saveExternalActions writes only the external actions that have
 * changed. clone makes a deep copy, so a copy can be edited and then either kept or thrown away
 * without touching the original.
 */
package ro.dalvetec.ecss.persistance;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.options.PersistentObject;

/**
 * The Author part of a document type: its CSS stylesheets and its actions, among them the
 * actions kept in their own files (external actions).
 */
public class AuthorExtensionPO implements PersistentObject, Cloneable {

  private static final Logger logger = LoggerFactory.getLogger(AuthorExtensionPO.class.getName());

  /**
   * All three arrays start empty rather than null, so a new object can be iterated at once; a
   * setter may still store null, and saveExternalActions and clone accept that.
   */
  private CSSDescriptorPO[] cssDescriptors = new CSSDescriptorPO[0];
  private ActionPO[] actionDescriptors = new ActionPO[0];
  private ActionPO[] externalActionDescriptors = new ActionPO[0];

  /** @return The CSS stylesheets. */
  public CSSDescriptorPO[] getCSSDescriptors() {
    return cssDescriptors;
  }

  /** @param cssDescriptors The CSS stylesheets. */
  public void setCSSDescriptors(CSSDescriptorPO[] cssDescriptors) {
    this.cssDescriptors = cssDescriptors;
  }

  /** @return The actions kept in the document type. */
  public ActionPO[] getActionDescriptors() {
    return actionDescriptors;
  }

  /** @param actionDescriptors The actions kept in the document type. */
  public void setActionDescriptors(ActionPO[] actionDescriptors) {
    this.actionDescriptors = actionDescriptors;
  }

  /** @return The actions kept in their own files. */
  public ActionPO[] getExternalActionDescriptors() {
    return externalActionDescriptors;
  }

  /** @param externalActionDescriptors The actions kept in their own files. */
  public void setExternalActionDescriptors(ActionPO[] externalActionDescriptors) {
    this.externalActionDescriptors = externalActionDescriptors;
  }

  /**
   * Saves the changed external actions to their files.
   */
  public void saveExternalActions() {
    if (externalActionDescriptors != null) {
      for (ActionPO action : externalActionDescriptors) {
        // Only changed actions are written; unchanged external actions keep their files as they
        // are.
        if (action.isDirty()) {
          try {
            action.save();
          } catch (IOException | TransformerException e) {
            // A failed save is logged and the loop goes on, so one bad action file does not stop
            // the others from being saved; the caller is not told.
            logger.error(e, e);
          }
        }
      }
    }
  }

  @Override
  public Object clone() {
    try {
      // super.clone copies only the array references, so each array is replaced below by a new
      // array of cloned elements; otherwise the copy and the original would share and change the
      // same descriptors.
      AuthorExtensionPO c = (AuthorExtensionPO) super.clone();
      // A null stylesheet array stays null in the copy, through the reference copied by
      // super.clone.
      if (cssDescriptors != null) {
        c.cssDescriptors = new CSSDescriptorPO[cssDescriptors.length];
        for (int i = 0; i < cssDescriptors.length; i++) {
          c.cssDescriptors[i] = (CSSDescriptorPO) cssDescriptors[i].clone();
        }
      }
      c.actionDescriptors = cloneActions(actionDescriptors);
      c.externalActionDescriptors = cloneActions(externalActionDescriptors);
      return c;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns a new array holding a clone of each action, or null for a null input, so a null array
   * in the original stays null in the copy.
   */
  private static ActionPO[] cloneActions(ActionPO[] actions) {
    ActionPO[] result = null;
    if (actions != null) {
      result = new ActionPO[actions.length];
      for (int i = 0; i < actions.length; i++) {
        result[i] = (ActionPO) actions[i].clone();
      }
    }
    return result;
  }
}
