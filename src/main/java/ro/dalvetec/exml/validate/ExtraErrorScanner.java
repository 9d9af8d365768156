/*
 * Lets CompoundErrorScanner run a list of extra scanners.
 */
package ro.dalvetec.exml.validate;

import java.util.List;

import ro.dalvetec.exml.validate.scanners.CompoundErrorScanner;

/**
 * Runs the scanners a document asks for besides its schemas (for instance the Schematron ones
 * found in its prolog).
 */
public class ExtraErrorScanner extends CompoundErrorScanner {

  /**
   * Constructor.
   *
   * @param extraScanners The extra scanners, in order.
   */
  public ExtraErrorScanner(List<ErrorScanner> extraScanners) {
    // The array keeps the list's order, and CompoundErrorScanner receives the scanners in that
    // order. A null list throws NullPointerException.
    super(extraScanners.toArray(new ErrorScanner[0]));
  }
}
