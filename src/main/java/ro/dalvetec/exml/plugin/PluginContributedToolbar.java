/*
 * Immutable record of a plugin toolbar's id and its starting side, row and state, all fixed at
 * construction. The values are stored as given, with no checks, so code that places the toolbar
 * must handle any side or row number and a null state.
 */
package ro.dalvetec.exml.plugin;

/**
 * A toolbar a plugin adds to the main frame, with its place.
 */
public class PluginContributedToolbar {
  private final String componentID;
  private final int initSide;
  private final int initIndex;
  private final String initialState;

  /**
   * @param componentID The toolbar id.
   * @param initSide The side it is docked on.
   * @param initIndex The row it starts in.
   * @param initialState "hidden", "docked" or <code>null</code>.
   */
  public PluginContributedToolbar(String componentID, int initSide, int initIndex, String initialState) {
    this.componentID = componentID;
    this.initSide = initSide;
    this.initIndex = initIndex;
    this.initialState = initialState;
  }

  /**
   * @return The toolbar id.
   */
  public String getComponentID() {
    return componentID;
  }

  /**
   * @return The side it is docked on.
   */
  public int getInitSide() {
    return initSide;
  }

  /**
   * @return The row it starts in.
   */
  public int getInitIndex() {
    return initIndex;
  }

  /**
   * @return "hidden", "docked" or <code>null</code>.
   */
  public String getInitialState() {
    return initialState;
  }
}
