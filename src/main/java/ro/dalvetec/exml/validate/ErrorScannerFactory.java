package ro.dalvetec.exml.validate;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.SchemaDetector;
import ro.dalvetec.exml.editor.jsonanchor.DocumentSchemaParser;
import ro.dalvetec.exml.editor.xmleditor.SchemaScannerResolver;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.project.association.AssociatedSchemaDescriptor;
import ro.dalvetec.exml.project.association.SchemaAssociation;
import ro.dalvetec.exml.project.schema.SchemaSelection;
import ro.dalvetec.exml.security.TrustedLocations;
import ro.dalvetec.exml.validate.scanners.BaseScanner;
import ro.dalvetec.exml.validate.scanners.CompositeErrorScanner;
import ro.dalvetec.exml.validate.scanners.CssScanner;
import ro.dalvetec.exml.validate.scanners.DtdScanner;
import ro.dalvetec.exml.validate.scanners.DtdValidatingScanner;
import ro.dalvetec.exml.validate.scanners.JavaScriptScanner;
import ro.dalvetec.exml.validate.scanners.LessScanner;
import ro.dalvetec.exml.validate.scanners.MultiLocationSchemaScanner;
import ro.dalvetec.exml.validate.scanners.NvdlScanner;
import ro.dalvetec.exml.validate.scanners.RncScanner;
import ro.dalvetec.exml.validate.scanners.RngScanner;
import ro.dalvetec.exml.validate.scanners.SingleLocationSchemaScanner;
import ro.dalvetec.exml.validate.scanners.SqlScanner;
import ro.dalvetec.exml.validate.scanners.wsdl.WsdlScanner;
import ro.dalvetec.exml.validate.scanners.XProcScanner;
import ro.dalvetec.exml.validate.scanners.XQueryScanner;
import ro.dalvetec.exml.validate.scanners.XsdScanner;
import ro.dalvetec.exml.validate.scanners.XslScanner;
import ro.dalvetec.exml.validate.scanners.ant.AntScanner;
import ro.dalvetec.exml.validate.scanners.html.HtmlScanner;
import ro.dalvetec.exml.validate.scanners.json.ExternalValidatorsScanner;
import ro.dalvetec.exml.validate.scanners.json.JsonDocumentType;
import ro.dalvetec.exml.validate.scanners.json.JsonParseResult;
import ro.dalvetec.exml.validate.scanners.json.JsonScanner;
import ro.dalvetec.exml.validate.scanners.json.JsonSchemaScanner;
import ro.dalvetec.exml.validate.scanners.json5.Json5Scanner;
import ro.dalvetec.exml.validate.scanners.markdown.MarkdownResolver;
import ro.dalvetec.exml.validate.scanners.sch.BrexSchematronConverter;
import ro.dalvetec.exml.validate.scanners.sch.DmcUrlUtil;
import ro.dalvetec.exml.validate.scanners.sch.SchematronErrorScanner;
import ro.dalvetec.exml.validate.scanners.sch.SchematronScanner;
import ro.dalvetec.exml.validate.scanners.yaml.YamlSchemaScanner;
import ro.dalvetec.exml.validate.scanners.yaml.YamlScanException;
import ro.dalvetec.exml.validate.scanners.yaml.YamlScanner;
import ro.dalvetec.exml.zip.ArchiveDescriptor;
import ro.dalvetec.exml.zip.ArchiveDescriptors;

/**
 * Create an ErrorScanner for:
 * <ol>
 *  <li>an array of {@link SchemaDescriptor schema descriptors}.</li>
 *  <li>a {@link SchemaAssociation schema association}.</li>
 *  <li>a {@link String mimeType}.</li>
 * </ol>
 */
public class ErrorScannerFactory {

	/**
	 * Logger for logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ErrorScannerFactory.class);

  /**
   * Creates an error scanner based on the specified schema descriptors.
   *
   * @param schemaDescriptors Descriptors used during error scanning
   *
   * @return The scanner, or <code>null</code> if no descriptors are given
   */
	public static CompositeErrorScanner createScanner(SchemaDescriptor[] schemaDescriptors) {
		// Delegates with compatibility mode off, so Schematron schemas with no phase run in full
		// mode.
		return createScanners(schemaDescriptors, false);
	}

