package ro.dalvetec.contentcompletion.xml.relaxng;

import com.thaiopensource.validate.rng.impl.SchemaReaderImpl;

/**
 * A RELAX NG schema reader that builds its parseable from a SAX source (see the subclasses).
 */
public abstract class AbstractParseableReader extends SchemaReaderImpl {
}
