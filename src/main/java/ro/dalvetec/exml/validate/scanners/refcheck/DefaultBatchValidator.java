/*
 * Validates a list of file URLs one at a time with a single reusable BatchValidator, built by
 * default with the S1000D and table layout engines, and returns everything reported as one list.
 * Each URL gets its own validation call, all sharing one ErrorCollector and one BatchContext.
 * Exceptions are turned into error entries, so one failing file does not stop the rest.
 * Cancellation is checked between files.
 */
package ro.dalvetec.exml.validate.scanners.refcheck;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.validate.S1000DCompletenessValidationUnitAdvancedSettingsPO;
import ro.dalvetec.exml.editor.validate.ValidationEngine;
import ro.dalvetec.exml.editor.validate.ValidationUtil;
import ro.dalvetec.exml.editor.xmleditor.BatchContext;
import ro.dalvetec.exml.project.batch.BatchValidationException;
import ro.dalvetec.exml.project.batch.BatchValidator;

/**
 * Default validator that uses the batch validation engine.
 * Creates a {@link BatchValidator} once and reuses it across calls,
 * validating the files one by one.
 */
class DefaultBatchValidator implements UrlBatchValidator {

  private static final Logger LOG = LoggerFactory.getLogger(DefaultBatchValidator.class);
  private static final int BATCH_SIZE = 50;

  private final BatchValidator validator;

  DefaultBatchValidator(S1000DCompletenessValidationUnitAdvancedSettingsPO settings) {
    // The settings argument is not read here; the batch validator is built only from the two
    // default engines.
    this(BatchValidator.createNewSimpleBatchValidator(false, null, 1, null, defaultEngines()));
  }

  DefaultBatchValidator(BatchValidator validator) {
    this.validator = validator;
  }

  static ValidationEngine[] defaultEngines() {
    return new ValidationEngine[]{
      ValidationUtil.S1000D_ENGINE,
      ValidationUtil.TABLE_LAYOUT_ENGINE
    };
  }

  @Override
  public List<DocumentPositionedInfo> validateUrls(
      List<URL> urls, BooleanSupplier cancelled,
      Consumer<URL> onUrl) {
    final ErrorCollector errors = new ErrorCollector();
    // One context sized by BATCH_SIZE is shared by every per-file call in this run.
    final BatchContext batch = new BatchContext(BATCH_SIZE);
    for (final URL url : urls) {
      // Checked before each file, so a cancel leaves the remaining URLs unvalidated and returns
      // what was gathered so far.
      if (cancelled.getAsBoolean()) {
        break;
      }
      // Called before validation starts, so callers can report which file is in progress.
      onUrl.accept(url);
      try {
        // Passing a one-element iterator keeps each call to a single URL, so a thrown exception
        // can be tied to that URL's external form.
        this.validator.validateFiles(
          Collections.singletonList(url).iterator(),
          true, errors, batch, null
        );
      } catch (final RuntimeException e) {
        LOG.error(e.getMessage(), e);
        // The failure becomes an error entry and the loop moves on to the next URL.
        errors.errorOccured(
          PmValidator.checkFailure(e, url.toExternalForm())
        );
      } catch (final BatchValidationException ex) {
        LOG.error(ex.getMessage(), ex);
        errors.errorOccured(
          PmValidator.checkFailure(ex, url.toExternalForm())
        );
      }
    }
    return errors.snapshot();
  }

}
