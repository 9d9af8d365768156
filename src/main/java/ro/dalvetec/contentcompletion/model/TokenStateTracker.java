package ro.dalvetec.contentcompletion.model;

import org.antlr.runtime.CommonToken;

/**
 * A class to easily track token by token.
 * 
 * <p>
 * <strong>Intended use:</strong> extend this class or depend subclass behavior on it.
 * </p>
 *
 */
public class TokenStateTracker {
  /**
   * The schema name
   */
  private String name;

  /**
   * The define keyword
   */
  protected final String DEFINE_KEYWORD = "define";

  /**
   * Type of item we are expecting to find
   */
  int expectDepth    = 0;

  /**
   * Paren depth counter
   */
  int parenDepth  = 0;

  /**
   * Brace depth counter
   */
  int braceDepth  = 0;

  /**
   * Mode we're active in
   */
  int activeMode  = 1;

  /**
   * Current depth in {}
   */
  int depth = 0;

  /**
   * Starting values that no real token has, so the first 107 can never count as adjacent to a
   * previous one.
   */
  private int lastType = -1;
  private int lastStopIndex = Integer.MIN_VALUE;
  private boolean afterClose = false;
  
  /**
   * Reset the depth to one.
   */
  protected void resetDepth() {
    // Depth 1 means handleToken does not switch mode until a 154 or a closing 107 brings depth
    // back to 0.
    depth = 1;
  }

  /**
   * Handle a token.
   * 
   * @param t The token.
   */
  private void updateDepth(CommonToken t) {
    // Token type 107 opens a level and 154 closes it; a 107 that directly
    // follows another 107 closes a level instead.
    int type = t.getType();
    if (type == 107) {
      // Adjacent means this token starts right after the previous one stops, e.g. stop 4 then
      // start 5. afterClose stops a third adjacent 107 from closing again, so three in a row open,
      // close, open.
      boolean looksLikeClose = (!afterClose &&
                              lastType == 107 &&
                              t.getStartIndex() == (lastStopIndex + 1));

      if (looksLikeClose) {
        depth--;
        // Extra closes are clamped so depth never goes below 0.
        if (depth < 0) {
          depth = 0;
        }
        afterClose = true;
      } else {
        depth ++;
        afterClose = false;
      }
    } else if (type == 154) {
      depth --;
      if (depth < 0) {
        depth = 0;
      }
      afterClose = false;
    }

    lastType = type;
    lastStopIndex = t.getStopIndex();
  }

  /**
   * Process the token.
   * 
   * @param t The token
   * @param expectToken The expected token type
   * @param eltMode The element mode
   */
  protected void handleToken(CommonToken t, int expectToken, int eltMode) {
    int type = t.getType();
    if(type == 107 || type == 154) {
       updateDepth(t);
    } else {
      // Any other token breaks adjacency, so a 107 after it always opens.
      lastType = type;
      lastStopIndex = t.getStopIndex();
      afterClose = false;

      // The mode changes only at depth 0, outside every level. When 39 is expected, a define
      // keyword also counts.
      if(depth == 0) {
        if(type == expectToken) {
          activeMode = eltMode;
        } else if (expectToken == 39 &&
                   isDefineKeyword(t)) {

          activeMode = eltMode;
        }
      }
    }
  }

  /**
   * Track a token.
   * 
   * @param t The token to track.
   */
  protected void trackToken(CommonToken t) {
    int type = t.getType();
    if(type == 107 || type == 154) {
       updateDepth(t);
    } else {
      lastType = type;
      lastStopIndex = t.getStopIndex();
      afterClose = false;
    }
  }

  /**
   * Is the define keyword.
   * 
   * @param t The token to check.
   * @return <code>true</code> if the token is a define keyword, <code>false</code> otherwise.
   */
  protected boolean isDefineKeyword(CommonToken t) {
    if(t == null) {
      return false;
    }
    // Requires both type 122 and the exact text "define".
    if(t.getType() == 122 &&
       DEFINE_KEYWORD.equals(t.getText())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Set the schema name
   * 
   * @param name The schema name.
   */
  public void setName (String name) {
    this.name = name;
  }

  /**
   * Get the schema name
   * 
   * @return The schema name.
   */
  public String getName() {
    return name;
  }

  
}
