/*
 * Extends a value with the name of the group it belongs to, so two values differ when their value,
 * description or group differs.
 */
package ro.dalvetec.ecss.conditions;

import java.util.Objects;

/**
 * An allowed value that belongs to a group, as in the DITA grouped values
 * <code>audience="role(admin)"</code>: the group is the attribute named before the parentheses.
 */
public class ProfileConditionGroupPO extends ProfileConditionValuePO {

  private String groupAttribute;

  /**
   * Constructor.
   */
  public ProfileConditionGroupPO() {
  }

  /**
   * @param groupAttribute The group name.
   * @param value The value.
   * @param description The description shown to the user.
   */
  public ProfileConditionGroupPO(String groupAttribute, String value, String description) {
    super(value, description);
    this.groupAttribute = groupAttribute;
  }

  /** @return The group name. */
  public String getGroupAttribute() {
    return groupAttribute;
  }

  /** @param groupAttribute The group name. */
  public void setGroupAttribute(String groupAttribute) {
    this.groupAttribute = groupAttribute;
  }

  @Override
  public boolean equals(Object obj) {
    // The cast is reached only after super.equals has passed, and that check requires both objects
    // to have the same class.
    return super.equals(obj) && Objects.equals(groupAttribute, ((ProfileConditionGroupPO) obj).groupAttribute);
  }

  @Override
  public int hashCode() {
    // Mixes the group into the parent hash, so objects that are equal still hash alike.
    return super.hashCode() * 31 + Objects.hashCode(groupAttribute);
  }
}
