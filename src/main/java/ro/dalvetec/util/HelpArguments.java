/*
 * Adds no code of its own: the inherited static isHelpArgument does the check, and the private
 * constructor prevents instances.
 */
package ro.dalvetec.util;

/**
 * The help argument of the scripts; the same check as {@link ArgumentUtils#isHelpArgument(String)}.
 */
public final class HelpArguments extends ArgumentUtils {

  private HelpArguments() {
  }
}
