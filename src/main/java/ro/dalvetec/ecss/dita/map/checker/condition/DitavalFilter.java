package ro.dalvetec.ecss.dita.map.checker.condition;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.contentcompletion.xml.CIGroupValue;
import ro.dalvetec.contentcompletion.xml.CIValue;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.conditions.ProfileConditionGroupPO;
import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetFactory;
import ro.dalvetec.ecss.dita.CILevelValue;
import ro.dalvetec.ecss.dita.ConditionResolver;
import ro.dalvetec.ecss.dita.KeysManagerBase;
import ro.dalvetec.ecss.dita.map.checker.MessageUtil;
import ro.dalvetec.ecss.dita.map.checker.ProblemReporter;
import ro.dalvetec.ecss.dita.map.checker.ReportFactory;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dita.validation.context.DocumentContext;
import ro.dalvetec.exml.validate.scanners.ScanLocationDelegate;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;
import ro.dalvetec.xml.parser.ParserCreator;

/**
 * DITAVAL based filter.
 *
 * <p>The creator of the instance of this filter needs to call after its
 * creation, the {@link #setReporter(ProblemReporter)} method
 * in order to get the problems recorded while loading the DITAVAL file.
 */
public class DitavalFilter implements ElementFilter {

  /**
   * Logger used only for debug output of failures while parsing the DITAVAL file or resolving key
   * values.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(DitavalFilter.class);
  
  /**
   * This datatype contains the pieces of data required by the
   * subject scheme checks. Namely:
   *  - enumeration definitions
   *  - key definitions
   *  - pathStacks map, the element path stacks for each document URL
   *  - the editor location key the data belongs to
   */
  private static class FilterContext {
    /**
     * Element path stacks per document, looked up with the URL passed to accept.
     */
    private LinkedHashMap<URL, List<Stack<Set<String>>>> pathStacks;
    /**
     * When null, the subject scheme value checks are skipped for the cached location.
     */
    private LinkedHashSet<EnumerationDefInfo> enumDefs;
    private LinkedHashMap<String, KeyInfo> keyDefs;
    private String editorLocationKey;
  }
  
  /**
   * The conditions read from the DITAVAL prop elements.
   */
  private List<Condition> conditions;
  
  /**
   * The actions stack.
   */
  private Stack<Integer> actionStack;
  
  /**
   * Properties stack.
   */
  private Stack<Map<String, LinkedHashSet<String>>> propStack; 
  
  /**
   * Domain names declared on the current topic or map.
   */
  private Set<String> domains = null;
  
  /**
   * The reporter.
   */
  private ProblemReporter reporter;
  
  /**
   * Indicates whether should check values.
   */
  private boolean checkValues;
  
  /**
   * Indicates whether should check prefs.
   */
  private boolean checkPrefs;
  
  /**
   * Source of declared profiling condition infos. It may be null, in which case preference checks
   * are skipped and values are split on a space.
   */
  private ProfileConditionsSetFactory conditionsSetFactory;
  
  /**
   * Problems found while loading the DITAVAL file, reported once a reporter is set.
   */
  private List<DocumentPositionedInfo> pendingReports = new ArrayList<>();

  /**
   * The filter context.
   */
  private FilterContext cache;

  /**
   * Values resolved through the keys manager, per attribute name.
   */
  private final Map<String, Map<String, List<String[]>>> valueCache = new ConcurrentHashMap<>();

  /**
   * Supplies the keys manager used to resolve attribute values.
   */
  private Supplier<? extends KeysManagerBase> keysManagerSupplier;

  /**
   * The fetched keys manager.
   */
  private volatile KeysManagerBase keysManager;

  /**
   * Filtering domains.
   */
  private Set<String> filterDomains;
  
  /**
   * This flag indicates that the filter domains should not be changed and used
   * only as provided by the setter. Initially false, it becomes true once the
   * domains are set explicitly.
   */
  private boolean domainsOverridden = false;
  
  /**
   * Filter DITAVAL system id.
   */
  private String systemId;

  /**
   * The parser the DITAVAL file is read with, null for a new default parser.
   */
  private DocumentBuilder parser;

  /**
   * Creates the parsers for later reads of DITAVAL files, null for the default parser.
   */
  private Supplier<DocumentBuilder> parserFactory;

  /**
   * The document context used when accept is given none.
   */
  private DocumentContext nodeContext;

  /**
   * DitavalFilter constructor reading the file with a given parser.
   *
   * @param parser The parser, null for a new default parser
   * @param url The ditaval file url
   * @param factory The profile conditions set factory implementation
   * @param checkValues Indication whether should check values
   * @param checkPrefs Indication whether should check preferred values
   * @param strict Strict mode flag for the parsed conditions
   */
  public DitavalFilter(final DocumentBuilder parser, final URL url, ProfileConditionsSetFactory factory,
      final boolean checkValues, final boolean checkPrefs, boolean strict) {
    this.conditions = new ArrayList<>();
    this.actionStack = new Stack<>();
    this.propStack = new Stack<>();
    this.parser = parser;
    load(url != null ? new InputSource(url.toExternalForm()) : null, factory, checkValues, checkPrefs, strict);
  }
  
