package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.document.Descriptor;

/**
 * A document whose associated schemas and scenarios can be detected from its location and content.
 */
public interface AssociatedSchemaDetector extends Descriptor {
}
