/*
 * Builds the show-view actions of views that add-ons contribute. Each public factory passes its
 * fixed view key and the message key of its title to create, which translates the title and wraps
 * key, title and docking manager in an AddOnViewAction. The class holds no state except the
 * translator.
 */
package ro.dalvetec.exml;

import ro.dalvetec.exml.docking.DockingManager;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Creates the actions of the views add-ons contribute to the main frame.
 */
public class FrameViewActions {
  /**
   * The translator is fetched once when the class loads and is shared by every factory call.
   */
  private static final Translator translator = I18nManager.getTranslator();

  /**
   * The private constructor limits the class to its static factories.
   */
  private FrameViewActions() {
  }

  /**
   * Creates the action of an add-on view.
   */
  private static ViewAction create(String key, String nameKey, DockingManager dockingManager) {
    // The title is looked up on each call, so it is translated when the action is built, not when
    // it is shown.
    String name = translator.getString(nameKey);
    // Until the add-on is installed, the catalog shows the same label in its "install" form.
    return new AddOnViewAction(key, name, name, dockingManager);
  }

  /**
   * @param dockingManager The docking manager.
   * @return The action of the XLIFF translation view.
   */
  public static ViewAction createXliffTranslationView(DockingManager dockingManager) {
    return create("XLIFFTranslationViewID", "XLIFF_Translation", dockingManager);
  }

  /**
   * @param dockingManager The docking manager.
   * @return The action of the feedback view.
   */
  public static ViewAction createFeedbackView(DockingManager dockingManager) {
    return create("OxygenFeedbackViewID", "Feedback", dockingManager);
  }

  /**
   * @param dockingManager The docking manager.
   * @return The action of the Git staging view.
   */
  public static ViewAction createGitStagingView(DockingManager dockingManager) {
    return create("GitStagingView", "Git_Staging", dockingManager);
  }

  /**
   * @param dockingManager The docking manager.
   * @return The action of the AI assistant view.
   */
  public static ViewAction createPositronView(DockingManager dockingManager) {
    return create("PositronPluginViewID", "AI_Positron_Assistant", dockingManager);
  }

  /**
   * @param dockingManager The docking manager.
   * @return The action of the DITA references view.
   */
  public static ViewAction createDitaReferencesView(DockingManager dockingManager) {
    return create("DITAReferencesView", "DITA_References", dockingManager);
  }

  /**
   * @param dockingManager The docking manager.
   * @return The action of the review contribute tasks view.
   */
  public static ViewAction createContributeTasksView(DockingManager dockingManager) {
    return create("ReviewContributeTasksViewID", "Review_Contribute_Tasks", dockingManager);
  }

  /**
   * @param dockingManager The docking manager.
   * @return The action of the Open API tester view.
   */
  public static ViewAction createOpenApiTesterView(DockingManager dockingManager) {
    return create("OpenApiTesterViewID", "Open_API_Tester", dockingManager);
  }
}
