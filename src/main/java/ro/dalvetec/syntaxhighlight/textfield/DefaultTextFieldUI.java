/*
 * Chooses the view that paints a syntax-highlight text field. create returns an EnabledTextView
 * only when the default UI is not requested, the field is enabled and the document's "i18n"
 * property is not Boolean.TRUE; otherwise the basic field view is used. Because that choice
 * depends on the enabled state, propertyChange rebuilds the views whenever "enabled" changes.
 */
package ro.dalvetec.syntaxhighlight.textfield;

import java.beans.PropertyChangeEvent;

import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * The UI of the syntax highlight text field outside the Mac look and feel. An enabled field is
 * shown by an {@link EnabledTextView}, unless the default UI is asked for or the document is an
 * "i18n" one; then the basic field view is used.
 */
public class DefaultTextFieldUI extends BasicTextFieldUI {

  /**
   * <code>true</code> to show the field as the basic text field UI does.
   */
  private boolean useDefaultUi;

  /**
   * @param useDefaultUi <code>true</code> to show the field as the basic text field UI does.
   */
  public void setUseDefaultUi(boolean useDefaultUi) {
    // The flag is only read in create, so a new value takes effect the next time the views are
    // built, not immediately.
    this.useDefaultUi = useDefaultUi;
  }

  /**
   * @see javax.swing.plaf.basic.BasicTextFieldUI#create(javax.swing.text.Element)
   */
  @Override
  public View create(Element elem) {
    // Any value other than Boolean.TRUE, including null or the string "true", leaves the document
    // treated as not i18n.
    Object i18nProp = elem.getDocument().getProperty("i18n");
    if (!useDefaultUi && getComponent().isEnabled() && !Boolean.TRUE.equals(i18nProp)) {
      return new EnabledTextView(elem);
    }
    return super.create(elem);
  }

  /**
   * The view depends on the enabled state, so it is built again when that changes.
   *
   * @see javax.swing.plaf.basic.BasicTextUI#propertyChange(java.beans.PropertyChangeEvent)
   */
  @Override
  protected void propertyChange(PropertyChangeEvent evt) {
    // The superclass handling runs first, so its own reactions to the property are complete before
    // the views are rebuilt.
    super.propertyChange(evt);
    JTextComponent component = getComponent();
    if (component != null && "enabled".equals(evt.getPropertyName())) {
      // modelChanged rebuilds the view hierarchy, which calls create again and so switches between
      // EnabledTextView and the basic view to match the new enabled state.
      modelChanged();
    }
  }
}