  /**
   * Creates a scanner for the specified schema descriptors and
   * their associated schemas in the provided list.
   *
   * @param schemaDescriptors List of schema descriptors
   * @param compatibilityMode If <code>true</code> is compatibility mode
   *
   * @return The scanner, or <code>null</code> if no descriptors are given
   */
	public static CompositeErrorScanner createScanners(SchemaDescriptor[] schemaDescriptors,
	                                 boolean compatibilityMode) {
		// Stays null only for a null or empty array. If every descriptor is filtered out, an empty
		// CompositeErrorScanner is returned instead.
		CompositeErrorScanner scanner = null;

		if (schemaDescriptors != null && schemaDescriptors.length != 0) {
			// Each enabled descriptor can add several scanners, and their order follows the
			// descriptor order.
			scanner = new CompositeErrorScanner(enabledDescriptors(schemaDescriptors)
					.flatMap(schemaDescriptor -> createScannerList(schemaDescriptor, compatibilityMode).stream())
					.toArray(ErrorScanner[]::new));
		}

		return scanner;
	}

	/**
	 * Filters out the <code>null</code> descriptors. When the option
	 * <strong>validation.use-schema-even-if-dtd-specified.v7</strong> is set, the alternately detected
	 * DTD descriptors are also filtered out, unless all the other descriptors are Schematron ones.
	 */
	public static Stream<SchemaDescriptor> enabledDescriptors(SchemaDescriptor[] schemaDescriptors) {
		// The option is read once per call, so every descriptor in the array sees the same
		// setting.
		boolean onlyUseSchemaEvenIfDtdSpecified =
				ro.dalvetec.exml.options.Options.getInstance().getBooleanProperty("validation.use-schema-even-if-dtd-specified.v7");
		// Example with the option set: for [DTD alternate, type 7, type 7], the count of 2 equals
		// 3 - 1, so the DTD descriptor is kept. For [DTD alternate, type 2, type 7], the count of
		// 1 differs from 2, so the DTD descriptor is dropped.
		return Arrays.asList(schemaDescriptors).stream()
				.filter(Objects::nonNull)
				.filter(schemaDescriptor ->
						!hasDtdDetection(schemaDescriptor)
						|| countSchematronDescriptors(schemaDescriptors) == schemaDescriptors.length - 1 // only schematron exists besides it
						|| !onlyUseSchemaEvenIfDtdSpecified
				);
	}

	/**
	 * Counts over the whole unfiltered array, so its length includes every entry and not only the
	 * enabled ones.
	 */
	private static long countSchematronDescriptors(SchemaDescriptor[] schemaDescriptors) {
		return Arrays.stream(schemaDescriptors).filter(descriptor -> descriptor != null && descriptor.getType() == 7).count();
	}

