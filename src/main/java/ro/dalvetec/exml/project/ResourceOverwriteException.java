/*
 * An IOException with a fixed message, for when creating a project would overwrite resources that
 * already exist.
 */
package ro.dalvetec.exml.project;

import java.io.IOException;

/**
 * Creating a project would overwrite resources that exist.
 */
public class ResourceOverwriteException extends IOException {
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   */
  public ResourceOverwriteException() {
    super("The project resources exist already.");
  }
}
