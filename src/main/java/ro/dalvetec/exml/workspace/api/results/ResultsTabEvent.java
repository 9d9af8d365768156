/*
 * An immutable pair of an event kind and the result it concerns, handed to a results tab handler.
 * Both values are fixed when the event is built.
 */
package ro.dalvetec.exml.workspace.api.results;

/**
 * An event of a results tab: what happened and on which result.
 */
public class ResultsTabEvent {

  /**
   * What happened.
   */
  public enum ResultsTabEventType {
    /** The default action of a result (double click, Enter). */
    DEFAULT_ACTION,
    /** The selection changed. */
    SELECTION_CHANGED,
    /** The tab was closed. */
    CLOSED
  }

  /** What happened. */
  private final ResultsTabEventType eventType;
  /** The result, <code>null</code> if none. */
  private final Object resultItem;

  /**
   * Constructor.
   *
   * @param eventType What happened.
   * @param resultItem The result, <code>null</code> if none.
   */
  public ResultsTabEvent(ResultsTabEventType eventType, Object resultItem) {
    this.eventType = eventType;
    // The item is an untyped Object and may be null, for example on CLOSED. Handlers must check
    // for null and cast the item for the kind they handle.
    this.resultItem = resultItem;
  }

  /** @return What happened. */
  public ResultsTabEventType getEventType() {
    return eventType;
  }

  /** @return The result, <code>null</code> if none. */
  public Object getResultItem() {
    return resultItem;
  }
}
