package ro.dalvetec.exml.validate.scanners;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.thaiopensource.util.PropertyMapBuilder;
import com.thaiopensource.validate.SchemaReader;
import com.thaiopensource.validate.ValidateProperty;
import com.thaiopensource.validate.ValidationDriver;
import com.thaiopensource.validate.auto.AutoSchemaReader;
import com.thaiopensource.validate.rng.CompactSchemaReader;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * What the schema scanners share: W3C XML Schema validation through Xerces, RELAX NG and NVDL
 * validation through Jing.
 */
final class XmlSchemas {

  /**
   * The Xerces schema factory.
   */
  private static final String XERCES_SCHEMA_FACTORY = "org.apache.xerces.jaxp.validation.XMLSchemaFactory";

  /**
   * Private constructor.
   */
  private XmlSchemas() {
  }

  /**
   * @param language The schema language.
   *
   * @return The Xerces schema factory for the language, the JDK one if Xerces is missing.
   */
  static SchemaFactory newSchemaFactory(String language) {
    try {
      return SchemaFactory.newInstance(language, XERCES_SCHEMA_FACTORY, XmlSchemas.class.getClassLoader());
    } catch (IllegalArgumentException e) {
      return SchemaFactory.newInstance(language);
    }
  }

  /**
   * Validates a document against W3C XML Schemas.
   *
   * @param language The schema language.
   * @param schemas The schema locations; none to use the hints in the document.
   * @param fullChecking <code>true</code> to check the full schema constraints.
   * @param systemID The system ID of the document.
   * @param reader The document.
   * @param problems Where the problems go.
   */
  static void validateWithXsd(String language, URL[] schemas, boolean fullChecking, String systemID, Reader reader,
      EngineProblems problems) {
    try {
      SchemaFactory factory = newSchemaFactory(language);
      factory.setErrorHandler(problems);
      factory.setFeature("http://apache.org/xml/features/validation/schema-full-checking", fullChecking);
      Schema schema;
      if (schemas == null || schemas.length == 0) {
        schema = factory.newSchema();
      } else {
        Source[] sources = new Source[schemas.length];
        for (int i = 0; i < schemas.length; i++) {
          sources[i] = new StreamSource(schemas[i].toExternalForm());
        }
        schema = factory.newSchema(sources);
      }
      if (problems.hasErrors()) {
        return;
      }
      Validator validator = schema.newValidator();
      validator.setErrorHandler(problems);
      validator.validate(new StreamSource(reader, systemID));
    } catch (SAXException e) {
      if (!problems.hasErrors()) {
        problems.add(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(), null, 0, 0);
      }
    } catch (IOException e) {
      problems.add(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage(), null, 0, 0);
    }
  }

  /**
   * @param compact <code>true</code> for the RELAX NG compact syntax.
   *
   * @return The Jing schema reader: the compact syntax one, or the one that tells RELAX NG, NVDL
   * and the other XML syntaxes apart.
   */
  static SchemaReader schemaReader(boolean compact) {
    return compact ? CompactSchemaReader.getInstance() : new AutoSchemaReader();
  }

  /**
   * Loads a schema with Jing and, when a document is given, validates the document against it.
   *
   * @param schemaReader The schema reader.
   * @param schema The schema.
   * @param document The document, <code>null</code> to only check the schema.
   * @param problems Where the problems go.
   */
  static void validateWithJing(SchemaReader schemaReader, InputSource schema, InputSource document,
      EngineProblems problems) {
    PropertyMapBuilder properties = new PropertyMapBuilder();
    properties.put(ValidateProperty.ERROR_HANDLER, problems);
    ValidationDriver driver = new ValidationDriver(properties.toPropertyMap(), schemaReader);
    try {
      if (driver.loadSchema(schema) && document != null) {
        driver.validate(document);
      }
    } catch (SAXException e) {
      if (!problems.hasErrors()) {
        problems.add(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(), null, 0, 0);
      }
    } catch (IOException e) {
      problems.add(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage(), null, 0, 0);
    }
  }
}
