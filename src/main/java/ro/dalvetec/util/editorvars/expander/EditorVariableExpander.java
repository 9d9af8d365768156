package ro.dalvetec.util.editorvars.expander;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.util.editorvars.parser.EditorVariablesParser;
import ro.dalvetec.util.editorvars.parser.ParseException;
import ro.dalvetec.util.editorvars.parser.model.AskEditorVariable;
import ro.dalvetec.util.editorvars.parser.model.CompoundLexicalItem;
import ro.dalvetec.util.editorvars.parser.model.EditorVariable;
import ro.dalvetec.util.editorvars.parser.model.LexicalItem;
import ro.dalvetec.util.editorvars.parser.model.PlainText;

/**
 * This class has the job to extract and replace the editor variables.
 * Has mechanism for extending the editor variable expansion.
 * 
 */
public class EditorVariableExpander {
  
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(EditorVariableExpander.class.getName());
  
  /**
   * Name for any editor variable.
   * This is useful for unknown editor variables managed bt a single resolver.
   */
  public static final String ANY_VARIABLE_NAME = "";

  /**
   * A map of editor variable name and their resolver expander.
   */
  private final Map<String, EditorVariableResolver> expanders = new HashMap<>();

  /**
   * The listeners for the parsing errors (if any).
   */
  private final List<ErrorListener> errorListeners = new ArrayList<>();
  
  /**
   * The resolution context for keeping track of the variables being resolved.
   * It is used for detecting recursivity when resolving custom editor variable expressions.
   */
  private static final class ResolutionContext {
    /**
     * The editor variables being resolved with their names used in reporting.
     */
    private final Map<String, String> variablesBeingResolved = new LinkedHashMap<>();

    /**
     * The total number of variable resolutions in this context.
     * Limiting this count protects against heavily nested or cross-recursive variable resolutions.
     */
    private int resolutionCount;

    /**
     * Whether a limit has already been reported for this context.
     * The first detection of a limit is a warning, subsequent ones are debug messages.
     */
    private boolean limitReported;
  }

  /**
   * Add an error listener to be notified on parsing problems (if any).
   * 
   * @param errorListener The error listener to add. Cannot be null.
   */
  public void addErrorListener(final ErrorListener errorListener) {
    errorListeners.add(errorListener);
  }

  /**
   * Remove an error listener.
   * 
   * @param errorListener The error listener to remove.
   */
  public void removeErrorListener(final ErrorListener errorListener) {
    errorListeners.remove(errorListener);
  }

  /**
   * Register a new editor variable resolver for the given name.
   * 
   * @param editorVariableName The editor variable name. Can be null.
   * @param resolver           The resolver. Cannot be null.
   */
  public void register(final String editorVariableName, final EditorVariableResolver resolver) {
    // Replaces any resolver already registered under that name. Registering under
    // ANY_VARIABLE_NAME sets the fallback used for names with no resolver of their own.
    expanders.put(editorVariableName, resolver);
  }

  /**
   * Expand the given lexical items.
   * 
   * @param list The list of lexical items to expand.
   * @return The resulting expansion.
   * @throws ParseException           In case of parsing problems.
   * @throws OperationCancelledException In case of breaking the execution because of unexisting (ask) variables.
   */
  protected String expand(final List<LexicalItem> list) throws ParseException, OperationCancelledException {
    // A new context for each top-level call, so the depth and count limits apply per expansion,
    // not per expander instance.
    return expand(list, new ResolutionContext());
  }
  
  /**
   * Expand the given lexical items with the given resolution context for tracking the variables being resolved.
   * 
   * @param list            The list of lexical items to expand.
   * @param context         The resolution context with the set of variables currently being expanded. Cannot be null.
   * @return The resulting expansion.
   * @throws ParseException           In case of parsing problems.
   * @throws OperationCancelledException In case of breaking the execution because of unexisting (ask) variables.
   */
  private String expand(final List<LexicalItem> list, final ResolutionContext context) throws ParseException, OperationCancelledException {
    StringBuilder stringBuilder = new StringBuilder();
    for (LexicalItem item : list) {
       expandItem(stringBuilder, item, context);
    }
    return stringBuilder.toString();
  }

