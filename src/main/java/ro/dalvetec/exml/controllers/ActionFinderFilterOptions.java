package ro.dalvetec.exml.controllers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.options.InvalidPersistentObjException;
import ro.dalvetec.options.PersistentObject;

/**
 * Persistent options for filtering which actions are listed. Every field is persisted, since no
 * names are excluded.
 */
@SkipObfuscate(
	classes = SkipLevel.PRIVATE,
	fields = SkipLevel.PRIVATE,
	methods = SkipLevel.PRIVATE
)
public class ActionFinderFilterOptions implements PersistentObject {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ActionFinderFilterOptions.class.getName());

	/**
	 * Persistent object field.
	 * Show all available actions
	 */
	private boolean allAvailableActions;
	/**
	 * Persistent object field.
   * Show only actions available for the current active editor/result context role
	 */
	private boolean boundToEditorActions;
	
	/**
	 * Persistent object field.
	 * Show only enabled actions or also disabled ones.
	 */
	private boolean disabledActions;
	
	/**
	 * Constructor.
	 */
	public ActionFinderFilterOptions() {
	  // By default all available actions are shown, with no restriction to the editor context, and
	  // disabled actions are hidden.
	  allAvailableActions = true;
	  boundToEditorActions = false;
	  disabledActions = false;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param allAvailableActions <code>true</code> to show all available actions from the manager.
   * @param boundToEditorActions <code>true</code> to show only the actions
   *     available for the current active editor/result context role.
   * @param disabledActions Do or do not return disabled actions.
	 */
  public ActionFinderFilterOptions(
      boolean allAvailableActions,
      boolean boundToEditorActions,
      boolean disabledActions) {
	  this.allAvailableActions = allAvailableActions;
	  this.boundToEditorActions = boundToEditorActions;
	  this.disabledActions = disabledActions;
	}
	
  /**
   * No checks are made: every combination of the three flags is accepted.
   */
  @Override
	public void checkValid() throws InvalidPersistentObjException {
	}

  @Override
	public String[] getNotPersistentFieldNames() {
		// null means no field is listed as not persistent.
		return null;
	}

  @Override
	public Object clone() {
	  try {
      // Every field is a boolean, so the object's field-by-field copy is a full, independent copy.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // The error is logged and null is returned instead of being thrown.
      logger.error(e.getMessage(), e);
      return null;
    }
	}
	
	/**
	 * Getter for the 'all available actions' option.
	 */
  public boolean getAllAvailableActionsOption() {
	  return allAvailableActions;
	}
	
	/**
   * Getter for the 'actions available in the current active editor/result context' option.
	 */
  public boolean getActionsAvailableInEditorContextOption() {
	  // This returns the boundToEditorActions field.
	  return boundToEditorActions;
	}
	
	/**
	 * Getter for the 'get disabled actions' option.
	 */
  public boolean getDisabledActionsOption() {
	  return disabledActions;
	}
}
