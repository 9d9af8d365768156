package ro.dalvetec.contentcompletion.xml.relaxng;

import com.thaiopensource.relaxng.parse.Parseable;
import com.thaiopensource.relaxng.parse.sax.SAXParseable;
import com.thaiopensource.relaxng.pattern.AnnotationsImpl;
import com.thaiopensource.relaxng.pattern.CommentListImpl;
import com.thaiopensource.relaxng.pattern.NameClass;
import com.thaiopensource.relaxng.pattern.Pattern;
import com.thaiopensource.resolver.xml.sax.SAXResolver;
import com.thaiopensource.util.PropertyMap;
import com.thaiopensource.util.VoidValue;
import com.thaiopensource.validate.SchemaReader;

import javax.xml.transform.sax.SAXSource;

import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import ro.dalvetec.contentcompletion.xml.relaxng.attributes.AttributeProvider;
import ro.dalvetec.contentcompletion.xml.relaxng.attributes.DefaultAttributeProvider;
import ro.dalvetec.exml.options.Options;

/**
 * A Relax NG schema reader based on the SAX based Relax NG parser.
 */
public class RelaxNGSchemaReader extends AbstractSchemaReader {
	/**
	 * Constructor.
	 */
	public RelaxNGSchemaReader() {
		this(false);
		// Only this constructor reads the plain-text annotations option. The boolean constructor
		// leaves the setting untouched.
		setAnnotationsAsPlainText(Options.getInstance().getBooleanProperty("display.annotations.as.plain.text"));
	}
	
	/**
	 * Constructor.
	 * 
	 * @param useDatatypes TRUE to have the dataypes processed.
	 */
	public RelaxNGSchemaReader(final boolean useDatatypes) {
		super(useDatatypes);
	}
	

	/**
	 * Returns the shared schema reader.
	 */
	@Override
	protected SchemaReader getSchemaReader() {
		return SchemaReaderImpl.getInstance();
	}


	/**
	 * @see ro.dalvetec.contentcompletion.xml.relaxng.AbstractSchemaReader#createAttributeProvider(boolean)
	 */
	@Override
	protected AttributeProvider createAttributeProvider(boolean useDatatypes) {
		return new DefaultAttributeProvider(useDatatypes);
	}

	/**
	 * A single stateless parser front end shared by every RelaxNGSchemaReader.
	 */
	public static class SchemaReaderImpl extends AbstractParseableReader {
		private static final SchemaReader instance = new SchemaReaderImpl();

		/**
		 * Private constructor.
		 */
		private SchemaReaderImpl() {

		}

		/**
		 * Returns the instance of the schema reader.
		 * @return The instance of the schema reader.
		 */
		public static SchemaReader getInstance() {
			return instance;
		}

		@Override
		protected Parseable<Pattern, NameClass, Locator, VoidValue, CommentListImpl, AnnotationsImpl> createParseable(SAXSource source, final SAXResolver resolver, final ErrorHandler eh, final PropertyMap pm) throws SAXException{
			// Without an XMLReader, the source is rebuilt with one created by the resolver,
			// keeping the original input source passed through createXmlReader.
			if (source.getXMLReader() == null) {
				// Supply a reader when the source has none.
				source = new SAXSource(resolver.createXMLReader(), AbstractSchemaReader.createXmlReader(source.getInputSource()));
			}
			// SAXParseable is returned through a raw cast to the parameterized Parseable type.
			return (Parseable) new SAXParseable(source, resolver, eh);
		}
	}


}
