/*
 * Swing panel with one check box in a single column for each of the three generation flags of
 * Settings. setSettings copies a Settings object into the boxes, and getSettings builds a new one
 * from them; the panel holds no Settings of its own.
 */
package ro.dalvetec.xml.generator;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Shows and edits the settings of the XML instances generator.
 */
public class GeneratorSettingsPanel extends JPanel {

  /**
   * The translator is static, so the check box labels are looked up once, when each panel is
   * created.
   */
  private static final Translator messages = I18nManager.getTranslator();

  /** Generate the optional elements. */
  private final JCheckBox optionalElements = new JCheckBox(messages.getString("Generate_optional_elements"));
  /** Generate the optional attributes. */
  private final JCheckBox optionalAttributes = new JCheckBox(messages.getString("Generate_optional_attributes"));
  /** Fill with values. */
  private final JCheckBox values = new JCheckBox(messages.getString("Values_of_elements_and_attributes"));

  /**
   * Constructor.
   *
   * @param forOptions <code>true</code> when the panel edits the default settings in the preferences.
   */
  public GeneratorSettingsPanel(boolean forOptions) {
    // A GridLayout with 0 rows and 1 column stacks any number of components in a single column.
    super(new GridLayout(0, 1));
    add(optionalElements);
    add(optionalAttributes);
    add(values);
    // A new panel shows the defaults of a fresh Settings.
    setSettings(null);
  }

  /**
   * @param settings The settings shown, <code>null</code> for the defaults.
   */
  public void setSettings(Settings settings) {
    // Null shows the defaults, because the boxes are read from a fresh Settings object.
    Settings s = settings != null ? settings : new Settings();
    optionalElements.setSelected(s.isGenerateOptionalElements());
    optionalAttributes.setSelected(s.isGenerateOptionalAttributes());
    values.setSelected(s.isGenerateValues());
  }

  /**
   * @return New settings holding the values shown.
   */
  public Settings getSettings() {
    // A new object is returned on every call, so a Settings passed earlier to setSettings is never
    // changed.
    Settings s = new Settings();
    s.setGenerateOptionalElements(optionalElements.isSelected());
    s.setGenerateOptionalAttributes(optionalAttributes.isSelected());
    s.setGenerateValues(values.isSelected());
    return s;
  }
}
