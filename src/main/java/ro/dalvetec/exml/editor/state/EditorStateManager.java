package ro.dalvetec.exml.editor.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the editing state (page, caret) of the documents closed in this session, by location.
 */
public class EditorStateManager {

  /**
   * The instance.
   */
  private static final EditorStateManager INSTANCE = new EditorStateManager();

  /**
   * The states, by document location.
   */
  private final Map<String, EditorStateInfo> states = new ConcurrentHashMap<>();

  /**
   * @return The instance.
   */
  public static EditorStateManager getInstance() {
    return INSTANCE;
  }

  /**
   * @param location A document location, may be <code>null</code>.
   *
   * @return Its editing state, <code>null</code> if none was kept.
   */
  public EditorStateInfo getEditorState(String location) {
    return location != null ? states.get(location) : null;
  }

  /**
   * @param location A document location.
   * @param state Its editing state.
   */
  public void putEditorState(String location, EditorStateInfo state) {
    states.put(location, state);
  }
}
