/*
 * Forwards every AccessibleContext query, setter and listener call to one wrapped context. A
 * subclass can change a single answer, such as the role or the name, by overriding one getter,
 * while all other behaviour, state and events stay those of the wrapped context. Names, parents
 * and listeners set through this object are stored on the wrapped context, not in the fields this
 * class inherits.
 */
package ro.dalvetec.ui.application;

import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleRelationSet;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleTable;
import javax.accessibility.AccessibleText;
import javax.accessibility.AccessibleValue;

/**
 * An accessible context that hands every call to another context. Subclasses override the
 * answers they change (role, name, description...).
 */
public class AccessibleContextDelegate extends AccessibleContext {

  /**
   * The wrapped context.
   */
  protected final AccessibleContext delegate;

  /**
   * @param delegate The wrapped context.
   */
  public AccessibleContextDelegate(AccessibleContext delegate) {
    // The context is stored as given and every method uses it without a check, so it must not be
    // null.
    this.delegate = delegate;
  }

  /**
   * @return The wrapped context.
   */
  public AccessibleContext getDelegate() {
    return delegate;
  }

  @Override
  public String getAccessibleName() {
    return delegate.getAccessibleName();
  }

  @Override
  public void setAccessibleName(String s) {
    // The name goes to the wrapped context; a subclass that overrides getAccessibleName still
    // answers with its own name after this call.
    delegate.setAccessibleName(s);
  }

  @Override
  public String getAccessibleDescription() {
    return delegate.getAccessibleDescription();
  }

  @Override
  public void setAccessibleDescription(String s) {
    delegate.setAccessibleDescription(s);
  }

  @Override
  public AccessibleRole getAccessibleRole() {
    return delegate.getAccessibleRole();
  }

  @Override
  public AccessibleStateSet getAccessibleStateSet() {
    return delegate.getAccessibleStateSet();
  }

  @Override
  public Accessible getAccessibleParent() {
    return delegate.getAccessibleParent();
  }

  @Override
  public void setAccessibleParent(Accessible a) {
    // The parent is set on the wrapped context, so the parent field inherited by this object stays
    // unset and only getAccessibleParent reflects the change.
    delegate.setAccessibleParent(a);
  }

  @Override
  public int getAccessibleIndexInParent() {
    // Index and children come from the wrapped context, so the wrapper reports the same position
    // in the accessible tree as the component it wraps.
    return delegate.getAccessibleIndexInParent();
  }

  @Override
  public int getAccessibleChildrenCount() {
    return delegate.getAccessibleChildrenCount();
  }

  @Override
  public Accessible getAccessibleChild(int i) {
    return delegate.getAccessibleChild(i);
  }

  @Override
  public Locale getLocale() {
    return delegate.getLocale();
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // Listeners join the wrapped context's listener list, so they also hear the events that
    // context fires by itself.
    delegate.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    delegate.removePropertyChangeListener(listener);
  }

  @Override
  public AccessibleAction getAccessibleAction() {
    return delegate.getAccessibleAction();
  }

  @Override
  public AccessibleComponent getAccessibleComponent() {
    return delegate.getAccessibleComponent();
  }

  @Override
  public AccessibleSelection getAccessibleSelection() {
    return delegate.getAccessibleSelection();
  }

  @Override
  public AccessibleText getAccessibleText() {
    return delegate.getAccessibleText();
  }

  @Override
  public AccessibleEditableText getAccessibleEditableText() {
    return delegate.getAccessibleEditableText();
  }

  @Override
  public AccessibleValue getAccessibleValue() {
    return delegate.getAccessibleValue();
  }

  @Override
  public AccessibleIcon[] getAccessibleIcon() {
    return delegate.getAccessibleIcon();
  }

  @Override
  public AccessibleRelationSet getAccessibleRelationSet() {
    return delegate.getAccessibleRelationSet();
  }

  @Override
  public AccessibleTable getAccessibleTable() {
    return delegate.getAccessibleTable();
  }

  @Override
  public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    // The event is fired by the wrapped context, so listeners receive it with that context, not
    // this wrapper, as its source.
    delegate.firePropertyChange(propertyName, oldValue, newValue);
  }
}
