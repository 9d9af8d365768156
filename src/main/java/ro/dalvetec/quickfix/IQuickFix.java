/*
 * Describes a quick fix by name, description, ID, type and icon, and applies it through
 * performFix.
 */
package ro.dalvetec.quickfix;

import java.util.List;

/**
 * A quick fix proposed for a problem.
 */
public interface IQuickFix {

  /**
   * @return The name shown for the fix.
   */
  String getName();

  /**
   * @return The description of the fix.
   */
  String getDescription();

  /**
   * @return The fix ID.
   */
  String getFixId();

  /**
   * @return The fix type.
   */
  QuickFixType getQuickFixType();

  /**
   * @return The icon path, <code>null</code> for the type icon.
   */
  String getIconPath();

  /**
   * Applies the fix.
   *
   * @return <code>true</code> if it was applied.
   */
  boolean performFix();

  /**
   * @return The operations the fix applies, <code>null</code> if it applies none that can be
   * applied in bulk.
   */
  default List<?> getOperations() {
    // Callers must handle null here, since every fix returns it unless it overrides this method;
    // QuickFixImpl always returns a list.
    return null;
  }
}
