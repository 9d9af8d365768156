package ro.dalvetec.ecss.dita.topic.ref;

/**
 * Receives the topic references made in the reference dialog.
 */
public interface TopicRefContext {

  /**
   * @param entries The references to add.
   */
  void addEntries(TopicRefEntry[] entries);
}
