/*
 * Stand-in for the syntax editor engine (kind 2): selects the keys a completion text component
 * lets through its key handler untouched.
 */
package ro.dalvetec.contentcompletion.editor;

/**
 * Selects keys.
 */
public interface KeyFilter {

  /**
   * @param key A key code.
   * @return <code>true</code> if the key is accepted.
   */
  boolean accepts(byte key);
}
