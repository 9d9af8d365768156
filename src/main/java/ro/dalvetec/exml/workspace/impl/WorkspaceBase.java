package ro.dalvetec.exml.workspace.impl;

import ro.dalvetec.exml.Application;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * The base of the workspaces given to plugins: the running application and the messages.
 */
public abstract class WorkspaceBase {

  /**
   * The messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * The running application, where results and messages are shown.
   */
  protected final Application ideAccess = Application.getInstance();
}