	/**
	 * Creates a Schematron scanner for the given schema. A S1000D BREX data module is first converted to Schematron.
	 *
	 * @return The scanner or <code>null</code> if the schema is untrusted and was ignored.
	 */
	private static ErrorScanner createSchematronScanner(URL schema,
		String phase,
		boolean compatibilityMode,
		String[] extensionJARs,
		int detectionType) {
	  // The full location is kept for loading and for the mime type lookup. Only the copy without
	  // user info is used for the trust check and the log.
	  String schemaLoc = schema.toString();
	  String schemaLocWithoutUserInfo = URLUtil.clearUserInfo(schemaLoc).toString();
	  // Only schemas with DETECTION_ALTERNATE are checked against trusted locations. The
	  // "run.untrusted.referenced.code" option turns the check off.
	  if(!Options.getInstance().getBooleanProperty("run.untrusted.referenced.code")
                   && detectionType == 3
                   && !TrustedLocations.isTrusted(schemaLocWithoutUserInfo)) {
      logger.warn("Ignored untrusted Schematron referenced from document: \"" + schemaLocWithoutUserInfo + "\"");
      // A null result makes the caller skip this location rather than fail the whole list.
      return null;
    }
    String mimeType = EditorFileTypes.getMimeType(schemaLoc, null);
    // The BREX path needs both an XML mime type and a location accepted by DmcUrlUtil. Anything
    // else is loaded directly as Schematron.
    if ("text/xml".equals(mimeType) && DmcUrlUtil.isDmcUrl(schema)) {
      // Convert the BREX module to Schematron.
      InputSource brexSch = BrexSchematronConverter.convertBrexToSchematron(schema);
      if (brexSch == null) {
        return new FixedMessagesErrorScanner(Collections.singletonList(
            "Could not convert the S1000D BREX module to Schematron. Use a valid BREX data "
                + "module (infoCode 022 with content/brex), or point the validation scenario "
                + "to a Schematron (.sch) file."));
      }
      // With no phase, the scanner runs the whole schema, and compatibility mode is inverted into
      // the second argument. With a phase, only that phase runs.
      return phase == null
          ? new SchematronScanner(brexSch, !compatibilityMode, false, extensionJARs)
          : new SchematronScanner(brexSch, phase, extensionJARs);
    }
    InputSource is = new InputSource(schemaLoc);
    return phase == null
        ? new SchematronScanner(is, !compatibilityMode, false, extensionJARs)
        : new SchematronScanner(is, phase, extensionJARs);
  }

	/**
	 * Checks for DTD detection.
	 * @param d Schema descriptor.
	 * @return <code>true</code> if detection is DTD.
	 */
	private static boolean hasDtdDetection(SchemaDescriptor d) {
		// Only a type 1 descriptor found through DETECTION_ALTERNATE counts here. Type 1
		// descriptors with other detection types are never filtered.
		return d.getType() == 1
		    && d.getDetectionType() == 3;
	}

	/**
	 * Creates a list with the correct scanners for the specified descriptor.
	 *
	 * @param schemaDescriptor The descriptor to analyze.
	 * @param compatibilityMode If <code>true</code> the given Schematron schema will be executed only with the fired asserts.
	 *
	 * @return The list of scanners.
	 */
	public static List<ErrorScanner> createScannerList(SchemaDescriptor schemaDescriptor,
			boolean compatibilityMode) {
		// The title is passed only for AssociatedSchemaDescriptor. All other descriptors get null.
		return createScannerListForTypes(
				schemaDescriptor.locations,
				schemaDescriptor.schPhases,
				schemaDescriptor instanceof AssociatedSchemaDescriptor ?
						((AssociatedSchemaDescriptor)schemaDescriptor).getTitle() :
						null,
				schemaDescriptor.getType(),
				schemaDescriptor.getDetectionType(),
				compatibilityMode,
				schemaDescriptor.getExtensionJARs());
	}

