/*
 * Wraps a SnakeYAML ScannerException, keeping its message and its cause.
 */
package ro.dalvetec.exml.validate.scanners.yaml;

import org.yaml.snakeyaml.scanner.ScannerException;

public class YamlScanException extends Exception {

  public YamlScanException(ScannerException cause) {
    super(cause.getMessage(), cause);
  }
}