  /**
   * Expand an editor variable expression.
   * 
   * @param expression The expression to expand.
   * @return The resulting expansion.
   * @throws ParseException           In case of parsing problems.
   * @throws OperationCancelledException In case of breaking the execution because of unexisting (ask) variables.
   */
  public String expand(String expression) throws ParseException, OperationCancelledException {
    EditorVariablesParser editorVarsParser = new EditorVariablesParser(expression);
    editorVarsParser.addErrorListeners(errorListeners);
    
    List<LexicalItem> items = editorVarsParser.parse();
    
    return expand(items);
  }
  
  /**
   * Iterate over all {@link EditorVariable}s existing in the given expression.
   * 
   * @param expression The expression to iterate.
   * @param visitor The visitor.
   * @throws ParseException In case of parsing problems.
   */
  public void iterateEditorVariables(String expression, Consumer<EditorVariable> visitor) throws ParseException {
    EditorVariablesParser editorVarsParser = new EditorVariablesParser(expression);
    editorVarsParser.addErrorListeners(errorListeners);
    List<LexicalItem> items = editorVarsParser.parse();
    visit(items, visitor);
  }

  /**
   * Find the editor variables in the given list and push them to the given visitor.
   * It goes into each editor variable with subvariables in parameters.
   * 
   * @param items The items to iterate.
   * @param visitor The visitor.
   */
  private static void visit(List<LexicalItem> items, final Consumer<EditorVariable> visitor) {
    // Depth-first and pre-order: each variable is given to the visitor before the variables in its
    // parameters. Only EditorVariable instances are visited.
    items.stream().forEach(ev -> {
      if (ev instanceof EditorVariable) {
        EditorVariable editorVariable = ((EditorVariable) ev);
        visitor.accept(editorVariable);
        visit(editorVariable.getParams(), visitor);
      }
    });
  }
  
