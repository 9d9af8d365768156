package ro.dalvetec.ecss.extensions.api;

/**
 * An operation run by an Author action.
 */
public interface AuthorOperation extends Extension {
  /**
   * @return The arguments of the operation, may be <code>null</code>.
   */
  ArgumentDescriptor[] getArguments();
}
