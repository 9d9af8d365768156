/*
 * Collects, for one profiling attribute of a node, the values the node sets and, kept apart, the
 * values set for each group. Both are sorted and hold no duplicates.
 */
package ro.dalvetec.ecss.conditions;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The profiling of a node for one attribute: the condition (attribute) and the values the node
 * sets, with the values of grouped attributes kept by group.
 */
public class ProfileCondition {

  private final ProfileConditionInfoPO info;
  /**
   * The TreeSet keeps values sorted and drops repeats; adding null throws NullPointerException
   * under natural ordering.
   */
  private final TreeSet<String> values = new TreeSet<>();
  /**
   * Groups keep the order in which they were first added, while the values inside each group are
   * sorted.
   */
  private final Map<String, TreeSet<String>> attributeValues = new LinkedHashMap<>();

  /**
   * @param info The profiling attribute.
   */
  public ProfileCondition(ProfileConditionInfoPO info) {
    this.info = info;
  }

  /**
   * @return The profiling attribute.
   */
  public ProfileConditionInfoPO getInfo() {
    return info;
  }

  /**
   * @return The attribute name.
   */
  public String getName() {
    return info.getAttributeName();
  }

  /**
   * @param newValues Values set on the node.
   */
  public void addValues(String... newValues) {
    values.addAll(Arrays.asList(newValues));
  }

  /**
   * @param group A group (or another attribute) name.
   * @param newValues Values of the group set on the node.
   */
  public void addAttributeValues(String group, String... newValues) {
    // A group's set is made on first use, so adding ("role", "admin") and then ("role", "dev")
    // gives role=[admin, dev].
    attributeValues.computeIfAbsent(group, g -> new TreeSet<>()).addAll(Arrays.asList(newValues));
  }

  /**
   * @return The values set on the node, sorted.
   */
  public TreeSet<String> getValues() {
    // Returns the live set, not a copy, so changes made by the caller alter this condition.
    return values;
  }

  /**
   * @return The values of the groups, by group name.
   */
  public Map<String, TreeSet<String>> getAttributeValues() {
    return attributeValues;
  }

  @Override
  public String toString() {
    // For example audience=[expert, novice] {role=[admin]}; the group part is left out when there
    // are no groups.
    return getName() + "=" + values + (attributeValues.isEmpty() ? "" : " " + attributeValues);
  }
}
