package ro.dalvetec.exml.validate.scanners.refcheck;

import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Validates a batch of XML file URLs and returns positioned validation info.
 */
@FunctionalInterface
public interface UrlBatchValidator {
  /**
   * cancelled lets the caller stop partway; onUrl reports each URL as its turn comes.
   */
  List<DocumentPositionedInfo> validateUrls(
    List<URL> urls, BooleanSupplier cancelled,
    Consumer<URL> onUrl
  );
}
