package ro.dalvetec.ecss.dita;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.conditions.AuthorDocumentProvider;
import ro.dalvetec.ecss.conditions.ConditionsSetFactory;
import ro.dalvetec.ecss.conditions.NodeCondition;
import ro.dalvetec.ecss.conditions.ProfileCondition;
import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.ecss.conditions.ProfilingAttributeStylePO;
import ro.dalvetec.ecss.conditions.ProfilingAttributesFinder;
import ro.dalvetec.ecss.conditions.style.ConditionStyle;
import ro.dalvetec.ecss.css.GeneratedNode;
import ro.dalvetec.ecss.dita.map.checker.condition.ElementFilter;
import ro.dalvetec.ecss.dita.reference.ditavalref.DitavalrefStackUtil;
import ro.dalvetec.ecss.dita.reference.keyref.AuthorElementWrapper;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.view.graphics.Color;
import ro.dalvetec.exml.view.graphics.ColorUtil;

/**
 * Manages the profiled conditions.
 */
public class ProfileConditionsManager {
  
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(ProfileConditionsManager.class.getName());
  
  /**
   * The author document provider.
   */
  private final AuthorDocumentProvider documentProvider;
  
  /**
   * The element filters cache.
   */
  private final ElementFilterCache cache = new ElementFilterCache();
  
  /**
   * Node stacks computed so far.
   */
  private final WeakHashMap<AuthorNode, Stack<String>> nodeStacks = new WeakHashMap<>();
  
  /**
   * Query parameters supplier.
   */
  private Supplier<Map<String, String>> queryParamsSupplier;

  /**
   * The profiling styles cache.
   */
  private final Map<String, List<ProfilingAttributeStylePO>> profilingStylesCache =
      new HashMap<>();
  
  /**
   * Conditions URLs.
   */
  private List<URL> conditionsUrls;
  
  /**
   * <code>true</code> if conditions have been initialized.
   */
  private boolean conditionsInitialized;
  
  /**
   * Ignored attributes.
   */
  private Set<String> ignoredAttributeNames;
  
  /**
   * <code>true</code> if it's a DITA map.
   */
  private Boolean ditaMapFlag;

  /**
   * <code>true</code> if the stack was loaded.
   */
  private boolean stackLoaded;
  /**
   * The stack read from the query parameters.
   */
  private Stack<String> keyScopeStack;
  
  /**
   * Constructor.
   * 
   * @param documentProvider the author document provider.
   */
  public ProfileConditionsManager(AuthorDocumentProvider documentProvider) {
    // The provider may be null; every later use checks it before reading the document.
    this.documentProvider = documentProvider;
  }

  /**
   * Reloads the conditions URLs.
   */
  public void reloadConditionsUrls() {
    // Settings are read outside the lock; only the swap of the list is synchronized, so readers
    // see either the whole old list or the whole new one.
    List<URL> newUrls = DitavalProfilingUtil.getAutoApplyDitavalFiles();
    synchronized (this) {
      conditionsUrls = newUrls;
    }
  }
  
  /**
   * Get whether the author node is excluded or not.
   * 
   * @param authorNode        the author node
   * @param conditionSet      the conditions set
   * @param conditionsFactory the conditions set factory
   * 
   * @return <code>true</code> if excluded
   */
  public synchronized boolean isNodeExcluded(
      AuthorNode authorNode,
      ProfileConditionsSetInfoPO conditionSet,
      ConditionsSetFactory conditionsFactory) {
    // Filters are shared per stack string, so nodes with the same stack reuse one filter built
    // once.
    ElementFilter checker = getChecker(authorNode, conditionSet, conditionsFactory);
    // Only nodes of type 0 are checked, and the cast to AuthorElement below relies on this test.
    if (checker != null && authorNode.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
      // We have Profiling
      boolean filtered = !checker.accept(
          null,
          authorNode.getName(),
          new AuthorElementWrapper(
              (AuthorElement) authorNode),
          null,
          authorNode.getXMLBaseURL(),
          null,
          false);
      
      // The filter comes from a shared cache, so its state is cleared after each check to keep it
      // from affecting the next node. This relies on the method being synchronized.
      checker.reset();
      
      return filtered;

    } else {
      // Everything is allowed.
      return false;
    }
  }

