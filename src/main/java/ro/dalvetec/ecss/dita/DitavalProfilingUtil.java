/*
 * Builds DITAVAL-based profiling filters and profiling styles for Author nodes. Condition stacks,
 * which are ordered ditavalref locations, are either cached per node in a caller-owned WeakHashMap
 * or decoded from attributes. createConditionFilter builds a base filter from the profile's
 * DITAVAL file or inline conditions and wraps it with one DitavalFilter per stack location.
 * getProfilingStyles turns stack locations and the profile's DITAVAL into URLs, and
 * getProfilingStylesFor puts these ahead of auto-applied DITAVAL main files before reading styles.
 * Each public entry point reads the global ConditionsRegistry.DEFAULT state.
 */
package ro.dalvetec.ecss.dita;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ro.dalvetec.ecss.conditions.ConditionsRegistry;
import ro.dalvetec.ecss.conditions.ConditionsSetFactory;
import ro.dalvetec.ecss.conditions.NodeProfilingContext;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.ecss.conditions.ProfilingAttributeStylePO;
import ro.dalvetec.ecss.conditions.ProfilingStylesReader;
import ro.dalvetec.ecss.dita.map.checker.condition.Condition;
import ro.dalvetec.ecss.dita.map.checker.condition.ConditionFilterChain;
import ro.dalvetec.ecss.dita.map.checker.condition.DitavalFilter;
import ro.dalvetec.ecss.dita.map.checker.condition.ElementFilter;
import ro.dalvetec.ecss.dita.reference.ditavalref.DitavalrefStackUtil;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.DitavalResolver;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.filters.DITAVALFiltersPO;
import ro.dalvetec.exml.masterfiles.MasterFilesSupport;
import ro.dalvetec.exml.options.Options;

public final class DitavalProfilingUtil {

  private static final Logger logger = LoggerFactory.getLogger(DitavalProfilingUtil.class.getName());

  private DitavalProfilingUtil(){}

  public static boolean isProfilingEnabled() {
    return ConditionsRegistry.DEFAULT.get().isFilteringEnabled();
  }

  public static Stack<String> getConditionStack(AuthorNode node, boolean useContainerStack,
      Map<String, String> attrs, WeakHashMap<AuthorNode, Stack<String>> conditionStacks) {
    // Returns null, not an empty stack, when filtering is off, so callers must null-check the
    // result.
    if (!isProfilingEnabled()) {
      return null;
    }

    // Container mode uses the cached per-node stack; otherwise the stack is decoded from attrs and
    // may be null.
    if (useContainerStack) {
      return getOrCreateConditionStack(conditionStacks, node);
    }
    return DitavalrefStackUtil.readStack(attrs);
  }

  public static boolean hasConditionStack(boolean useContainerStack, Map<String, String> attrs) {
    if (!isProfilingEnabled()) {
      return false;
    }

    if (useContainerStack) {
      // In container mode the stack lives in the cache rather than the attributes, so this reports
      // false even when a cached stack exists.
      return false;
    }

    Stack<String> stack = DitavalrefStackUtil.readStack(attrs);
    // A null stack and an empty decoded stack both count as absent.
    return stack != null && !stack.isEmpty();
  }

  public static boolean isKnownProfilingAttribute(String qName) {
    return Condition.defaultAttributes.contains(qName);
  }

  public static String stackToString(Stack<String> conditionStack) {
    String asString = DitavalrefStackUtil.encodeStack(conditionStack);
    // A null encoding becomes an empty string so callers can append the result directly.
    return asString != null ? asString : "";
  }


  /**
   * Returns the stack of condition locations for the specified node. If the stack is not created
   * yet, creates it.
   *
   * @param node The node to get the condition stack for.
   * @param conditionStacks A cache of stacks for this document
   */
  private static Stack<String> getOrCreateConditionStack(
      WeakHashMap<AuthorNode, Stack<String>> conditionStacks,
      AuthorNode node) {
    // Testing containsKey instead of checking get for null means a stored null stack is reused
    // instead of rebuilt.
    if (conditionStacks.containsKey(node)) {
      return conditionStacks.get(node);
    }

    Stack<String> stack = DitavalrefStackUtil.buildStack(node);
    // The map holds its keys weakly, so an entry disappears once the node is no longer otherwise
    // reachable.
    conditionStacks.put(node, stack);
    return stack;
  }

