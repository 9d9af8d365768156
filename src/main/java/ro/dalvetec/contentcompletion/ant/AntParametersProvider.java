package ro.dalvetec.contentcompletion.ant;

import java.util.Map;

/**
 * Gives the parameters of the Ant bundle: the properties and paths a build file is checked with.
 */
public interface AntParametersProvider {

  /**
   * @return The parameters, <code>null</code> if none.
   */
  Map<String, Object> getBundleParameters();
}
