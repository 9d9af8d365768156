/*
 * Represents a language identified only by its name. The name also serves as its text form.
 */
package ro.dalvetec.exml.editor;

/**
 * A language known by its name.
 */
public class NamedLanguage implements Language {

  /**
   * The name of the language.
   */
  private final String name;

  /**
   * Constructor.
   *
   * @param name The name of the language.
   */
  public NamedLanguage(String name) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    // Gives the same value as getName, so printing the object shows the name.
    return name;
  }
}
