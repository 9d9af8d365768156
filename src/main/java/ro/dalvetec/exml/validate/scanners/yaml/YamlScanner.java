package ro.dalvetec.exml.validate.scanners.yaml;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.scanner.ScannerException;

import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.scanners.BaseScanner;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;
import ro.dalvetec.xml.encoding.EncodingDetector;
import ro.dalvetec.yaml.validator.YAMLValidator;
import ro.dalvetec.yaml.validator.YAMLWellformedException;

/**
 * A simple YAML scanner.
 */
public class YamlScanner extends BaseScanner {

  /**
   * When set, scan reports only this error and reads nothing.
   */
  private YamlScanException scanError = null;

  /**
   * Constructor.
   * 
   * @param scanError YamlScanException if a scanner error occurs.
   */
  public YamlScanner(YamlScanException scanError) {
    super();
    this.scanError = scanError;
  }

  @Override
  protected long getBufferSize() {
    return 64;
  }

  @Override
  protected String getScannerName() {
    return "YAML Validator";
  }

  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader r, int requestID, int mask) {
    if (scanError != null) {
      return List.of(toPositionedInfo(scanError, systemID));
    } else {
      return validateYaml(systemID, r, new ArrayList<>());
    }
  }

  /**
   * Load Yaml with scanner and extract documents for validation.
   *
   * @param systemID   The system ID.
   * @param r          The reader.
   * @param yamlDocs   The yaml documents.
   *
   * @return the errors, or null if there are none.
   */
  protected final List<DocumentPositionedInfo> validateYaml(String systemID, Reader r, List<Object> yamlDocs) {

    List<DocumentPositionedInfo> errors = new ArrayList<>();

    try {
      // Every exception below is caught, so scanFinished always pairs with this call.
      ScannerRegistry.scanStarted("YAML Scanner", systemID, null);

      if (r != null) {
        try {
          // Rewinds a marked reader; readers without a mark or reset support throw, and reading
          // then continues from the current position.
          r.reset();
        } catch (IOException e) {
          // Not important.
        }
      }

      // yamlDocs is an output parameter that receives the parsed documents for the caller.
      yamlDocs.addAll(loadYamlDocuments(systemID, r));
    } catch (YAMLWellformedException e) {
      // Well-formedness errors keep the line and column reported by the parser.
      DocumentPositionedInfo posInfo = new DocumentPositionedInfo(
          DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(), systemID, e.getLine(), e.getColumn());
      posInfo.setEngineName("YAML Validator");
      errors.add(posInfo);
    } catch (Exception e) {
      errors.add(toPositionedInfo(e, systemID));
    }

    ScannerRegistry.scanFinished(errors.size());
    // Returns null, not an empty list, when there are no errors.
    return errors.isEmpty() ? null : errors;
  }

  private List<Object> loadYamlDocuments(String systemID, Reader reader) throws YAMLWellformedException {
    Reader selectedReader = openReader(reader, systemID);

    if (selectedReader != null) {
      return YAMLValidator.loadYaml(selectedReader);
    }

    // No reader means no documents and no errors.
    return Collections.emptyList();
  }

  /**
   * Transform an exception to a positioned info message.
   * 
   * @param e        The error.
   * @param systemID The system ID.
   * 
   * @return The info message.
   */
  protected DocumentPositionedInfo toPositionedInfo(Exception e, String systemID) {
    DocumentPositionedInfo info = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR,
        e.getClass().getName() + " " + e.getMessage(), systemID);

    // The constructor always wraps a ScannerException, so this cast holds.
    if (e instanceof YamlScanException) {
      Mark mark = ((ScannerException) e.getCause()).getProblemMark();
      if (mark != null) {
        info.setLine(mark.getLine());
        info.setColumn(mark.getColumn());
      }
    }

    info.setEngineName("YAML Validator");
    DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(e, info);

    return info;
  }

  /**
   * Open a reader for the system ID when no reader is given, using the encoding of its file extension.
   *
   * @param reader   The fallback reader.
   * @param systemID The system ID.
   *
   * @return The reader.
   */
  protected Reader openReader(Reader reader, String systemID) {
    Reader selectedReader = reader;
    // Opens the system id only when no reader is given; an IOException returns null, which
    // loadYamlDocuments treats as an empty file.
    if (selectedReader == null && systemID != null) {
      try {
        selectedReader = EncodingDetector.getInstance().createReader(
            new URL(systemID), null,
            EncodingDetector.getInstance().getJavaEncodingFromExtension(systemID), new ArrayList<>());
      } catch (IOException e) {
        // Can't create reader. Just ignore the file!
      }
    }
    return selectedReader;
  }

}