	/**
	 * Create a list with scanners for the given schema type.
	 *
	 * @param schemaLocations Schema locations.
	 * @param sch_phases Arrays of phases.
	 * @param title The schema title.
	 * @param type The schema type.
	 * @param detectionType The detection type.
	 * @param compatibilityMode If <code>true</code> the given Schematron schema will be executed only with the fired asserts.
	 * @param extensionJARs Extension archives.
	 *
	 * @return The list with scanner(s).
	 */
	private static List<ErrorScanner> createScannerListForTypes(URL[] schemaLocations,
			String[] sch_phases,
			String title,
			int type,
			int detectionType,
			boolean compatibilityMode,
			String[] extensionJARs) {
		List<ErrorScanner> scanners = new ArrayList<>();
		// Types 0, 8 and anything outside 0 to 9 throw IllegalStateException, so callers must pass
		// a handled type.
		switch (type) {
		case 0 :
		  throw new IllegalStateException("No schema type specified");
		case 1 :
		  // DETECTION_ALTERNATE turns the hint off. Every other detection type builds the same
		  // one-per-location DTD scanners with the hint on.
		  if (detectionType == 3) {
		    for (int loc = 0; loc < schemaLocations.length; loc++) {
		      scanners.add(new DtdValidatingScanner(schemaLocations[loc], title,
		          true, /*usehint*/ false));
		    }
	    } else {
  			for (int loc = 0; loc < schemaLocations.length; loc++) {
  				scanners.add(new DtdValidatingScanner(schemaLocations[loc], title,
  						true, /*usehint*/ true));
  			}
	    }
			break;
		case 2 :
			// A single scanner covers all locations. The hint is on only for DETECTION_SCHEMA (2)
			// or detection type 5.
			scanners.add(new MultiLocationSchemaScanner(schemaLocations, true, /*usehint*/
			    detectionType == 2 || detectionType == 5));
			break;
		case 3 :
			for (int loc = 0; loc < schemaLocations.length; loc++) {
				scanners.add(new SingleLocationSchemaScanner(schemaLocations[loc].toString(), true));
			}
			break;
		case 4 :
			for (int loc = 0; loc < schemaLocations.length; loc++) {
				scanners.add(new SingleLocationSchemaScanner(schemaLocations[loc].toString(), false));
      }
			break;
		case 5 :
			// This builds one multi-location scanner, then one Schematron scanner per location.
			// Unlike type 2, detection type 5 does not turn the hint on here.
			scanners.add(new MultiLocationSchemaScanner(
			    schemaLocations, true, /*usehint*/
          detectionType == 2));

			for (int i = 0; i < schemaLocations.length; i++) {
				InputSource data = new InputSource(schemaLocations[i].toString());
				// Phases are matched to locations by index. A missing or short phase array leaves
				// the later locations with null, which means a full run. For example, 3 locations
				// with phases ["p"] give phases p, null, null.
				String phase = sch_phases == null ? null :
				  (sch_phases.length > i ? sch_phases[i] : null);
				ErrorScanner scanner = phase == null 
				    ? new SchematronScanner(data, !compatibilityMode, false, extensionJARs) 
				    : new SchematronScanner(data, phase, extensionJARs);
				scanners.add(scanner);
			}
			break;
		case 6 :
			// For each location, the order is the single-location scanner followed by its
			// Schematron scanner.
			for (int loc = 0; loc < schemaLocations.length; loc++) {
        scanners.add(new SingleLocationSchemaScanner(schemaLocations[loc].toString(), false));
        
        InputSource data = new InputSource(schemaLocations[loc].toString());
			  String phase = sch_phases == null ? null :
			    (sch_phases.length > loc ? sch_phases[loc] : null);
        ErrorScanner scanner = phase == null 
            ? new SchematronScanner(data, !compatibilityMode, false, extensionJARs) 
            : new SchematronScanner(data, phase, extensionJARs);
        scanners.add(scanner);
			}
			break;
		case 7 :
			for (int loc = 0; loc < schemaLocations.length; loc++) {
        String phase = sch_phases == null ? null :
          (sch_phases.length > loc ? sch_phases[loc] : null);
        // Unlike types 5 and 6, this path applies the trust check and the BREX conversion.
        ErrorScanner scanner = createSchematronScanner(schemaLocations[loc], phase, compatibilityMode, extensionJARs, detectionType);
        if (scanner != null) {
          scanners.add(scanner);
        }
      }
			break;
		case 9 :
			for (int loc = 0; loc < schemaLocations.length; loc++) {
				scanners.add(new SingleLocationSchemaScanner(schemaLocations[loc].toString(), false));
      }
			break;
		default :
			throw new IllegalStateException("Unknown type specified: " + type);
    }

		// Runs after the switch so that markdown scanners from any type are marked as coming from
		// a detected schema.
		if (detectionType == 5) {
      for (ErrorScanner scanner: scanners) {
        if (scanner instanceof BaseScanner) {
            BaseScanner markdownScanner = (BaseScanner) scanner;
            markdownScanner.setFromDetectedSchema(true);
        }
      }
    }

		return scanners;
	}

