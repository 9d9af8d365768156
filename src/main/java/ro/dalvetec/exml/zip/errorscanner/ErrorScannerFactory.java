/*
 * Maps archive descriptor types to the scanners that check them, through one shared instance whose
 * map is filled once in the private constructor. getScanner looks the type up and builds a new
 * scanner on every call, so callers never share scanner state. A type with no entry gives null.
 */
package ro.dalvetec.exml.zip.errorscanner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import ro.dalvetec.exml.validate.ErrorScanner;

/**
 * The validation scanners of the archive types: an archive descriptor type maps to the scanner
 * that checks archives of that type. EPUB archives (type 3) are checked for completeness.
 */
public class ErrorScannerFactory {

  /**
   * The factory.
   */
  private static final ErrorScannerFactory instance = new ErrorScannerFactory();

  /**
   * Archive type to scanner creator.
   */
  private final Map<Integer, Supplier<ErrorScanner>> scanners = new HashMap<Integer, Supplier<ErrorScanner>>();

  /**
   * Constructor.
   */
  private ErrorScannerFactory() {
    // The only registered type; any other number passed to getScanner finds no creator and yields
    // null.
    scanners.put(3, EpubScanner::new);
  }

  /**
   * @return The factory.
   */
  public static ErrorScannerFactory getInstance() {
    return instance;
  }

  /**
   * @param type An archive descriptor type.
   * @return A new scanner for archives of the type, <code>null</code> if the type has none.
   */
  public ErrorScanner getScanner(int type) {
    Supplier<ErrorScanner> creator = scanners.get(type);
    return creator != null ? creator.get() : null;
  }
}