  /**
   * DitavalFilter constructor.
   *
   * @param kh The keyrefHandler, may be null
   *
   * @param url The ditaval file url
   *
   * @param factory The profile conditions set factory implementation
   *
   * @param checkValues Indication whether should check values
   *
   * @param checkPrefs Indication whether should check preferred values
   *
   * @param strict Strict mode flag for the parsed conditions
   */
  public DitavalFilter(final ro.dalvetec.ecss.dita.reference.keyref.KeyrefHandler kh, final URL url, ProfileConditionsSetFactory factory, final boolean checkValues,
      final boolean checkPrefs, boolean strict) {
    // The stacks are created before loading so that a failed parse still leaves a filter that
    // accepts every element.
    this.conditions = new ArrayList<>();
    this.actionStack = new Stack<>();
    this.propStack = new Stack<>();
    if (kh != null) {
      // The keyref handler itself serves as the keys manager, and the supplier always returns the
      // same instance.
      keysManagerSupplier = () -> kh;
    }
    InputSource inputSrc = null;
    if (url != null) {
      // A null URL leaves the input null, so no conditions are read and every element is accepted.
      inputSrc = new InputSource(url.toExternalForm());
    }
    load(inputSrc, factory, checkValues, checkPrefs, strict);
  }
  
  /**
   * DitavalFilter.
   *
   * @param input DITAVAL input source
   *
   * @param factory The profile conditions set factory implementation
   *
   * @param checkValues Indication whether should check values
   *
   * @param checkPrefs Indication whether should check preferred values
   *
   * @param strict Strict mode flag for the parsed conditions
   */
  public DitavalFilter(final InputSource input, ProfileConditionsSetFactory factory,
      final boolean checkValues, final boolean checkPrefs, boolean strict) {
    this.conditions = new ArrayList<>();
    this.actionStack = new Stack<>();
    this.propStack = new Stack<>();
    // No keys manager supplier is set here, so key-resolved values stay null until
    // setKeysManagerSupplier is called.
    load(input, factory, checkValues, checkPrefs, strict);
  }
  
