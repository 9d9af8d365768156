package ro.dalvetec.exml.options.loading;

/**
 * The loading of the framework document types (framework files and compiled framework scripts).
 * Its name is the logging category shared by the framework loaders.
 */
public final class FrameworksLoader {

  /**
   * No instances.
   */
  private FrameworksLoader() {
  }
}
