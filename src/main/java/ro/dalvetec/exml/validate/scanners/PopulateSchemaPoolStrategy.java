/*
 * Recycles ParserOptions objects through one shared stack guarded by the instance lock.
 * borrowParserOptions hands out a pooled object or makes a new one, and returnParserOptions puts
 * it back for the next borrower.
 */
package ro.dalvetec.exml.validate.scanners;

import java.util.ArrayDeque;
import java.util.Deque;

import ro.dalvetec.xml.parser.ParserOptions;

/**
 * Keeps a pool of parser options for the parsers that build documents, so they are reused
 * instead of created for every parse.
 */
public class PopulateSchemaPoolStrategy {

  /** The instance. */
  private static final PopulateSchemaPoolStrategy instance = new PopulateSchemaPoolStrategy();

  /** The options not in use. */
  private final Deque<ParserOptions> pool = new ArrayDeque<>();

  /**
   * @return The instance.
   */
  public static PopulateSchemaPoolStrategy getInstance() {
    return instance;
  }

  /**
   * Singleton.
   */
  private PopulateSchemaPoolStrategy() {
  }

  /**
   * @return Namespace aware, not validating parser options, to be given back with
   *         {@link #returnParserOptions(ParserOptions)}.
   */
  public synchronized ParserOptions borrowParserOptions() {
    // The stack is last in, first out, so the most recently returned options are reused first; an
    // empty pool yields a new object.
    ParserOptions options = pool.poll();
    return options != null ? options : new ParserOptions(true, false, false);
  }

  /**
   * @param options Options taken with {@link #borrowParserOptions()}.
   */
  public synchronized void returnParserOptions(ParserOptions options) {
    // ArrayDeque rejects null elements, so a null is ignored rather than pushed.
    if (options != null) {
      pool.push(options);
    }
  }
}
