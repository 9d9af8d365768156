/*
 * ExternalActionPO is an ActionPO tied to its own file: it keeps the file's URL and a dirty flag,
 * both listed as non-persistent so they never end up inside the saved XML. save() writes through
 * ExternalActionFiles.saveActionToUrl only when dirty and then clears the flag. The copy
 * constructor marks the new action dirty, so wrapping an ordinary action always leads to one write
 * on the next save.
 */
package ro.dalvetec.ecss.persistance.external;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.transform.TransformerException;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.persistance.ActionPO;

/**
 * External action that does not bother to share persistence handling
 * with other actions. 
 *
 */
@SkipObfuscate(classes=SkipLevel.PRIVATE, fields=SkipLevel.PRIVATE, methods=SkipLevel.PRIVATE)
public class ExternalActionPO extends ActionPO {

  /**
   * Target of save(); set from a File or a URL, or copied from the action this one was built from.
   */
  private URL externalActionFile;
  private boolean dirty;

  /**
   * <code>true</code> to read the action again from its file when the file changes.
   */
  private boolean reload;
  
  /**
   * Default constructor.
   */
  public ExternalActionPO() {
  }
  
  
  /**
   * Create an external action as a clone of a classic one.
   * 
   * @param action Original internal action.
   */
  public ExternalActionPO(ActionPO action) {
    // The copy takes every field the superclass constructor accepts, and is marked dirty so the
    // next save writes it.
    super(action.getId(), action.getName(), action.getDescription(), 
        action.getLargeIconPath(), action.getSmallIconPath(), 
        action.getAccessKey(), action.getAccelerator(), action.getActionModesList(),
        action.isEnabledInReadOnlyContext());
    this.dirty = true;
    setExternalLocation(action.getExternalLocation());
  }
  
  /**
   * @return <code>true</code> if the action is read again from its file when the file changes.
   */
  public boolean getReload() {
    return reload;
  }

  /**
   * @param reload <code>true</code> to read the action again from its file when the file changes.
   */
  public void setReload(boolean reload) {
    this.reload = reload;
  }

  @Override
  public boolean isExternal() {
    // Always true for this class.
    return true;
  }
  
  /**
   * A null file clears the location; otherwise the file is converted with URLUtil.correct, and a
   * failure becomes an IllegalArgumentException.
   */
  public void setExternalLocation(File file) {
    if (file == null) {
      this.externalActionFile = null;
    } else {
      try {
        externalActionFile = URLUtil.correct(file);
      } catch (MalformedURLException e) {
        throw new IllegalArgumentException("Invalid external action location: " + file, e);
      }
    }
  }
  
  /**
   * The URL is stored without conversion.
   */
  public void setExternalLocation(URL url) {
    externalActionFile = url;
  }
  
  @Override
  @XmlTransient
  public URL getExternalLocation() {
    return externalActionFile;
  }
  
  @Override
  public void save() throws IOException, TransformerException {
    // When saving throws, the exception leaves before the flag is cleared, so the action stays
    // dirty and a later save retries.
    if (dirty) {
      ExternalActionFiles.saveActionToUrl(this, externalActionFile);
      dirty = false;
    }
  }
  
  @Override
  public boolean isDirty() {
    return dirty;
  }
  
  @Override
  public Object clone() {
    // The superclass clone is followed by copying the location and dirty flag onto the copy.
    final ExternalActionPO externalAction = (ExternalActionPO) super.clone();
    externalAction.externalActionFile = this.externalActionFile;
    externalAction.dirty = this.dirty;
    return externalAction;
  }

  @Override
  public String[] getNotPersistentFieldNames() {
    // The two local fields are appended to whatever the superclass reports: three inherited names
    // give an array of five with "externalActionFile" at index 3 and "dirty" at index 4; a null
    // from the superclass gives just these two.
    final String[] otherFields = super.getNotPersistentFieldNames();
    final String[] notPersistedFields;
    if (otherFields != null) {
      notPersistedFields = new String[otherFields.length + 2];
      System.arraycopy(otherFields, 0, notPersistedFields, 0, otherFields.length);
      notPersistedFields[notPersistedFields.length - 2] = "externalActionFile";
      notPersistedFields[notPersistedFields.length - 1] = "dirty";
    } else {
      notPersistedFields = new String[]{ "externalActionFile", "dirty" };
    }
    
    return notPersistedFields;
  }

  /**
   * Mark the action as dirty.
   * 
   * @param dirty <code>true</code> for dirty. Dirty 
   * external actions are saved.
   */
  public void setDirty(boolean dirty) {
    // Only dirty actions are written by save().
    this.dirty = dirty;
  }
}
