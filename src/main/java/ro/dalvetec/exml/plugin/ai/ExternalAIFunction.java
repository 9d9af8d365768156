package ro.dalvetec.exml.plugin.ai;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.basic.util.URLUtil;

/**
 * An externally supplied function that can be invoked from AI chat agents.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public interface ExternalAIFunction {

  /**
   * Default category for functions which do not request a specific one.
   */
  String EXTERNAL_CATEGORY = "External";

  /**
   * Return the title of the function
   */
  String getName();

  /**
   * Return the description of the function and how it works.
   */
  String getDescription();

  /**
   * Return a single sentence to describe the function's actions
   */
  String getUIDescription();

  /**
   * Return a description of the parameters.
   */
  String getParameterDescriptions();

  /**
   * Execute the function with the given arguments
   *
   * @param args      - The arguments
   * @param callerCtx - A context object that can contain additional information of interest to the caller (e.g. callbacks
   *                  for stopping the operation)
   * @return The value to be returned to the LLM.
   * @throws IllegalArgumentException If invalid arguments were supplied
   * @throws ExternalServiceException If the service raised an exception during processing
   */
  String executeFunction(String args, Map<String, Object> callerCtx) throws IllegalArgumentException, ExternalServiceException;

  /**
   * Key in a function caller context at which a predicate that decides if the function can access the given resource may be
   * stored (see {@link #isDocumentAccessAllowed(String, Map)}).
   */
  String DOCUMENT_ACCESS_PREDICATE_KEY = "document_access_predicate";

  /**
   * Decides if this function can access the given resource URL, consulting a document access predicate that may be stored in
   * the function caller context under the {@link #DOCUMENT_ACCESS_PREDICATE_KEY} key. When no such predicate was supplied or
   * the URL is {@code null}, access is allowed.
   *
   * @param contentURL The URL of the resource that would be accessed.
   * @param callerCtx  The function caller context; may carry the document access predicate.
   * @return {@code true} if the resource may be accessed, {@code false} otherwise.
   */
  default boolean isDocumentAccessAllowed(String contentURL, Map<String, Object> callerCtx) {
    // A null URL or a missing context allows access without consulting any predicate, so a
    // function run without a context is never blocked.
    if (contentURL == null || callerCtx == null) {
      return true;
    }
    Object predicate = callerCtx.get(DOCUMENT_ACCESS_PREDICATE_KEY);
    // Only a Predicate is honoured. Any other value under the key, or no entry, allows access. The
    // raw instanceof cannot check the type argument, so a predicate over another type fails with
    // ClassCastException inside test.
    if (predicate instanceof Predicate) {
      @SuppressWarnings("unchecked")
      Predicate<String> accessPredicate = (Predicate<String>) predicate;
      return accessPredicate.test(contentURL);
    }
    return true;
  }

  /**
   * Checks that this function may access the given resource URL according to the document access predicate (see
   * {@link #isDocumentAccessAllowed(String, Map)}) and, if not, raises an error.
   *
   * @param contentURL The URL of the resource that would be accessed.
   * @param callerCtx  The function caller context; may carry the document access predicate.
   * @throws ExternalServiceException If the resource may not be accessed.
   */
  default void checkDocumentAccessPermissions(String contentURL, Map<String, Object> callerCtx) throws ExternalServiceException {
    if (!isDocumentAccessAllowed(contentURL, callerCtx)) {
      // This message matches the AI ignore check word for word, so the caller cannot tell which
      // rule refused the resource.
      throw new ExternalServiceException("Access denied to: " + URLUtil.filterPasswords(contentURL), false);
    }
  }

  /**
   * Key in a function caller context at which a predicate that decides if a resource is ignored from the AI ignore file may be
   * stored (see {@link #isIgnoredFromAiIgnoreFile(String, Map)}).
   */
  String AI_IGNORE_PREDICATE_KEY = "ai_ignore_predicate";

  /**
   * Decides if the given resource URL is ignored from the AI ignore file, consulting a predicate that may be stored in the
   * function caller context under the {@link #AI_IGNORE_PREDICATE_KEY} key. When no such predicate was supplied or the
   * URL is {@code null}, the resource is not ignored.
   *
   * @param contentURL The URL of the resource that would be accessed.
   * @param callerCtx  The function caller context; may carry the AI ignore predicate.
   * @return {@code true} if the resource is ignored from the AI ignore file, {@code false} otherwise.
   */
  default boolean isIgnoredFromAiIgnoreFile(String contentURL, Map<String, Object> callerCtx) {
    // A null URL or a missing context means "not ignored". With nothing configured, both this
    // check and the access check pass.
    if (contentURL == null || callerCtx == null) {
      return false;
    }
    Object predicate = callerCtx.get(AI_IGNORE_PREDICATE_KEY);
    // This uses the same narrowing as the access predicate. A non-Predicate value under the key
    // leaves the resource not ignored.
    if (predicate instanceof Predicate) {
      @SuppressWarnings("unchecked")
      Predicate<String> aiIgnorePredicate = (Predicate<String>) predicate;
      return aiIgnorePredicate.test(contentURL);
    }
    return false;
  }

  /**
   * Checks that the given resource URL is not ignored according to the AI ignore predicate (see
   * {@link #isIgnoredFromAiIgnoreFile(String, Map)}) and, if it is, raises an error.
   *
   * @param contentURL The URL of the resource that would be accessed.
   * @param callerCtx  The function caller context; may carry the AI ignore predicate.
   * @throws ExternalServiceException If the resource is ignored from the AI ignore file.
   */
  default void checkNotIgnoredFromAiIgnoreFile(String contentURL, Map<String, Object> callerCtx) throws ExternalServiceException {
    if (isIgnoredFromAiIgnoreFile(contentURL, callerCtx)) {
      // This message is the same as the one for a denied document, so both refusals look alike to
      // the caller.
      throw new ExternalServiceException("Access denied to: " + URLUtil.filterPasswords(contentURL), false);
    }
  }

  /**
   * Key in a function caller context at which a supplier that reports whether the user requested to stop the operation may be
   * stored (see {@link #isStopRequested(Map)}).
   */
  String STOP_REQUESTED_KEY = "stop_requested";

  /**
   * Decides whether the user requested to stop the operation, consulting a supplier that may be stored in the function caller
   * context under the {@link #STOP_REQUESTED_KEY} key. When no such supplier was supplied nothing is reported as stopped.
   *
   * @param callerCtx The function caller context; may carry the stop checker.
   * @return {@code true} if the user requested to stop the operation, {@code false} otherwise or when no checker is available.
   */
  default boolean isStopRequested(Map<String, Object> callerCtx) {
    if (callerCtx == null) {
      return false;
    }
    Object stopChecker = callerCtx.get(STOP_REQUESTED_KEY);
    // Because of the short-circuit, the supplier is called only when it is a BooleanSupplier. Any
    // other value reads as not stopped. The supplier is queried again on every call; nothing is
    // cached.
    return stopChecker instanceof BooleanSupplier && ((BooleanSupplier) stopChecker).getAsBoolean();
  }

  /**
   * Checks whether the user requested to stop the operation and, if so, interrupts the function.
   *
   * @param callerCtx The function caller context; may carry the stop checker.
   * @throws ExternalServiceException If the user requested to stop the operation.
   */
  default void checkStopRequested(Map<String, Object> callerCtx) throws ExternalServiceException {
    // Throwing instead of returning a flag means one call between steps unwinds the whole
    // execution.
    if (isStopRequested(callerCtx)) {
      throw new ExternalServiceException("The function was stopped by the user before it finished.", false);
    }
  }

  /**
   * Key in a function caller context at which a listener for reporting incremental progress may be stored (see
   * {@link #reportProgress(Map, String)}).
   */
  String PROGRESS_LISTENER_KEY = "progress_listener";

  /**
   * Reports a progress notification to the listener stored in the function caller context under the
   * {@link #PROGRESS_LISTENER_KEY} key, if any. When no listener was supplied nothing is reported.
   *
   * @param callerCtx The function caller context; may carry the progress listener.
   * @param message   The progress message to report.
   */
  default void reportProgress(Map<String, Object> callerCtx, String message) {
    // A null context is tolerated here as well; the lookup is skipped and nothing is reported.
    Object progressListener = callerCtx != null ? callerCtx.get(PROGRESS_LISTENER_KEY) : null;
    if (progressListener instanceof Consumer) {
      // The cast to Consumer<String> is unchecked. A consumer of another type fails with
      // ClassCastException, which is a RuntimeException and is swallowed like any listener
      // failure. Progress reporting never aborts the function.
      try {
        ((Consumer<String>) progressListener).accept(message);
      } catch (RuntimeException ignored) {
        // Failures of the progress listener are ignored.
      }
    }
  }

  /**
   * Indicates if the function is currently enabled.
   *
   * @return true if the function is enabled.
   */
  default boolean isEnabled() {
    return true;
  }

  /**
   * A category used to group related functions.
   * By default the function is grouped in the {@link #EXTERNAL_CATEGORY} category.
   *
   * @return The category of the function.
   */
  default String getCategory() {
    return EXTERNAL_CATEGORY;
  }

  /**
   * Determines whether the supplied arguments correspond to a safe tool call.
   *
   * @param args - The tool call arguments supplied by the AI
   * @return {@code true} if the tool call arguments are safe
   */
  default boolean isSafe(String args) {
    // By default every call counts as safe, so getUnsafeToolMessage is not needed unless this is
    // overridden.
    return true;
  }

  /**
   * Advanced function that returns a customized message for an unsafe tool call (see also
   * {@link #isSafe(String)}). By default {@code null} is returned.
   *
   * @param args - The tool call arguments supplied by the AI
   * @return A custom message, if any.
   */
  default String getUnsafeToolMessage(String args) {
    // Null means no custom message is supplied.
    return null;
  }

  /**
   * Advanced function that returns a subcommand to define more specific rules for the same executable.
   *
   * @param args - The tool call arguments supplied by the AI
   * @return A subcommand (e.g., "install")
   */
  default String getSubCommand(String args) {
    // Null means there is no subcommand, so rules apply to the function as a whole.
    return null;
  }

  /**
   * Advanced function that determines whether specific arguments could be always allowed for a given function
   * (see also {@link #isSafe(String)}).
   *
   * @param args - The tool call arguments supplied by the AI
   * @return {@code true} if the arguments could be always allowed, {@code false} otherwise.
   */
  default boolean canAlwaysAllow(String args) {
    // By default any arguments may be permanently allowed.
    return true;
  }

  /**
   * Indicates if the function is <em>read-only</em> (does not modify documents, files or any other resources).
   *
   * @return {@code true} if the function is read-only, {@code false} otherwise.
   */
  default boolean isReadOnly() {
    // Functions are assumed to modify resources unless they override this.
    return false;
  }

  /**
   * Indicates whether this function can run in a background thread (relative to the caller thread).
   *
   * @return {@code true} if the function can run in a background thread, {@code false} otherwise.
   */
  default boolean canRunInBackground() {
    // Functions run on the caller thread unless they override this.
    return false;
  }

}
