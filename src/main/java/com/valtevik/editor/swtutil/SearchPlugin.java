package com.valtevik.editor.swtutil;

/**
 * Tells the type-ahead search of a viewer what text an element is matched by.
 */
public interface SearchPlugin {

  /**
   * @param element An element of the viewer.
   * @param columnIndex The column.
   * @return The text the typed characters are matched against.
   */
  String getSearchText(Object element, int columnIndex);

  /**
   * @param keyCode A pressed key.
   * @return The index of the element the key moves to, -1 for none.
   */
  int getNextIndex(int keyCode);

  /**
   * @param keyCode A pressed key.
   * @return The characters the key types, <code>null</code> for the key's own character.
   */
  char[] getTypedChars(int keyCode);
}
