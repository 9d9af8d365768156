/*
 * Collects completion elements from RELAX NG schemas in three steps per schema URL. The subclass's
 * Jing reader first checks the schema and throws if it is incorrect. Next, every define of the XML
 * syntax and of its includes is indexed by name, together with the URL of its document. Last, a
 * walk from the root follows ref, parentRef and externalRef through that index and records each
 * named element pattern with the attributes reached inside it. The index must be filled before the
 * walk, because refs are resolved only through it. All maps are reset at the start of each load.
 */
package ro.dalvetec.contentcompletion.xml.relaxng;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.sax.SAXSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.thaiopensource.util.PropertyMap;
import com.thaiopensource.validate.SchemaReader;

import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.GrammarSource;
import ro.dalvetec.contentcompletion.xml.relaxng.attributes.AttributeProvider;
import ro.dalvetec.ecss.extensions.api.link.IDTypeRecognizer;

/**
 * Reads RELAX NG schemas: the schema is checked with the Jing reader of the subclass, then the
 * elements and their attributes (with the default values of the DTD compatibility annotations)
 * are collected from the XML syntax of the schema, following its references, includes and
 * external references.
 */
public abstract class AbstractSchemaReader implements GrammarSource {

  /** The RELAX NG namespace. */
  private static final String RNG = "http://relaxng.org/ns/structure/1.0";
  /** The namespace of the DTD compatibility annotations. */
  private static final String ANNOTATIONS = "http://relaxng.org/ns/compatibility/annotations/1.0";

  /** Gives the attributes of the elements. */
  protected final AttributeProvider attributeProvider;
  /** <code>true</code> to show the annotations as plain text. */
  private boolean annotationsAsPlainText;
  /** The elements read. */
  private final List<CIElement> elements = new ArrayList<CIElement>();
  /** The definitions of the schema documents read, by name. */
  private final Map<String, List<Element>> defines = new LinkedHashMap<String, List<Element>>();
  /** The URL of the document of each definition. */
  private final Map<Element, URL> defineBases = new HashMap<Element, URL>();
  /** The external documents already read. */
  private final Set<String> externalRead = new HashSet<String>();

  /**
   * Constructor.
   *
   * @param useDatatypes <code>true</code> to read the datatypes of the attribute values too.
   */
  protected AbstractSchemaReader(boolean useDatatypes) {
    // Runs before any subclass constructor body, so createAttributeProvider implementations must
    // not rely on their own instance fields.
    attributeProvider = createAttributeProvider(useDatatypes);
  }

  /**
   * @return The Jing reader checking the schema.
   */
  protected abstract SchemaReader getSchemaReader();

  /**
   * @param useDatatypes <code>true</code> to read the datatypes of the attribute values too.
   * @return The attribute provider.
   */
  protected abstract AttributeProvider createAttributeProvider(boolean useDatatypes);

  /**
   * @param plainText <code>true</code> to show the annotations as plain text.
   */
  public void setAnnotationsAsPlainText(boolean plainText) {
    this.annotationsAsPlainText = plainText;
  }

  /**
   * @return <code>true</code> to show the annotations as plain text.
   */
  public boolean isAnnotationsAsPlainText() {
    return annotationsAsPlainText;
  }

  /**
   * @param source The input of a schema.
   * @return The input to read it from, with its system id.
   */
  public static InputSource createXmlReader(InputSource source) {
    // The returned input carries over the system id, public id, both streams and the encoding, and
    // nothing else.
    InputSource in = new InputSource(source.getSystemId());
    in.setPublicId(source.getPublicId());
    in.setByteStream(source.getByteStream());
    in.setCharacterStream(source.getCharacterStream());
    in.setEncoding(source.getEncoding());
    return in;
  }

  /**
   * @param url A schema.
   * @return Its XML syntax, parsed, to collect the elements from.
   * @throws Exception When it cannot be read.
   */
  protected Document readSchemaDocument(URL url) throws Exception {
    return parse(url);
  }

  @Override
  public void loadGrammars(URL[] grammarURLs, String publicId, String systemId, String rootElement) throws Exception {
    // These four collections are cleared once per load and then shared by all its URLs. The
    // defines of a second schema are added to the same name lists, so a ref in either schema
    // follows the defines of both.
    elements.clear();
    defines.clear();
    defineBases.clear();
    externalRead.clear();
    for (URL url : grammarURLs) {
      // Checks the schema; an incorrect schema throws.
      getSchemaReader().createSchema(new SAXSource(new InputSource(url.toExternalForm())), PropertyMap.EMPTY);
      Document doc = readSchemaDocument(url);
      // Each schema gets its own set of read documents, used to stop include cycles.
      readDefines(doc.getDocumentElement(), url, new HashSet<String>());
      Set<Element> done = new HashSet<Element>();
      // Each schema starts with no inherited namespace and with fresh sets of visited element
      // patterns and followed refs.
      collect(doc.getDocumentElement(), "", url, done, new HashSet<String>());
    }
  }