  /**
   * Gets the element filter (checker) for the given author node.
   * 
   * @param authorNode          the author node for which to create the checker
   * @param conditionSet        the conditions set
   * @param conditionSetFactory the conditions set factory
   * 
   * @return the element filter
   */
  private ElementFilter getChecker(
      AuthorNode authorNode,
      ProfileConditionsSetInfoPO conditionSet,
      ConditionsSetFactory conditionSetFactory) {
    ElementFilter merged = null;
    Stack<String> stack = getNodeStack(authorNode);
    String stackString = DitavalProfilingUtil.stackToString(stack);
    // The cache key is the text form of the stack, so two stacks with equal text share one filter.
    merged = cache.get(stackString);
    if (merged == null) {
      // Make sure the profiling styles are loaded for this stack.
      loadStyles(authorNode, conditionSet);
      
      // Load the needed element filters.
      merged = DitavalProfilingUtil.createConditionFilter(
          authorNode, stack, conditionSet, conditionSetFactory);
      cache.put(stackString, merged);
    }
    
    return merged;
  }

  /**
   * Sets the query parameters supplier.
   *
   * @param queryParamsSupplier the supplier of query parameters.
   */
  public synchronized void setQueryParamsSupplier(Supplier<Map<String, String>> queryParamsSupplier) {
    this.queryParamsSupplier = queryParamsSupplier;
    // A new supplier can yield a different stack, so the stack read earlier and the filters built
    // from it are dropped. Cached styles are kept.
    clearStackCache();
    flushCache();
  }

  /**
   * Reset
   */
  public synchronized void reset() {
    // This keeps the ignored attributes and their initialized flag; resetAll clears those but
    // keeps the styles cache.
    nodeStacks.clear();
    resetCache();
    flushCache();
    
    profilingStylesCache.clear();
  }

  /**
   * Clear the profiling styles from cache.
   */
  public synchronized void clearProfilingStyles() {
    profilingStylesCache.clear();
    flushCache();
  }

  /**
   * Reset everything.
   */
  public synchronized void resetAll() {
    nodeStacks.clear();
    resetCache();
    
    conditionsInitialized = false;
    ignoredAttributeNames = null;

    flushCache();
  }

  /**
   * Invalidates the computed stack of a node, when the document is a DITA map.
   * 
   * @param authorNode The node.
   */
  public synchronized void invalidateNodeStack(AuthorNode authorNode) {
    // Per-node stacks exist only for maps; other documents use the single stack read from the
    // query parameters.
    if (isDitaMap()) {
      DitavalProfilingUtil.clearConditionStacks(nodeStacks, authorNode);
    }
  }

  /**
   * Clear the profiling styles from cache, keeping the element filters.
   */
  public synchronized void discardProfilingStyles() {
    profilingStylesCache.clear();
  }

  /**
   * Check if a node is DITA map.
   * 
   * @return <code>true</code> if it is DITA map.
   */
  public synchronized boolean isDitaMap() {

    
    // When profiling is off, false is returned without caching, so the flag is still computed the
    // first time it is needed once profiling is on.
    if (!DitavalProfilingUtil.isProfilingEnabled()) {
      return false;
    }

    // The answer is cached until resetCache. If there is no document or root yet, nothing is
    // cached and later calls try again.
    if (ditaMapFlag != null) {
      return ditaMapFlag.booleanValue();
    } else {
      if (documentProvider != null) {
        AuthorDocument doc = documentProvider.getAuthorDocument();
        if (doc != null) {
          // Decide on the root element class
          AuthorElement authorRootElement = doc.getRootElement();
          if (authorRootElement != null) {
            AttrValue classAttr = authorRootElement.getAttribute("class");
            // The surrounding spaces match a whole class token. For example, "- map/map
            // bookmap/bookmap " matches, but a token such as "map/mapx" does not.
            ditaMapFlag = classAttr != null 
                && classAttr.getValue().contains(" map/map ");
            return ditaMapFlag.booleanValue();
          }
        }
      }
    }
    
    return false;
  }
  
  /**
   * Check if a node uses DITAVAL
   * 
   * @return <code>true</code> if it is DITAVAL
   */
  public synchronized boolean usesDitaval() {
    
    if (!DitavalProfilingUtil.isProfilingEnabled()) {
      return false;
    }
    
    // Maps use per-node stacks, so a map never counts as using DITAVAL here, even if query
    // parameters carry a stack.
    if (isDitaMap()) {
      return false;
    }
    
   Stack<String> stack = getStack();
   
   return stack != null && !stack.isEmpty();
  }

