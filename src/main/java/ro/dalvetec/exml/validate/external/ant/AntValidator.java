/*
 * Parses the build file once with SAX, collecting the names of top-level target and
 * extension-point elements and every attribute that refers to targets, each with the position of
 * its element. The references are resolved only after the parse ends, so a target may be used
 * before it is declared. A parse failure returns a single fatal problem and skips the reference
 * check. Each missing name gives an error carrying a ComponentQuickFixInfo with the attribute, the
 * name's offset in it and the known targets.
 */
package ro.dalvetec.exml.validate.external.ant;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.URIResolver;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.exml.validate.external.api.ExternalValidator;
import ro.dalvetec.exml.validate.external.api.ValidationException;
import ro.dalvetec.exml.validate.external.api.ValidationSeverity;
import ro.dalvetec.exml.validate.external.api.quickfix.ComponentQuickFixInfo;
import ro.dalvetec.exml.validate.external.api.quickfix.InsertPosition;

/**
 * Validates an Ant build file: it must be well-formed, and every target named by the project's
 * <code>default</code>, a target's <code>depends</code> or an <code>antcall</code> must exist.
 * A missing target is reported with what its quick fixes need. The scanner loads this class by
 * name.
 */
public class AntValidator implements ExternalValidator {

  /**
   * A reference to a target.
   */
  private static class TargetRef {
    /** The referring attribute. */
    String attribute;
    /** Its value. */
    String value;
    /** The line of the referring element. */
    int line;
    /** The column of the referring element. */
    int column;
    /** <code>true</code> if the referring element is the project. */
    boolean fromProject;
  }

  @Override
  public List<ValidationException> validate(Reader reader, String systemID, URIResolver uriResolver,
      Map<String, Object> parameters) {
    // Keys are target names in declaration order; the map serves as an ordered set and the value
    // is always TRUE.
    final Map<String, Boolean> targets = new LinkedHashMap<String, Boolean>();
    final List<TargetRef> refs = new ArrayList<TargetRef>();
    List<ValidationException> problems = new ArrayList<ValidationException>();
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // With namespace awareness on, localName is filled, so elements match by local name whatever
      // their prefix or namespace.
      factory.setNamespaceAware(true);
      XMLReader xmlReader = factory.newSAXParser().getXMLReader();
      xmlReader.setContentHandler(new DefaultHandler() {
        private Locator locator;
        private int depth;
        @Override
        public void setDocumentLocator(Locator locator) {
          this.locator = locator;
        }
        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
          // Depth counts the open elements: the root is 1 and its children are 2, so an antcall
          // inside a target is at 3.
          depth++;
          if (depth == 1 && "project".equals(localName)) {
            addRef("default", atts.getValue("default"), true);
          } else if (depth == 2 && ("target".equals(localName) || "extension-point".equals(localName))) {
            String name = atts.getValue("name");
            if (name != null) {
              targets.put(name, Boolean.TRUE);
            }
            addRef("depends", atts.getValue("depends"), false);
          } else if ("antcall".equals(localName)) {
            addRef("target", atts.getValue("target"), false);
          }
        }
        @Override
        public void endElement(String uri, String localName, String qName) {
          depth--;
        }
        private void addRef(String attribute, String value, boolean fromProject) {
          if (value != null) {
            TargetRef ref = new TargetRef();
            ref.attribute = attribute;
            ref.value = value;
            // The locator's position at the start-element event of the referring element; every
            // name in the attribute shares it.
            ref.line = locator.getLineNumber();
            ref.column = locator.getColumnNumber();
            ref.fromProject = fromProject;
            refs.add(ref);
          }
        }
      });
      InputSource is = new InputSource(reader);
      is.setSystemId(systemID);
      xmlReader.parse(is);
    } catch (SAXParseException e) {
      problems.add(new ValidationException(e.getMessage(), systemID, ValidationSeverity.FATAL,
          e.getLineNumber(), e.getColumnNumber()));
      return problems;
    } catch (SAXException | IOException | ParserConfigurationException e) {
      problems.add(new ValidationException(e.getMessage(), systemID, ValidationSeverity.FATAL, e));
      return problems;
    }
    for (TargetRef ref : refs) {
      int index = 0;
      // The limit -1 keeps empty parts; they are skipped below, as for "a,,b" or a trailing comma,
      // but still advance the index.
      for (String part : ref.value.split(",", -1)) {
        String name = part.trim();
        // Offset of the trimmed name in the whole value: for "a, b" the second part " b" starts at
        // 2 and the name sits 1 further in, giving 3.
        int nameIndex = index + part.indexOf(name);
        if (!name.isEmpty() && !targets.containsKey(name)) {
          ValidationException problem = new ValidationException(
              "Target \"" + name + "\" does not exist in the project.", systemID, ValidationSeverity.ERROR,
              ref.line, ref.column);
          // Each problem gets its own copy of the target names. A project default is mended by
          // adding the target inside the project, other references by adding it after the
          // top-level element that holds them.
          problem.setComponentQuickFixInfo(new ComponentQuickFixInfo(name, ref.attribute, ref.value,
              nameIndex, new LinkedHashSet<String>(targets.keySet()),
              ref.fromProject ? InsertPosition.AS_LAST_CHILD : InsertPosition.AFTER_FIRST_LEVEL_ELEM));
          problems.add(problem);
        }
        // Steps past the part and its comma.
        index += part.length() + 1;
      }
    }
    return problems;
  }
}