  /**
   * Creates an ErrorScanner for a document.
   *
   * @param mimeType Mime type.
   * @param docReader Document reader.
   * @param docURL Document URL.
   * @return The scanner, or <code>null</code> if the mime type is <code>null</code>.
   */
	public static CompositeErrorScanner createErrorScanner(String mimeType,
  	NonCloseableReader docReader, URL docURL) {
	  // No extension JARs and no resolver, so detected XML schemas go through createScanner.
	  return createErrorScannerForType(mimeType, docReader, docURL, null, null);
	}

	/**
	 * Creates an ErrorScanner for a document.
	 *
	 * @param mimeType Mime type.
	 * @param reader Document reader. The call does not close this reader.
	 * @param url Document URL.
	 * @param extensionJARs Extension archives.
	 * @param schemaResolver Creates the scanner for the detected schemas, may be <code>null</code>.
	 * @return The new error scanner, or <code>null</code> if the mime type is <code>null</code>.
	 */
  public static CompositeErrorScanner createErrorScannerForType(String mimeType,
      NonCloseableReader reader, URL url, String[] extensionJARs, SchemaScannerResolver schemaResolver) {
    ErrorScanner errorScanner;
    if (logger.isDebugEnabled()) {
      logger.debug("createErrorScanner: " + mimeType);
    }
    // Checked before any parsing, so a null mime type leaves the reader untouched.
    if (mimeType == null) {
      return null;
    }
    if (mimeType.equals("text/xml")
        || mimeType.equals("text/xspec")
        || mimeType.equals("text/exf")) {
      // Detection reads from the shared reader, which this method never closes.
      SchemaDetector siu = new SchemaDetector();
      siu.detect(url, reader, mimeType);
      SchemaDescriptor[] detected = siu.getDetectedSchemas();
      if (logger.isDebugEnabled()) {
        logger.debug("Detected schema : " + (detected == null ? null : Arrays.asList(detected)));
      }
      // A resolver, when given, replaces the default descriptor handling completely.
      errorScanner = schemaResolver != null
          ? schemaResolver.createScanner(detected)
          : createScanner(detected);
      // XML documents always get at least a BaseScanner, even when no schema is detected.
      if (errorScanner == null) {
        errorScanner = new BaseScanner();
      }
    } else if (mimeType.equals("text/json") 
        || mimeType.equals("text/jsonl") 
        || mimeType.equals("text/json-schema")) {
      JsonParseResult parseResult = DocumentSchemaParser.parseJson(url, reader);
      // A document that is itself a JSON schema is validated only by the external validators at
      // the location from the parse result. It gets no plain JSON check.
      if(parseResult.getType() == JsonDocumentType.SCHEMA_JSON) {
        errorScanner = new ExternalValidatorsScanner(Arrays.asList(new String[] {parseResult.getLocation()}));
      } else if (parseResult.hasAssociatedSchemas()) {
        /* JSON with associated schema(s). */
        errorScanner = new JsonSchemaScanner(parseResult);
      } else {
        /* Pure JSON. */
        errorScanner = new JsonScanner();
      }
    } else if (mimeType.equals("text/json5")) {
      errorScanner = new Json5Scanner();
    } else if (mimeType.equals("text/yaml")) {
      // This placeholder stays in use when parsing throws, so the type check below always has a
      // result to test.
      JsonParseResult parseResult = new JsonParseResult(null);
      YamlScanException exception = null;
      try {
        parseResult = DocumentSchemaParser.parseYaml(url, reader);
      } catch (YamlScanException e) {
        // The YAML document may be invalid.
        if (logger.isDebugEnabled()) {
          logger.debug(e, e);
        }
        // The exception is kept and handed to YamlScanner so that parse errors are reported rather
        // than lost.
        exception = e;
      }
      if (parseResult.getType() == JsonDocumentType.SCHEMA_JSON) {
        errorScanner = new YamlSchemaScanner(Arrays.asList(new String[] {parseResult.getLocation()}));
      } else {
        /*
         * Normal YAML scanner, given the parse exception, if any.
         */
        errorScanner = new YamlScanner(exception);
      }
    } else if (mimeType.equals("text/html")) {
      errorScanner = new HtmlScanner();
    } else {
      // The extension is used only by the application/zip branch to pick the archive scanner.
      String name = URLUtil.extractFileName(url);
      String extension = URLUtil.getExtension(name);
      errorScanner = createScannerForMimeType(mimeType, extension, extensionJARs);
    }

    // Results that are already composite are returned as they are, so they are never wrapped
    // twice.
    return errorScanner instanceof CompositeErrorScanner
        ? (CompositeErrorScanner) errorScanner
        : new CompositeErrorScanner(new ErrorScanner[] {errorScanner});
  }

