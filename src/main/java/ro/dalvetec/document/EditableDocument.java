package ro.dalvetec.document;

import javax.swing.text.Document;

/**
 * A text document that can be locked against changes.
 */
public interface EditableDocument extends Document {

  /**
   * @param modifiable <code>false</code> to refuse every insertion and removal.
   */
  void setModifiable(boolean modifiable);

  /**
   * @return <code>true</code> when the document accepts changes.
   */
  boolean isModifiable();
}
