package ro.dalvetec.ui;

/**
 * A tag shown by the {@link TagPanel}.
 */
public interface TagItem {

  /**
   * @return The tag name, shown on its button.
   */
  String getName();

  /**
   * @return The group of the tag, <code>null</code> if none. Tags of different groups are
   * separated.
   */
  @SuppressWarnings("rawtypes")
  Comparable getGroup();

  /**
   * @return <code>true</code> if selecting this tag deselects the other exclusive tags.
   */
  boolean isExclusive();
}
