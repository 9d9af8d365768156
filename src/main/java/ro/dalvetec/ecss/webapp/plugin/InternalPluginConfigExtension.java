package ro.dalvetec.ecss.webapp.plugin;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.options.WSOptionsStorage;

/**
 * Makes sub-classing easier: accumulator of common methods and objects.
 */
@SkipObfuscate(
  classes = SkipLevel.NOT_SPECIFIED,
  fields = SkipLevel.PROTECTED,
  methods = SkipLevel.PROTECTED
)
public abstract class InternalPluginConfigExtension extends InternalServletPluginExtension {

  /**
   * Map containing default values of the options configured by this plugin.
   */
  private Map<String, String> defaultOptions = null;

  /**
   * The options storage.
   */
  private WSOptionsStorage optionsStorage;

  /**
   * @inheritDoc
   */
  @Override
  public abstract String getPath();

  /**
   * @inheritDoc
   */
  @Override
  public void init() throws ServletException {
    // The storage is looked up once, at init. Every handler below checks it first and returns
    // without a body if it is null.
    optionsStorage = PluginWorkspaceProvider.getPluginWorkspace().getOptionsStorage();
  }

  /**
   * Responds with data encoded as HTML and UTF-8 encoding.
   *
   * @inheritDoc
   */
  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // Without storage, no status or body is set here, so the container's default response is sent.
    if (optionsStorage == null) {
      return;
    }
    resp.setStatus(HttpServletResponse.SC_OK);
    resp.setHeader("Content-Type", "text/html; charset=utf-8");
    resp.setCharacterEncoding("UTF-8");
    // The content type and encoding are set before getWriter is first called. Set afterwards, they
    // would not change the writer's encoding.
    resp.getWriter().write(getOptionsForm());
    resp.getWriter().flush();
  }

  /**
   * @return An HTML string with a form with all the available configuration options.
   */
  public abstract String getOptionsForm();

  /**
   * Saves new option values after a form submission.
   *
   * @inheritDoc
   */
  @Override
  public void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    if (optionsStorage == null) {
      return;
    }
    String readLine;
    StringBuilder bodyContent = new StringBuilder();
    BufferedReader bufferedReader = req.getReader();
    // readLine drops line terminators, so the lines are joined with no separator. For JSON this is
    // harmless, because newlines are only whitespace between tokens.
    while ((readLine = bufferedReader.readLine()) != null) {
      bodyContent.append(readLine);
    }

    ObjectMapper objectMapper = new ObjectMapper(new com.fasterxml.jackson.core.JsonFactory());
    TypeReference<Map<String, String>> typeRef = new TypeReference<Map<String, String>>() {
    };

    Map<String, String> jsonConfigMap = null;
    // A body that is empty or not a JSON object throws here, before any option is set or saved.
    jsonConfigMap = objectMapper.readValue(bodyContent.toString(), typeRef);

    // Every key in the body is written, including keys that have no default value.
    for (Map.Entry<String, String> nextOption : jsonConfigMap.entrySet()) {
      setOption(nextOption.getKey(), nextOption.getValue());
    }
    // Saved once, after all values are set, so a single request persists all its options together.
    saveOptions();
    resp.setStatus(HttpServletResponse.SC_OK);
  }

  /**
   * Returns the values of the options available to be set by this plugin.
   */
  public abstract String getOptionsJson();

  /**
   * Resets all users settings. Values original set by plugin will be restored.
   *
   * @inheritDoc
   */
  @Override
  public void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    if (optionsStorage == null) {
      return;
    }
    // No defaults are registered, so the request answers 204 and changes nothing.
    if (defaultOptions == null) {
      resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
      return;
    }
    for (Map.Entry<String, String> nextOption : defaultOptions.entrySet()) {
      setOption(nextOption.getKey(), nextOption.getValue());
    }
    saveOptions();
    resp.setStatus(HttpServletResponse.SC_OK);
  }

  /**
   * @return The value of the option from Oxygen's storage or the provided default value.
   */
  protected String getOption(String optionKey, String defaultValue) {
    return optionsStorage.getOption(optionKey, defaultValue);
  }

  /**
   * Sets the value of an option in Oxygen's storage
   */
  protected void setOption(String optionKey, String optionValue) {
    optionsStorage.setOption(optionKey, optionValue);
  }

  /**
   * Saves the Oxygen options.
   *
   * @throws IOException When the options could not be saved.
   */
  protected void saveOptions() throws IOException {
    Options.getInstance().dumpConfigurationNow();
  }

  /**
   * @return The default option values set by the plugin.
   */
  public Map<String, String> getDefaultOptions() {
    return defaultOptions;
  }

  /**
   * Sets the default option values.
   */
  public void setDefaultOptions(Map<String, String> defaultOptions) {
    // Null clears the defaults, after which DELETE answers 204. An empty map is rejected, but its
    // entries may hold null values.
    if (defaultOptions != null && defaultOptions.isEmpty()) {
      throw new IllegalArgumentException("Default options should have values, even if they are null.");
    }
    this.defaultOptions = defaultOptions;
  }

  /**
   * Serializes the options map to json.
   */
  public String serializeMapToJSON(Map<String, Object> currentOptions) {
    String currentOptionsAsString;
    try {
      ObjectMapper objectMapper = new ObjectMapper();
      currentOptionsAsString = objectMapper.writeValueAsString(currentOptions);
    } catch (Exception e) {
      currentOptionsAsString = null;
    }
    // Serializing a null map gives the text "null". That case and any serialization failure both
    // yield "{}".
    if (currentOptionsAsString == null || "null".equals(currentOptionsAsString)) {
      currentOptionsAsString = "{}";
    }
    return currentOptionsAsString;
  }

  /**
   * This method is final, so a subclass cannot opt out of the admin-session check done by the
   * dispatcher.
   */
  @Override
  public final boolean requiresAuthorization() {
    return true;
  }
}