  /**
   * @param input the input source
   * @param factory profile conditions factory
   * @param checkValues indicates whether should check value
   * @param checkPrefs indicates whether should check preferred values
   * @param strict strict mode flag for the parsed conditions
   */
  private void load(final InputSource input, ProfileConditionsSetFactory factory,
      final boolean checkValues, final boolean checkPrefs, boolean strict) {
    // These settings are kept even when the input is null or fails to parse.
    this.conditionsSetFactory = factory;
    this.checkValues = checkValues;
    this.checkPrefs = checkPrefs;
    if (input != null) {
      try {
        // The system id is taken before parsing so that the failure report and toString can still
        // name the file.
        systemId = input.getSystemId();
        DocumentBuilder db = parser != null ? parser : ParserCreator.newDocumentBuilder();
        Document doc = db.parse(input);
        // Prop elements are collected at any depth in document order, so "declared first" means
        // first in document order.
        NodeList props = doc.getElementsByTagName("prop");
        int len = props.getLength();
        for (int i = 0; i < len; i++) {
          Element prop = (Element) props.item(i);
          Condition cond = new Condition(prop, strict);
          // only the known actions are kept
          switch (cond.getAction()) {
            case Condition.EXCLUDE:
            case Condition.INCLUDE:
            case Condition.FLAG:
              boolean toAdd = true;
              // detect original and duplicated conditions when attributes are the same, 
              // original refers to the one which is declared first in DITAVAL;
              // the duplicate is not added and a diagnostic error is reported
              for (int j = 0; j < conditions.size(); j++) {
                Condition _original;
                if ((_original = conditions.get(j)).isSameCondition(cond)) {
                  // an excluding duplicate (action 0) replaces an original with action 2
                  if (_original.getAction() == Condition.FLAG
                      && cond.getAction() == Condition.EXCLUDE) {
                    conditions.set(j, cond);
                  }
                  toAdd = false;
                  // report that there is a duplicated prop
                  pendingReports.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, MessageUtil.getMessage("dmv.dup.cond.filter",
                      _original.describe()), input.getSystemId()));
                  break;
                }
              }
              if (toAdd) {
                conditions.add(cond);
              }
              break;
          }
        }
      } catch (Exception e) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(e.toString(), e);
        }
        // Conditions added before the exception are kept. The problem waits in pendingReports
        // until a reporter is set.
        pendingReports.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, "Could not parse DITAVAL file '" + //$NON-NLS-1$
            input.getSystemId() + "'\n" + e.getMessage(), input.getSystemId())); //$NON-NLS-1$
      }
    }
  }
  
  /**
   * @see ro.dalvetec.ecss.dita.map.checker.condition.ElementFilter#accept(ro.dalvetec.ecss.dita.validation.context.DocumentContext, java.lang.String, org.xml.sax.Attributes, ro.dalvetec.exml.validate.scanners.ScanLocationDelegate, java.net.URL, java.util.Stack, boolean)
   */
  @Override
  public boolean accept(final DocumentContext ctx, String qName,
      final Attributes atts, final ScanLocationDelegate del,
      final URL documentURL, final Stack<String> parents, boolean topicRef) {
    // A topic or map root replaces the current domains. Elements below it use the domains of the
    // most recently seen root.
    String clzz = atts.getValue("class");
    if (clzz != null) {
      if (clzz.contains(" topic/topic ") || clzz.contains(" map/map ")) {
        collectDomains(atts);
      }
    }
    // Shared by the subject checks and the attribute parsing of this element, so each attribute is
    // looked up in the factory at most once per call.
    Map<String, ProfileConditionInfoPO> conditionCache = new HashMap<>();
    if (topicRef) {
      checkSubjectAttrs(ctx != null ? ctx : nodeContext, qName, atts, conditionCache, del, documentURL, parents);
    }
    // An element matched by no condition keeps the action inherited from its parent.
    int act = Condition.INCLUDE; // accepted by default
    // inherit the action of the parent element
    synchronized (actionStack) {
      if (!actionStack.isEmpty()) {
        // The conditions below can only change the action to 0, so a descendant of an excluded
        // element is always excluded.
        act = actionStack.peek();
      }
    }
    if (!conditions.isEmpty()) {
      // Values are parsed per attribute and then per group. A group name equal to the attribute
      // name holds the ungrouped values.
      Map<String, Map<String, List<String>>> parsedAttributes = parseAttributes(atts, conditionCache);
      for (String attrName : parsedAttributes.keySet()) {
        Map<String, List<String>> values = parsedAttributes.get(attrName);
        for (String attrGrName : values.keySet()) {
          //get values list for attribute and group name
          List<String> attribuVals = values.get(attrGrName);
          if (attribuVals != null) {
            int exclCnt = 0;
            // Null when no keys manager is available; it is still passed to the conditions.
            Map<String, List<String[]>> vals = keyValues(attrName);
            for (int i = 0; i < attribuVals.size(); i++) {
              String value = attribuVals.get(i);
              int a = -1;
              // The closest match wins, and because of the <= comparison a later condition wins a
              // tie. A value-specific match beats an attribute-only one, which beats an
              // unrestricted one.
              int diffDist = Integer.MAX_VALUE;
              //match current value if there is an include/exclude condition
              for (int j = 0; j < conditions.size(); j++) {
                //roll the conditions and find the action of the matched one
                Condition cond = conditions.get(j);
                int dist = cond.matches(attrName, attrGrName, value,
                    domains, vals);
                if (dist != Condition.NOT_MATCHED) {
                  dist = distance(cond, dist);
                  // is distance shorter or equal
                  // to previously processed condition
                  if (dist <= diffDist) {
                    diffDist = dist;
                    a = cond.getAction();
                  }
                }
              }
              // Values matched by no condition, or whose winning match is not 0, count as kept.
              if (a == Condition.EXCLUDE) {
                //if matches rules for exclusion, increase the exclude count
                exclCnt++;
              }
            }
            // The element is excluded only when every value of one attribute group is excluded.
            // For example, platform="win linux" with only win excluded stays; with both excluded
            // it is dropped.
            if (attribuVals.size() == exclCnt) {
              act = Condition.EXCLUDE;
              break;
            }
          }
        }
      }
    }
    synchronized (actionStack) {
      // Pushed even for excluded elements, so that descendants inherit the action and isExcluded
      // reports it until pop.
      actionStack.push(act);
      return act == Condition.FLAG || act == Condition.INCLUDE;
    }
  }
  
  /**
   * Ranks a match, where smaller means closer. Value-specific matches keep their own distance,
   * attribute-only conditions rank after all of them, and unrestricted conditions rank last.
   */
  private static int distance(Condition cond, int dist) {
    if (cond.isUnrestricted()) {
      return Integer.MAX_VALUE;
    } else if (cond.isAttributeOnly()) { // attribute only
      return Integer.MAX_VALUE - 1;
    } else {
      return dist;
    }
  }
  
  /**
   * Gets the values resolved through the keys manager for an attribute,
   * cached per attribute name.
   *
   * @param attrName the attribute name for value check
   * @return resolved values map if any
   */
  private Map<String, List<String[]>> keyValues(final String attrName) {
    // The cache is keyed by attribute name only and is emptied by clearCache.
    Map<String, List<String[]>> result = valueCache.get(attrName);
    if (result == null && keysManagerSupplier != null) {
      try {
        // The manager is fetched lazily and kept until clearCache. Two threads may both fetch it.
        if (keysManager == null) {
          this.keysManager = keysManagerSupplier.get();
        }
        if (keysManager != null) {
          result = buildValueMap(ConditionResolver.resolve(keysManager, null, attrName, null));
        }
      } catch (Exception e) {
        LOGGER.debug(e.getMessage(), e);
        // The value map construction has failed, so stop all further
        // attempts until the next reset
        result = Collections.emptyMap();
      }
      // A null result, when there is no supplier or the supplier gave no manager, is not cached,
      // so the lookup is retried on the next call.
      if (result != null) {
        valueCache.put(attrName, result);
      }
    }
    return result;
  }

  /**
   * Builds a value map from the given key resolution result.
   *
   * @param result the key resolution result
   *
   * @return the value map
   */
  private static Map<String, List<String[]>> buildValueMap(final ConditionResolver.ConditionResult result) {
    final Map<String, List<String[]>> valMap = new HashMap<>();
    List<CIValue> vals = result != null ? result.getValues() : null;
    if (vals != null) {
      for (Iterator<CIValue> iVal = vals.iterator(); iVal.hasNext(); ) {
        final CIValue val = iVal.next();
        // Only level values with a parent path are kept. A value found under two parent paths maps
        // to a list of both paths.
        if (val instanceof CILevelValue) {
          String[] parentPath = ((CILevelValue)val).getParentPath();
          if (parentPath != null) {
            valMap.computeIfAbsent(val.getValue(), k -> new ArrayList<>(1)).add(parentPath);
          }
        }
      }
    }
    return valMap;
  }

  /**
   * Sets the supplier of KeysManager objects and resets the cache.
   *
   * @param f The keys manager supplier
   */
  public void setKeysManagerSupplier(final Supplier<? extends KeysManagerBase> f) {
    this.keysManagerSupplier = f;
    clearCache();
  }

  /**
   * Resets the ditaval cache state.
   * Clears the existing value map, forcing a rebuild of the same from
   * the installed KeysManager supplier. Also clears the retained KeysManager
   * object so that it is fetched again on the next lookup.
   */
  public void clearCache() {
    this.keysManager = null;
    valueCache.clear();
  }

  /**
   * @return Supplier of KeysManager objects
   */
  public Supplier<? extends KeysManagerBase> getKeysManagerSupplier() {
    return this.keysManagerSupplier;
  }

  /**
   * Gets profiling domains from atts.
   *
   * @param atts the topic or map element attributes
   */
  private void collectDomains(final Attributes atts) {
    // Reset first, so a root without domains or specializations leaves the domains null.
    domains = null;
    String domainsValue = atts.getValue("domains");
    String specializationsValue = atts.getValue("specializations");
    if (domainsValue != null || specializationsValue != null) {
      // there are some domains set on topic/map
      domains = Condition.collectProps(domainsValue, specializationsValue);
    }
    //Use the domains set by default.
    if (!domainsOverridden) {
      // Rebuilt on every topic or map root from the default attributes plus that root's domains.
      // After setDomains is called, it is left untouched.
      filterDomains = new HashSet<>();
      filterDomains.addAll(Condition.defaultAttributes);
      if (domains != null && !domains.isEmpty()) {
        filterDomains.addAll(domains);
      }
    }
  }
  
  /**
   * Validate subject attributes on element declaration by subject scheme maps.
   *
   * @param ctx the document context, may be null
   * @param qName the element name
   * @param atts the attributes
   * @param propConds cache of profiling condition infos by attribute name
   * @param del the scan location delegate
   * @param documentURL the document url
   * @param parents the list of parents
   */
  private void checkSubjectAttrs(final DocumentContext ctx, String qName,
      final Attributes atts,
      final Map<String, ProfileConditionInfoPO> propConds,
      final ScanLocationDelegate del,
      final URL documentURL,
      final Stack<String> parents) {
    // The cached context is reused for as long as documents share this editor location key.
    String locationKey = URLUtil.getEditorLocationKey(documentURL, false);
    // the cached context belongs to another editor location
    if (cache != null && !Equaler.verifyEquals(cache.editorLocationKey, locationKey)) {
      cache = null;
    }
    if (cache == null) {
      cache = new FilterContext();
      // The context is cached even when ctx is null. That disables the subject scheme checks until
      // the location key changes.
      if (ctx != null) {
        cache.enumDefs = ctx.getEnumerationDefs();
        cache.keyDefs = ctx.getKeyDefs();
        cache.pathStacks = ctx.getPathStacks();
      }
      cache.editorLocationKey = locationKey;
    }
    if (cache != null && cache.enumDefs != null) {
      int attrCount = atts.getLength();
      // collect values and check it on attributes
      List<Stack<Set<String>>> allPathElem = null;
      if (cache.pathStacks != null) {
        allPathElem = cache.pathStacks.get(documentURL);
      }
      for (int i = 0; i < attrCount; i++) {
        String aName = atts.getQName(i);
        ConditionResolver.ConditionResult m = ConditionResolver.lookup(
            cache.enumDefs, cache.keyDefs, allPathElem, qName, aName);
        // Null means the attribute has no subject scheme binding. An empty list means a binding
        // that allows no value, so any non-blank value is rejected.
        List<CIValue> refVals = m != null ? m.getValues() : null;
        if (refVals != null && !refVals.isEmpty()) {
          String aValue = atts.getValue(i);
          LinkedHashMap<String, List<String>> vls = ValueParser.parseAll(null, aValue, " ", null, true);
          int multiplesSize = vls.size();
          // For a single-valued attribute one report is made when there are several groups, or one
          // group holding several values, such as "a b".
          if (m != null && Boolean.FALSE.equals(m.isMultiple())
              && (multiplesSize > 1 || (multiplesSize == 1 && vls.values().iterator().next().size() > 1))) {
            report(MessageUtil.getMessage("dmv.prof.sbj.attr.mult.val.confl", aName), documentURL, del, "DITA_SPECS", parents, //$NON-NLS-1$
                2, "dmv.prof.sbj.attr.mult.val.confl");
          }
          Set<String> groups = vls.keySet();
          for (String g : groups) {
            // go through all set values of attribute
            List<String> vs = vls.get(g);
            // find in allowed values and alert if not found
            if (g != null && vs != null) {
              checkGroupValues(g, vs, refVals, aName, del, documentURL, parents);
            } else if (vs != null) {
              checkPlainValues(vs, refVals, aName, del, documentURL, parents);
            }
          }
        } else if (refVals != null && refVals.isEmpty()) {
          String attVal = atts.getValue(i);
          if (attVal != null && attVal.trim().length() > 0) {
            report(MessageUtil.getMessage("dmv.prof.sbj.attr.val.rej.all", aName), //$NON-NLS-1$
                documentURL, del, "DITA_SPECS", parents, //$NON-NLS-1$
                2, "dmv.prof.sbj.attr.val.rej.all");
          }
        }
      }
    }
    if (checkValues || checkPrefs) {
      checkAttributes(checkValues, checkPrefs, atts, del, documentURL, parents, propConds);
    }
  }

  /**
   * Checks the attribute values that are not part of a group against the
   * allowed values which are not group values. Reports an error for each
   * value that is not allowed.
   *
   * @param vs the attribute values
   * @param refVals the allowed values
   * @param aName the attribute name
   * @param del the scan location delegate
   * @param documentURL the URL of document for reporting
   * @param parents the stack of topic and map parents
   */
  private void checkPlainValues(List<String> vs, final List<CIValue> refVals,
      String aName, ScanLocationDelegate del, URL documentURL, Stack<String> parents) {
    // start validation per vs item value
    // remove from allowed values search references which are parts of a group
    List<CIValue> singleValues = refVals.stream().filter(
        vl -> !(vl instanceof CIGroupValue)).collect(Collectors.toList());
    // Group values are excluded from the match, so a plain value equal to a group member is still
    // rejected. The report lists every allowed value, group ones included.
    for (int i2 = 0, size = vs.size(); i2 < size; i2++) {
      boolean ok = false;
      String valueItem = vs.get(i2);
      for (int j = 0; j < singleValues.size(); j++) {
        // allow all allowed by enumeration and by subjec scheme values
        CIValue v = singleValues.get(j);
        ok = valueItem.equals(v.getValue());
        if (ok) {
          break;
        }
      }
      if (!ok) {
        report(MessageUtil.getMessage("dmv.prof.sbj.attr.val.rej", valueItem, aName, ValueParser.joinValues(refVals)), //$NON-NLS-1$
            documentURL, del, "DITA_SPECS", parents, //$NON-NLS-1$
            2, "dmv.prof.sbj.attr.val.rej");
      }
    }
  }

  //Check group attribute values for attribute.
  private void checkGroupValues(final String g, final List<String> vs,
      final List<CIValue> refVals, String aName, ScanLocationDelegate del, URL documentURL,
      Stack<String> parents) {
    // Only values of the same group are allowed. For example, group "os" with value "linux" is
    // reported as "os(linux)".
    List<CIValue> groupRels = refVals.stream()
        .filter(vl -> vl instanceof CIGroupValue && g.equals(((CIGroupValue)vl).getGroupName()))
        .collect(Collectors.toList());
    // do the same value matching, among the values of the group
    for (int i = 0, size = vs.size(); i < size; i++) {
      String si = vs.get(i);
      boolean hit = false;
      for (int j = 0; j < groupRels.size(); j++) {
        hit = si.equals(groupRels.get(j).getValue());
        if (hit) {
          break;
        }
      }
      if (!hit) {
        String grAtVal = g + "(" + si + ")";
        report(MessageUtil.getMessage("dmv.prof.sbj.attr.val.rej", grAtVal, aName,
            ValueParser.joinValues(refVals)),
            documentURL, del, "DITA_SPECS", parents, 2, //$NON-NLS-1$
            "dmv.prof.sbj.attr.val.rej");
      }
    }
  }
  
  /**
   * Check the declared attributes. 
   *
   * @param checkValues true to validate attribute value
   * @param checkPrefs true to check preferred values
   * @param atts the attributes
   * @param del the scan location delegate
   * @param documentURL the URL of document for reporting
   * @param parents the stack of topic and map parents
   * @param propConds cache of profiling condition infos by attribute name
   */
  private void checkAttributes(final boolean checkValues,
      final boolean checkPrefs, final Attributes atts, final ScanLocationDelegate del,
      final URL documentURL, final Stack<String> parents,
      final Map<String, ProfileConditionInfoPO> propConds) {
    // Only attributes known by default or declared by the current domains are checked. Any other
    // attribute is ignored without a report.
    Set<String> validAtts = Condition.withDefaults(domains);
    // Stays null when no attribute yields values. A null entry is still pushed, keeping one entry
    // per element, and checkInnerConditions skips it.
    Map<String, LinkedHashSet<String>> props = null; // later collect props
    for (int i = 0, atCount =  atts.getLength(); i < atCount; i++) {
      String aName = atts.getQName(i);
      String aValue = atts.getValue(i);
      // validate attribute name
      // no need to alert if not of domains
      if (validAtts.contains(aName)) {
        Map<String, List<String>> ps = checkAttribute(checkValues, checkPrefs, aName, aValue,
            del, documentURL, parents, propConds);
        if (ps != null) {
          if (props == null) {
            props = new LinkedHashMap<>();
          }
          Set<String> gs = ps.keySet();
          // Groups with the same name coming from different attributes are merged into one set of
          // values, in first-seen order.
          for (String g : gs) {
            List<String> vs = ps.get(g);
            LinkedHashSet<String> previousValues;
            if ((previousValues = props.get(g)) != null) {
              previousValues.addAll(vs);
            } else {
              props.put(g, new LinkedHashSet<>(vs));
            }
          }
        }
      }
    }
    // the collected values are checked against by the descendant elements
    propStack.push(props);
  }

  /**
   * Check single attribute (one of the attributes).
   *
   * @param checkValues true to validate attribute value
   * @param checkPrefs true to check preferred values
   * @param atName attribute name
   * @param value attribute value
   * @param del the scan location delegate
   * @param documentURL the URL of document for reporting
   * @param parents to for the element to be validated
   * @param propConds cache of profiling condition infos by attribute name
   * 
   * @return the parsed values, grouped, or null for an empty value
   */
  private Map<String, List<String>> checkAttribute(final boolean checkValues,
      final boolean checkPrefs, String atName, final String value,
      final ScanLocationDelegate del, final URL documentURL, final Stack<String> parents,
      final Map<String, ProfileConditionInfoPO> propConds) {
    LinkedHashMap<String, List<String>> groups = null;
    // alert if attribute value is not allowed by declared Profile conditions
    if (checkPrefs) {
      // Reported even when the value is blank.
      ProfileConditionInfoPO attrInfo = getAttributeInfo(atName, propConds);
      if (attrInfo == null) {
        // report attribute is not included in conditions info
        report(MessageUtil.getMessage("dmv.prof.attr.prefs.undef", atName), //$NON-NLS-1$
            documentURL, del, "CND_PREF", parents, 1, //$NON-NLS-1$
            "dmv.prof.attr.prefs.undef");
      }
    }
    // Blank values are not parsed. They add nothing to the collected values and get no preference
    // or inner checks.
    if (value != null && (value.length() == 0 || value.trim().length() == 0)) {
      // report empty attribute value
      if (checkValues) {
        report(MessageUtil.getMessage("dmv.prof.attr.empty.value", atName), //$NON-NLS-1$
            documentURL, del, "CND", parents, 1, //$NON-NLS-1$
            "dmv.prof.attr.empty.value");
      }
    } else { // alert if value is not allowed by declared Profile conditions
      ProfileConditionInfoPO attrInfo = getAttributeInfo(atName, propConds);
      // Each attribute is split on the separator of its condition info, or on a space when it has
      // none.
      String sep = attrInfo == null ? " " : attrInfo.getValuesSeparator(); //$NON-NLS-1$
      groups = ValueParser.parse(atName, value, sep, null);
      if (groups != null) {
        // report if declared Profile conditions and current domain values conflict
        if (checkPrefs && conditionsSetFactory != null) {
          checkPrefValues(atName, groups, conditionsSetFactory.getConditionInfos(), del, documentURL, parents);
        }
        // check the values against those set on the ancestors
        if (checkValues) {
          // This runs before the current element's values are pushed, so it compares only against
          // ancestors.
          checkInnerConditions(atName, groups, del, documentURL, parents);
        }
      }
    }
    return groups;
  }
  
  /**
   * Checks the values against the preferred values of the profiling attribute.
   *
   * @param aName attribute name
   * @param values group name to list of values map
   * @param infos the list of profile conditions info objects from conditions set
   * @param del the scan location delegate
   * @param documentURL the URL of document for reporting
   * @param parents the list of parents for element to validate
   */
  private void checkPrefValues(String aName, LinkedHashMap<String, List<String>> values,
      List<ProfileConditionInfoPO> infos, ScanLocationDelegate del, URL documentURL, Stack<String> parents) {
    // find condition info for attribute by its name, this is used for values preference check
    ProfileConditionInfoPO attrInfo = findAttributeInfo(aName, infos);
    if (attrInfo != null) {
      // alert if attribute value is not in preferred values of declared obj info
      ProfileConditionValuePO[] infoVals = attrInfo.getAllowedValues();
      // Set only when one group holds more than one value. Several groups with one value each do
      // not count.
      boolean multiples = false;
      for (String k : values.keySet()) {
        List<String> vls = values.get(k);
        if (vls.size() > 1) {
          multiples = true;
        }
        // A key equal to the attribute name holds the ungrouped values.
        if (aName.equals(k)) {
          checkPrefValue(aName, vls, del, documentURL, parents, infoVals);
        } else {
          checkGroupPrefValue(aName, k, vls, del, documentURL, parents, infoVals);
        }
      }
      if (!attrInfo.isAllowsMultipleValues() && multiples) {
        // show error attribute does not allow multiple values
        report(MessageUtil.getMessage("dmv.prof.attr.val.prefs.confl", aName), //$NON-NLS-1$
            documentURL, del, "CND_PREF", parents, 1, //$NON-NLS-1$
            "dmv.prof.attr.val.prefs.confl");
      }
    }
  }

  private void checkPrefValue(String aName, List<String> vls, ScanLocationDelegate del,
      URL documentURL, Stack<String> parents,
      final ProfileConditionValuePO[] infoVals) {
    for (String value : vls) {
      boolean valIsPrefered = false;
      for (int i = 0; i < infoVals.length; i ++) {
        ProfileConditionValuePO po = infoVals[i];
        // Group entries are skipped, so a plain value only matches non-group preferred values.
        if (po instanceof ProfileConditionGroupPO) {
          continue;
        }
        if (value.equals(po.getValue())) {
          valIsPrefered = true;
          break;
        }
      }
      if (!valIsPrefered) {
        report(MessageUtil.getMessage("dmv.prof.attr.val.prefs.undef", value, aName),//$NON-NLS-1$
            documentURL, del, "CND_PREF", parents, 1,//$NON-NLS-1$
            "dmv.prof.attr.val.prefs.undef");
      }
    }
  }

  private void checkGroupPrefValue(String aName, String k, List<String> vls,
      ScanLocationDelegate del, URL documentURL, Stack<String> parents,
      final ProfileConditionValuePO[] infoVals) {
    for (String value : vls) {
      boolean valIsPrefered = false;
      for (int i = 0; i < infoVals.length; i ++) {
        if (infoVals[i] instanceof ProfileConditionGroupPO) {
          ProfileConditionGroupPO po = (ProfileConditionGroupPO) infoVals[i];
          // Both the group name and the value must match a group entry.
          if (Equaler.verifyEquals(po.getGroupAttribute(), k) 
              && Equaler.verifyEquals(po.getValue(), value)) {
            valIsPrefered = true;
            break;
          }
        }
      }
      if (!valIsPrefered) {
        report(MessageUtil.getMessage("dmv.prof.group.val.prefs.undef", k, value, aName),//$NON-NLS-1$
            documentURL, del, "CND_PREF", parents, 1,//$NON-NLS-1$
            "dmv.prof.group.val.prefs.undef");
      }
    }
  }
  
  /**
   * Checks that the values set on the element for an attribute or group are
   * among the values set for the same attribute or group on the nearest
   * ancestor that sets it. Reports a warning for the first value that is not.
   * 
   * @param aName attribute name
   * @param values values map (grouped)
   * @param del the scan location delegate
   * @param documentURL the URL of document for reporting
   * @param parents the list of parents for the element to validate
   */
  private void checkInnerConditions(String aName, Map<String, List<String>> values, ScanLocationDelegate del, URL documentURL, Stack<String> parents) {
    Set<String> checked = new HashSet<>();
    // Walks from the nearest ancestor outward.
    for (int i = propStack.size() - 1; i >= 0; i--) {
      Map<String, LinkedHashSet<String>> prev = propStack.get(i);
      if (prev == null) {
        continue;
      }
      Set<String> innerKeys = prev.keySet();
      for (String key : innerKeys) {
        // Each key is checked only against the nearest ancestor that sets it. For example, with
        // parent "linux" and grandparent "linux win", a child value "win" is reported against
        // "linux".
        if (checked.contains(key)) {
          continue;
        }
        checked.add(key);
        List<String> vls = values.get(key);
        if (vls == null) {
          continue;
        }
        LinkedHashSet<String> allowedInner = prev.get(key);
        for (int j = 0; j < vls.size(); j ++) {
          String value = vls.get(j);
          if (!allowedInner.contains(value)) {
            if (aName.equals(key)) {
              // attribute violates inner cond values
              report(MessageUtil.getMessage("dmv.prof.attr.innef.cond", value, aName, join(allowedInner)),
                  documentURL, del, "CND" ,parents, 1,
                  "dmv.prof.attr.innef.cond");
            } else {
              // group attribute violates inner cond values
              report(MessageUtil.getMessage("dmv.prof.attr.group.innef.cond", key, value, aName, 
                  join(allowedInner)), documentURL, del, "CND" ,parents, 1, "dmv.prof.attr.group.innef.cond");
            }
            // At most one report per key, for the first value that is not allowed.
            break;
          }
        }
      }
    }
  }
  
  /**
   * Parse all values of attributes delimited by their separator.
   * 
   * @param atts the atts
   * @param mapping cache of profiling condition infos by attribute name
   * 
   * @return parsed attributes
   */
  private Map<String, Map<String, List<String>>> parseAttributes(final Attributes atts,
      final Map<String, ProfileConditionInfoPO> mapping) {
    Map<String, Map<String, List<String>>> attrsValues = new LinkedHashMap<>();
    int attrCount = atts.getLength();
    for (int i = 0; i < attrCount; i++) {
      String aName = atts.getQName(i);
      String aValue = atts.getValue(i);
      ProfileConditionInfoPO info = getAttributeInfo(aName, mapping);
      // Every attribute is parsed, whatever its name. Whether it matters is decided by the
      // conditions during matching.
      attrsValues.put(aName, ValueParser.parse(aName, aValue, info == null ? " " : info.getValuesSeparator(), filterDomains));
    }
    return attrsValues;
  }

  /**
   * Tries to find attribute info in local cache, filling it if not found.
   *
   * @param AName Qname of the attribute
   * @param conditionCache cached profiling conditions
   *
   * @return found attribute info
   */
  private ProfileConditionInfoPO getAttributeInfo(String AName,
      final Map<String, ProfileConditionInfoPO> conditionCache) {
    ProfileConditionInfoPO attrInfo = null;
    // containsKey is used so that a cached null, meaning no info, is not looked up again.
    if (conditionCache.containsKey(AName)) {
      attrInfo = conditionCache.get(AName);
    } else {
      // tries to find attribute profile conditions info in conditions set factory
      if (conditionsSetFactory != null) {
        // Without a factory nothing is cached and null is returned.
        attrInfo = findAttributeInfo(AName, conditionsSetFactory.getConditionInfos());
        conditionCache.put(AName, attrInfo);
      }
    }
    return attrInfo;
  }

  /**
   * Finds the profiling condition info for an attribute.
   *
   * @param AName the attribute name
   * @param currentPropInfos the profiling condition infos
   * @return the info having the attribute name, or null
   */
  private static ProfileConditionInfoPO findAttributeInfo(String AName, 
      List<ProfileConditionInfoPO> currentPropInfos) {
    ProfileConditionInfoPO attrInfo = null;
    // tries to find attribute profile conditions info by its name
    for (ProfileConditionInfoPO info : currentPropInfos) {
      String attrName = info.getAttributeName();
      if (AName.equals(attrName)) {
        attrInfo = info;
        break;
      }
    }
    return attrInfo;
  }
  
  /**
   * Report message.
   * 
   * @param msg message context
   * @param documentURL document URL
   * @param del scan location delegate
   * @param docType the problem type
   * @param parents stack of parent elements
   * @param lvl level of the problem
   * @param msgKey the message key
   */
  private void report(String msg,
      URL documentURL,
      ScanLocationDelegate del,
      String docType,
      Stack<String> parents,
      int lvl,
      String msgKey) {
    // Without a reporter, problems found while scanning are dropped. Only problems from loading
    // are queued for later.
    if (reporter != null) {
      DocumentPositionedInfo dpi = ReportFactory.create(
          lvl, msg, null, null, null, parents, del,
          documentURL.toString(), docType, msgKey);
      reporter.report(dpi);
    }
  }
  
  /**
   * Joins the values with spaces.
   *
   * @param set the values
   * @return the joined values
   */
  private static String join(LinkedHashSet<String> set) {
    StringBuilder sb = new StringBuilder();
    Iterator<String> it = set.iterator();
    int i = 0;
    int l = set.size();
    while (it.hasNext()) {
      sb.append(it.next());
      // Adds no trailing space; for example, {a, b} gives "a b".
      if (i < l - 1) {
        sb.append(" ");
      }
      i++;
    }
    return sb.toString();
  }

  /**
   * Pops some information from the stack.
   */
  @Override
  public void pop() {
    synchronized (actionStack) {
      // An extra pop on an empty stack is ignored.
      if (!actionStack.isEmpty()) {
        actionStack.pop();
      }
    }
    if (!propStack.isEmpty()) {
      propStack.pop();
    }
  }
  
  /**
   * Clears the element stacks, so the filter starts again as for a new document.
   */
  @Override
  public void reset() {
    synchronized (actionStack) {
      actionStack.clear();
    }
    propStack.clear();
  }

  /**
   * @param factory Creates the parsers for later reads of DITAVAL files.
   */
  public void setParserFactory(Supplier<DocumentBuilder> factory) {
    this.parserFactory = factory;
  }

  /**
   * @return Creates the parsers for later reads of DITAVAL files, may be null.
   */
  public Supplier<DocumentBuilder> getParserFactory() {
    return parserFactory;
  }

  /**
   * @param context The document context used when accept is given none.
   */
  public void setNodeContext(DocumentContext context) {
    this.nodeContext = context;
  }

  /**
   * @see ro.dalvetec.ecss.dita.map.checker.condition.ElementFilter#isExcluded()
   */
  @Override
  public boolean isExcluded() {
    boolean isExcluded = false;
    synchronized (actionStack) {
      if (!actionStack.isEmpty()) {
        // Reflects the most recently accepted element that has not been popped. It is false when
        // nothing was accepted.
        isExcluded = actionStack.peek() == Condition.EXCLUDE;
      }
    }
    return isExcluded;
  }
  
  /**
   * Sets a reporter.
   * 
   * @param reporter The reporter.
   */
  public void setReporter(ProblemReporter reporter) {
    ProblemReporter oldReporter = this.reporter;
    this.reporter = reporter;
    // Pending problems are sent only to a new non-null reporter. The list is not cleared, so
    // switching to another reporter sends them again.
    if (!pendingReports.isEmpty() 
        && reporter != null
        && reporter != oldReporter) {
      //Now we can report problems
      for (int i = 0; i < pendingReports.size(); i++) {
        reporter.report(pendingReports.get(i));
      }
    }
  }
  
  /**
   * Gives the list of filtering domains.
   * 
   * @param filteringDomains the filtering domains
   */
  public void setDomains(Set<String> filteringDomains) {
    filterDomains = filteringDomains;
    // Keeps the domains found in the processed documents from replacing
    // the explicitly set ones.
    domainsOverridden = true;
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Prints "Filter: null" when there is no system id.
    return "Filter: " + (systemId != null ? URLUtil.extractFileName(systemId) : null);
  }
  
  /**
   * @return The DITAVAL system ID.
   */
  public String getSystemId() {
    return systemId;
  }
}
