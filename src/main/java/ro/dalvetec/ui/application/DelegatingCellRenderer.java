/*
 * Forwards list cell rendering unchanged to a wrapped renderer. Subclasses override
 * getListCellRendererComponent and call super to adjust the component that the wrapped renderer
 * returns.
 */
package ro.dalvetec.ui.application;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list cell renderer that hands on to another one, so a subclass can change only what it shows.
 */
public class DelegatingCellRenderer implements ListCellRenderer<Object> {

  /**
   * The renderer handed on to.
   */
  private final ListCellRenderer<Object> delegate;

  /**
   * Constructor.
   *
   * @param delegate The renderer handed on to.
   */
  @SuppressWarnings("unchecked")
  public DelegatingCellRenderer(ListCellRenderer<?> delegate) {
    // The unchecked cast lets a renderer of any value type be wrapped. Values then reach it
    // without a type check, so it must only render lists whose values it can handle.
    this.delegate = (ListCellRenderer<Object>) delegate;
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
      boolean cellHasFocus) {
    return delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
  }
}
