/*
 * Runs several scanners over the same text and merges what they report into one result. The reader
 * is read into a string once, and each scanner gets its own StringReader over that string, so
 * every scanner sees the input from the start. Errors, warnings and keys are appended in scanner
 * order. An IOException is logged, and the lists gathered so far are still returned.
 */
package ro.dalvetec.exml.validate.scanners.markdown;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ValidationResult;

/**
 * A composite validator.
 */
public class CompositeScanner implements ErrorScanner {
  /**
   * Logger
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(CompositeScanner.class.getName());
  /**
   * Composite validators.
   */
  private ErrorScanner[] validators = new ErrorScanner[0];
  
  /**
   * Constructor.
   * 
   * @param validators Validators.
   */
  public CompositeScanner(ErrorScanner ... validators) {
    // The array is kept as passed, not copied; with no arguments there are zero scanners and scan
    // returns empty lists.
    this.validators = validators;
  }

  @Override
  public ValidationResult scan(String systemID, Reader reader, int blockSize, int errorLimit) {
    ValidationResult result = new ValidationResult();
    
    List<DocumentPositionedInfo> errors = new LinkedList<>();
    List<DocumentPositionedInfo> warnings = new LinkedList<>();
    // A LinkedHashSet drops a key reported by more than one scanner and keeps the order in which
    // keys were first seen.
    Set<String> keys = new LinkedHashSet<>();    
    try {
      // A Reader can be consumed only once, so the text is buffered here for every scanner to
      // reread.
      StringBuilder sb = IOUtil.read(reader);
      String content = sb.toString();
      for (int i = 0; i < validators.length; i++) {
        // Accumulate from each result.
        ValidationResult r2 = validators[i].scan(systemID, new StringReader(content), blockSize, errorLimit);
        List<DocumentPositionedInfo> errors2 = r2.getErrors();
        // A scanner may return null lists; those are skipped rather than added.
        if (errors2 != null) {
          errors.addAll(errors2);
        }
        
        List<DocumentPositionedInfo> warnings2 = r2.getWarnings();
        if (warnings2 != null) {
            warnings.addAll(warnings2);
        }
        
        Set<String> keys2 = r2.getKeys();
        if (keys2 != null) {
          keys.addAll(keys2);
        }
        
      }
    } catch (IOException e) {
      LOGGER.error(e, e);
    }
    result.setErrors(errors);
    result.setWarnings(warnings);
    result.setKeys(keys);
    
    return result;
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

}
