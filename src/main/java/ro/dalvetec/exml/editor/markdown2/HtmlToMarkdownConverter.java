/*
 * Converts an HTML string to Markdown by reserializing it as XML with XmlSerializer, deleting the
 * XHTML default namespace declaration, and running the bundled stylesheet compiled with Saxon-HE.
 * It returns the trimmed result, or null when no transformer is obtained or a TransformerException
 * or IOException is logged.
 */
package ro.dalvetec.exml.editor.markdown2;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ro.dalvetec.util.Resource;
import ro.dalvetec.xml.XmlSerializer;
import ro.dalvetec.xml.transformer.XsltCompiler;

/**
 * HTML to Markdown converter.
 */
public class HtmlToMarkdownConverter {
	
	/**
	 * Logger for logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(HtmlToMarkdownConverter.class.getName());
	
	
	public static String htmlToMarkdown(String htmlText) {
		
		try {
			InputSource inputSource = new InputSource(new StringReader(htmlText));
			
			String htmlWithoutNamespace = XmlSerializer.serialize(inputSource, true, false);
			// Only this exact attribute text is removed, so a declaration written with single
			// quotes or different spacing stays in the markup.
			htmlWithoutNamespace = htmlWithoutNamespace.replace("xmlns=\"http://www.w3.org/1999/xhtml\"", "");
			
			StreamSource xsltSource = new StreamSource(Resource.getResourceAsStream("/builtin/convert/html_to_markdown.xsl"));
			// The stylesheet is compiled again on every call, because nothing here is cached.
			Transformer transformer = XsltCompiler.compile(xsltSource, "Saxon-HE", null, null).getTransformer();
			
			if (transformer != null) {
				StringWriter writer = new StringWriter();
				StreamResult streamResult = new StreamResult(writer);
				StreamSource sourceXml = new StreamSource(new StringReader(htmlWithoutNamespace));
				transformer.transform(sourceXml , streamResult);
				writer.close();
				return writer.toString().trim();
			}
		} catch (TransformerException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		
		// Callers must handle null, which is returned after a logged exception or when the
		// transformer is null.
		return null;
	}
	
	
}
