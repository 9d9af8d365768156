package ro.dalvetec.exml.editor.template;

/**
 * Template file name formatter.
 */
public abstract class FileNameFormatter {

  /** Singleton instance of {@link FileNameFormatter} */
  private static FileNameFormatter instance;
  
  /**
   * @return Singleton instance of {@link FileNameFormatter}
   */
  public static FileNameFormatter getInstance() {
    return instance;
  }

  /**
   * Method to set a {@link FileNameFormatter} implementation.
   * 
   * @param newInstance A {@link FileNameFormatter} implementation.
   */
  public static void setInstance(FileNameFormatter newInstance) {
    instance = newInstance;
  }

  /**
   * Format the given file name and return the new formatted name 
   * 
   * @param fileOptionName File name of the template option
   * 
   * @return Formatted file name
   */
  public abstract String formatName(String fileOptionName);
}
