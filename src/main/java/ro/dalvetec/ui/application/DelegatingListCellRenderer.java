/*
 * A typed form of the forwarding renderer: the wrapped renderer accepts E or a supertype, so no
 * unchecked cast is needed, and getDelegate lets subclasses reach it directly.
 */
package ro.dalvetec.ui.application;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list cell renderer that hands on to another one, so subclasses can change what it renders.
 *
 * @param <E> The type of the values.
 */
public class DelegatingListCellRenderer<E> implements ListCellRenderer<E> {

  /** The renderer handed on to. */
  private final ListCellRenderer<? super E> delegate;

  /**
   * Constructor.
   *
   * @param delegate The renderer handed on to.
   */
  public DelegatingListCellRenderer(ListCellRenderer<? super E> delegate) {
    this.delegate = delegate;
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends E> list, E value, int index,
      boolean isSelected, boolean cellHasFocus) {
    // All five arguments pass through unchanged, and the wrapped renderer builds and returns the
    // component.
    return delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
  }

  /**
   * @return The renderer handed on to.
   */
  public ListCellRenderer<? super E> getDelegate() {
    return delegate;
  }
}
