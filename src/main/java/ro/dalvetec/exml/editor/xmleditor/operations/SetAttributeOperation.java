/*
 * Describes one attribute change on the element an operation context points to, given by attribute
 * name, optional namespace and text. Without intervals, apply returns that text as the whole new
 * value. With intervals set through setValueReplacementIntervals after construction, apply splices
 * the text into the current value at each interval instead. Only the interval array can change
 * after construction.
 */
package ro.dalvetec.exml.editor.xmleditor.operations;

import ro.dalvetec.exml.editor.xmleditor.operations.context.XMLOperationContextImpl;

/**
 * Sets an attribute of the context element, or replaces parts of its value.
 */
public class SetAttributeOperation implements IXMLEditorOperation {

  /**
   * A part of the attribute value to replace.
   */
  public static class ReplacementInterval {
    /** The start index in the value. */
    private final int start;
    /** The length. */
    private final int length;

    /**
     * Constructor.
     *
     * @param start The start index in the value.
     * @param length The length.
     */
    public ReplacementInterval(int start, int length) {
      // Neither value is checked here; apply relies on StringBuilder.replace to reject a negative
      // start or a start past the value's end.
      this.start = start;
      this.length = length;
    }

    /** @return The start index in the value. */
    public int getStart() {
      return start;
    }

    /** @return The length. */
    public int getLength() {
      return length;
    }
  }

  /** The attribute name. */
  private final String name;
  /** The attribute namespace, <code>null</code> for none. */
  private final String namespace;
  /** The new value, or the text that replaces the intervals. */
  private final String value;
  /** The context element. */
  private final XMLOperationContextImpl context;
  /** The parts of the value to replace, <code>null</code> to replace the whole value. */
  private ReplacementInterval[] intervals;

  /**
   * Constructor.
   *
   * @param name The attribute name.
   * @param namespace The attribute namespace, <code>null</code> for none.
   * @param value The new value, or the text that replaces the intervals.
   * @param context The context element.
   */
  public SetAttributeOperation(String name, String namespace, String value, XMLOperationContextImpl context) {
    this.name = name;
    this.namespace = namespace;
    this.value = value;
    this.context = context;
  }

  /**
   * @param intervals The parts of the value to replace.
   */
  public void setValueReplacementIntervals(ReplacementInterval... intervals) {
    // The varargs array is stored as given. apply walks it backwards, so intervals must be sorted
    // by ascending start and must not overlap. Calling with no arguments stores an empty array,
    // and apply then returns the old value unchanged.
    this.intervals = intervals;
  }

  /** @return The parts of the value to replace, <code>null</code> to replace the whole value. */
  public ReplacementInterval[] getValueReplacementIntervals() {
    return intervals;
  }

  /** @return The attribute name. */
  public String getName() {
    return name;
  }

  /** @return The attribute namespace, <code>null</code> for none. */
  public String getNamespace() {
    return namespace;
  }

  /** @return The new value, or the text that replaces the intervals. */
  public String getValue() {
    return value;
  }

  /** @return The context element. */
  public XMLOperationContextImpl getContext() {
    return context;
  }

  /**
   * @param oldValue The current value of the attribute.
   *
   * @return The value the attribute gets.
   */
  public String apply(String oldValue) {
    // A missing current value, signalled by null, always gets the whole new value, even when
    // intervals are set.
    if (intervals == null || oldValue == null) {
      return value;
    }
    // With oldValue "a-b-c", intervals (1,1) and (3,1) and value "::", index 3 is replaced first,
    // giving "a-b::c", and then index 1, giving "a::b::c". Going forward would shift index 3 onto
    // 'b'.
    StringBuilder sb = new StringBuilder(oldValue);
    // From the last interval back, so the earlier indexes stay right.
    for (int i = intervals.length - 1; i >= 0; i--) {
      // An end past the value's length is clamped by StringBuilder.replace. A start beyond the
      // length, or a negative start, throws StringIndexOutOfBoundsException.
      sb.replace(intervals[i].getStart(), intervals[i].getStart() + intervals[i].getLength(), value);
    }
    return sb.toString();
  }
}
