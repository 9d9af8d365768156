package ro.dalvetec.exml.editor.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.exml.options.Options;

/**
 * Remembers the state of the editors by document location, across sessions: the states are kept
 * in the options (key "editor.states") when {@link #save()} is called.
 */
public final class EditorStateManager {

  private static final String KEY = "editor.states";
  private static final int MAX_STATES = 100;
  private static EditorStateManager instance;

  private final Map<String, EditorStateInfo> states = new LinkedHashMap<>();

  private EditorStateManager() {
    String[] stored = Options.getInstance().getStringArrayProperty(KEY);
    if (stored != null) {
      for (String entry : stored) {
        String[] parts = entry.split("\t", 3);
        if (parts.length == 3) {
          try {
            states.put(parts[0], new EditorStateInfo(parts[1].isEmpty() ? null : parts[1], Integer.parseInt(parts[2])));
          } catch (NumberFormatException e) {
            // A damaged entry is dropped.
          }
        }
      }
    }
  }

  /**
   * @return The single instance.
   */
  public static synchronized EditorStateManager getInstance() {
    if (instance == null) {
      instance = new EditorStateManager();
    }
    return instance;
  }

  /**
   * @param systemId The location of a document, may be <code>null</code>.
   * @return Its remembered state, or <code>null</code>.
   */
  public synchronized EditorStateInfo getEditorState(String systemId) {
    return systemId != null ? states.get(systemId) : null;
  }

  /**
   * @param systemId The location of a document.
   * @param info Its state.
   */
  public synchronized void setEditorState(String systemId, EditorStateInfo info) {
    states.remove(systemId);
    states.put(systemId, info);
    while (states.size() > MAX_STATES) {
      states.remove(states.keySet().iterator().next());
    }
  }

  /**
   * Keeps the states in the options.
   */
  public synchronized void save() {
    List<String> entries = new ArrayList<>();
    for (Map.Entry<String, EditorStateInfo> e : states.entrySet()) {
      EditorStateInfo info = e.getValue();
      entries.add(e.getKey() + "\t" + (info.getPageID() != null ? info.getPageID() : "") + "\t" + info.getCaretOffset());
    }
    Options.getInstance().setStringArrayProperty(KEY, entries.toArray(new String[0]));
  }
}
