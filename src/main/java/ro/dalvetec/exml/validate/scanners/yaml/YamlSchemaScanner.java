package ro.dalvetec.exml.validate.scanners.yaml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.nodes.Node;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.ValidationDescription;
import ro.dalvetec.exml.validate.ValidationResult;
import ro.dalvetec.exml.validate.external.api.ValidationException;
import ro.dalvetec.exml.validate.external.api.ValidationSeverity;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;
import ro.dalvetec.exml.validate.scanners.json.ExternalValidatorsScanner;
import ro.dalvetec.exml.validate.scanners.json.JSONPointerAnchor;
import ro.dalvetec.io.TemporaryFilesFactory;
import ro.dalvetec.yaml.converter.YamlJsonConverter;
import ro.dalvetec.yaml.util.YAMLUtil;

public class YamlSchemaScanner extends YamlScanner {

  private ExternalValidatorsScanner settings;
  private List<String> schemas;
  private final static Logger LOG = LoggerFactory.getLogger(YamlSchemaScanner.class.getName());

  /**
   * Constructor.
   * 
   * @param schemas Schemas to validate against.
   */
  public YamlSchemaScanner(List<String> schemas) {
    // The schema list is wrapped in an external validators setting.
    this(new ExternalValidatorsScanner(schemas));
  }

  /**
   * Constructor.
   * 
   * @param settings Settings.
   */
  public YamlSchemaScanner(ExternalValidatorsScanner settings) {
    // No precomputed scan error, so validateYaml always runs.
    super(null);
    this.settings = settings;
    this.schemas = settings.getSchemaUrls();
  }

