package ro.dalvetec.ecss.dita.topic.ref;

import ro.dalvetec.ecss.dita.reference.ReferenceTarget;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;

/**
 * Inserts the references chosen in the reference dialogs and completion.
 */
public abstract class TopicRefBase {

  /**
   * Inserts a reference to a target.
   *
   * @param target The target.
   * @throws AuthorOperationException When the reference cannot be inserted.
   */
  public abstract void insertLink(ReferenceTarget target) throws AuthorOperationException;
}
