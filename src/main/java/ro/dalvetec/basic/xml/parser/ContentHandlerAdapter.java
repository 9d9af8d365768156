package ro.dalvetec.basic.xml.parser;

import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that does nothing: subclasses handle the events they need.
 */
public class ContentHandlerAdapter extends DefaultHandler {
}
