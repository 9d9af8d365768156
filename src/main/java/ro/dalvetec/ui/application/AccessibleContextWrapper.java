/*
 * Adds nothing to the forwarding base: it passes the component's context to it, and subclasses
 * override only the answers they change.
 */
package ro.dalvetec.ui.application;

import javax.accessibility.AccessibleContext;

/**
 * Wraps the accessible context of a component so that some of its answers can be changed by
 * overriding them; every other call goes to the wrapped context.
 */
public class AccessibleContextWrapper extends AccessibleContextDelegate {

  /**
   * @param wrapped The wrapped context.
   */
  public AccessibleContextWrapper(AccessibleContext wrapped) {
    super(wrapped);
  }
}
