/*
 * Compiles XPath expressions on one shared Saxon processor, choosing the language version and
 * binding prefixes from a map and, optionally, from the root element of a context document. Each
 * call creates its own compiler, so the bindings of one call never carry into the next. Errors
 * from compiling and from parsing the context document both leave as XPathProcessingException.
 */
package ro.dalvetec.xml.xpath;

import java.util.Map;

import javax.xml.transform.sax.SAXSource;

import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathExecutable;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

/**
 * Compiles XPath expressions with Saxon-HE.
 */
public final class XPathProcessor {

  /**
   * The processor, without licensed features.
   */
  private static final Processor PROCESSOR = new Processor(false);

  private XPathProcessor() {
  }

  /**
   * Compiles an expression.
   *
   * @param expression The XPath expression.
   * @param namespaces Prefixes bound to namespaces, may be <code>null</code>.
   * @param contextSource A document whose root element declares more prefixes, may be <code>null</code>.
   * @param version The XPath version: 1 (run as 2.0 in backwards compatible mode), 2 or 3.
   * @param declareSourceNamespaces <code>true</code> to bind the prefixes declared on the root
   * element of the context document.
   *
   * @return The compiled expression.
   *
   * @throws XPathProcessingException If the expression is not valid.
   */
  public static XPathExecutable compile(String expression, Map<String, String> namespaces,
      SAXSource contextSource, int version, boolean declareSourceNamespaces)
      throws XPathProcessingException {
    XPathCompiler compiler = PROCESSOR.newXPathCompiler();
    // Version 3 and above compile as 3.1, while versions 1 and 2 both compile as 2.0; the next
    // line switches on backwards compatibility for version 1.
    compiler.setLanguageVersion(version >= 3 ? "3.1" : "2.0");
    compiler.setBackwardsCompatible(version <= 1);
    if (namespaces != null) {
      for (Map.Entry<String, String> ns : namespaces.entrySet()) {
        compiler.declareNamespace(ns.getKey(), ns.getValue());
      }
    }
    try {
      // The context document is parsed in full only to read its namespaces. The first element
      // child of the document node is the root element, and the break stops the loop after that
      // element's namespaces have been read.
      if (contextSource != null && declareSourceNamespaces) {
        DocumentBuilder builder = PROCESSOR.newDocumentBuilder();
        XdmNode document = builder.build(contextSource);
        XdmSequenceIterator<XdmNode> children = document.axisIterator(net.sf.saxon.s9api.Axis.CHILD);
        while (children.hasNext()) {
          XdmNode child = children.next();
          if (child.getNodeKind() == XdmNodeKind.ELEMENT) {
            XdmSequenceIterator<XdmNode> nss = child.axisIterator(net.sf.saxon.s9api.Axis.NAMESPACE);
            while (nss.hasNext()) {
              XdmNode ns = nss.next();
              // A namespace node for the default namespace gives an empty prefix and is skipped,
              // as is xml. The remaining prefixes are declared after the map's bindings.
              String prefix = ns.getNodeName() != null ? ns.getNodeName().getLocalName() : "";
              if (!prefix.isEmpty() && !"xml".equals(prefix)) {
                compiler.declareNamespace(prefix, ns.getStringValue());
              }
            }
            break;
          }
        }
      }
      return compiler.compile(expression);
    } catch (SaxonApiException e) {
      throw new XPathProcessingException(e.getMessage(), e);
    }
  }
}
