/*
 * Thread-safe store of contributed refactoring operations, kept in registration order;
 * registration and reads are synchronized on the registry instance.
 */
package ro.dalvetec.exml.xmlrefactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.dalvetec.exml.xmlrefactory.command.IXMLRefactoryOperation;

/**
 * The XML refactoring operations contributed to the application (by frameworks and plugins).
 */
public class XMLRefactoringRegistry {

  private final List<IXMLRefactoryOperation> operations = new ArrayList<>();

  /**
   * @param operation An operation to offer.
   */
  public synchronized void registerOperation(IXMLRefactoryOperation operation) {
    operations.add(operation);
  }

  /**
   * @return The operations registered, in order.
   */
  public synchronized List<IXMLRefactoryOperation> getOperations() {
    // The copy is taken under the lock, so callers can iterate the result while other threads keep
    // registering, and the result cannot be modified.
    return Collections.unmodifiableList(new ArrayList<>(operations));
  }
}