  /**
   * Get schema list.
   *
   * @return List.
   */
  public List<String> getSchemas() {
    return schemas;
  }

  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader r, int requestID, int mask) {
    ScannerRegistry.scanStarted("YAML Scanner", systemID, null);

    List<DocumentPositionedInfo> errors = new ArrayList<>();

    String yaml = null;
    try {
      // The text is read once so it can be parsed twice: for documents and for root node
      // positions.
      yaml = IOUtil.read(r).toString();
    } catch (IOException e) {
      errors.add(toPositionedInfo(e, systemID));
    }
    // A read failure skips every further check.
    if (errors.isEmpty()) {
      List<Object> yamlDocs = new ArrayList<>();
      // Schema validation runs only when the YAML is well-formed.
      errors = super.validateYaml(systemID, new StringReader(yaml), yamlDocs);

      if (errors == null || errors.isEmpty()) {
        // Schema validation.
        List<ValidationException> validationExceptionList = settings.getSchemaErrors();
        errors = new ArrayList<>();

        if (validationExceptionList != null && !validationExceptionList.isEmpty()) {

          for (ValidationException validationException : validationExceptionList) {
            String errorSystemID = validationException.getSystemID();
            URL url;
            try {
              url = new URL(errorSystemID);
              // If the schema file no longer exists, point to the scanned file.
              if ("file".equals(url.getProtocol())) {
                File f = URLUtil.getAbsoluteFileFromFileUrl(url);
                // If the schema file no longer exists, the error points to the scanned file.
                if (f == null || !f.exists()) {
                  errorSystemID = systemID;
                }
              }
            } catch (IOException e) {
              if (LOG.isDebugEnabled()) {
                LOG.debug(e.getMessage(), e);
              }
            }

            errors.add(toPositionedInfo(validationException, errorSystemID));
          }

        } else if (settings.hasValidators()) {

          // Convert the YAML documents to JSON and validate each of them.
          List<File> jsonFiles = convertYamlToJson(yamlDocs);
          // yaml is non-null here, because a failed read leaves errors non-empty.
          List<Node> yamlRootNodes = yaml != null ? YAMLUtil.getYamlRootNodesFromDocument(new StringReader(yaml))
              : new ArrayList<>();

          for (int i = 0; i < jsonFiles.size(); i++) {
            try {
              String json = IOUtil.readFile(jsonFiles.get(i), "UTF-8");
              ValidationResult validatorOutput = settings
                  .scan(systemID, new StringReader(json), requestID, mask);

              mergeValidationResults(validatorOutput, i, settings, yamlRootNodes, errors);
            } catch (IOException e) {
              errors.add(toPositionedInfo(e, systemID));
            }
          }
        }
      }
    }

    ScannerRegistry.scanFinished(errors.size());
    return errors;
  }

  /**
   * Merges Json validation results into YAML scanning processing information.
   *
   * @param validatorOutput The validation results.
   * @param i The index of the processed JSON.
   * @param settings External validators scanner settings.
   * @param yamlRootNodes List of all YAML root nodes of converted JSONs.
   * @param errors The list of error to merge validation results into.
   */
  private static void mergeValidationResults(ValidationResult validatorOutput,
      int i,
      ExternalValidatorsScanner settings,
      List<Node> yamlRootNodes,
      List<DocumentPositionedInfo> errors) {

    List<DocumentPositionedInfo> errorInfos = validatorOutput.getPositionedInfos();
    if (errorInfos != null) {
      // True when no schema error has ERROR severity; only then are positions mapped into the
      // YAML.
      boolean hasNoErrors = settings.getSchemaErrors()
          .stream().noneMatch(vd -> vd.getSeverity().equals(ValidationSeverity.ERROR));

      if (hasNoErrors) {
        // Requires at least i + 1 root nodes.
        annotateYamlPositions(errorInfos, yamlRootNodes.get(i));
      }
      // The first document keeps every entry. Later ones drop severity 1 entries and add the rest
      // only when hasNoErrors.
      if (i == 0) {
        errors.addAll(errorInfos);
      } else {
        errorInfos.removeIf(e -> e.getSeverity() == DocumentPositionedInfo.SEVERITY_WARN);
        if (hasNoErrors) {
          errors.addAll(errorInfos);
        }
      }
    }
  }

  /**
   * Converts YAML documents to JSON.
   *
   * @param documents The YAML documents.
   *
   * @return JSON files.
   */
  private List<File> convertYamlToJson(List<Object> documents) {
    List<File> jsonFiles = new ArrayList<>();
    try {
      // The temporary file is the base output for the converter.
      File temp = TemporaryFilesFactory.createTempFile(
          "yaml-document-converted", ".json");
      YamlJsonConverter converter = new YamlJsonConverter();
      jsonFiles = converter.convertYamlDocumentsToJson(documents, temp, 2, false);
    } catch (IOException e) {
      // Logs only the message and returns an empty list.
      LOG.error(e.getMessage());
    }
    return jsonFiles;
  }

  /**
   * Map matching YAML positions to JSON schema error messages.
   *
   * @param errorInfos The original error messages of the JSON schema validator.
   * @param yamlRootNode All root nodes of YAML and their children.
   */
  private static void annotateYamlPositions(List<DocumentPositionedInfo> errorInfos, Node yamlRootNode) {

    for (DocumentPositionedInfo errorInfo : errorInfos) {
      // Severity 1 entries are left untouched.
      if (errorInfo.getSeverity() != DocumentPositionedInfo.SEVERITY_WARN) {
        errorInfo.setEngineName("YAML Validator");
        // The cast fails unless the validator anchors errors with JSON pointers.
        JSONPointerAnchor locationAnchor = (JSONPointerAnchor) errorInfo.getAnchor();
        if (locationAnchor != null) {
          String targetListErrors = locationAnchor.getJsonPointer();
          Node yamlNodeFound = YAMLUtil.getYamlNodeFromJsonPointer(targetListErrors,
              yamlRootNode);

          // The root pointer "#" gets no position.
          if ("#".equals(targetListErrors)) {
            errorInfo.setLine(-1);
            errorInfo.setColumn(-1);
          } else {

            // Annotate and set position of the error in the original YAML
            errorInfo.setLine(yamlNodeFound.getStartMark().getLine() + 1);
            errorInfo.setEndLine(yamlNodeFound.getEndMark().getLine() + 1);
            errorInfo.setColumn(yamlNodeFound.getStartMark().getColumn() + 1);
            errorInfo.setEndColumn(yamlNodeFound.getEndMark().getColumn() + 1);
          }
        }
      }
    }
  }

  @Override
  protected String getScannerName() {
    return "YAML Validator";
  }

  @Override
  protected ValidationDescription createDescription(String systemID) {
    ValidationDescription validationDescription = super.createDescription(systemID);
    // The description lists the schema URLs used.
    validationDescription.setSchemas(schemas.toArray(new String[0]));
    return validationDescription;
  }
}
