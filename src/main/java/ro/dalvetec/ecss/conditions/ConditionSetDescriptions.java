/*
 * Builds a one-sentence English summary of a condition set from its map of attribute names to
 * values, in the map's iteration order.
 */
package ro.dalvetec.ecss.conditions;

import java.util.Map;

/**
 * Describes in words what a profiling condition set keeps.
 */
public final class ConditionSetDescriptions {

  private ConditionSetDescriptions() {
  }

  /**
   * @param conditionSet A condition set made of attribute values.
   * @return For example "Keeps the content profiled with audience = novice or expert; platform =
   *         linux. Content profiled with other values of these attributes is filtered out."
   */
  public static String getDescription(ProfileConditionsSetInfoPO conditionSet) {
    Map<String, String[]> conditions = conditionSet.getConditions();
    // A null or empty map means nothing is filtered out.
    if (conditions == null || conditions.isEmpty()) {
      return "Keeps all the content.";
    }
    StringBuilder sb = new StringBuilder("Keeps the content profiled with ");
    boolean first = true;
    for (Map.Entry<String, String[]> entry : conditions.entrySet()) {
      // Attributes are separated by "; " and values by " or ", so {audience=[novice, expert],
      // platform=[linux]} gives "audience = novice or expert; platform = linux".
      if (!first) {
        sb.append("; ");
      }
      first = false;
      sb.append(entry.getKey()).append(" = ");
      String[] values = entry.getValue();
      // An attribute with a null or empty value array is still listed, shown as "(no value)".
      if (values == null || values.length == 0) {
        sb.append("(no value)");
      } else {
        sb.append(String.join(" or ", values));
      }
    }
    sb.append(". Content profiled with other values of these attributes is filtered out.");
    return sb.toString();
  }
}
