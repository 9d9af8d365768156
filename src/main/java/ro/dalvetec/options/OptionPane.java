package ro.dalvetec.options;

import javax.swing.JComponent;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.find.expression.SearchExpression;
import ro.dalvetec.ui.application.HelpPageProvider;

/**
 * Interface implemented by any component that wants to show some options in
 * application options frame
 */
@SkipObfuscate(
        methods = SkipLevel.PUBLIC
)
public interface OptionPane extends OptionPaneRenderer, OptionPaneListener, HelpPageProvider
{
  
  /**
   * A flag for whether or not the settings should be ignored when
   * applying the search filter.
   */
  public static final boolean ignoredBySearchFilter = false;
  
  /**
   * The default limit width of the text fields.
   */
  public static final int TEXT_FIELD_DEFAULT_WIDTH_LIMIT = 300;
  
  /**
   * The indent inset of a level of panels.
   */
  public static final int LEVEL_INDENT_INSET = 15;
  
	/**
	 * Obtain the key of the option pane. This is useful
	 *  to match two attached option panes from different application options.
	 * @return The key.
	 */
	public String getKey();
  
  /**
   * Check if this option pane contains an expression.
   * 
   * @param expression The expression to search.
   * @return <code>true</code> if the expression is contained in this pane.
   */
  public boolean containsExpression(SearchExpression expression);
  
  /**
   * Returns the panel that this object offers.
   * 
   * @return A panel where the user can insert its options.
   */
  public JComponent getEditorComponent();
  
  /**
   * Called by the framework
   * 
   * @param notifyMap Receives the main configuration. 
   */
  public void init(NotifyableMap notifyMap);
  
  /**
   * Get the name of this option.
   * 
   * @return The name to be displayed in the ui.
   */
  public String getName();
  
  /**
   * Restore defaults for the current option pane.
   */
  public void restoreDefaultOptions();
  
  /**
   * Check if the project level is selected.
   * 
   * @return <code>true</code> if the project level is selected.
   */
  public boolean projectLevelIsSelected();
  
  /**
   * Set additional information to this option pane. This method is called after
   * the option pane is initialized.
   * 
   * @param additionalInformation Additional information for the option pane.
   */
  public void setAdditionalInformation(Object additionalInformation);
  
  /**
   * This method will be called in order to determine if the current option pane should show
   * a project level information.
   * 
   * @return <code>true</code> if the current option pane should display a project level information.
   */
  public boolean shouldShowProjectLevelMarker();
  
}
