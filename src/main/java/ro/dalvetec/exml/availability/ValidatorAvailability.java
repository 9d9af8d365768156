/*
 * Answers whether a validation engine may run by passing its ID to the components validator that
 * the provider hands out.
 */
package ro.dalvetec.exml.availability;

import ro.dalvetec.exml.ComponentsValidatorProvider;

/**
 * Tells whether a validation engine can run: the distribution that started the program must hold
 * it (the components validator gates it by the engine ID).
 */
public class ValidatorAvailability {

  /**
   * Private constructor.
   */
  private ValidatorAvailability() {
  }

  /**
   * @param engineId The engine ID.
   *
   * @return <code>true</code> if the engine can run.
   */
  public static boolean isAvailable(String engineId) {
    // The validator is fetched on every call rather than kept in a field.
    return ComponentsValidatorProvider.getValidator().validateComponent(engineId);
  }
}
