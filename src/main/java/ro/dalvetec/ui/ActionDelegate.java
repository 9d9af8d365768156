/*
 * Wraps another Action and forwards every Action call to it, so the wrapper and the wrapped action
 * share values, the enabled state and listeners. A listener added through the wrapper is
 * registered on the wrapped action, and setEnabled on either one is seen through both. Subclasses
 * override actionPerformed to add steps before or after the forwarded call.
 */
package ro.dalvetec.ui;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * An action that hands everything to another action: its values, enabled state and listeners
 * are those of the wrapped action. Subclasses change what happens around
 * {@link #actionPerformed(ActionEvent)}.
 */
public class ActionDelegate implements Action {

  /**
   * The wrapped action.
   */
  private final Action delegate;

  /**
   * @param delegate The wrapped action.
   */
  public ActionDelegate(Action delegate) {
    this.delegate = delegate;
  }

  /**
   * @return The wrapped action.
   */
  public Action getDelegate() {
    return delegate;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // An override that skips this call keeps the wrapped action from running.
    delegate.actionPerformed(e);
  }

  @Override
  public Object getValue(String key) {
    return delegate.getValue(key);
  }

  @Override
  public void putValue(String key, Object value) {
    delegate.putValue(key, value);
  }

  @Override
  public void setEnabled(boolean b) {
    delegate.setEnabled(b);
  }

  @Override
  public boolean isEnabled() {
    return delegate.isEnabled();
  }

  @Override
  public boolean accept(Object sender) {
    // accept is forwarded too, so the wrapper accepts exactly the senders the wrapped action
    // accepts.
    return delegate.accept(sender);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    delegate.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    delegate.removePropertyChangeListener(listener);
  }

  @Override
  public String toString() {
    // valueOf gives "null" when no action is wrapped instead of throwing.
    return String.valueOf(delegate);
  }
}