  /**
   * Creates a scanner for the specified mime type.
   *
   * @param mimeType A mimetype for a file
   *
   * @param extension An extension for a file
   * @param extensionJARs JAR paths for external processors.
   *
   * @return An errorScanner for the mime type, or <code>null</code> if the mime type is <code>null</code>
   */
	public static CompositeErrorScanner createScannerForMimeType(String mimeType, String extension, String[] extensionJARs) {
		// Stays null only when the mime type is null. Any other mime type ends with at least an
		// EmptyScanner.
		ErrorScanner errorScanner = null;
		if (mimeType != null) {
			if (mimeType.equals("text/xml")) {
				errorScanner =  new BaseScanner();
			} else if (mimeType.equals("text/xspec")) {
				errorScanner =  new BaseScanner();
			} else if (mimeType.equals("text/exf")) {
				errorScanner =  new BaseScanner();
			} else if (mimeType.equals("text/html")) {
				errorScanner =  new BaseScanner();
			} else if (mimeType.equals("application/xhtml+xml")) {
				errorScanner =  new BaseScanner();
			} else if (mimeType.equals("text/xsl")) {
        errorScanner =  new XslScanner();
			} else if (mimeType.equals("text/ant")) {
        errorScanner =  new AntScanner(null);
			} else if (mimeType.equals("text/dtd")) {
        errorScanner =  new DtdScanner();
			} else if (mimeType.equals("text/xsd")) {
				errorScanner =  new XsdScanner(true);
			} else if (mimeType.equals("text/rng")) {
				errorScanner =  new RngScanner();
			} else if (mimeType.equals("text/rnc")) {
				errorScanner =  new RncScanner();
			} else if (mimeType.equals("text/nvdl")) {
				errorScanner =  new NvdlScanner();
			} else if (mimeType.equals("text/xproc")) {
				errorScanner =  new XProcScanner();
			} else if (mimeType.equals("text/wsdl")) {
				errorScanner =  new WsdlScanner();
			} else if (mimeType.equals("text/sch")) {
				errorScanner =  new SchematronErrorScanner(extensionJARs);
			} else if (mimeType.equals("text/xquery")) {
				errorScanner =  new XQueryScanner();
			} else if (mimeType.equals("text/json") || mimeType.equals("text/jsonl") ) {
				/*
				 * Checks only if the file is valid JSON, not against a JSON schema.
				 */
				errorScanner = new JsonScanner();
			} else if (mimeType.equals("text/json5")) {
				errorScanner = new Json5Scanner();
			} else if (mimeType.equals("text/json-schema")) {
				errorScanner = new JsonScanner();
			} else if (mimeType.equals("text/yaml")) {
        errorScanner = new YamlScanner(null);
			} else if (mimeType.equals("text/markdown")) {
				errorScanner = MarkdownResolver.buildValidator();
			} else if (mimeType.equals("text/javascript")) {
				errorScanner =  new JavaScriptScanner();
			} else if (mimeType.equals("text/css")) {
				errorScanner =  new CssScanner();
			} else if (mimeType.equals("text/less")) {
				errorScanner =  new LessScanner();
			} else if (mimeType.equals("text/sql")) {
				errorScanner =  new SqlScanner(null);
			} else if (mimeType.equals("application/zip")) {
        // The archive scanner is chosen from the file extension, not from the mime type.
        ArchiveDescriptor descriptor = ArchiveDescriptors.findByExtension(extension);
        errorScanner =  ro.dalvetec.exml.zip.errorscanner.ErrorScannerFactory.getInstance().getScanner(descriptor.getType());
      }
			// Covers unknown mime types and a registry that returns no scanner for the archive
			// type.
			if (errorScanner == null) {
				errorScanner = new EmptyScanner();
			}

		}

		// Wrapping keeps the return type uniform, so callers always get a CompositeErrorScanner.
		if (errorScanner != null && !(errorScanner instanceof CompositeErrorScanner)) {
			return new CompositeErrorScanner(new ErrorScanner[] {errorScanner});
		}
		return (CompositeErrorScanner) errorScanner;
	}

