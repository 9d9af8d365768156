package ro.dalvetec.exml.editor.host.info;

/**
 * The host an editor component runs in (the application window, a plugin host), asked for
 * focus and other services.
 */
public interface HostInfo {

  /**
   * Gives the keyboard focus to a component of the host.
   *
   * @param component The component.
   */
  void requestFocusFor(Object component);
}
