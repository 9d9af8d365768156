/*
 * Lets the user pick the root map used as the key context, and moves that choice between a combo
 * box and the stored option. Callers set the map editor view, call initValues to fill the box with
 * a placeholder entry plus the URLs of the open maps and select the stored value, and later call
 * saveValues to write the selection back. The placeholder stands for an empty option value.
 */
package ro.dalvetec.ecss.dita.map;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Chooses the root map: the map whose keys and key scopes resolve the key references of the
 * edited documents. The choice is kept in the "keys.context" option; an empty value means the map
 * currently open in the DITA Maps Manager.
 */
@SuppressWarnings("serial")
public class RootMapContextPanel extends JPanel {
  /**
   * The option that keeps the root map.
   */
  public static final String KEYS_CONTEXT_OPTION = "keys.context";

  /**
   * The messages.
   */
  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The choices: the current map entry first, then map URLs.
   */
  private final JComboBox<String> mapCombo = new JComboBox<>();

  /**
   * The text shown for the empty value.
   */
  private final String currentMapLabel;

  /**
   * Gives the open maps, may be <code>null</code>.
   */
  private MapEditorView mapEditorView;

  /**
   * @param compact <code>true</code> to leave out the label.
   * @param editable <code>true</code> to let the user type a map URL.
   */
  public RootMapContextPanel(boolean compact, boolean editable) {
    super(new GridBagLayout());
    currentMapLabel = messages.getString("Current_map_in_DITA_Maps_Manager");
    mapCombo.setEditable(editable);
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.insets = new Insets(5, 5, 5, 5);
    c.anchor = GridBagConstraints.WEST;
    if (!compact) {
      c.gridx = 0;
      add(new JLabel(messages.getString("Root_map") + ":"), c);
    }
    // The combo always sits in column 1 and alone gets horizontal weight, so it stretches while
    // the label in column 0 keeps its size; in compact mode column 0 stays empty.
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(mapCombo, c);
  }

  /**
   * @param mapEditorView Gives the open maps, may be <code>null</code>.
   */
  public void setMapEditorView(MapEditorView mapEditorView) {
    this.mapEditorView = mapEditorView;
  }

  /**
   * Fills the choices with the open maps and selects the stored root map.
   */
  public void initValues() {
    // Earlier items are cleared first so repeated calls do not duplicate entries, and the
    // placeholder is always at index 0.
    mapCombo.removeAllItems();
    mapCombo.addItem(currentMapLabel);
    if (mapEditorView != null) {
      // With no view or no open maps, the box holds just the placeholder.
      Collection<URL> openUrls = mapEditorView.getOpenUrls(false);
      if (openUrls != null) {
        for (URL url : openUrls) {
          mapCombo.addItem(url.toExternalForm());
        }
      }
    }
    String stored = Options.getInstance().getStringProperty(KEYS_CONTEXT_OPTION);
    if (stored == null || stored.isEmpty()) {
      mapCombo.setSelectedIndex(0);
    } else {
      // A stored map that is not among the open maps is appended so the saved choice still shows;
      // the cast holds because the box was built with its default model.
      if (((javax.swing.DefaultComboBoxModel<String>) mapCombo.getModel()).getIndexOf(stored) == -1) {
        mapCombo.addItem(stored);
      }
      mapCombo.setSelectedItem(stored);
    }
  }

  /**
   * Stores the chosen root map.
   */
  public void saveValues() {
    Object selected = mapCombo.getSelectedItem();
    // The placeholder or no selection stores an empty string, and any other entry is stored
    // trimmed, so a typed value of only spaces also stores empty.
    String value = selected == null || currentMapLabel.equals(selected) ? "" : selected.toString().trim();
    Options.getInstance().setStringProperty(KEYS_CONTEXT_OPTION, value);
  }

  /**
   * @return The choices box.
   */
  public JComboBox<String> getMapCombo() {
    return mapCombo;
  }
}
