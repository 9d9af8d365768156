/*
 * Gives each preferences page a GridBagLayout panel that is built on first use, plus a name, a key
 * and a list of child pages, and drives two parallel sets of subclass hooks. initPage builds the
 * panel once and calls both layout hooks, which add rows through the add methods. applyChanges
 * calls both save hooks, and discardChanges and init call both read hooks, but only once the panel
 * exists. The options map and its color loader are shared by the aliased fields and swapped
 * together by init. Nodes sort by name, ignoring case.
 */
package ro.dalvetec.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import ro.dalvetec.exml.options.ColorChooser;
import ro.dalvetec.exml.options.ColorChooserButton;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.find.expression.SearchExpression;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * A page (or a group of pages) of the preferences tree. A page lays out its components in a column
 * of rows the first time it is shown, reads them from the options and writes them back when the
 * preferences are accepted.
 * <p>
 * Pages are written with one of two sets of names for the same steps:
 * {@link #initComponents()}, {@link #readPreferences()}, {@link #savePreferences()},
 * {@link #preferences}, {@link #colorRegistry}, {@link #translator}, or
 * {@link #layoutComponents()}, {@link #loadOptions()}, {@link #saveOptions()}, {@link #options},
 * {@link #colorOptions}, {@link #messageBundle}.
 */
public abstract class OptionsTreeNode implements OptionsTreeContainer, Comparable<OptionsTreeNode> {

  /**
   * The messages.
   */
  protected static final Translator translator = I18nManager.getTranslator();
  /**
   * The messages.
   */
  protected static final Translator messageBundle = translator;
  /**
   * The messages.
   */
  protected static final Translator messages = translator;

  /**
   * The options the page reads and writes; the global options until {@link #init(NotifyableMap)}.
   */
  protected NotifyableMap preferences;
  /**
   * The options the page reads and writes (the same map as {@link #preferences}).
   */
  protected NotifyableMap options;
  /**
   * Reads and writes the color options.
   */
  protected OptionFontLoader colorRegistry;
  /**
   * Reads and writes the color options (the same as {@link #colorRegistry}).
   */
  protected OptionFontLoader colorOptions;

  /**
   * The name shown in the tree.
   */
  private final String name;
  /**
   * The key of the page.
   */
  private final String key;
  /**
   * The children.
   */
  private final List<OptionPane> children = new ArrayList<OptionPane>();
  /**
   * <code>true</code> for a group only naming its children.
   */
  private boolean group;
  /**
   * The component of the page, built on first use.
   */
  private JPanel panel;
  /**
   * The next row of the layout.
   */
  private int row;

  /**
   * Constructor.
   *
   * @param name The name shown in the tree.
   * @param key The key of the page.
   */
  protected OptionsTreeNode(String name, String key) {
    this.name = name;
    this.key = key;
    // Every page starts on the global options, so it can be built and read before init supplies
    // another map.
    setOptions(Options.getInstance());
  }

  /**
   * @param map The options the page reads and writes.
   */
  private void setOptions(NotifyableMap map) {
    // Both aliases get the same map and the color loader is rebuilt over it, so pages using either
    // set of names see one source; a null map leaves both color fields null, which the color
    // methods below turn into a null chooser color.
    preferences = map;
    options = map;
    colorRegistry = map != null ? new OptionFontLoader(map) : null;
    colorOptions = colorRegistry;
  }

  /**
   * Swapping the map on a built page runs both read hooks, so the shown values come from the new
   * map; before the panel exists only the map is replaced.
   */
  @Override
  public void init(NotifyableMap notifyMap) {
    setOptions(notifyMap);
    if (panel != null) {
      readPreferences();
      loadOptions();
    }
  }

  /**
   * Marks the node as a group that only names its children.
   */
  public void setGroup() {
    group = true;
  }

  /**
   * @return <code>true</code> for a group that only names its children.
   */
  public boolean isGroup() {
    return group;
  }

  // ------------------------------------------------------------------ steps

  /**
   * Lays out the components of the page (first set of names); usually ends by reading the options.
   */
  protected void initComponents() {
  }

  /**
   * Lays out the components of the page (second set of names); usually ends by reading the options.
   */
  protected void layoutComponents() {
  }

  /**
   * Shows the values of the options.
   */
  protected void readPreferences() {
  }

  /**
   * Shows the values of the options.
   */
  protected void loadOptions() {
  }

  /**
   * Writes the shown values to the options.
   */
  protected void savePreferences() {
  }

  /**
   * Writes the shown values to the options.
   */
  protected void saveOptions() {
  }

  /**
   * Runs once: the panel field is set before the hooks, so the add methods they call reach this
   * bordered panel through panel(), and rows count up from 0. Both layout hooks run, the first set
   * before the second, and each is empty unless overridden.
   */
  @Override
  public void initPage() {
    if (panel == null) {
      panel = new JPanel(new GridBagLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
      initComponents();
      layoutComponents();
      // Takes the space left under the rows.
      GridBagConstraints filler = constraints(0);
      filler.weighty = 1;
      panel.add(new JLabel(), filler);
    }
  }

  /**
   * Also true when an add method ran before initPage, because panel() creates the panel too;
   * initPage then skips the hooks, the border and the filler, so the add methods belong inside the
   * layout hooks.
   */
  @Override
  public boolean isPageInitialized() {
    return panel != null;
  }

  /**
   * Pages that were never built are not saved, so their options keep their values; a built page
   * runs both save hooks.
   */
  @Override
  public void applyChanges() {
    if (panel != null) {
      savePreferences();
      saveOptions();
    }
  }

  /**
   * Re-reads the options into a built page through both read hooks; an unbuilt page shows nothing
   * that needs resetting.
   */
  @Override
  public void discardChanges() {
    if (panel != null) {
      readPreferences();
      loadOptions();
    }
  }

  /**
   * Builds the page on the first request, so the layout hooks run only when a page is first shown
   * or asked for.
   */
  @Override
  public JComponent getEditorComponent() {
    initPage();
    return panel;
  }

  // ------------------------------------------------------------------ layout

  /**
   * @param indent The indent level.
   * @return The constraints of a full row.
   */
  private GridBagConstraints constraints(int indent) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    // The post-increment claims a fresh row on every call, and row is never reset, so each item
    // lands below the previous one; three calls give gridy 0, 1 and 2.
    gbc.gridy = row++;
    // REMAINDER with weightx 1 makes each row span the full width and stretch horizontally.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    // Only the left inset grows with indent: level 2 gives twice LEVEL_INDENT_INSET, with 2 px
    // above and below.
    gbc.insets = new Insets(2, indent * LEVEL_INDENT_INSET, 2, 0);
    return gbc;
  }

  /**
   * @return The panel of the page, created when the layout begins.
   */
  private JPanel panel() {
    // Creates a plain panel, without border or filler, when called outside initPage.
    if (panel == null) {
      panel = new JPanel(new GridBagLayout());
    }
    return panel;
  }

  /**
   * Adds a section title.
   *
   * @param title The title.
   */
  protected void addSection(String title) {
    // Title and separator share one inner row: the label keeps its natural width in column 0, and
    // the separator in column 1 takes the rest, 5 px to the label's right.
    JPanel section = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    section.add(new JLabel(title), gbc);
    gbc.gridx = 1;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0, 5, 0, 0);
    section.add(new JSeparator(), gbc);
    GridBagConstraints c = constraints(0);
    // Replaces the usual 2 px top with 10 px to set a section apart from the rows above it.
    c.insets = new Insets(10, 0, 2, 0);
    panel().add(section, c);
  }

  /**
   * Adds a section title.
   *
   * @param title The title.
   */
  protected void addSectionTitle(String title) {
    // Alias, so pages using either naming set reach the same layout.
    addSection(title);
  }

  /**
   * Adds a component on a row of its own.
   *
   * @param component The component.
   */
  protected void addRow(JComponent component) {
    // Same as addComponent at indent 0.
    addComponent(component, 0);
  }

  /**
   * Adds a component on a row of its own.
   *
   * @param component The component.
   */
  protected void addComponent(JComponent component) {
    addComponent(component, 0);
  }

  /**
   * Adds an indented component on a row of its own.
   *
   * @param component The component.
   * @param indent The indent level.
   */
  protected void addComponent(JComponent component, int indent) {
    panel().add(component, constraints(indent));
  }

  /**
   * Adds a component.
   *
   * @param component The component.
   * @param gridWidth The columns taken, {@link GridBagConstraints#REMAINDER} for the whole row.
   * @param fill How the component fills its cell; {@link GridBagConstraints#BOTH} also takes the
   *          height left.
   * @param topInset The space above.
   * @param indent The indent level.
   */
  protected void addComponent(JComponent component, int gridWidth, int fill, int topInset, int indent) {
    // Starts from a full-row constraint, which has already used up a row number, then overrides
    // width, fill and top inset; the bottom inset stays 2 and the left inset stays indented.
    GridBagConstraints c = constraints(indent);
    c.gridwidth = gridWidth;
    c.fill = fill;
    c.insets.top = topInset;
    // Only vertical fills get weighty 1, so such a component shares the height left with the
    // filler row instead of keeping its preferred height; HORIZONTAL and NONE leave weighty at 0.
    if (fill == GridBagConstraints.BOTH || fill == GridBagConstraints.VERTICAL) {
      c.weighty = 1;
    }
    panel().add(component, c);
  }

  /**
   * Adds a field with a label before it.
   *
   * @param label The label text.
   * @param field The field.
   */
  protected void addLabeledField(String label, JComponent field) {
    // Appends the colon, so the label "Size" is shown as "Size:", on a row at indent 0.
    addIndentedLabeledComponent(new JLabel(label + ":"), field, 0);
  }

  /**
   * Adds a field with a label before it.
   *
   * @param label The label text.
   * @param field The field.
   */
  protected void addLabeledComponent(String label, JComponent field) {
    addLabeledField(label, field);
  }

  /**
   * Adds an indented field with a label before it.
   *
   * @param label The label.
   * @param field The field.
   * @param indent The indent level.
   */
  protected void addIndentedLabeledComponent(JLabel label, JComponent field, int indent) {
    // Links the label to the field, so the label's mnemonic and accessible description refer to
    // the field.
    label.setLabelFor(field);
    JPanel line = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    line.add(label, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(0, 5, 0, 0);
    line.add(field, gbc);
    // An empty label with weightx 1 in column 2 takes the spare width, keeping the label and field
    // at natural size on the left.
    gbc.gridx = 2;
    gbc.weightx = 1;
    line.add(new JLabel(), gbc);
    panel().add(line, constraints(indent));
  }

  /**
   * Adds a color option.
   *
   * @param colorKey The option key of the color.
   * @param label The label.
   * @return The color chooser.
   */
  protected ColorChooser addColorOption(String colorKey, String label) {
    ColorChooser chooser = new ColorChooser();
    // The color is read once, when the row is added; with no color loader the chooser starts at
    // null, and nothing here writes the choice back, which is left to the page's save hooks.
    chooser.setSelectedColor(colorRegistry != null ? colorRegistry.getColor(colorKey) : null);
    addLabeledField(label, chooser);
    return chooser;
  }

  /**
   * Adds a color option.
   *
   * @param colorKey The option key of the color.
   * @param label The label.
   * @return The color chooser.
   */
  protected ColorChooserButton addColorChooser(String colorKey, String label) {
    // Returns the same chooser; this compiles because ColorChooser is assignable to
    // ColorChooserButton.
    return addColorOption(colorKey, label);
  }

  /**
   * Adds a check box followed by the color it enables.
   *
   * @param checkBox The check box.
   * @param colorKey The option key of the color.
   * @param indent The indent level.
   * @return The color chooser.
   */
  protected ColorChooser addColorOptionWithDependency(JCheckBox checkBox, String colorKey, int indent) {
    ColorChooser chooser = new ColorChooser();
    // Same single read of the color as in addColorOption; here the check box and chooser are only
    // laid out side by side, with no listener linking them.
    chooser.setSelectedColor(colorRegistry != null ? colorRegistry.getColor(colorKey) : null);
    JPanel line = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    line.add(checkBox, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(0, 5, 0, 0);
    line.add(chooser, gbc);
    gbc.gridx = 2;
    gbc.weightx = 1;
    // Same spare-width label as in addIndentedLabeledComponent.
    line.add(new JLabel(), gbc);
    panel().add(line, constraints(indent));
    return chooser;
  }

  // ------------------------------------------------------------------ tree

  @Override
  public void addChild(OptionPane child) {
    // Keeps insertion order and duplicates; nothing here sorts the children.
    children.add(child);
  }

  @Override
  public OptionPane getChildAt(int index) {
    // An out-of-range index gives null instead of an exception.
    return index >= 0 && index < children.size() ? children.get(index) : null;
  }

  @Override
  public int getChildCount() {
    return children.size();
  }

  @Override
  public int getIndexOfChild(Object child) {
    // Matches by equals, and gives -1 for anything never added.
    return children.indexOf(child);
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean containsExpression(SearchExpression expression) {
    // A null expression matches every page; only the name is searched, not the page's components.
    return expression == null || expression.matches(name);
  }

  @Override
  public void restoreDefaultOptions() {
    // Re-reads the current option values into a built page, as discardChanges does; an unbuilt
    // page is left alone.
    discardChanges();
  }

  @Override
  public boolean projectLevelIsSelected() {
    // A node never reports a project-level selection unless a subclass overrides this.
    return false;
  }

  @Override
  public void setAdditionalInformation(Object additionalInformation) {
    // No additional information by default.
  }

  @Override
  public boolean shouldShowProjectLevelMarker() {
    return false;
  }

  @Override
  public String getHelpPageID() {
    return null;
  }

  @Override
  public int compareTo(OptionsTreeNode o) {
    // String.valueOf turns a null name into the text "null" for sorting; "alpha" sorts before
    // "Beta" because case is ignored.
    return String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
  }

  @Override
  public String toString() {
    // JTree shows a node by its toString, so the name is the text the tree displays.
    return name;
  }
}
