package ro.dalvetec.ecss.extensions.api.review;

import java.util.List;

import javax.swing.Action;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;

/**
 * Contributes actions to the review view for a comment or tracked change.
 */
public interface ReviewActionsProvider {
  /**
   * @param highlight A comment or tracked change.
   * @return The actions offered for it.
   */
  List<Action> getActions(AuthorPersistentHighlight highlight);
}
