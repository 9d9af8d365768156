/*
 * Stand-in for the Author (CSS) rendering engine (kind 2): what gives access to an Author view.
 */
package ro.dalvetec.ecss.extensions.api;

/**
 * Gives access to an Author view.
 */
public interface AuthorAccessProvider {

  /** @return The access to the view. */
  AuthorAccess getAuthorAccess();
}