  /**
   * @param url A schema document.
   * @return It parsed.
   * @throws Exception When it cannot be read.
   */
  private static Document parse(URL url) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(url.toExternalForm());
  }

  /**
   * Reads the definitions of a document and of the documents it includes.
   *
   * @param e An element of the schema.
   * @param base The document URL.
   * @param read The documents read.
   * @throws Exception When an included document cannot be read.
   */
  private void readDefines(Element e, URL base, Set<String> read) throws Exception {
    // A document already read in this pass adds nothing, which ends include cycles: if a includes
    // b and b includes a, each is read once.
    if (!read.add(base.toExternalForm())) {
      return;
    }
    // getElementsByTagNameNS finds defines at any depth, so defines nested inside include elements
    // are indexed too. A name can own several defines, hence the list.
    for (Element d : descendants(e, "define")) {
      defines.computeIfAbsent(d.getAttribute("name"), n -> new ArrayList<Element>()).add(d);
      defineBases.put(d, base);
    }
    for (Element inc : descendants(e, "include")) {
      // The href is resolved against the including document, and the included document's defines
      // are recorded with its own URL.
      URL u = new URL(base, inc.getAttribute("href"));
      readDefines(parse(u).getDocumentElement(), u, read);
    }
  }

  /**
   * Collects the elements under a pattern.
   *
   * @param e The pattern.
   * @param ns The inherited namespace.
   * @param base The document URL.
   * @param done The element patterns already read.
   * @param refs The references followed in this element.
   * @throws Exception When a referenced document cannot be read.
   */
  private void collect(Element e, String ns, URL base, Set<Element> done, Set<String> refs) throws Exception {
    // An ns attribute replaces the inherited namespace for this pattern and everything below it.
    if (e.hasAttribute("ns")) {
      ns = e.getAttribute("ns");
    }
    String local = e.getLocalName();
    if (RNG.equals(e.getNamespaceURI()) && "element".equals(local)) {
      // Stops at an element pattern already recorded, which ends recursion through refs that lead
      // back to an enclosing element.
      if (!done.add(e)) {
        return;
      }
      String name = nameOf(e);
      // A name class such as anyName gives no name: no element is recorded, but its children are
      // still walked.
      if (name != null) {
        CIElement element = new CIElement(name, ns.isEmpty() ? null : ns, null);
        List<CIAttribute> attributes = new ArrayList<CIAttribute>();
        collectAttributes(e, attributes, new HashSet<String>(), true);
        element.setAttributes(attributes);
        elements.add(element);
      }
      // Followed refs are counted per element pattern. Inside a new element a define may be
      // followed again, while a second ref to the same name within one element is not, which ends
      // ref cycles that pass through no element.
      refs = new HashSet<String>();
    } else if (RNG.equals(e.getNamespaceURI()) && ("ref".equals(local) || "parentRef".equals(local))) {
      String ref = e.getAttribute("name");
      // parentRef is followed exactly like ref, by name in the shared index.
      if (refs.add(ref) && defines.containsKey(ref)) {
        for (Element d : defines.get(ref)) {
          URL db = defineBases.get(d);
          // The define takes the namespace of its own ns attribute or ancestors, not that of the
          // referencing pattern. Its relative hrefs resolve against its own document, or against
          // the current base when its URL is unknown.
          collect(d, inheritedNs(d), db != null ? db : base, done, refs);
        }
      }
      return;
    } else if (RNG.equals(e.getNamespaceURI()) && "externalRef".equals(local)) {
      URL u = new URL(base, e.getAttribute("href"));
      // Each external document is read once per load, over all schemas, so a second externalRef to
      // it adds nothing.
      if (!externalRead.add(u.toExternalForm())) {
        return;
      }
      Document doc = parse(u);
      readDefines(doc.getDocumentElement(), u, new HashSet<String>());
      // Unlike a ref, the external document inherits the namespace in effect at the externalRef.
      collect(doc.getDocumentElement(), ns, u, done, refs);
      return;
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        collect((Element) n, ns, base, done, refs);
      }
    }
  }

  /**
   * Collects the attributes of an element pattern, not those of nested element patterns.
   *
   * @param e A pattern.
   * @param out The attributes.
   * @param refs The references followed.
   * @param top <code>true</code> for the element pattern itself.
   */
  private void collectAttributes(Element e, List<CIAttribute> out, Set<String> refs, boolean top) {
    String local = e.getLocalName();
    if (RNG.equals(e.getNamespaceURI())) {
      // top tells the element pattern being described apart from nested element patterns, whose
      // attributes belong to those inner elements.
      if ("element".equals(local) && !top) {
        return;
      }
      if ("attribute".equals(local)) {
        String name = nameOf(e);
        if (name != null) {
          // getAttributeNS gives an empty string when the annotation is absent, which is turned
          // into a null default below.
          String def = e.getAttributeNS(ANNOTATIONS, "defaultValue");
          boolean optional = isOptional(e);
          // Required exactly when isOptional is false; fixed is always false here. values gives
          // the enumerated choices, or null for free text.
          CIAttribute a = new CIAttribute(name, !optional, false, def.isEmpty() ? null : def, values(e));
          // Only an ns attribute on the attribute pattern itself sets the namespace; the
          // namespaces of its ancestors are not consulted.
          a.setNamespace(e.hasAttribute("ns") && !e.getAttribute("ns").isEmpty() ? e.getAttribute("ns") : null);
          out.add(a);
        }
        return;
      }
      if ("ref".equals(local)) {
        String ref = e.getAttribute("name");
        // The fresh set from collect guards each element's attribute walk, so a define reached
        // twice is read once. Descending with top false stops at elements inside the define.
        if (refs.add(ref) && defines.containsKey(ref)) {
          for (Element d : defines.get(ref)) {
            collectAttributes(d, out, refs, false);
          }
        }
        return;
      }
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        collectAttributes((Element) n, out, refs, false);
      }
    }
  }

  /**
   * @param attribute An attribute pattern.
   * @return <code>true</code> when it is inside an optional or a zero-or-more pattern.
   */
  private static boolean isOptional(Element attribute) {
    // Walks the ancestors up to the nearest element or define. optional, zeroOrMore and choice
    // count as optional, while oneOrMore does not; the local names are compared without their
    // namespace. For example, an attribute inside optional is not required.
    for (Node p = attribute.getParentNode(); p instanceof Element; p = p.getParentNode()) {
      String l = p.getLocalName();
      if ("optional".equals(l) || "zeroOrMore".equals(l) || "choice".equals(l)) {
        return true;
      }
      if ("element".equals(l) || "define".equals(l)) {
        return false;
      }
    }
    return false;
  }

  /**
   * @param attribute An attribute pattern.
   * @return The values of its choice of values, <code>null</code> when there is none.
   */
  private static List<String> values(Element attribute) {
    // Takes every value descendant at any depth and trims it: a choice of value a and value " b "
    // gives [a, b]. With none, the null result means free text.
    List<Element> vs = descendants(attribute, "value");
    if (vs.isEmpty()) {
      return null;
    }
    List<String> values = new ArrayList<String>();
    for (Element v : vs) {
      values.add(v.getTextContent().trim());
    }
    return values;
  }

  /**
   * @param pattern An element or attribute pattern.
   * @return Its name (the name attribute or the name child), <code>null</code> for a name class.
   */
  private static String nameOf(Element pattern) {
    // A name attribute wins. Otherwise the first child with local name "name" is used, whatever
    // its namespace; anyName and nsName give null.
    if (pattern.hasAttribute("name")) {
      return pattern.getAttribute("name").trim();
    }
    for (Node n = pattern.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && "name".equals(n.getLocalName())) {
        return n.getTextContent().trim();
      }
    }
    return null;
  }

  /**
   * @param e A pattern.
   * @return The namespace its ancestors give it.
   */
  private static String inheritedNs(Element e) {
    // Starts at the pattern itself, so its own ns attribute counts first; the empty string means
    // no namespace.
    for (Node p = e; p instanceof Element; p = p.getParentNode()) {
      if (((Element) p).hasAttribute("ns")) {
        return ((Element) p).getAttribute("ns");
      }
    }
    return "";
  }

  /**
   * @param e An element.
   * @param local A local name in the RELAX NG namespace.
   * @return The descendants with the name.
   */
  private static List<Element> descendants(Element e, String local) {
    List<Element> out = new ArrayList<Element>();
    // Returns only RELAX NG elements, at any depth, in document order.
    org.w3c.dom.NodeList list = e.getElementsByTagNameNS(RNG, local);
    for (int i = 0; i < list.getLength(); i++) {
      out.add((Element) list.item(i));
    }
    return out;
  }

  @Override
  public List<CIElement> getElements() {
    // A copy of the list. The same name from two element patterns appears twice, since entries are
    // never merged.
    return new ArrayList<CIElement>(elements);
  }

  @Override
  public IDTypeRecognizer getIDTypeRecognizer() {
    return null;
  }

  @Override
  public boolean isDisposed() {
    return false;
  }
}
