/*
 * Describes one Author action defined by a document type: its ID, name, description, icon paths,
 * access key and accelerator, and the array of modes it can run in. The access key, accelerator
 * and read-only flag are set only through the constructor, while the other fields also have
 * setters. Every action here is treated as kept inside the framework: isExternal is always false
 * and there is no external location, save does nothing and isDirty is always false. clone copies
 * the mode array and clones each mode, which in turn copies its argument map. Changing the modes
 * of a copy therefore leaves the original unchanged.
 */
package ro.dalvetec.ecss.persistance;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.xml.transform.TransformerException;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.options.PersistentObject;

/**
 * An Author action defined by a document type: ID, name, description, icons, shortcuts and the
 * modes (operation and condition) it runs in.
 */
public class ActionPO implements PersistentObject, Cloneable {

  private String id;
  private String name;
  private String description;
  private String largeIconPath;
  private String smallIconPath;
  private String accessKey;
  private String accelerator;
  /**
   * The array is stored and returned as given by the constructor, setActionModeDescriptors and
   * getActionModesList, with no copy, so changes to its elements show through every holder.
   */
  private ActionModePO[] actionModes;
  private boolean enabledInReadOnlyContext;

  /**
   * Constructor.
   */
  public ActionPO() {
  }

  /**
   * @param id The ID.
   * @param name The name.
   * @param description The description.
   * @param largeIconPath The large icon location.
   * @param smallIconPath The small icon location.
   * @param accessKey The mnemonic.
   * @param accelerator The keyboard shortcut.
   * @param actionModes The modes.
   * @param enabledInReadOnlyContext <code>true</code> when the action may run in read-only content.
   */
  public ActionPO(String id, String name, String description, String largeIconPath, String smallIconPath,
      String accessKey, String accelerator, ActionModePO[] actionModes, boolean enabledInReadOnlyContext) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.largeIconPath = largeIconPath;
    this.smallIconPath = smallIconPath;
    this.accessKey = accessKey;
    this.accelerator = accelerator;
    this.actionModes = actionModes;
    this.enabledInReadOnlyContext = enabledInReadOnlyContext;
  }

  /** @return The ID. */
  public String getId() {
    return id;
  }

  /** @param id The ID. */
  public void setId(String id) {
    this.id = id;
  }

  /** @return The name. */
  public String getName() {
    return name;
  }

  /** @param name The name. */
  public void setName(String name) {
    this.name = name;
  }

  /** @return The description. */
  public String getDescription() {
    return description;
  }

  /** @param description The description. */
  public void setActionDescription(String description) {
    this.description = description;
  }

  /** @return The large icon location. */
  public String getLargeIconPath() {
    return largeIconPath;
  }

  /** @param largeIconPath The large icon location. */
  public void setLargeIcon(String largeIconPath) {
    this.largeIconPath = largeIconPath;
  }

  /** @return The small icon location. */
  public String getSmallIconPath() {
    return smallIconPath;
  }

  /** @param smallIconPath The small icon location. */
  public void setSmallIcon(String smallIconPath) {
    this.smallIconPath = smallIconPath;
  }

  /** @return The mnemonic. */
  public String getAccessKey() {
    return accessKey;
  }

  /** @return The keyboard shortcut. */
  public String getAccelerator() {
    return accelerator;
  }

  /** @return The modes. */
  public ActionModePO[] getActionModesList() {
    return actionModes;
  }

  /** @param actionModeDescriptors The modes. */
  public void setActionModeDescriptors(ActionModePO[] actionModeDescriptors) {
    this.actionModes = actionModeDescriptors;
  }

  /** @return <code>true</code> when the action may run in read-only content. */
  public boolean isEnabledInReadOnlyContext() {
    return enabledInReadOnlyContext;
  }

  /** @return <code>true</code> for an action kept in its own file, outside the framework. */
  public boolean isExternal() {
    // Always false here, which matches getExternalLocation returning null.
    return false;
  }

  /** @return The file the action is kept in, or null. */
  public URL getExternalLocation() {
    return null;
  }

  /** @return The local file the action is kept in, or null. */
  public File getExternalLocationFile() {
    URL location = getExternalLocation();
    // Since getExternalLocation returns null here, this always returns null as well.
    return location != null ? URLUtil.getAbsoluteFileFromFileUrl(location) : null;
  }

  /**
   * Saves an action kept in its own file. Actions kept in the framework are saved with it.
   *
   * @throws IOException When the file cannot be written.
   * @throws TransformerException When the action cannot be serialized.
   */
  public void save() throws IOException, TransformerException {
    // Kept in the framework file.
  }

  /** @return <code>true</code> when the action has changes not saved yet. */
  public boolean isDirty() {
    // Always false, so there are never unsaved changes to report.
    return false;
  }

  /** @return The names of the fields not to persist, or null. */
  public String[] getNotPersistentFieldNames() {
    // Always null here.
    return null;
  }

  @Override
  public Object clone() {
    try {
      ActionPO c = (ActionPO) super.clone();
      // A null mode array stays null in the copy. Otherwise each mode is cloned, so edits to a
      // copy's modes or their arguments do not reach the original.
      if (actionModes != null) {
        c.actionModes = new ActionModePO[actionModes.length];
        for (int i = 0; i < actionModes.length; i++) {
          c.actionModes[i] = (ActionModePO) actionModes[i].clone();
        }
      }
      return c;
    } catch (CloneNotSupportedException e) {
      // The class implements Cloneable, so super.clone does not throw here. The catch exists only
      // because the exception is checked.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // The ID is shown as the action's text, and it is null for an action built with the empty
    // constructor.
    return id;
  }
}
