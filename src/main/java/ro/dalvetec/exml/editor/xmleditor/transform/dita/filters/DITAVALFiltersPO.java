/*
 * Holds the DITAVAL filter choice of a DITA transformation: a flag choosing the editor's current
 * condition set, or a location string that may hold editor variables. DitavalResolver reads the
 * flag first and consults the location only when the flag is false. createDITAValContent turns any
 * condition set into DITAVAL text without reading these fields. The object is a persistent option
 * and clones through Object.clone.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita.filters;

import java.util.Map;

import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.options.PersistentObject;

/**
 * The DITAVAL filters of a DITA transformation: the condition set applied in the editor, or a
 * DITAVAL file.
 */
public class DITAVALFiltersPO implements PersistentObject, Cloneable {

  /**
   * When true, DitavalResolver takes the file from the condition set and never reads ditavalURL.
   */
  private boolean useCurrentConditionSet;
  private String ditavalURL;

  /** @return <code>true</code> to filter with the condition set applied in the editor. */
  public boolean isUseCurrentConditionSet() {
    return useCurrentConditionSet;
  }

  /** @param use <code>true</code> to filter with the condition set applied in the editor. */
  public void setUseCurrentConditionSet(boolean use) {
    this.useCurrentConditionSet = use;
  }

  /** @return The DITAVAL file location, may hold editor variables; may be null. */
  public String getDitavalURL() {
    return ditavalURL;
  }

  /** @param ditavalURL The DITAVAL file location, may hold editor variables. */
  public void setDitavalURL(String ditavalURL) {
    this.ditavalURL = ditavalURL;
  }

  /**
   * Writes the DITAVAL equivalent of a condition set: each attribute of the set is excluded but
   * for the values the set keeps, which are included.
   *
   * @param conditionSet The condition set.
   * @return The DITAVAL content, or null when the set has no conditions.
   */
  public static String createDITAValContent(ProfileConditionsSetInfoPO conditionSet) {
    // A null set and an empty condition map both return null, so callers have no DITAVAL to write.
    Map<String, String[]> conditions = conditionSet != null ? conditionSet.getConditions() : null;
    if (conditions == null || conditions.isEmpty()) {
      return null;
    }
    StringBuilder sb = new StringBuilder("<val>\n");
    for (Map.Entry<String, String[]> e : conditions.entrySet()) {
      String att = escape(e.getKey());
      // Each attribute gets one exclude rule with no val, followed by one include rule per kept
      // value. For "audience" with {"expert"} that is an exclude of audience and an include of
      // audience="expert".
      sb.append("  <prop att=\"").append(att).append("\" action=\"exclude\"/>\n");
      // A null value array writes only the exclude rule for the attribute.
      if (e.getValue() != null) {
        for (String v : e.getValue()) {
          sb.append("  <prop att=\"").append(att).append("\" val=\"").append(escape(v))
              .append("\" action=\"include\"/>\n");
        }
      }
    }
    sb.append("</val>\n");
    return sb.toString();
  }

  private static String escape(String s) {
    // The ampersand is replaced first, so the ampersands of the entities added after it are not
    // escaped a second time. Both the attribute names and the values pass through here before
    // going into double-quoted attributes.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  @Override
  public Object clone() {
    try {
      // The class implements Cloneable, so super.clone does not throw here. The copy shares the
      // String field and copies the flag.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
