package ro.dalvetec.ui;

import java.util.List;

/**
 * Notified when the selection of a {@link TagPanel} changes.
 */
public interface TagListener {

  /**
   * Tags were selected.
   *
   * @param tags The names of all the selected tags.
   */
  void tagsSelected(List<String> tags);

  /**
   * No tag is selected anymore.
   */
  void tagsCleared();
}