  /**
   * Clear the stacks of the node and all its children
   *
   * @param node The node to clear the stack in.
   * @param conditionStacks A cache of stacks for this document
   */
  public static void clearConditionStacks(
      WeakHashMap<AuthorNode, Stack<String>> conditionStacks,
      AuthorNode node) {
    // Removing a node that has no entry is harmless; only AuthorDomNode instances are descended
    // into, while other node types clear just their own entry.
    conditionStacks.remove(node);
    // Clear the children
    if (node instanceof AuthorDomNode) {
      // The raw List cast reinterprets the returned content list as AuthorDomNode elements.
      List<AuthorDomNode> childrenNodes = (List<AuthorDomNode>) (List) ((AuthorDomNode)node).getContentNodes();
      for (AuthorDomNode childrenNode : childrenNodes) {
        clearConditionStacks(conditionStacks, childrenNode);
      }
    }
  }

  private static boolean hasDitavalFile(ProfileConditionsSetInfoPO profile) {
    // A DITAVAL file applies only if the profile exists, has DITAVAL enabled and names a file.
    return profile != null
      && profile.useDITAVAL()
      && profile.getDITAVALFile() != null;
  }

  public static boolean hasProfilingInput(List<URL> ditavalUrls,
      ProfileConditionsSetInfoPO profile,
      boolean includeDitavalWithoutUrls) {
    // True if any one of the three sources applies; a profile with useDITAVAL set counts even when
    // it names no file.
    return (ditavalUrls != null && !ditavalUrls.isEmpty())
        || (profile != null && profile.useDITAVAL())
        || includeDitavalWithoutUrls;
  }

  private static URL resolveDitavalUrl(String documentUrl, ProfileConditionsSetInfoPO profile) {
    // Null means no DITAVAL file applies, and callers treat it that way.
    if (!hasDitavalFile(profile)) {
      return null;
    }

    DITAVALFiltersPO filters = new DITAVALFiltersPO();
    // Resolution is done against the profile's current condition set.
    filters.setUseCurrentConditionSet(true);
    return DitavalResolver.resolve(
            documentUrl,
            filters,
            profile).getDitavalURL();
  }

  private static ElementFilter createConditionProcessor(
          AuthorNode parent,
          ProfileConditionsSetInfoPO profile,
          ConditionsSetFactory conditionsSetFactory) {
    // An external DITAVAL file takes precedence; otherwise inline DITAVAL text is generated from
    // the profile's conditions.
    if (hasDitavalFile(profile)) {
      // If the node has no owner document, resolution receives a null document URL.
      URL ditavalUrl = resolveDitavalUrl(
              parent.getOwnerDocument() != null ? parent.getOwnerDocument().getSystemID() : null,
              profile);
      DitavalFilter baseProcessor =
              new DitavalFilter(ParserProvider.createParser(), ditavalUrl, conditionsSetFactory, false, false, true);
      // Only the file-based filter receives the profiling context of parent.
      baseProcessor.setNodeContext(new NodeProfilingContext(parent).getContext());
      return baseProcessor;
    }
    if (profile != null) {
      String ditavalContent = DITAVALFiltersPO.createDITAValContent(profile);
      if (ditavalContent != null && !ditavalContent.isEmpty()) {
        // The generated text is parsed from a StringReader, with the parser supplied lazily
        // through the factory.
        DitavalFilter base = new DitavalFilter(
                new InputSource(new StringReader(ditavalContent)),
                conditionsSetFactory,
                false,
                false,
                true);
        base.setParserFactory(ParserProvider::createParser);
        return base;
      }
    }
    // Null when neither source yields conditions; wrapWithConditionStacks can still return a chain
    // around this null base.
    return null;
  }

  public static ElementFilter createConditionFilter(AuthorNode parent,
          Stack<String> conditionStackLocations,
          ProfileConditionsSetInfoPO profile,
          ConditionsSetFactory conditionsSetFactory) {
    ElementFilter baseProcessor =
            createConditionProcessor(parent, profile, conditionsSetFactory);
    // Example: a profile with no DITAVAL file and no inline conditions, plus a stack of two valid
    // locations, gives a null base inside a chain of two DitavalFilters.
    return wrapWithConditionStacks(baseProcessor, conditionStackLocations);
  }