  /**
   * Creates an ErrorScanner for a specified association.
   *
   * @param location The schema association
   *
   * @return The scanner
   */
	public static ErrorScanner createScannerForLocation(SchemaAssociation location) {
		// Returns null for a missing association or location, before the switch can throw.
		if (location == null || location.getLocation() == null) {
			return null;
		}
		// Detection type is fixed at 2, so type 2 associations get the hint and the trust check
		// never applies. Compatibility mode is off, and there are no extension JARs.
		List<ErrorScanner> errorScannerList = createScannerListForTypes(
				new URL[]{location.getLocation()},
				location.getPhase() != null ? new String[]{location.getPhase()} : null,
				location.getTitle(),
				location.getType(),
				2,
				false,
				null);
		// An untrusted type 7 location yields an empty composite, not null.
		return new CompositeErrorScanner(errorScannerList.toArray(new ErrorScanner[0]));
	}


  /**
   * Creates a JSON scanner for the specified schema descriptors.
   *
   * @param schemas Schemas descriptors to analyze
   *
   * @return The JSON schema scanner for the specified schema descriptors array.
   */
	public static ErrorScanner createJsonSchemaScanner(SchemaDescriptor[] schemas) {
		ExternalValidatorsScanner externalScanner = null;
		// Locations from all descriptors are merged into one list, in order. Descriptors with null
		// locations are skipped.
		if (schemas != null && schemas.length > 0) {
			List<String> locations = new ArrayList<String>();
			for (SchemaDescriptor schemaDescr : schemas) {
				if (schemaDescr.locations != null) {
					for (URL schemaLocation : schemaDescr.locations) {
						locations.add(schemaLocation.toExternalForm());
					}
				}
			}
			// Null is returned when no location is found, instead of a scanner with an empty list.
			if (!locations.isEmpty()) {
				externalScanner = new ExternalValidatorsScanner(locations);
			}
		}

		return externalScanner;
	}

  /**
   * Creates the scanner for a schema the user chose to validate with.
   *
   * @param schemaSelection The chosen schema.
   *
   * @return The scanner, <code>null</code> if the selection has no schema.
   *
   * @throws MalformedURLException When the schema location is no URL.
   */
  public static ErrorScanner createScanner(SchemaSelection schemaSelection) throws MalformedURLException {
    SchemaDescriptor[] descriptors = toDescriptors(schemaSelection);
    return descriptors != null ? createScanner(descriptors) : null;
  }

  /**
   * Creates the JSON scanner for a JSON schema the user chose to validate with.
   *
   * @param schemaSelection The chosen schema.
   *
   * @return The scanner, <code>null</code> if the selection has no schema.
   *
   * @throws MalformedURLException When the schema location is no URL.
   */
  public static ErrorScanner createJsonScanner(SchemaSelection schemaSelection) throws MalformedURLException {
    return createJsonSchemaScanner(toDescriptors(schemaSelection));
  }

  /**
   * Creates the YAML scanner for a schema the user chose to validate with.
   *
   * @param schemaSelection The chosen schema.
   *
   * @return The scanner, <code>null</code> if the selection has no schema.
   *
   * @throws MalformedURLException When the schema location is no URL.
   */
  public static ErrorScanner createYamlScanner(SchemaSelection schemaSelection) throws MalformedURLException {
    return createYamlSchemaScanner(toDescriptors(schemaSelection));
  }