  /**
   * Get the stack for a node.
   * 
   * @param authorNode The node.
   * 
   * @return The stack.
   */
  private Stack<String> getNodeStack(AuthorNode authorNode) {
    if (!DitavalProfilingUtil.isProfilingEnabled()) {
      return null;
    }
    // Node stacks are memoized in nodeStacks, a weak map, so entries go away with their nodes.
    if (isDitaMap()) {
      return DitavalProfilingUtil.getConditionStack(
          authorNode, true, null, nodeStacks);
    } else {
      return getStack();
    }
  }

  /**
   * Gets or loads the stack.
   *
   * @return the stack
   */
  private Stack<String> getStack() {
    // The stack is read only once. A null result is kept as well, so query parameters are not read
    // again until clearStackCache.
    if (!stackLoaded) {
      keyScopeStack = DitavalrefStackUtil.readStack(getQueryParams());
      stackLoaded = true;
    }
    return keyScopeStack;
  }

  /**
   * Resets flag caches.
   */
  private void resetCache() {
    ditaMapFlag = null;
    clearStackCache();
  }

  /**
   * Reset the cache.
   */
  private void clearStackCache() {
    stackLoaded = false;
    keyScopeStack = null;
  }
  
  /**
   * @return {@code true} if the manager has some conditions.
   */
  public boolean hasConditions() {

    if (!DitavalProfilingUtil.isProfilingEnabled()) {
      return false;
    }
    
    return usesDitaval() || isDitaMap();
  }

  /**
   * Check if the attribute is a profiling/conditional attribute.
   * 
   * @param attrName The attribute name.
   * @param conditionSet The used condition set.
   * 
   * @return {@code true} if it is profiling attribute.
   */
  public boolean isConditionSet(String attrName, ProfileConditionsSetInfoPO conditionSet) {
    // A set that uses DITAVAL recognizes profiling attributes even when this manager itself has no
    // conditions.
    if (conditionSet != null && conditionSet.useDITAVAL()) {
      return DitavalProfilingUtil.isKnownProfilingAttribute(attrName);
    } else if (hasConditions()){
      return DitavalProfilingUtil.isKnownProfilingAttribute(attrName);
    }

    return false;
  }

  /**
   * Return {@code true} if there are styles present.
   * 
   * @return {@code true} if there are styles present.
   */
  public synchronized boolean hasStyles() {
    return !profilingStylesCache.isEmpty();
  }

