package ro.dalvetec.exml.validate.scanners.sch;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import ro.dalvetec.basic.io.SharedByteArrayOutputStream;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.parser.ParserCreator;
import ro.dalvetec.xml.parser.SecureXMLReader;
import ro.dalvetec.xml.transformer.TransformerBundle;
import ro.dalvetec.xml.transformer.XsltCompiler;

/**
 * Converts a BREX data module to a Schematron schema using the S1000D framework
 * stylesheet located at
 * <tt>s1000d-framework/brex/xsl/s1000d-brex-to-schematron.xsl</tt>.
 * <p>
 * The stylesheet is compiled with the {@code Saxon-PE} engine and then applied
 * to the BREX data module. The data module source is parsed with external
 * general and parameter entities, external DTD loading and <tt>xi:include</tt>
 * disabled, and any external resource resolution is refused.
 * </p>
 */
public final class BrexSchematronConverter {

	/** Class logger. */
	private static final Logger logger = LoggerFactory.getLogger(BrexSchematronConverter.class.getName());

	/** The BREX to Schematron stylesheet (relative to the frameworks directory). */
	private static final String STYLESHEET_PATH = "/s1000d-framework/brex/xsl/s1000d-brex-to-schematron.xsl";

	/**
	 * Private constructor, utility class.
	 */
	private BrexSchematronConverter() {
	}

	/**
	 * Converts the BREX data module located at {@code brexLocation} to a Schematron
	 * schema using the S1000D framework stylesheet.
	 * <p>
	 * If the stylesheet is missing, does not compile, the transformation fails or
	 * reports an error, {@code null} is returned.
	 * </p>
	 *
	 * @param brexLocation The location of the BREX data module; may be
	 *   {@code null}, in which case {@code null} is returned.
	 * @return The converted Schematron as an {@link InputSource}, or {@code null}
	 *   on failure.
	 */
	public static InputSource convertBrexToSchematron(final URL brexLocation) {
		// A null location yields null without touching the stylesheet.
		if (brexLocation == null) {
			return null;
		}
		try {
			// The stylesheet is looked up under the frameworks directory on every call.
			final URL stylesheetUrl = getStylesheetUrl();
			if (stylesheetUrl == null) {
				logger.error("Missing BREX to Schematron stylesheet {}", STYLESHEET_PATH);
				return null;
			}
			// Compiled on every call with the named engine and no extra URLs.
			final TransformerBundle bundle = XsltCompiler.compile(
					new StreamSource(stylesheetUrl.toExternalForm()), "Saxon-PE",
					new URL[] {}, null);
			final List<?> errorList = bundle.getErrorList();
			// Any entry in the compile error list rejects the conversion, even when a transformer
			// was built.
			if (errorList != null && !errorList.isEmpty()) {
				logger.warn("BREX to Schematron XSLT compile issues: {}", errorList);
				return null;
			}
			final Transformer transformer = bundle.getTransformer();
			if (transformer == null) {
				return null;
			}
			// Secure, NON-validating source so XXE / XIncludes are blocked
			final SAXSource input = createSecureSource(brexLocation.toExternalForm());
			final SharedByteArrayOutputStream bos = new SharedByteArrayOutputStream();
			// The whole Schematron result is buffered in memory.
			transformer.transform(input, new StreamResult(bos));
			final byte[] converted = bos.toByteArray();
			// The stylesheet reports errors in its output
			final String convertedText = new String(converted, StandardCharsets.UTF_8).trim();
			// The stylesheet signals failure by output that starts with "ERROR:" after trimming.
			// The text is decoded as UTF-8 only for this check; the InputSource gets the raw
			// bytes.
			if (convertedText.startsWith("ERROR:")) {
				logger.warn("BREX to Schematron conversion reported: {}", convertedText);
				return null;
			}
			// No encoding is set, so the parser detects it from the bytes.
			final InputSource is = new InputSource(new ByteArrayInputStream(converted));
			// The suffix keeps the BREX folder as the base for relative references, while giving
			// an ID distinct from the module, e.g. "file:/dm/BREX.XML?brex-converted.sch".
			is.setSystemId(brexLocation.toExternalForm() + "?brex-converted.sch");
			return is;
		} catch (TransformerException | SAXException e) {
			// Only transformer and SAX failures become null. Runtime exceptions reach the caller.
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Creates a {@link SAXSource} backed by a secure, non-validating XML reader with
	 * external entity resolution disabled.
	 * <p>
	 * The reader is secured with {@link SecureXMLReader#secureReader(XMLReader, boolean)}
	 * and additionally has:
	 * </p>
	 * <ul>
	 *   <li>{@code external-general-entities} disabled,</li>
	 *   <li>{@code external-parameter-entities} disabled,</li>
	 *   <li>{@code load-external-dtd} disabled,</li>
	 *   <li>{@code xinclude} disabled, and</li>
	 *   <li>an entity resolver that refuses to resolve any external resource.</li>
	 * </ul>
	 *
	 * @param systemId The system id of the input document.
	 *
	 * @return The {@link SAXSource} ready to be used as transformer input.
	 *
	 * @throws SAXException If a configuration error occurs.
	 */
	private static SAXSource createSecureSource(final String systemId) throws SAXException {
		// A non-validating reader, so no DTD validation can require loading an external DTD.
		final XMLReader reader = ParserCreator.newXRNoValidNoRNGDefaults();
		// Secured first; the features below are then set explicitly on top.
		SecureXMLReader.secureReader(reader, true);
		// Forbid general and parameter entities defined in external resources.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// These are Xerces feature names. A reader that does not recognize one throws a
		// SAXException, so the conversion returns null.
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		reader.setFeature("http://apache.org/xml/features/xinclude", false);
		// Refuse to resolve any external resource.
		reader.setEntityResolver((publicId, resolvedSystemId) -> {
			throw new SAXException(
					"External resources are not allowed in a BREX data module: " + resolvedSystemId);
		});
		return new SAXSource(reader, new InputSource(systemId));
	}

	/**
	 * @return The URL of the BREX to Schematron stylesheet, or {@code null} if it
	 *   cannot be converted to a URL.
	 */
	private static URL getStylesheetUrl() {
		// ${frameworksDir} is expanded into a file path before the URL conversion.
		return URLUtil.convertToURL(
				EditorVariables.expandEditorVariablesAsFilePath(
						"${frameworksDir}" + STYLESHEET_PATH, null));
	}
}