  /**
   * @param schemaSelection A chosen schema, may be <code>null</code>.
   *
   * @return Its descriptor, found through the schema detection, <code>null</code> if it has no schema.
   *
   * @throws MalformedURLException When the schema location is no URL.
   */
  private static SchemaDescriptor[] toDescriptors(SchemaSelection schemaSelection) throws MalformedURLException {
    URL schemaURL = schemaSelection != null ? schemaSelection.getSchemaURL() : null;
    if (schemaURL == null) {
      return null;
    }
    String phase = schemaSelection.getPhase();
    return new SchemaDescriptor[] {new SchemaDescriptor(new URL[] {schemaURL},
        phase != null ? new String[] {phase} : null, schemaSelection.getSchemaType(), ErrorScanner.DETECTION_SCHEMA)};
  }

  /**
   * Creates a JSON scanner for a location.
   *
   * @param location The location
   *
   * @return The scanner for a location.
   */
	public static ErrorScanner createJsonSchemaScannerForLocation(SchemaAssociation location) {
		ExternalValidatorsScanner externalScanner = null;
		if (location != null) {
			URL url = location.getLocation();
			if (url != null) {
				// The external form keeps the whole URL, including any user info, for the
				// validator.
				List<String> schemaLocation = Arrays.asList(new String[] { url.toExternalForm() });
				externalScanner = new ExternalValidatorsScanner(schemaLocation);
			}
		}

		return externalScanner;
	}

	/**
	 * Method used to create a YamlSchemaScanner from a list of schema descriptors.
	 * @param schemaDescriptors The list of schema descriptors.
	 * @return The YamlSchemaScanner.
	 */
	public static ErrorScanner createYamlSchemaScanner(SchemaDescriptor[] schemaDescriptors) {
		YamlSchemaScanner yamlSchemaScanner = null;
		// Follows the same rules as createJsonSchemaScanner: merged locations, and null when none
		// are found.
		if (schemaDescriptors != null && schemaDescriptors.length > 0) {
			List<String> locations = new ArrayList<String>();
			for (SchemaDescriptor schemaDescr : schemaDescriptors) {
				if (schemaDescr.locations != null) {
					for (URL schemaLocation : schemaDescr.locations) {
						locations.add(schemaLocation.toExternalForm());
					}
				}
			}
			if (!locations.isEmpty()) {
				yamlSchemaScanner = new YamlSchemaScanner(locations);
			}
		}
		return yamlSchemaScanner;
	}

	/**
	 * Method used to create a YamlSchemaScanner from a schema association.
	 * @param schemaDescriptor The schema association.
	 * @return The YamlSchemaScanner.
	 */
	public static ErrorScanner createYamlSchemaScannerForLocation(SchemaAssociation schemaDescriptor) {
		YamlSchemaScanner yamlSchemaScanner = null;
		if (schemaDescriptor != null) {
			URL url = schemaDescriptor.getLocation();
			if (url != null) {
				List<String> schemaLocation = Arrays.asList(new String[] { url.toExternalForm() });
				yamlSchemaScanner = new YamlSchemaScanner(schemaLocation);
			}
		}
		return yamlSchemaScanner;
	}

	/**
	 * An empty scanner (when no scanner can be created).
	 */
  private static class EmptyScanner implements ErrorScanner {

  	/**
  	 * @see ro.dalvetec.exml.validate.ErrorScanner#isEmpty()
  	 */
  	@Override
  	public boolean isEmpty() {
  		// Lets callers tell this scanner apart from one that produced no errors.
  		return true;
  	}

		/**
		 * @see ro.dalvetec.exml.validate.ErrorScanner#scan(java.lang.String, java.io.Reader, int, int)
		 */
		@Override
		public ErrorScanResult scan(
				String loadedBaseURL, Reader readerParam, int readerOffset, int charArrayOffset) {
		  // The reader is closed even though nothing is parsed, so the caller must not reuse it. A
		  // close failure is only logged, and an empty result is still returned.
		  try {
        readerParam.close();
      } catch (IOException e) {
        logger.error(e, e);
      }
			return new ErrorScanResult();
		}

  }

}