  /**
   * Return {@code true} if there are non-empty styles present.
   * 
   * @return {@code true} if there are non-empty styles present.
   */
  public synchronized boolean hasNonEmptyStyles() {
    for (List<ProfilingAttributeStylePO> list : profilingStylesCache.values()) {
      if (list != null && !list.isEmpty()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Updates the  new list of profiling urls from settings.
   *
   * @return {@code true} if conditions urls have changed.
   */
  public boolean updateConditionsUrls() {
    List<URL> newUrls = DitavalProfilingUtil.getAutoApplyDitavalFiles();
    synchronized (this) {
      if (!Equaler.verifyEquals(conditionsUrls, newUrls)) {
        conditionsUrls = newUrls;
        return true;
      }
    }
    return false;
  }

  /**
   * Collect the ignored attributes from a node.
   * 
   * @param authorNode The node.
   * @param conditions The declared conditions.
   */
  public synchronized void collectIgnoredAttributes(AuthorNode authorNode, List<ProfileConditionInfoPO> conditions) {
    // This runs once until resetAll. Generated nodes do not set the flag, so the next real node of
    // type 0 does the detection. A null finder result still marks detection as done.
    if (!conditionsInitialized && authorNode.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
      if (!(authorNode instanceof GeneratedNode)) {
        // Autodetect attributes from the node.
        ProfilingAttributesFinder ignoredAttributeNamesFinder = new ProfilingAttributesFinder(authorNode);
        // Get ignored attributes.
        ignoredAttributeNames = ignoredAttributeNamesFinder.findAttributeNames();
        // Ignore the rev attribute as well
        if (ignoredAttributeNames != null) {
          ignoredAttributeNames.add("rev");
        }
        
        if (ignoredAttributeNames != null && !ignoredAttributeNames.isEmpty()) {
          if (conditions != null) {
            // Remove the conditions manually defined.
            ignoredAttributeNames = new LinkedHashSet<String>(ignoredAttributeNames);
            for (ProfileConditionInfoPO tmp : conditions) {
              ignoredAttributeNames.remove(tmp.getAttributeName());
            }
          }
        }
        conditionsInitialized = true;
      }
    }
  }
  
  /**
   * Add the profile attributes.
   * 
   * @param authorNode The node.
   * @param conditions The list to append to.
   * @param onlyPresentAttributes {@code true} if only present attributes should be added.
   * 
   * @return The list.
   */
  public List<ProfileCondition> addProfileAttributes(AuthorNode authorNode,
      List<ProfileCondition> conditions, boolean onlyPresentAttributes) {
    List<String> attributeNames = null;
    // The names are copied under the lock and used outside it, so a concurrent resetAll cannot
    // change them during the loop.
    synchronized(this) {
      if (ignoredAttributeNames != null && !ignoredAttributeNames.isEmpty()) {
        attributeNames = new ArrayList<String>(ignoredAttributeNames);
      }
    }
    if (attributeNames != null) {
      // The given list is returned unchanged, possibly null, when no ignored attributes exist.
      if (conditions == null) {
        conditions = new ArrayList<ProfileCondition>();
      }
      for (String attrName : attributeNames) {
        // The node is cast without a check, so callers must pass an AuthorElement whenever ignored
        // attributes are known.
        AttrValue attrValue = ((AuthorElement) authorNode).getAttribute(attrName);
        String value = attrValue != null ? attrValue.getValue() : null;
        if (onlyPresentAttributes && value == null) {
          continue;
        } else {
          // Each attribute becomes a condition named after itself with no declared values; only
          // the value present on the node is added.
          ProfileConditionInfoPO profilePOInfo = new ProfileConditionInfoPO(attrName, attrName, true, 
              new ProfileConditionValuePO[] {}, " ", "DITA");
          ProfileCondition conditionResult = new ProfileCondition(profilePOInfo);
          if (value != null) {
            conditionResult.addValues(value);
          }
          conditions.add(conditionResult);
        }
      }
    }
    return conditions;
  }
  
  /**
   * Get the style of an author node.
   * 
   * @param authorNode The node.
   * @param conditionSet The used condition set.
   * @param nodeConditionsProvider The provider of the node conditions.
   * 
   * @return The style.
   */
  public ConditionStyle getStyle(AuthorNode authorNode,
      ProfileConditionsSetInfoPO conditionSet,
      NodeConditionsProvider nodeConditionsProvider){

    if (!isProfilingEnabled(conditionSet)) {
      return null;
    }
  
    // For nodes of type 6, the conditions are taken from the parent node.
    List<NodeCondition> conditions = nodeConditionsProvider.getConditions(
        authorNode.getType() == AuthorNode.NODE_TYPE_TEXT ? authorNode.getParent() : authorNode);
    if (conditions != null && !conditions.isEmpty()) {
      Color bgColor = null;
      Color fgColor = null;
      boolean bold = false;
      boolean italic = false;
      boolean underline = false;
      boolean doubleUnderline = false;
      boolean overline = false;
      // Styles are loaded only after conditions are found, so nodes without conditions never
      // trigger loading.
      List<ProfilingAttributeStylePO> styles = getStyles(authorNode, conditionSet);
      if (styles == null || styles.isEmpty()) {
        return null;
      }
      for (NodeCondition cond : conditions) {
        if (cond.getCondition() == null) {
          continue;
        }
        ProfileCondition conditionInfo = cond.getCondition();
        TreeSet<String> values = conditionInfo.getValues();
        String propName = conditionInfo.getName();
        StyleResult result = computeStyle(styles, propName, propName, values, null);
        // Colors are mixed across all matching conditions, starting from null; flags are OR-ed
        // together.
        bgColor = ColorUtil.mix(bgColor, result.backgroundColor);
        fgColor = ColorUtil.mix(fgColor, result.foregroundColor);
        bold |= result.bold;
        italic |= result.italic;
        underline |= result.underline;
        doubleUnderline |= result.doubleUnderline;
        overline |= result.overline;

        Map<String, TreeSet<String>> attributeValues = conditionInfo.getAttributeValues();
        for (String attrName : attributeValues.keySet()) {
          // Attribute values are matched against either the condition name or the attribute name.
          result = computeStyle(styles, propName, attrName, attributeValues.get(attrName), null);
          bgColor = ColorUtil.mix(bgColor, result.backgroundColor);
          fgColor = ColorUtil.mix(fgColor, result.foregroundColor);
          bold |= result.bold;
          italic |= result.italic;
          underline |= result.underline;
          doubleUnderline |= result.doubleUnderline;
          overline |= result.overline;
        }
      }
      // Has background color or foreground color
      if (bgColor != null || fgColor != null || underline || doubleUnderline
          || overline || bold || italic) {
        // Null is returned rather than an empty style when no color or flag was set.
        return new ConditionStyle(
            bgColor, fgColor, underline, doubleUnderline, overline, bold, italic);
      }

    }

    return null;
  }
  
  
  /**
   * Get the style of a conditions name and value pair.
   * 
   * @param conditionName The name of the condition.
   * @param conditionValue The value of the condition.
   * @param conditionSet The used condition set.
   * 
   * @return The style.
   */
  public ConditionStyle getStyleForValue(String conditionName, String conditionValue,
      ProfileConditionsSetInfoPO conditionSet) {
    
    if (!isProfilingEnabled(conditionSet)) {
      return null;
    }

    List<ProfilingAttributeStylePO> styles = getStyles(null, conditionSet);
    if (styles != null && !styles.isEmpty()) {
      // With a specific value, the color from the last matching style wins instead of being mixed.
      StyleResult result = computeStyle(styles, conditionName, conditionName, null, conditionValue);
      if (result.backgroundColor != null || result.foregroundColor != null
          || result.underline || result.doubleUnderline || result.overline || result.bold || result.italic) {
        return new ConditionStyle(
            result.backgroundColor, result.foregroundColor, result.underline, result.doubleUnderline,
            result.overline, result.bold, result.italic);
      }
    }
    
    return null;
  }
  
  /**
   * Get the styles sensitive to the current key scope and the conditions,
   * using cache.
   * 
   * @param authorNode The node.
   * @param conditionSet The used condition set.
   * 
   * @return The styles.
   */
  private synchronized List<ProfilingAttributeStylePO> getStyles(AuthorNode authorNode,
      ProfileConditionsSetInfoPO conditionSet) {
    return loadStyles(authorNode, conditionSet);
  }

  /**
   * Load styles options from pipeline chain for given context URL stack.
   * 
   * @param authorNode The node.
   * @param conditionSet The used condition set.
   *  
   * @return - the list of profile attribute styles
   */
  private List<ProfilingAttributeStylePO> loadStyles(AuthorNode authorNode,
      ProfileConditionsSetInfoPO conditionSet) {
    
    // The caller must hold the lock, because profilingStylesCache is a plain HashMap. Both callers
    // are synchronized.
    Stack<String> stack = getNodeStack(authorNode); 
    
    String stackString = DitavalProfilingUtil.stackToString(stack);
    List<ProfilingAttributeStylePO> currentStyles = profilingStylesCache.get(stackString);
    // A stored null reads the same as a missing entry, so a null styles result is fetched again on
    // each call.
    if (currentStyles != null) {
      return currentStyles;
    }

    // The target comes from the node's document, falling back to the provider's. It is null when
    // neither is available, for example when getStyleForValue passes a null node.
    String targetURL = null;
    if (authorNode != null && authorNode.getOwnerDocument() != null) {
      targetURL = authorNode.getOwnerDocument().getSystemID();
    } else if (documentProvider != null && documentProvider.getAuthorDocument() != null) {
      targetURL = documentProvider.getAuthorDocument().getSystemID();
    }
    
    currentStyles = DitavalProfilingUtil.getProfilingStyles(targetURL, conditionSet, stack);
    profilingStylesCache.put(stackString, currentStyles);

    return currentStyles;
  }

  /**
   * @return {@code true} if profiling is enabled
   */
  private synchronized boolean isProfilingEnabled(ProfileConditionsSetInfoPO conditionSet) {

    boolean enabled = DitavalProfilingUtil.isProfilingEnabled() && (usesDitaval() || isDitaMap());
    return DitavalProfilingUtil.hasProfilingInput(
        conditionsUrls, conditionSet, enabled);
  }

  /**
   * Flush the element filter cache.
   */
  private void flushCache() {
    cache.clear();

  }
  
  /**
   * Get the query parameters.
   * 
   * @return The query parameters or {@code null}.
   */
  private Map<String, String> getQueryParams() {
   // A set supplier always wins, even if it returns null; the document URL is parsed only when no
   // supplier is set.
   if (queryParamsSupplier != null) {
     return queryParamsSupplier.get();
   } else if (documentProvider != null) {
     AuthorDocument doc = documentProvider.getAuthorDocument();
     // Only a system ID containing "?" is parsed. A malformed URL is logged at debug level and
     // yields null.
     if (doc != null && doc.getSystemID() != null && doc.getSystemID().contains("?")) {
       try {
         return URLUtil.getURLInfo(new URL(doc.getSystemID())).getCustomQueryParameters();
       } catch (MalformedURLException e) {
         if (LOGGER.isDebugEnabled()) {
           LOGGER.debug("Unable to read query parameters from document URL: " + doc.getSystemID(), e);
         }
       }
     }
   }
    
    return null;
  }

  /**
   * Compute style.
   * 
   * @param styles The profiling styles.
   * @param propName The property name.
   * @param attrName The attribute name.
   * @param values The values to search for, when no specific value is given.
   * @param specificValue Specific value to search for.
   * 
   * @return The style.
   */
  private static StyleResult computeStyle(List<ProfilingAttributeStylePO> styles,
      String propName, String attrName,
      Set<String> values, String specificValue) {
    StyleResult result = new StyleResult();
    for (ProfilingAttributeStylePO style : styles) {
      boolean allowed = false;
      
      String value = style.getAttributeValue();
      String name = style.getAttributeName();
      
      // A style matches if its name equals either the condition name or the attribute name. If
      // both the value set and the specific value are null, a name match alone is enough.
      allowed = propName.equals(name) || attrName.equals(name);
      if (!allowed) {
        continue;
      }
    
      if (specificValue != null) {
        // "[ANY]" matches every value.
        allowed = specificValue.equals(value) || "[ANY]".equals(value);
      } else if (values != null) {
        allowed = values.contains(value) || "[ANY]".equals(value);
      }
      
      if (!allowed) {
        continue;
      }
      
      // A stored color of 0 is skipped. Without a specific value, the colors of all matching
      // styles are mixed.
      if (style.getForegroundColor() != 0) {
        result.foregroundColor = specificValue != null ? new Color(style.getForegroundColor()) : 
          ColorUtil.mix(result.foregroundColor, new Color(style.getForegroundColor()));
      }
      if (style.getBackgroundColor() != 0) {
        result.backgroundColor = specificValue != null ? new Color(style.getBackgroundColor()) :
          ColorUtil.mix(result.backgroundColor, new Color(style.getBackgroundColor()));
      }
      if (style.isBold()) {
        result.bold = true;
      }
      if (style.isItalic()) {
        result.italic = true;
        }
      // Each style sets at most one decoration, but several matching styles can set several flags.
      if ("Underline".equals(style.getTextDecoration())) {
        result.underline = true;
      } else if ("Double-underline".equals(style.getTextDecoration())) {
        result.doubleUnderline = true;
      } else if ("Overline".equals(style.getTextDecoration())) {
        result.overline = true;
      }
    }
    return result;
  }

  /**
   * Provider for author node conditions.
   */
  public interface NodeConditionsProvider {
    
    /**
     * Get the author node conditions.
     * 
     * @param authorNode the node.
     * 
     * @return the conditions.
     */
    List<NodeCondition> getConditions(AuthorNode authorNode);
  }

  /**
   * Result info.
   */
  private static final class StyleResult {
    /**
     * Background color.
     */
    private Color backgroundColor;
    /**
     * Foreground color.
     */
    private Color foregroundColor;
    /**
     * <code>true</code> if bold.
     */
    private boolean bold;
    /**
     * <code>true</code> if italic.
     */
    private boolean italic;
    /**
     * <code>true</code> if underline.
     */
    private boolean underline;
    /**
     * <code>true</code> if double underline.
     */
    private boolean doubleUnderline;
    /**
     * <code>true</code> if overline.
     */
    private boolean overline;
  }
}
