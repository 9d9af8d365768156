package ro.dalvetec.exml.validate.scanners.json;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.scanners.BaseScanner;
import ro.dalvetec.exml.validate.ValidationResult;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;
import ro.dalvetec.exml.validate.scanners.sch.SchematronScanner;
import ro.dalvetec.json.JsonReaders;

/**
 * Validator for JSON documents based on schematron definitions
 *
 */
public class JsonSchematronScanner extends BaseScanner {

	private static final Logger logger = LoggerFactory.getLogger(JsonSchematronScanner.class.getName());

	private SchematronScanner schematronValidator;

	/**
	 * @param schematronValidator Schematron validator
	 */
	public JsonSchematronScanner(final SchematronScanner schematronValidator) {
		this.schematronValidator = schematronValidator;
	}

	/**
	 * Constructor
	 * @param systemId System ID
	 * @param defaultSchema Default schema
	 * @param assocSchemas The associated schemas
	 */
	public JsonSchematronScanner(final String systemId,
			final String defaultSchema,
			final String[] assocSchemas) {
		this(new InputSource(systemId), defaultSchema, assocSchemas);
  }

  JsonSchematronScanner(final InputSource is,
      final String defaultSchema,
      final String[] assocSchemas) {
    // Without a default schema, only the associated schemas are passed, with the two flags shown.
    this.schematronValidator = defaultSchema != null ? 
              new SchematronScanner(is, defaultSchema, assocSchemas) :
              new SchematronScanner(is, true, false, assocSchemas);
  }

	/**
	 * @return always 64
	 */
	@Override
	protected long getBufferSize() {
		return 64;
	}

	/**
	 * @param systemID "id" is used as a good way to print messages.
	 * @param stream The source to check.
	 * @param checkTarget Check target
	 * @param optionsBitSet Option bit set at check time.
	 *
	 * @return The list of errors.
	 */
	@Override
	protected List<DocumentPositionedInfo> validate(String systemID, Reader stream, int checkTarget, int optionsBitSet) {
		List<DocumentPositionedInfo> v = new LinkedList<DocumentPositionedInfo>();

		// Report usage
		ScannerRegistry.reportStart("JSON Scanner", systemID, null);

		// Try to parse the JSON
		try(Reader reader = JsonReaders.normalize(stream, true, true, true)) {
			ValidationResult schematronResult = schematronValidator.scan(systemID, reader, checkTarget, optionsBitSet);
			// Null messages are treated as no findings.
			if(schematronResult.getMessages() != null){
        v.addAll(schematronResult.getMessages());
      }
		} 
		catch (IOException e) {
			JSONException jsonException = null;
			// When the IOException wraps a JSONException, its message and location are used.
			// Otherwise only the IOException message is reported, with no position.
			if(e.getCause() instanceof JSONException) {
				jsonException = (JSONException) e.getCause();
			}
			DocumentPositionedInfo event =
					new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, "Invalid JSON file. " + (jsonException != null ? jsonException.getMessage() : e.getMessage()));
			event.setDetailedExceptionInfo(DPIDetailedExceptionUtil.getDetailedExceptionStackTrace(e));
			event.setSystemID(systemID);
			event.setEngineName("JSON Validator");
			if(jsonException != null) {
				applyLocation(jsonException, event);
			}
			v.add(event);
			// The full trace goes to the log only at debug level. The event carries the detailed
			// trace in every case.
			if(logger.isDebugEnabled()) {
				logger.debug(e.toString(), e);
			}
		}

		// Report the number of errors to the registry
		ScannerRegistry.reportEnd(v.isEmpty() ? 0 : v.size());

		// Null instead of an empty list when nothing was found.
		return v.isEmpty() ? null : v;
	}

	/**
	 * Get scanner name
	 * 
	 * @return Scanner name
	 */
	@Override
	protected String getScannerName() {
    return "JSON Schematron Validator";
  }

	/**
	 * Set schema location
	 * 
	 * @param schemaLocation Schema URL
	 */
	public void setSchemaLocation(String schemaLocation) {
		schematronValidator.setSchemaLocation(schemaLocation);
	}

	/**
	 * Apply location
	 * 
	 * @param jsonException JSON exception
	 * @param info Positioned info
	 */
	private void applyLocation(JSONException jsonException, DocumentPositionedInfo info) {
		// -1 marks an unknown coordinate and leaves that field untouched. A location may therefore
		// set only some of line, column, end line and end column.
		JSONLocation location = jsonException.getLocation();
		if(location != null) {
			int line = location.getLine();
			if(line != -1) {
				info.setLine(line);
			}
			int column = location.getColumn();
			if(column != -1) {
				info.setColumn(column);
			}
			int endLine = location.getEndLine();
			if(endLine != -1) {
				info.setEndLine(endLine);
			}
			int endColumn = location.getEndColumn();
			if(endColumn != -1) {
				info.setEndColumn(endColumn);
			}
		}			
	}
}
