package ro.dalvetec.contentcompletion.xml.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import ro.dalvetec.componentscollector.editor.ComponentsCollector;
import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.CIValue;
import ro.dalvetec.contentcompletion.xml.ContextElement;
import ro.dalvetec.contentcompletion.xml.WhatAttributesCanGoHereContext;
import ro.dalvetec.contentcompletion.xml.WhatElementsCanGoHereContext;
import ro.dalvetec.contentcompletion.xml.WhatPossibleValuesHasAttributeContext;
import ro.dalvetec.exml.editor.context.XsdEditorContext;

/**
 * The WSDL content completion over the built-in WSDL and XML Schema grammars, with the components
 * of a WSDL document that embeds a schema.
 */
public class WsdlSchemaCompletionTest {

  private static final String WSDL = "<wsdl:definitions xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/'"
      + " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:tns='urn:o' targetNamespace='urn:o'>"
      + "<wsdl:types><xs:schema targetNamespace='urn:o'><xs:element name='Order' type='xs:string'/></xs:schema></wsdl:types>"
      + "<wsdl:message name='M'><wsdl:part name='p'/></wsdl:message></wsdl:definitions>";

  @Test
  public void completionInAWsdlWithAnEmbeddedSchema() throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(WSDL)));
    ComponentsCollector collector = new ComponentsCollector();
    collector.collect(doc, "file:/o.wsdl");
    WsdlSchemaCompletion completion = new WsdlSchemaCompletion();
    completion.setXsdEditor(new XsdEditorContext(collector));

    // An empty document: the WSDL namespace declarations are offered.
    List<String> rootAtts = new ArrayList<>();
    for (CIAttribute a : completion.whatAttributesCanGoHere((WhatAttributesCanGoHereContext) Stack::new)) {
      rootAtts.add(a.getName());
    }
    assertTrue(rootAtts.contains("xmlns:wsdl") && rootAtts.contains("xmlns:soap") && rootAtts.contains("xmlns:xs"));

    Stack<ContextElement> inDefinitions = stack(doc.getDocumentElement());
    List<String> children = names(completion.whatElementsCanGoHere((WhatElementsCanGoHereContext) () -> inDefinitions));
    assertTrue(children.contains("wsdl:types") && children.contains("wsdl:message") && children.contains("wsdl:service"));

    Element schema = (Element) doc.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "schema").item(0);
    Stack<ContextElement> inSchema = stack(schema);
    assertTrue(names(completion.whatElementsCanGoHere((WhatElementsCanGoHereContext) () -> inSchema))
        .contains("xs:complexType"));

    // The part refers to the element of the embedded schema.
    Element part = (Element) doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/", "part").item(0);
    List<CIValue> values = completion.whatPossibleValuesHasAttribute(values(stack(part), "element"));
    assertEquals("tns:Order", values.get(0).getValue());
    assertNull(completion.whatPossibleValuesHasAttribute(values(stack(part), "name")));

    // A WSDL 2.0 root switches to the WSDL 2.0 grammars.
    Stack<ContextElement> description = new Stack<>();
    Map<String, String> ns = new LinkedHashMap<>();
    ns.put("xmlns", "http://www.w3.org/ns/wsdl");
    description.push(new ContextElement("description", "http://www.w3.org/ns/wsdl", ns));
    assertTrue(names(completion.whatElementsCanGoHere((WhatElementsCanGoHereContext) () -> description))
        .contains("interface"));
  }

  private static List<String> names(List<CIElement> elements) {
    List<String> names = new ArrayList<>();
    for (CIElement e : elements) {
      names.add(e.getQName());
    }
    return names;
  }

  private static Stack<ContextElement> stack(Element element) {
    Deque<ContextElement> path = new ArrayDeque<>();
    for (Node n = element; n instanceof Element; n = n.getParentNode()) {
      Map<String, String> atts = new LinkedHashMap<>();
      NamedNodeMap map = n.getAttributes();
      for (int i = 0; i < map.getLength(); i++) {
        atts.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
      }
      path.push(new ContextElement(((Element) n).getTagName(), n.getNamespaceURI(), atts));
    }
    Stack<ContextElement> stack = new Stack<>();
    stack.addAll(path);
    return stack;
  }

  private static WhatPossibleValuesHasAttributeContext values(Stack<ContextElement> stack, String attribute) {
    return new WhatPossibleValuesHasAttributeContext() {
      @Override
      public Stack getElementStack() {
        return stack;
      }

      @Override
      public String getAttributeName() {
        return attribute;
      }

      @Override
      public ContextElement getParentElement() {
        return stack.peek();
      }

      @Override
      public String getCurrentValuePrefix() {
        return "";
      }

      @Override
      public String getCurrentValueBeforeActivationChar() {
        return "";
      }

      @Override
      public List executeXPath(String xpath, String[][] namespaces, boolean relativeToContext) {
        return null;
      }
    };
  }

  /**
   * At the root of an empty document the global elements of a schema without a target namespace
   * are offered.
   */
  @Test
  public void rootElementsOfANoNamespaceSchema(@TempDir Path dir) throws Exception {
    Path xsd = dir.resolve("note.xsd");
    Files.write(xsd, "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='note'/></xs:schema>"
        .getBytes(StandardCharsets.UTF_8));
    WsdlSchemaCompletion completion = new WsdlSchemaCompletion();
    completion.loadGrammars(new URL[] {xsd.toUri().toURL()}, null, null, null);
    assertTrue(names(completion.whatElementsCanGoHere((WhatElementsCanGoHereContext) Stack::new)).contains("note"));
  }
}
