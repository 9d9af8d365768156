/*
 * Holds the perspectives layout choice as four public fields that the options read and write as a
 * persistent object. useFixedLayout chooses a fixed layout over the one the user keeps. When it is
 * set, predefinedLayout tells whether predefinedLayoutName or specifiedLayoutPath names that
 * layout.
 */
package ro.dalvetec.exml.options;

import java.io.Serializable;

import ro.dalvetec.options.PersistentObject;

/**
 * The layout option of the perspectives: the layout the user changes and keeps, or a fixed
 * layout, predefined (by name, from the layouts folder of the installation) or given by path.
 */
public class PerspectivesLayoutInfo implements Serializable, PersistentObject {
  private static final long serialVersionUID = 1L;

  /**
   * <code>true</code> to start each time from a fixed layout.
   */
  public boolean useFixedLayout;
  /**
   * <code>true</code> if the fixed layout is a predefined one.
   */
  public boolean predefinedLayout;
  /**
   * The name of the predefined layout.
   */
  public String predefinedLayoutName;
  /**
   * The path of the fixed layout file, may hold editor variables.
   */
  public String specifiedLayoutPath;

  /**
   * Constructor for loading from the options: the layout the user changes and keeps.
   */
  public PerspectivesLayoutInfo() {
    // Both flags false selects the layout the user keeps. Empty strings rather than null mean the
    // name and path fields start non-null.
    this(false, false, "", "");
  }

  /**
   * Constructor.
   *
   * @param useFixedLayout <code>true</code> to start each time from a fixed layout.
   * @param predefinedLayout <code>true</code> if the fixed layout is a predefined one.
   * @param predefinedLayoutName The name of the predefined layout.
   * @param specifiedLayoutPath The path of the fixed layout file.
   */
  public PerspectivesLayoutInfo(boolean useFixedLayout, boolean predefinedLayout,
      String predefinedLayoutName, String specifiedLayoutPath) {
    this.useFixedLayout = useFixedLayout;
    this.predefinedLayout = predefinedLayout;
    this.predefinedLayoutName = predefinedLayoutName;
    this.specifiedLayoutPath = specifiedLayoutPath;
  }

  @Override
  public Object clone() {
    // Builds a new object from the four fields, so setting the copy's public fields leaves this
    // object unchanged.
    return new PerspectivesLayoutInfo(useFixedLayout, predefinedLayout, predefinedLayoutName,
        specifiedLayoutPath);
  }
}
