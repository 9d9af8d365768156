package ro.dalvetec.ecss.webapp.licensing;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import ro.dalvetec.exml.launcher.LicenseChecker;

/**
 * License Error reporter that captures the error details.
 */
public class LicenseErrorReporter extends LicenseChecker {
  /**
   * The error message.
   */
  private String errorMessage;
  /**
   * Constructor.
   * 
   * @param args application arguments
   */
  public LicenseErrorReporter(String[] args) {
    super(args);
  }

  @Override
  protected void displayError(String message, String title, Throwable exception) {
    // Each call replaces the previous text, so only the last reported error is kept.
    errorMessage = title + " : " + message;
    if (exception != null) {
      // StringWriter.close declares IOException but never throws it, so the empty catch is never
      // reached in practice.
      try (StringWriter stringWriter = new StringWriter();
          PrintWriter printWriter= new PrintWriter(stringWriter);) {
        exception.printStackTrace(printWriter);
        errorMessage = errorMessage + "\nCause:" + stringWriter.toString();
      } catch (IOException e) {
        // Shouldn't happen
      }
    }
  }
  
  /**
   * Get the error message.
   * 
   * @return the error message.
   */
  public String getErrorMessage() {
    return errorMessage;
  }
}
