package ro.dalvetec.exml.validate.scanners.sch;

import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathExecutable;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmEmptySequence;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmValue;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ValidationResult;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;

/**
 * Validates documents against a Schematron schema (ISO Schematron and Schematron 1.5), with
 * Saxon-HE evaluating the rule contexts as patterns and the tests as XPath. Supports phases,
 * lets, includes, abstract rules and abstract patterns, diagnostics and the roles that give the
 * severity of a message.
 */
public class SchematronScanner implements ErrorScanner {

  /**
   * The ISO Schematron namespace.
   */
  private static final String ISO_NS = "http://purl.oclc.org/dsdl/schematron";

  /**
   * The Schematron 1.5 namespace.
   */
  private static final String SCH15_NS = "http://www.ascc.net/xml/schematron";

  /**
   * The schema.
   */
  private InputSource schema;

  /**
   * <code>true</code> for ISO Schematron, <code>false</code> in the Schematron 1.5 compatibility
   * mode.
   */
  private final boolean isoSchematron;

  /**
   * <code>true</code> when the checked document is a Schematron schema itself: it is only checked
   * to compile.
   */
  private final boolean checkSchemaOnly;

  /**
   * The phase, <code>null</code> for the default one.
   */
  private String phase;

  /**
   * More paths given by the caller (extension JARs, associated schemas or variables).
   */
  private final String[] extraPaths;

  /**
   * Creates an ISO Schematron scanner running all the patterns.
   *
   * @param schema The schema.
   */
  public SchematronScanner(InputSource schema) {
    this(schema, true, false, null);
  }

  /**
   * Constructor.
   *
   * @param schema The schema.
   * @param isoSchematron <code>true</code> for ISO Schematron, <code>false</code> for the
   * Schematron 1.5 compatibility mode.
   * @param checkSchemaOnly <code>true</code> if the checked documents are Schematron schemas
   * that are only checked to compile.
   * @param extraPaths More paths given by the caller, may be <code>null</code>.
   */
  public SchematronScanner(InputSource schema, boolean isoSchematron, boolean checkSchemaOnly, String[] extraPaths) {
    this.schema = schema;
    this.isoSchematron = isoSchematron;
    this.checkSchemaOnly = checkSchemaOnly;
    this.extraPaths = extraPaths;
  }

  /**
   * Creates an ISO Schematron scanner running one phase.
   *
   * @param schema The schema.
   * @param phase The phase, <code>null</code> for the default one.
   * @param extraPaths More paths given by the caller, may be <code>null</code>.
   */
  public SchematronScanner(InputSource schema, String phase, String[] extraPaths) {
    this(schema, true, false, extraPaths);
    this.phase = phase;
  }

  /**
   * @param phase The phase, <code>null</code> for the default one.
   */
  public void setPhase(String phase) {
    this.phase = phase;
  }

  /**
   * @param schemaLocation The schema URL.
   */
  public void setSchemaLocation(String schemaLocation) {
    this.schema = new InputSource(schemaLocation);
  }

  /**
   * @return More paths given by the caller, may be <code>null</code>.
   */
  public String[] getExtraPaths() {
    return extraPaths;
  }

  /**
   * @return The number of messages after which the validation stops, 0 for no limit.
   */
  public long getErrorLimit() {
    return 0;
  }

  /**
   * @return The engine name.
   */
  private String getEngineName() {
    return isoSchematron ? ISO_SCHEMATRON_ENGINE : SCHEMATRON_15_ENGINE;
  }

