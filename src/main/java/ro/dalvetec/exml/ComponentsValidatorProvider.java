/*
 * Holds the distribution's component validator and a few process-wide flags in static fields. The
 * launcher calls setValidator; code anywhere then asks getValidator (or its aliases) or the
 * is...Disabled helpers, which test fixed component keys against that validator. Before
 * setValidator runs, or when it is given null, the ALL validator answers true to everything, so
 * every feature is offered. The enabled and eclipse flags are only stored and returned here.
 */
package ro.dalvetec.exml;

import ro.dalvetec.exml.editor.EditorTemplate;

/**
 * Gives access to the components validator of the running distribution. The launcher installs
 * the validator of the frame descriptor that starts the program; until then every component is
 * offered.
 */
public class ComponentsValidatorProvider {
  /**
   * Component key of the Author editing mode.
   */
  public static final String AUTHOR = "Author";
  /**
   * Component key of the feedback add-on view.
   */
  public static final String FEEDBACK = "OxygenFeedbackViewID";
  /**
   * Component key of the contribute tasks add-on view.
   */
  public static final String CONTRIBUTE_TASKS = "ReviewContributeTasksViewID";
  /**
   * Component key of the Open API tester add-on view.
   */
  public static final String OPEN_API_TESTER = "OpenApiTesterViewID";

  /**
   * Offers every component: the full distribution.
   */
  public static final ComponentsValidator ALL = new ComponentsValidator() {
    // Every answer is true, so a full distribution needs no validator of its own.
    @Override
    public boolean validateComponent(String key) {
      return true;
    }
    @Override
    public boolean validateAccelAction(String category, String actionKey) {
      return true;
    }
    @Override
    public boolean validateOption(String optionKey) {
      return true;
    }
    @Override
    public boolean validateOptionPane(String optionPaneKey) {
      return true;
    }
    @Override
    public boolean validateContentType(String contentType) {
      return true;
    }
    @Override
    public boolean validateEditorPage(String editorPage) {
      return true;
    }
    @Override
    public boolean validateNewEditorTemplate(EditorTemplate template) {
      return true;
    }
  };

  /**
   * The installed validator.
   */
  private static ComponentsValidator validator = ALL;

  /**
   * <code>true</code> when the components are served to an embedding host (for example the web
   * author) rather than to the desktop frame.
   */
  private static boolean enabled = false;

  /**
   * <code>true</code> if the distribution is a restricted one.
   */
  private static boolean restrictedDistribution = false;

  /**
   * <code>true</code> when running as an Eclipse plugin.
   */
  private static boolean eclipse = false;

  /**
   * All members are static, and the private constructor prevents instances.
   */
  private ComponentsValidatorProvider() {
  }

  /**
   * Installs the validator of the distribution.
   *
   * @param componentsValidator The validator, <code>null</code> for the full distribution.
   * @param restricted <code>true</code> for a restricted distribution.
   */
  public static void setValidator(ComponentsValidator componentsValidator, boolean restricted) {
    // A null validator falls back to ALL, so the field is never null and the is...Disabled helpers
    // call it without checks.
    validator = componentsValidator != null ? componentsValidator : ALL;
    // Every call sets the restricted flag, so a later call with false clears an earlier
    // restriction.
    restrictedDistribution = restricted;
  }

  /**
   * @return The installed validator.
   */
  public static ComponentsValidator getValidator() {
    return validator;
  }

  /**
   * @return The installed validator.
   */
  public static ComponentsValidator getComponentsValidator() {
    // Returns the same field as getValidator and getInstance, so all three always agree.
    return validator;
  }

  /**
   * @return The installed validator.
   */
  public static ComponentsValidator getInstance() {
    return validator;
  }

  /**
   * @param enable <code>true</code> when an embedding host uses the components.
   */
  public static void setEnabled(boolean enable) {
    enabled = enable;
  }

  /**
   * @return <code>true</code> when an embedding host uses the components.
   */
  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * @param isEclipse <code>true</code> when running as an Eclipse plugin.
   */
  public static void setEclipse(boolean isEclipse) {
    eclipse = isEclipse;
  }

  /**
   * @return <code>true</code> when running as an Eclipse plugin.
   */
  public static boolean isEclipse() {
    return eclipse;
  }

  /**
   * @return <code>true</code> for a restricted distribution.
   */
  public static boolean isRestrictedDistribution() {
    return restrictedDistribution;
  }

  /**
   * @return <code>true</code> for a restricted distribution.
   */
  public static boolean isRestricted() {
    // isRestrictedDistribution and isRestrictedEdition return this same flag.
    return restrictedDistribution;
  }

  /**
   * @return <code>true</code> for a restricted edition.
   */
  public static boolean isRestrictedEdition() {
    return restrictedDistribution;
  }

  /**
   * @return <code>true</code> if the distribution has no Author mode.
   */
  public static boolean isAuthorDisabled() {
    // Asks validateComponent with the "Author" key, so this is false while ALL is installed. A
    // custom validator can reject "Author" as a component here while still accepting it as an
    // editor page in isAuthorModeDisabled, so the two checks can disagree.
    return !validator.validateComponent(AUTHOR);
  }

  /**
   * @return <code>true</code> if documents cannot be edited in Author mode.
   */
  public static boolean isAuthorModeDisabled() {
    // Uses the same "Author" key, but goes through validateEditorPage instead.
    return !validator.validateEditorPage(AUTHOR);
  }

  /**
   * @return <code>true</code> if the feedback view is not offered.
   */
  public static boolean isFeedbackDisabled() {
    // The add-on view checks below follow the same pattern: the fixed view ID constant is passed
    // through validateComponent and the result is negated.
    return !validator.validateComponent(FEEDBACK);
  }

  /**
   * @return <code>true</code> if the contribute tasks view is not offered.
   */
  public static boolean isContributeTasksDisabled() {
    return !validator.validateComponent(CONTRIBUTE_TASKS);
  }

  /**
   * @return <code>true</code> if the Open API tester view is not offered.
   */
  public static boolean isOpenApiTesterDisabled() {
    return !validator.validateComponent(OPEN_API_TESTER);
  }
}
