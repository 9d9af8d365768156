/*
 * Connects the editor variables to the program's options: option values are read through a
 * function installed on EditorVariables, and a listener on the two frameworks folder options makes
 * the frameworks folder be computed again when either changes. install must be called before
 * editor variables need option values; the class only has static members and cannot be
 * instantiated.
 */
package ro.dalvetec.exml.runtime;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.OptionPropertyListener;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Joins the editor variables to the options of the running program: the frameworks folder
 * options are read from the options, and a change of them makes the frameworks folder be
 * computed again.
 */
public final class ExmlRuntimeSetup {
  /**
   * The listener installed, <code>null</code> before {@link #install()}.
   */
  private static OptionPropertyListener frameworksListener;

  private ExmlRuntimeSetup() {
  }

  /**
   * Installs the option reader of the editor variables; calling it again changes nothing.
   */
  public static synchronized void install() {
    // The reader is installed again on every call, replacing the one before; a value that is
    // present is turned into text with String.valueOf, and a missing option reads as null.
    EditorVariables.setOptionReader(key -> {
      Object value = Options.getInstance().getObject(key, null);
      return value != null ? String.valueOf(value) : null;
    });
    // The listener is added only once, and the method is synchronized so two threads calling at
    // the same time cannot both add it.
    if (frameworksListener == null) {
      frameworksListener = new OptionPropertyListener(EditorVariables.USE_CUSTOM_FRAMEWORKS_DIR_OPTION,
          EditorVariables.CUSTOM_FRAMEWORKS_DIR_OPTION) {
        @Override
        public void update() {
          // Resetting makes the next lookup of the frameworks folder compute it again from the
          // changed options.
          EditorVariables.resetFrameworksDir();
        }
      };
      Options.getInstance().addPropertyListener(frameworksListener);
    }
  }
}
