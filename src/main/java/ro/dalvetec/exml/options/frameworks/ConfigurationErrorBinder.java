/*
 * Routes a Saxon configuration's errors to a JAXP error listener by installing an error reporter
 * factory. The factory's lambda wraps the same listener in a new ErrorReporterToListener each time
 * it is called.
 */
package ro.dalvetec.exml.options.frameworks;

import javax.xml.transform.ErrorListener;

import net.sf.saxon.Configuration;
import net.sf.saxon.lib.ErrorReporterToListener;

/**
 * Sends the errors and warnings that a Saxon configuration reports to an error listener. The
 * binding is made by the constructor.
 */
public class ConfigurationErrorBinder {

  /**
   * Binds the listener to the configuration.
   *
   * @param configuration The Saxon configuration.
   * @param listener The listener told about the errors.
   */
  public ConfigurationErrorBinder(Configuration configuration, ErrorListener listener) {
    // This replaces any factory set before, and the binder keeps no state, so the object need not
    // be kept.
    configuration.setErrorReporterFactory(config -> new ErrorReporterToListener(listener));
  }
}
