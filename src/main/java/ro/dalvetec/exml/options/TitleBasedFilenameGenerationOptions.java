/*
 * Holds, as public fields stored with the options, how a new topic's file name is made from its
 * title: a mode number and the text that replaces spaces. The getters return the fields as they
 * are, and clone gives an independent copy.
 */
package ro.dalvetec.exml.options;

import java.io.Serializable;

import ro.dalvetec.options.PersistentObject;

/**
 * How the file name of a new topic is made from its title.
 */
public class TitleBasedFilenameGenerationOptions implements Serializable, PersistentObject {
  private static final long serialVersionUID = 1L;

  /**
   * 0 to replace the spaces of the title with {@link #charToReplaceSpacesWith}, 1 to keep the
   * name as proposed.
   */
  public int howToGenerateFilenameFromTitle;

  /**
   * What the spaces of the title are replaced with.
   */
  public String charToReplaceSpacesWith;

  /**
   * Constructor: spaces are replaced with underscores.
   */
  public TitleBasedFilenameGenerationOptions() {
    // Defaults to mode 0 with an underscore, so by the field docs the spaces of a title are
    // replaced with _.
    this(0, "_");
  }

  /**
   * Constructor.
   *
   * @param howToGenerateFilenameFromTitle 0 to replace the spaces of the title, 1 to keep them
   *          as proposed.
   * @param charToReplaceSpacesWith What the spaces are replaced with.
   */
  public TitleBasedFilenameGenerationOptions(int howToGenerateFilenameFromTitle,
      String charToReplaceSpacesWith) {
    this.howToGenerateFilenameFromTitle = howToGenerateFilenameFromTitle;
    this.charToReplaceSpacesWith = charToReplaceSpacesWith;
  }

  /**
   * @return 0 to replace the spaces of the title, 1 to keep the name as proposed.
   */
  public int getHowToGenerateFilenameFromTitle() {
    return howToGenerateFilenameFromTitle;
  }

  /**
   * @return What the spaces of the title are replaced with.
   */
  public String getCharToReplaceSpacesWith() {
    return charToReplaceSpacesWith;
  }

  @Override
  public Object clone() {
    // Copies both fields into a new object, so changing the copy's public fields leaves the
    // original unchanged.
    return new TitleBasedFilenameGenerationOptions(howToGenerateFilenameFromTitle,
        charToReplaceSpacesWith);
  }
}
