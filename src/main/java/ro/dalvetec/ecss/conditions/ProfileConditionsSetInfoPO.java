/*
 * Holds one named condition set as a persistent bean: a map from attribute name to kept values, or
 * a flag and a DITAVAL file location, plus a document type pattern and a shortcut. The map is a
 * LinkedHashMap by default, so attributes keep the order in which they were put, and that is the
 * order ConditionSetDescriptions writes them in. clone gives the copy its own map.
 */
package ro.dalvetec.ecss.conditions;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.options.PersistentObject;

/**
 * A named condition set: the values kept for each profiling attribute, or a DITAVAL file that
 * says the same, with the document types it applies to and its keyboard shortcut.
 */
public class ProfileConditionsSetInfoPO implements PersistentObject, Cloneable {

  private String conditionSetName;
  /**
   * Starts empty and stays non-null unless setConditions is given null.
   */
  private Map<String, String[]> conditions = new LinkedHashMap<>();
  private String documentTypePattern;
  private String shortcut;
  private boolean useDITAVAL;
  private String ditavalFile;

  /**
   * Constructor.
   */
  public ProfileConditionsSetInfoPO() {
  }

  /**
   * @param conditionSetName The name of the set.
   * @param conditions The kept values, by attribute name.
   * @param documentTypePattern The pattern of the document type names it applies to.
   */
  public ProfileConditionsSetInfoPO(String conditionSetName, Map<String, String[]> conditions,
      String documentTypePattern) {
    this.conditionSetName = conditionSetName;
    // A null map keeps the empty default. Any other map is stored as given, not copied, so later
    // changes made by the caller show here.
    if (conditions != null) {
      this.conditions = conditions;
    }
    this.documentTypePattern = documentTypePattern;
  }

  /** @return The name of the set. */
  public String getConditionSetName() {
    return conditionSetName;
  }

  /** @param conditionSetName The name of the set. */
  public void setConditionSetName(String conditionSetName) {
    this.conditionSetName = conditionSetName;
  }

  /** @return The kept values, by attribute name. */
  public Map<String, String[]> getConditions() {
    return conditions;
  }

  /** @param conditions The kept values, by attribute name. */
  public void setConditions(Map<String, String[]> conditions) {
    // Stored with no copy and no null check.
    this.conditions = conditions;
  }

  /** @return The pattern of the document type names the set applies to. */
  public String getDocumentTypePattern() {
    return documentTypePattern;
  }

  /** @param documentTypePattern The pattern of the document type names. */
  public void setDocumentTypePattern(String documentTypePattern) {
    this.documentTypePattern = documentTypePattern;
  }

  /** @return The keyboard shortcut, or null. */
  public String getShortcut() {
    return shortcut;
  }

  /** @param shortcut The keyboard shortcut. */
  public void setShortcut(String shortcut) {
    this.shortcut = shortcut;
  }

  /** @return <code>true</code> when the set is given by a DITAVAL file. */
  public boolean useDITAVAL() {
    // The flag and the file are set separately, and nothing here ties one to the other.
    return useDITAVAL;
  }

  /** @param useDITAVAL <code>true</code> when the set is given by a DITAVAL file. */
  public void setUseDITAVAL(boolean useDITAVAL) {
    this.useDITAVAL = useDITAVAL;
  }

  /** @return The DITAVAL file location, may hold editor variables. */
  public String getDITAVALFile() {
    return ditavalFile;
  }

  /** @param ditavalFile The DITAVAL file location. */
  public void setDITAVALFile(String ditavalFile) {
    this.ditavalFile = ditavalFile;
  }

  @Override
  public Object clone() {
    try {
      ProfileConditionsSetInfoPO c = (ProfileConditionsSetInfoPO) super.clone();
      // A new map with the same entries, so adding or removing attributes on the copy leaves the
      // original alone; the value arrays are still shared.
      c.conditions = new LinkedHashMap<>(conditions);
      return c;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // May be null when no name was set.
    return conditionSetName;
  }
}
