/*
 * Parses XML text from a reader into a DocumentNode tree. The reader is wrapped in a SAX
 * InputSource tagged with the file name, then XMLLexer feeds an XmlTreeBuilder that builds the
 * tree and collects diagnostics. Any collected diagnostic, warnings included, makes parsing throw
 * ErrorListException instead of returning the tree.
 */
package ro.dalvetec.exml.xmltree.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.xml.parser.lexer.XMLLexer;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.exml.xmltree.DocumentNode;

/**
 * XML parser.
 */
public class XmlParser {
	
	public static DocumentNode parse(Reader reader, String filename) throws IOException, SAXException, ErrorListException {
		InputSource source = new InputSource(reader);
		source.setSystemId(filename);

		return parseSource(source);
	}
	
  private static DocumentNode parseSource(InputSource source) throws IOException, SAXException, ErrorListException {
		XMLLexer lexer = new XMLLexer();
		XmlTreeBuilder builder = new XmlTreeBuilder();
		
		lexer.setContentHandler(builder);
		// Without this lexical-handler registration, comments, CDATA bounds and DTD events would
		// not reach the builder.
		lexer.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
		lexer.setErrorHandler(builder);
		
		List errorList = null;
		
		try {
			lexer.parse(source);
			errorList = builder.getErrors();
		} catch (SAXException exception) {
		  errorList = builder.getErrors();
		}
		
		if (errorList.size() > 0) {
		  throw new ErrorListException(errorList);
		}
		
		return builder.getDocument();
	}

}