  public static List<ProfilingAttributeStylePO> getProfilingStyles(String documentUrl,
          ProfileConditionsSetInfoPO profile,
          Stack<String> conditionStackLocations) {
    List<URL> ditavals = new ArrayList<>();
    if (conditionStackLocations != null) {
      // Locations are read from the top of the stack down, and the profile file is added last; a
      // stack [a, b] gives [b, a, profileFile].
      for (int i = conditionStackLocations.size() - 1; i >= 0; i--) {
        String loc = conditionStackLocations.get(i);
        if (loc != null && !loc.isEmpty()) {
          try {
            ditavals.add(new URL(loc));
          } catch (MalformedURLException ex) {
            // A malformed location is logged and skipped, and the remaining locations are still
            // used.
            logger.warn("Unable to resolve ditavalref URL for profiling styles: " + loc, ex);
          }
        }
      }
    }

    URL ditavalFile = resolveDitavalUrl(documentUrl, profile);
    if (ditavalFile != null) {
      ditavals.add(ditavalFile);
    }

    // An empty list is passed as null, so only auto-applied files are read, if there are any.
    return getProfilingStylesFor(ditavals.isEmpty() ? null : ditavals.toArray(new URL[0]));
  }

  private static ElementFilter wrapWithConditionStacks(
          ElementFilter baseProcessor,
          Stack<String> conditionStackLocations) {
    // Without a stack, the base filter, possibly null, is used unchanged.
    if (conditionStackLocations == null || conditionStackLocations.isEmpty()) {
      return baseProcessor;
    }
    Stack<ElementFilter> processorChain = new Stack<>();
    // Unlike getProfilingStyles, this loop runs bottom to top, so the first location ends up at
    // the bottom of processorChain.
    for (int i = 0; i < conditionStackLocations.size(); i++) {
      String location = conditionStackLocations.get(i);
      if (location == null || location.isEmpty()) {
        continue;
      }
      try {
        DitavalFilter ditavalFilter =
                new DitavalFilter(new InputSource(location), null, false, false, false);
        ditavalFilter.setParserFactory(ParserProvider::createParser);
        processorChain.push(ditavalFilter);
      } catch (Exception ex) {
        // A location that cannot become a filter is logged and skipped instead of failing the
        // whole chain.
        logger.warn("Unable to create condition processor for ditavalref: " + location, ex);
      }
    }
    // If every location was skipped, the result is the same as having no stack.
    if (processorChain.isEmpty()) {
      return baseProcessor;
    }
    return new ConditionFilterChain(baseProcessor, processorChain);
  }

  /**
   * Find available DITAVAL files in the main files parameter.
   * @return A list with all DITAVAL files. Maybe <code>null</code>.
   */
  public static List<URL> getAutoApplyDitavalFiles() {
    // Stays null unless some main file ends in .ditaval; the list can still end up empty if every
    // such file has a malformed URL.
    List<URL> ditavals = null;
    // Both styling being enabled and the option being set are required.
    if(ConditionsRegistry.DEFAULT.get().isStylingEnabled() 
        && Options.getInstance().getBooleanProperty("auto.apply.styles.ditaval.main.files")) {

      //Read the current DITAVAL file from the parameters in the main files.
      MasterFilesSupport masterFS = Application.getInstance().getMasterFilesSupport();
      if (masterFS != null) {
        List<String> mainFiles = masterFS.getMainFiles();
        if(mainFiles != null) {
          for (int i = 0; i < mainFiles.size(); i++) {
            String mainDoc = mainFiles.get(i);
            // The suffix match is case-sensitive.
            if(mainDoc.endsWith(".ditaval")) {
              if(ditavals == null) {
                ditavals = new ArrayList<>();
              }
              try {
                ditavals.add(new URL(mainDoc));
              } catch (MalformedURLException ex) {
                logger.error(String.valueOf(ex), ex);
              }
            }
          }
        }
      }
    }

    return ditavals;
  }

  /**
   * Get the style for the given URL file
   * 
   * @param fileConditions The DITAVAL files to read the settings from.
   * 
   * @return The styles read from the file.
   */
  public static List<ProfilingAttributeStylePO> getProfilingStylesFor(URL [] fileConditions) {
    // Check for auto apply DITAVAL files.
    List<URL> autoApplyDitavals = getAutoApplyDitavalFiles();
    // Explicit files are inserted at index 0, so they come before auto-applied ones; [x] with auto
    // files [m1, m2] gives [x, m1, m2].
    if(autoApplyDitavals != null && !autoApplyDitavals.isEmpty()) {
      //We found auto apply DITAVAL files.
      if(fileConditions != null) {
        autoApplyDitavals.addAll(0, Arrays.asList(fileConditions));
      }
      fileConditions = autoApplyDitavals.toArray(new URL[0]);
    }

    // When no explicit or auto-applied files exist, an empty list is returned without reading
    // anything.
    List<ProfilingAttributeStylePO> result =
      fileConditions != null ? ProfilingStylesReader.readStyles(fileConditions)
        : new ArrayList<>(0);
    return result;
  }
}