  /**
   * Expand an editor variable expression.
   * 
   * @param edVar The editor variable model.
   * @param context The resolution context.
   * @return The resulting expansion.
   * @throws ParseException              In case of parsing problems.
   * @throws OperationCancelledException In case of breaking the execution
   *                                     because of unexisting (ask) variables.
   */
  private String expandEditorVariable(EditorVariable edVar, final ResolutionContext context)
      throws ParseException, OperationCancelledException {
    LOGGER.debug("edVar {}", edVar.getName());
    List<LexicalItem> params = edVar.getParams();

    // Parameters are expanded before the variable itself, so the resolver receives final text. The
    // variable is rebuilt so that its serialized form, which is the recursion key, reflects the
    // expanded values.
    if (params != null && !params.isEmpty()) {
      // Expand the parameters for this editor variable.
      params = expandParameters(params, context);
      edVar = new EditorVariable(edVar.getName(), params);
    }

    LOGGER.debug("Expanded params {}", edVar.getParams());

    String expanded = null;
    EditorVariableResolver resolver = getExpander(edVar.getName());
    LOGGER.debug("{}, resolver: {}", edVar.getName(), resolver);
    if (resolver == null) {
      // The editor variable is not defined!!!
      // This case should never happen since the resolution is delegated to an unknown variable resolver
      // which is always registered.
      expanded = EditorVariableUtil.serialize(edVar);
    } else {
      expanded = resolveAndExpandResult(edVar, resolver, context);
    }

    // The guard skips building and filtering the string when debug logging is off.
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Expanded {}", URLUtil.filterPasswords(String.valueOf(expanded)));
    }
    return expanded;
  }

  /**
   * Resolve and expand the result of the given editor variable and resolver.
   * <p>
   * This method is responsible for preventing:
   * <ul>
   *   <li><b>Stack overflows</b>, by limiting the depth of the resolution stack.</li>
   *   <li><b>Infinite recursivity</b>, by tracking how the variables are being resolved
   *       in order to detect cycles like {@code a=${b}}, {@code b=${c}} and {@code c=${a}}.
   *       In this case, the original variable is returned rather than resolving it again.</li>
   *   <li><b>Heavy nested / cross-recursive expansions</b>, by limiting the total number of
   *       resolutions during one expansion.</li>
   * </ul>
   * </p>
   *
   * @param edVar     The editor variable model.
   * @param resolver  The resolver.
   * @param context   The resolution context for the current expansion.
   *
   * @return The expanded value (or the initial value in case of exceeded limits / detected recursion).
   * @throws ParseException           In case of parsing problems.
   * @throws OperationCancelledException In case of breaking the execution because of unexisting (ask) variables.
   */
  private String resolveAndExpandResult(EditorVariable edVar, EditorVariableResolver resolver, final ResolutionContext context)
      throws ParseException, OperationCancelledException {
    String serialized = EditorVariableUtil.serialize(edVar);
    
    Map<String, String> variablesBeingResolved = context.variablesBeingResolved;
    
    // The map size is the current nesting depth: the number of variables whose resolution is still
    // in progress. At 50, the variable is left unexpanded as its serialized text.
    if (variablesBeingResolved.size() >= MAX_RESOLUTION_DEPTH) {
      // Exceeded the max resolution depth (too deep nesting or too long recursion cycle).
      // Return the serialized initial value in order to escape the recursivity.
      if (!context.limitReported) {
        context.limitReported = true;
        LOGGER.warn(
            "Editor variable expansion exceeded the maximum depth of {} at: {}",
            MAX_RESOLUTION_DEPTH,
            edVar.getName());
      }
      LOGGER.debug("Maximum depth exceeded at: {}", new Supplier[] {() -> URLUtil.filterPasswords(serialized)});
      return serialized;
    }
    if (context.resolutionCount >= MAX_RESOLUTIONS) {
      // Exceeded the max number of resolutions for the current expansion.
      // Return the serialized initial value to protect against heavily nested or
      // cross-recursive editor variable expressions which consume lots of processing time.
      if (!context.limitReported) {
        context.limitReported = true;
        LOGGER.warn(
            "Editor variable expansion exceeded the maximum number of {} resolutions at: {}",
            MAX_RESOLUTIONS,
            edVar.getName());
      }
      LOGGER.debug("Maximum number of resolutions exceeded at: {}",
          new Supplier[] {() -> URLUtil.filterPasswords(serialized)});
      return serialized;
    }
    // The key is the serialized variable with its parameters already expanded, so the same name
    // with different arguments is not treated as a cycle; only an identical call is. For a=${b},
    // b=${a}, the inner ${a} is returned as its own serialized text and the warning reads "a -> b
    // -> a", in insertion order because the map is a LinkedHashMap.
    if (variablesBeingResolved.containsKey(serialized)) {
      // Recursivity detected. Return the serialized initial value in order to escape the recursivity.
      LOGGER.warn(
          "Recursive editor variable definition detected: {} -> {}",
          String.join(" -> ", variablesBeingResolved.values()),
          edVar.getName());
      LOGGER.debug("Recursive editor variable: {}", new Supplier[] {() -> URLUtil.filterPasswords(serialized)});
      return serialized;
    }
    
    // Counted before the resolver runs and never decremented, so a resolution that yields null
    // still uses up one of the MAX_RESOLUTIONS allowed for the whole expansion.
    context.resolutionCount++;
    // Registered only after all three checks pass and before the resolver runs, so any variable
    // reached from the resolved value sees this one as in progress. Parameters were expanded
    // before this point, so variables inside parameters do not add to this variable's depth.
    variablesBeingResolved.put(serialized, edVar.getName());
    try {
      // Resolve.
      String expanded = resolver.resolve(edVar);
      if (expanded == null) {
        // The resolved value is nothing. Return the serialized value.
        return serialized;
      }

      // Reparse the value and expand to cover the situations when the editor variable value contains other editor variables.
      if (expanded.contains("${")) {
        EditorVariablesParser parser = new EditorVariablesParser(expanded);
        parser.addErrorListeners(errorListeners);
        // Expand again
        expanded = expand(parser.parse(), context);
      }

      return expanded;
    } finally {
      // As soon as the current resolution is done, remove the variable from the resolution stack.
      variablesBeingResolved.remove(serialized);
    }
  }

  /**
   * Get the expander registered for the variable with the given name.
   * If no expander is found for the given variable, the expander registered with the empty name is returned (if any).
   *
   * @param varName The editor variable name. Can be null, empty or unknown.
   * @return The corresponding editor variable expander.
   */
  private EditorVariableResolver getExpander(String varName) {
    // HashMap accepts a null key, so a null name finds a resolver registered under null before
    // falling back to ANY_VARIABLE_NAME.
    EditorVariableResolver editorVariableResolver = expanders.get(varName);
    if (editorVariableResolver == null) {
      editorVariableResolver = expanders.get(ANY_VARIABLE_NAME);
    }
    
    return editorVariableResolver;
  }

  /**
   * Check and expand all editor variable parameters.
   * 
   * @param params The list of parameters to expand.
   * @param context The resolution context.
   * 
   * @return The expanded parameter list.
   * @throws ParseException In case of parsing problems.
   * @throws OperationCancelledException In case of breaking the execution because of unexisting (ask) variables.
   */
  private List<LexicalItem> expandParameters(List<LexicalItem> params, final ResolutionContext context)
      throws ParseException, OperationCancelledException {
    List<LexicalItem> newParams = new ArrayList<>(params.size());
    for (LexicalItem parameter : params) {
       // Each parameter, whatever its type, becomes a single PlainText holding its full expansion.
       PlainText plainText = expandLexicalItem(parameter, context);
       newParams.add(plainText);
    }
    return newParams;
  }

  /**
   * Expand the lexical item.
   * 
   * @param lexicalItem The lexical item to expand.
   * @param context The expansion context for tracking the variables being resolved.
   *
   * @return The expansion.
   * @throws ParseException In case of parsing problems.
   * @throws OperationCancelledException In case of breaking the execution because of unexisting (ask) variables.
   */
  private PlainText expandLexicalItem(LexicalItem lexicalItem, final ResolutionContext context) throws ParseException, OperationCancelledException {
    StringBuilder expandedValue = new StringBuilder();
    // Expand an parameter.
    expandItem(expandedValue, lexicalItem, context);
    // Create a plain text item for a parameter.
    return new PlainText(expandedValue.toString());
  }

  /**
   * Expand item and append value to collector.
   *
   * @param collector   The value collector.
   * @param lexicalItem The lexical item to expand.
   * @param context     The resolution context for the current expansion.
   * @throws ParseException              In case of parse problems.
   * @throws OperationCancelledException In case of abandoning the expansion/resolution.
   */
  private void expandItem(StringBuilder collector, LexicalItem lexicalItem, final ResolutionContext context) throws ParseException, OperationCancelledException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Expand item: {}", URLUtil.filterPasswords(String.valueOf(lexicalItem)));
    }
    // Types are compared to the enum constant before the cast, so each cast matches the item's
    // declared type.
    if (lexicalItem.getType() == LexicalItem.Type.EDITOR_VARIABLE) {
      // An editor variable.
      EditorVariable edVar = (EditorVariable) lexicalItem;
      String expanded = expandEditorVariable(edVar, context);
      collector.append(expanded);
    } else if (lexicalItem.getType() == LexicalItem.Type.ASK_EDITOR_VARIABLE) {
      // A prompt editor variable.
      AskEditorVariable edVar = (AskEditorVariable) lexicalItem;
      String expanded = expandAskEditorVariable(edVar, context);
      collector.append(expanded);
    } else if (lexicalItem.getType() == LexicalItem.Type.PLAIN_TEXT) {
      // A plain text type.
      collector.append(((PlainText) lexicalItem).getText());
    } else if (lexicalItem.getType() == LexicalItem.Type.COMPOUND_ITEM) {
      // Make sure all parts of the compound lexical item are expanded
      List<LexicalItem> parts = ((CompoundLexicalItem) lexicalItem).getLexicalItems();
      for (LexicalItem part : parts) {
        expandItem(collector, part, context);
      }
    } else {
      // Items of an unknown type are logged and add nothing to the output.
      LOGGER.error("Unexpected part in parameter {}", lexicalItem.getType());
    }
  }

  /**
   * Check if lexicalItem is not null, then expand it.
   * 
   * @param lexicalItem The lexical item to check and expand if possible
   * @param context The resolution context.
   * 
   * @return The expanded lexical item.
   * @throws ParseException In case of parsing problems. 
   * @throws OperationCancelledException In case of expand operation cancellation.
   */
  private LexicalItem checkAndExpandLexicalItem(LexicalItem lexicalItem, final ResolutionContext context)
      throws ParseException, OperationCancelledException {
    if (lexicalItem != null) {
      lexicalItem = expandLexicalItem(lexicalItem, context);
    }
    return lexicalItem;
  }

  /**
   * Expand a prompt editor variable expression.
   * 
   * @param askEdVar The editor variable model.
   * @param context The resolution context.
   * @return The resulting expansion.
   * @throws ParseException           In case of parsing problems.
   * @throws OperationCancelledException In case of breaking the execution because of unexisting (ask) variables.
   */
  private String expandAskEditorVariable(AskEditorVariable askEdVar, final ResolutionContext context)
      throws ParseException, OperationCancelledException {
    AskEditorVariable askEdVarTemp = askEdVar;
    LOGGER.debug("Expand ask: {}", new Supplier[] {() -> URLUtil.filterPasswords(String.valueOf(askEdVarTemp))});

    // Check message
    LexicalItem message = checkAndExpandLexicalItem(askEdVar.getMessage(), context);

    // Check input type
    LexicalItem inputType = checkAndExpandLexicalItem(askEdVar.getInputType(), context);

    // Check all value enumeration elements
    Iterable<LexicalItem> valueEnumeration = askEdVar.getValueEnumeration();

    if (askEdVar.hasPendingValue()) {
      // In this case the value enumeration is unexpanded
      try {
        // A pending value means the first enumeration item holds an unexpanded list. It is
        // expanded to text and then parsed as a value enumeration. OperationCancelledException is
        // not caught here and still propagates.
        valueEnumeration = checkAndExpandPendingAskValueEnum(valueEnumeration.iterator().next(), context);
      } catch (ParseException ex) {
        // If unexpanded value used for value is not correct, return serialized version
        // No more expansion can be obtained
        return EditorVariableUtil.serialize(askEdVar);
      }
    }

    List<LexicalItem> expandedVE = new ArrayList<>();
    for (LexicalItem li : valueEnumeration) {
      // Null items stay null and are still added, so positions in the enumeration are kept.
      LexicalItem lexicalItem = checkAndExpandLexicalItem(li, context);
      expandedVE.add(lexicalItem);
    }

    valueEnumeration = expandedVE;

    // Check default value
    LexicalItem defaultValue = checkAndExpandLexicalItem(askEdVar.getDefaultValue(), context);
    // Check answer id
    LexicalItem answerId = checkAndExpandLexicalItem(askEdVar.getAnswerId(), context);

    // The parts are expanded in the order message, input type, value enumeration, default value,
    // answer id. That order also determines which resolutions count first toward MAX_RESOLUTIONS.
    askEdVar = new AskEditorVariable(message , inputType, valueEnumeration, defaultValue, answerId);

    String expanded = null;
    // The same lookup and fallback as for plain editor variables. Resolution goes through
    // resolveAndExpandResult, so ask variables are also subject to the cycle and limit checks.
    EditorVariableResolver expander = getExpander(askEdVar.getName());
    if (expander == null) {
      // The editor variable is not defined!!!
      // This case should never happen since the resolution is delegated to an unknown variable resolver
      // which is always registered.
      expanded = EditorVariableUtil.serialize(askEdVar);
    } else {
      expanded = resolveAndExpandResult(askEdVar, expander, context);
    }

    String expandedToLog = expanded;
    LOGGER.debug("ASK result: {}", new Supplier[] {() -> URLUtil.filterPasswords(String.valueOf(expandedToLog))});
    return expanded;
  }

  /**
   * Check and expand a pending value of type list. This is an unexpanded list of the central Ask variable.
   *
   * @param pending The pending list to expand.
   * @param context The resolution context.
   * @return The expanded value enumeration.
   * @throws ParseException If the obtained editor variable value is not correct.
   * @throws OperationCancelledException In case of expand operation cancellation.
   */
  private List<LexicalItem> checkAndExpandPendingAskValueEnum(LexicalItem pending, final ResolutionContext context)
      throws ParseException, OperationCancelledException {
    StringBuilder expandedValue = new StringBuilder();
    // Expand an parameter.
    expandItem(expandedValue, pending, context);

    String toParse = expandedValue.toString();
    EditorVariablesParser parser = new EditorVariablesParser(toParse);
    parser.addErrorListeners(errorListeners);
    // The expanded text is parsed again only as the value enumeration part of an ask variable. A
    // malformed result raises a ParseException, which the caller turns into the serialized ask
    // variable.
    return parser.parseAskValueEnumerationPart();
  }

  /**
   * The maximum depth of the variable resolution stack.
   * Prevents stack overflows and also prevents hanging the application in cases 
   * when too many and long recursive editor variable definitions are used.
   */
  private static final int MAX_RESOLUTION_DEPTH = 50;

  /**
   * The maximum number of resolutions per expansion.
   * Limits the expansion of heavy nested or cross-recursive editor variable definitions with minimal
   * impact on the normal (non-recursive) variable resolution.
   */
  private static final int MAX_RESOLUTIONS = 10_000;
}
