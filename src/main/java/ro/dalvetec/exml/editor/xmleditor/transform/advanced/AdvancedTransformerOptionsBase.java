/*
 * Base for one engine's advanced options, giving subclasses a clone that turns the impossible
 * CloneNotSupportedException into IllegalStateException.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.advanced;

import ro.dalvetec.options.PersistentObject;

/**
 * The advanced options of a transformation engine, kept per engine in a scenario.
 */
public abstract class AdvancedTransformerOptionsBase implements PersistentObject {

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
