/*
 * Builds an id-keyed, insertion-ordered map of a registry's operations, optionally dropping those
 * without a script. A new loader is made on each getInstance call, and each loadOperations call
 * reads a fresh snapshot of the registry.
 */
package ro.dalvetec.exml.xmlrefactory;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.exml.xmlrefactory.command.IXMLRefactoryOperation;

/**
 * Gives the refactoring operations of a registry by id.
 */
public final class RefactoringOperationsLoader {

  private final XMLRefactoringRegistry registry;

  private RefactoringOperationsLoader(XMLRefactoringRegistry registry) {
    this.registry = registry;
  }

  /**
   * @param registry The registry of the operations, may be <code>null</code> for none.
   *
   * @return A loader of its operations.
   */
  public static RefactoringOperationsLoader getInstance(XMLRefactoringRegistry registry) {
    return new RefactoringOperationsLoader(registry);
  }

  /**
   * @param includeAll <code>true</code> for all operations, <code>false</code> to leave out
   * the ones without a script.
   *
   * @return The operations by id, in the order registered.
   */
  public Map<String, IXMLRefactoryOperation> loadOperations(boolean includeAll) {
    Map<String, IXMLRefactoryOperation> operations = new LinkedHashMap<>();
    // A null registry gives an empty map, not null.
    if (registry != null) {
      for (IXMLRefactoryOperation operation : registry.getOperations()) {
        if (includeAll || operation.getOperationScript() != null) {
          // The first operation registered under an id wins and later ones with the same id are
          // dropped; for ids a, b, a, the map holds the first a and b.
          operations.putIfAbsent(operation.getId(), operation);
        }
      }
    }
    return operations;
  }
}
