package ro.dalvetec.ui.application.action;

/**
 * An action known by a tag, the key that identifies it in menus and toolbars.
 */
public interface TaggedAction {
  /**
   * @return The tag of the action.
   */
  String getTag();
}