  /**
   * Validates a document.
   *
   * @see ErrorScanner#scan(String, Reader, int, int)
   */
  @Override
  public ValidationResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    InputSource is = new InputSource(externalReader);
    is.setSystemId(base);
    List<DocumentPositionedInfo> messages = validate(new SAXSource(is), readerStartPos, readerStopPos);
    List<DocumentPositionedInfo> errors = new ArrayList<DocumentPositionedInfo>();
    List<DocumentPositionedInfo> warnings = new ArrayList<DocumentPositionedInfo>();
    if (messages != null) {
      for (DocumentPositionedInfo dpi : messages) {
        if (dpi.getSeverity() >= DocumentPositionedInfo.SEVERITY_ERROR) {
          errors.add(dpi);
        } else {
          warnings.add(dpi);
        }
      }
    }
    ValidationResult result = new ValidationResult();
    result.setErrors(errors);
    result.setWarnings(warnings);
    return result;
  }

  /**
   * Validates a document.
   *
   * @param source The document.
   * @param checkTarget Check target.
   * @param optionsBitSet Options.
   *
   * @return The messages, <code>null</code> if none.
   */
  public List<DocumentPositionedInfo> validate(Source source, int checkTarget, int optionsBitSet) {
    String systemID = source.getSystemId();
    ScannerRegistry.reportStart(getEngineName(), systemID,
        schema != null && schema.getSystemId() != null ? new String[] {schema.getSystemId()} : null);
    Run run = new Run(systemID);
    try {
      if (checkSchemaOnly) {
        // The checked document is the schema.
        XdmNode schemaDoc = run.build(source, true);
        if (schemaDoc != null) {
          run.compileSchema(schemaDoc);
        }
      } else {
        XdmNode schemaDoc = run.build(toSource(schema), false);
        XdmNode doc = run.build(source, true);
        if (schemaDoc != null && doc != null && run.compileSchema(schemaDoc)) {
          run.check(doc);
        }
      }
    } catch (LimitReached e) {
      // Enough messages.
    }
    ScannerRegistry.reportEnd(run.messages.size());
    return run.messages.isEmpty() ? null : run.messages;
  }

  /**
   * @param is An input source.
   *
   * @return A source over it.
   */
  private static Source toSource(InputSource is) {
    return new SAXSource(is);
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  /**
   * Stops the validation when the error limit is reached.
   */
  private static final class LimitReached extends RuntimeException {
    private static final long serialVersionUID = 1L;
  }

  /**
   * A let: a variable with its expression.
   */
  private static final class Let {
    final String name;
    final String value;
    final XdmNode node;
    XPathExecutable exe;

    Let(String name, String value, XdmNode node) {
      this.name = name;
      this.value = value;
      this.node = node;
    }
  }

  /**
   * An assert or a report.
   */
  private static final class Check {
    final boolean isAssert;
    final String test;
    final XdmNode node;
    final Map<String, String> params;
    XPathExecutable exe;

    Check(boolean isAssert, String test, XdmNode node, Map<String, String> params) {
      this.isAssert = isAssert;
      this.test = test;
      this.node = node;
      this.params = params;
    }
  }

  /**
   * A rule.
   */
  private static final class Rule {
    final String context;
    final XdmNode node;
    final List<Let> lets = new ArrayList<Let>();
    final List<Check> checks = new ArrayList<Check>();
    XPathExecutable pattern;

    Rule(String context, XdmNode node) {
      this.context = context;
      this.node = node;
    }
  }

  /**
   * A pattern.
   */
  private static final class Pattern {
    final List<Let> lets = new ArrayList<Let>();
    final List<Rule> rules = new ArrayList<Rule>();
  }

  /**
   * One validation: the compiled schema and the messages.
   */
  private final class Run {
    final String systemID;
    final Processor processor = new Processor(false);
    final List<DocumentPositionedInfo> messages = new ArrayList<DocumentPositionedInfo>();
    final List<Let> globalLets = new ArrayList<Let>();
    final List<Pattern> patterns = new ArrayList<Pattern>();
    final Map<String, XdmNode> abstractRules = new HashMap<String, XdmNode>();
    final Map<String, XdmNode> abstractPatterns = new HashMap<String, XdmNode>();
    final Map<String, XdmNode> diagnostics = new HashMap<String, XdmNode>();
    final Set<String> variableNames = new LinkedHashSet<String>();
    final Map<String, XPathExecutable> messageExpressions = new HashMap<String, XPathExecutable>();
    XPathCompiler compiler;
    boolean schemaErrors;

    Run(String systemID) {
      this.systemID = systemID;
    }

    /**
     * Adds a message, stopping at the limit.
     */
    void add(int severity, String message, String sysId, int line, int column) {
      DocumentPositionedInfo dpi = new DocumentPositionedInfo(severity, message,
          sysId != null ? sysId : systemID, Math.max(line, 0), Math.max(column, 0));
      dpi.setEngineName(getEngineName());
      messages.add(dpi);
      long limit = getErrorLimit();
      if (limit > 0 && messages.size() >= limit) {
        throw new LimitReached();
      }
    }

    /**
     * Parses a document with line numbers.
     *
     * @param source The document.
     * @param checked <code>true</code> for the checked document, <code>false</code> for the schema.
     *
     * @return The document, <code>null</code> if it could not be parsed.
     */
    XdmNode build(Source source, boolean checked) {
      DocumentBuilder builder = processor.newDocumentBuilder();
      builder.setLineNumbering(true);
      try {
        return builder.build(source);
      } catch (SaxonApiException e) {
        Throwable cause = e.getCause();
        while (cause != null && !(cause instanceof SAXParseException) && cause.getCause() != cause) {
          cause = cause.getCause();
        }
        String where = checked ? null : source.getSystemId();
        if (cause instanceof SAXParseException) {
          SAXParseException spe = (SAXParseException) cause;
          add(DocumentPositionedInfo.SEVERITY_FATAL, spe.getMessage(),
              spe.getSystemId() != null ? spe.getSystemId() : where, spe.getLineNumber(), spe.getColumnNumber());
        } else {
          add(DocumentPositionedInfo.SEVERITY_FATAL,
              (checked ? "" : "Cannot read the Schematron schema: ") + e.getMessage(), where, 0, 0);
        }
        return null;
      }
    }

    /**
     * Reports a problem of the schema.
     */
    void schemaError(String message, XdmNode node) {
      schemaErrors = true;
      add(DocumentPositionedInfo.SEVERITY_ERROR, message,
          node.getBaseURI() != null ? node.getBaseURI().toString() : null,
          node.getLineNumber(), node.getColumnNumber());
    }

    /**
     * @return <code>true</code> if the node is a Schematron element with the local name.
     */
    boolean isSch(XdmNode node, String localName) {
      if (node.getNodeKind() != XdmNodeKind.ELEMENT) {
        return false;
      }
      String ns = node.getNodeName().getNamespaceURI();
      return localName.equals(node.getNodeName().getLocalName()) && (ISO_NS.equals(ns) || SCH15_NS.equals(ns));
    }

    /**
     * @return The Schematron element children, with the includes replaced by what they include.
     */
    List<XdmNode> children(XdmNode parent) {
      List<XdmNode> result = new ArrayList<XdmNode>();
      for (XdmNode child : parent.children()) {
        if (isSch(child, "include")) {
          XdmNode included = include(child);
          if (included != null) {
            result.add(included);
          }
        } else if (child.getNodeKind() == XdmNodeKind.ELEMENT) {
          String ns = child.getNodeName().getNamespaceURI();
          if (ISO_NS.equals(ns) || SCH15_NS.equals(ns)) {
            result.add(child);
          }
        }
      }
      return result;
    }

    /**
     * @return The element an include refers to, <code>null</code> if it cannot be read.
     */
    XdmNode include(XdmNode includeNode) {
      String href = includeNode.getAttributeValue(new QName("href"));
      if (href == null) {
        schemaError("An include has no href.", includeNode);
        return null;
      }
      try {
        URI base = includeNode.getBaseURI();
        String location = base != null ? base.resolve(href).toString() : href;
        XdmNode doc = processor.newDocumentBuilder().build(new SAXSource(new InputSource(location)));
        for (XdmNode child : doc.children()) {
          if (child.getNodeKind() == XdmNodeKind.ELEMENT) {
            return child;
          }
        }
      } catch (SaxonApiException | IllegalArgumentException e) {
        schemaError("Cannot include " + href + ": " + e.getMessage(), includeNode);
      }
      return null;
    }

    /**
     * @return The value of an attribute, <code>null</code> if missing.
     */
    String attr(XdmNode node, String name) {
      return node.getAttributeValue(new QName(name));
    }

    /**
     * Reads the schema and compiles its expressions.
     *
     * @return <code>true</code> if it compiled with no error.
     */
    boolean compileSchema(XdmNode schemaDoc) {
      XdmNode root = null;
      for (XdmNode child : schemaDoc.children()) {
        if (child.getNodeKind() == XdmNodeKind.ELEMENT) {
          root = child;
        }
      }
      if (root == null || !isSch(root, "schema")) {
        if (root != null) {
          schemaError("The root element is not a Schematron schema.", root);
        }
        return false;
      }
      compiler = processor.newXPathCompiler();
      String binding = attr(root, "queryBinding");
      compiler.setBackwardsCompatible(binding == null || "xslt".equalsIgnoreCase(binding));
      if (root.getBaseURI() != null) {
        compiler.setBaseURI(root.getBaseURI());
      }
      List<XdmNode> top = children(root);
      // The namespaces, the abstract parts and the diagnostics first.
      for (XdmNode node : top) {
        if (isSch(node, "ns")) {
          compiler.declareNamespace(attr(node, "prefix"), attr(node, "uri"));
        } else if (isSch(node, "pattern") && "true".equals(attr(node, "abstract"))) {
          abstractPatterns.put(attr(node, "id"), node);
        } else if (isSch(node, "diagnostics")) {
          for (XdmNode diagnostic : children(node)) {
            if (isSch(diagnostic, "diagnostic")) {
              diagnostics.put(attr(diagnostic, "id"), diagnostic);
            }
          }
        }
        if (isSch(node, "pattern")) {
          for (XdmNode rule : children(node)) {
            if (isSch(rule, "rule") && "true".equals(attr(rule, "abstract"))) {
              abstractRules.put(attr(rule, "id"), rule);
            }
          }
        } else if (isSch(node, "rules")) {
          for (XdmNode rule : children(node)) {
            if (isSch(rule, "rule")) {
              abstractRules.put(attr(rule, "id"), rule);
            }
          }
        }
      }
      Set<String> active = activePatterns(root, top);
      for (XdmNode node : top) {
        if (isSch(node, "let")) {
          globalLets.add(let(node, null));
        } else if (isSch(node, "pattern") && !"true".equals(attr(node, "abstract"))) {
          if (active == null || active.contains(attr(node, "id"))) {
            patterns.add(pattern(node));
          }
        }
      }
      // Every variable is declared before any expression is compiled.
      for (String name : variableNames) {
        compiler.declareVariable(new QName(name));
      }
      for (Let let : globalLets) {
        let.exe = compile(let.value, let.node);
      }
      for (Pattern pattern : patterns) {
        for (Let let : pattern.lets) {
          let.exe = compile(let.value, let.node);
        }
        for (Rule rule : pattern.rules) {
          if (rule.context == null) {
            schemaError("A rule has no context.", rule.node);
            continue;
          }
          try {
            rule.pattern = compiler.compilePattern(rule.context);
          } catch (SaxonApiException e) {
            schemaError("Invalid rule context \"" + rule.context + "\": " + e.getMessage(), rule.node);
          }
          for (Let let : rule.lets) {
            let.exe = compile(let.value, let.node);
          }
          for (Check check : rule.checks) {
            if (check.test == null) {
              schemaError("The " + check.node.getNodeName().getLocalName() + " has no test.", check.node);
            } else {
              check.exe = compile(check.test, check.node);
            }
          }
        }
      }
      return !schemaErrors;
    }

    /**
     * @return The IDs of the patterns the phase activates, <code>null</code> for all.
     */
    Set<String> activePatterns(XdmNode root, List<XdmNode> top) {
      String phaseId = phase;
      if (phaseId == null || "#DEFAULT".equals(phaseId)) {
        phaseId = attr(root, "defaultPhase");
      }
      if (phaseId == null || "#ALL".equals(phaseId)) {
        return null;
      }
      for (XdmNode node : top) {
        if (isSch(node, "phase") && phaseId.equals(attr(node, "id"))) {
          Set<String> ids = new LinkedHashSet<String>();
          for (XdmNode child : children(node)) {
            if (isSch(child, "active")) {
              ids.add(attr(child, "pattern"));
            } else if (isSch(child, "let")) {
              globalLets.add(let(child, null));
            }
          }
          return ids;
        }
      }
      schemaError("The phase \"" + phaseId + "\" is not defined.", root);
      return null;
    }

    /**
     * Reads a let, substituting the abstract pattern parameters.
     */
    Let let(XdmNode node, Map<String, String> params) {
      String name = attr(node, "name");
      variableNames.add(name);
      String value = attr(node, "value");
      if (value == null) {
        // The value given as content.
        value = node.getStringValue();
      }
      return new Let(name, substitute(value, params), node);
    }

    /**
     * Reads a pattern; an instance of an abstract pattern takes its rules with the parameters.
     */
    Pattern pattern(XdmNode node) {
      Pattern pattern = new Pattern();
      Map<String, String> params = null;
      XdmNode source = node;
      String isA = attr(node, "is-a");
      if (isA != null) {
        params = new LinkedHashMap<String, String>();
        for (XdmNode child : children(node)) {
          if (isSch(child, "param")) {
            params.put(attr(child, "name"), attr(child, "value"));
          }
        }
        source = abstractPatterns.get(isA);
        if (source == null) {
          schemaError("The abstract pattern \"" + isA + "\" is not defined.", node);
          return pattern;
        }
      }
      for (XdmNode child : children(source)) {
        if (isSch(child, "let")) {
          pattern.lets.add(let(child, params));
        } else if (isSch(child, "rule") && !"true".equals(attr(child, "abstract"))) {
          Rule rule = new Rule(substitute(attr(child, "context"), params), child);
          ruleContent(rule, child, params, new LinkedHashSet<String>());
          pattern.rules.add(rule);
        }
      }
      return pattern;
    }

    /**
     * Reads the lets and the checks of a rule, following its extends.
     */
    void ruleContent(Rule rule, XdmNode ruleNode, Map<String, String> params, Set<String> seen) {
      for (XdmNode child : children(ruleNode)) {
        if (isSch(child, "let")) {
          rule.lets.add(let(child, params));
        } else if (isSch(child, "assert") || isSch(child, "report")) {
          rule.checks.add(new Check(isSch(child, "assert"), substitute(attr(child, "test"), params), child, params));
        } else if (isSch(child, "extends")) {
          String id = attr(child, "rule");
          XdmNode base = id != null ? abstractRules.get(id) : null;
          if (base == null) {
            schemaError("The abstract rule \"" + id + "\" is not defined.", child);
          } else if (seen.add(id)) {
            ruleContent(rule, base, params, seen);
          }
        }
      }
    }

    /**
     * @return The expression with the abstract pattern parameters replaced.
     */
    String substitute(String expression, Map<String, String> params) {
      if (expression == null || params == null) {
        return expression;
      }
      String result = expression;
      // Longer names first, so $a does not replace the start of $ab.
      List<String> names = new ArrayList<String>(params.keySet());
      names.sort((a, b) -> b.length() - a.length());
      for (String name : names) {
        String value = params.get(name);
        result = result.replace("$" + name, value != null ? value : "");
      }
      return result;
    }

    /**
     * @return The compiled expression, <code>null</code> if it does not compile.
     */
    XPathExecutable compile(String expression, XdmNode node) {
      try {
        return compiler.compile(expression);
      } catch (SaxonApiException e) {
        schemaError("Invalid XPath expression \"" + expression + "\": " + e.getMessage(), node);
        return null;
      }
    }

    /**
     * Evaluates an expression.
     */
    XdmValue evaluate(XPathExecutable exe, XdmItem context, Map<String, XdmValue> variables) throws SaxonApiException {
      XPathSelector selector = exe.load();
      selector.setContextItem(context);
      for (String name : variableNames) {
        XdmValue value = variables.get(name);
        selector.setVariable(new QName(name), value != null ? value : XdmEmptySequence.getInstance());
      }
      return selector.evaluate();
    }

    /**
     * Runs the patterns over the document.
     */
    void check(XdmNode doc) {
      Map<String, XdmValue> variables = new HashMap<String, XdmValue>();
      bind(globalLets, doc, variables);
      List<XdmNode> nodes = new ArrayList<XdmNode>();
      Iterator<XdmNode> all = doc.axisIterator(Axis.DESCENDANT_OR_SELF);
      while (all.hasNext()) {
        XdmNode node = all.next();
        nodes.add(node);
        if (node.getNodeKind() == XdmNodeKind.ELEMENT) {
          Iterator<XdmNode> attributes = node.axisIterator(Axis.ATTRIBUTE);
          while (attributes.hasNext()) {
            nodes.add(attributes.next());
          }
        }
      }
      for (Pattern pattern : patterns) {
        Map<String, XdmValue> patternVariables = new HashMap<String, XdmValue>(variables);
        bind(pattern.lets, doc, patternVariables);
        for (XdmNode node : nodes) {
          for (Rule rule : pattern.rules) {
            if (rule.pattern != null && matches(rule, node, patternVariables)) {
              // Only the first matching rule of a pattern fires on a node.
              fire(rule, node, patternVariables);
              break;
            }
          }
        }
      }
    }

    /**
     * @return <code>true</code> if the rule context matches the node.
     */
    boolean matches(Rule rule, XdmNode node, Map<String, XdmValue> variables) {
      try {
        XPathSelector selector = rule.pattern.load();
        selector.setContextItem(node);
        for (String name : variableNames) {
          XdmValue value = variables.get(name);
          selector.setVariable(new QName(name), value != null ? value : XdmEmptySequence.getInstance());
        }
        return selector.effectiveBooleanValue();
      } catch (SaxonApiException e) {
        return false;
      }
    }

    /**
     * Evaluates lets in order.
     */
    void bind(List<Let> lets, XdmItem context, Map<String, XdmValue> variables) {
      for (Let let : lets) {
        if (let.exe != null) {
          try {
            variables.put(let.name, evaluate(let.exe, context, variables));
          } catch (SaxonApiException e) {
            add(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(), null, lineOf(context), 0);
          }
        }
      }
    }

    /**
     * Runs the checks of a rule on a node.
     */
    void fire(Rule rule, XdmNode node, Map<String, XdmValue> patternVariables) {
      Map<String, XdmValue> variables = new HashMap<String, XdmValue>(patternVariables);
      bind(rule.lets, node, variables);
      for (Check check : rule.checks) {
        if (check.exe == null) {
          continue;
        }
        boolean value;
        try {
          XPathSelector selector = check.exe.load();
          selector.setContextItem(node);
          for (String name : variableNames) {
            XdmValue v = variables.get(name);
            selector.setVariable(new QName(name), v != null ? v : XdmEmptySequence.getInstance());
          }
          value = selector.effectiveBooleanValue();
        } catch (SaxonApiException e) {
          add(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(), null, lineOf(node), columnOf(node));
          continue;
        }
        if (check.isAssert != value) {
          StringBuilder message = new StringBuilder();
          message(check.node, node, variables, check.params, message);
          String diagnosticRefs = attr(check.node, "diagnostics");
          if (diagnosticRefs != null) {
            for (String id : diagnosticRefs.trim().split("\\s+")) {
              XdmNode diagnostic = diagnostics.get(id);
              if (diagnostic != null) {
                message.append(' ');
                message(diagnostic, node, variables, check.params, message);
              }
            }
          }
          add(severity(check.node), message.toString().replaceAll("\\s+", " ").trim(), null,
              lineOf(node), columnOf(node));
        }
      }
    }

    /**
     * @return The severity given by the role or the flag of a check.
     */
    int severity(XdmNode checkNode) {
      String role = attr(checkNode, "role");
      if (role == null) {
        role = attr(checkNode, "flag");
      }
      if (role != null) {
        String r = role.trim().toLowerCase();
        if (r.equals("fatal")) {
          return DocumentPositionedInfo.SEVERITY_FATAL;
        } else if (r.startsWith("warn")) {
          return DocumentPositionedInfo.SEVERITY_WARN;
        } else if (r.startsWith("info")) {
          return DocumentPositionedInfo.SEVERITY_INFO;
        }
      }
      return DocumentPositionedInfo.SEVERITY_ERROR;
    }

    /**
     * Builds the text of a message: its text, names and values.
     */
    void message(XdmNode parent, XdmNode context, Map<String, XdmValue> variables,
        Map<String, String> params, StringBuilder message) {
      for (XdmNode child : parent.children()) {
        if (child.getNodeKind() == XdmNodeKind.TEXT) {
          message.append(child.getStringValue());
        } else if (isSch(child, "name")) {
          String path = attr(child, "path");
          message.append(messageValue("name(" + (path != null ? substitute(path, params) : ".") + ")",
              child, context, variables));
        } else if (isSch(child, "value-of")) {
          message.append(messageValue(substitute(attr(child, "select"), params), child, context, variables));
        } else if (child.getNodeKind() == XdmNodeKind.ELEMENT) {
          message(child, context, variables, params, message);
        }
      }
    }

    /**
     * @return The string value of an expression used in a message.
     */
    String messageValue(String expression, XdmNode node, XdmNode context, Map<String, XdmValue> variables) {
      if (expression == null) {
        return "";
      }
      try {
        XPathExecutable exe = messageExpressions.get(expression);
        if (exe == null) {
          exe = compiler.compile(expression);
          messageExpressions.put(expression, exe);
        }
        StringBuilder value = new StringBuilder();
        for (XdmItem item : evaluate(exe, context, variables)) {
          if (value.length() > 0) {
            value.append(' ');
          }
          value.append(item.getStringValue());
        }
        return value.toString();
      } catch (SaxonApiException e) {
        return "";
      }
    }

    /**
     * @return The line of a node; an attribute and a text give the line of their element.
     */
    int lineOf(XdmItem item) {
      if (item instanceof XdmNode) {
        XdmNode node = (XdmNode) item;
        int line = node.getLineNumber();
        if (line <= 0 && node.getParent() != null) {
          line = node.getParent().getLineNumber();
        }
        return line;
      }
      return 0;
    }

    /**
     * @return The column of a node, 0 if unknown.
     */
    int columnOf(XdmNode node) {
      int column = node.getColumnNumber();
      if (column <= 0 && node.getParent() != null && node.getNodeKind() != XdmNodeKind.ELEMENT) {
        column = node.getParent().getColumnNumber();
      }
      return Math.max(column, 0);
    }
  }
}
