package ro.dalvetec.exml.controllers.aiprompt;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.DocumentListener;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginUtil;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.ai.AIAccess;
import ro.dalvetec.exml.workspace.api.ai.AIAccessProvider;
import ro.dalvetec.exml.workspace.api.listeners.WSEditorChangeListener;
import ro.dalvetec.exml.workspace.api.standalone.InternalStandalonePluginWorkspace;
import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Support for sending new file from template with AI agent request.
 */
public class AiNewFileSupport implements NewFileAiConstants {
  /**
   * The minimum major version required for the Positron plugin.
   */
  private static final int MIN_MAJOR_VERSION = 8;
  /**
   * The ID of the AI pseudo-action for new file generation from template.
   */
  public static final String NEW_FILE_ACTION = "pseudoaction.new.file.with.ai.agent";
  /**
   * The ID of the AI pseudo-action for new DITA file generation from template.
   */
  public static final String NEW_FILE_DITA_ACTION = "pseudoaction.new.file.with.ai.dita.agent";
  /**
   * The ID of the pseudoaction to switch to chat mode.
   */
  static final String CHAT_MESSAGE_ACTION = "pseudoaction.chat.message.agent";
  /**
   * The ID of the pseudoaction to switch to DITA chat mode.
   */
  static final String CHAT_MESSAGE_DITA_ACTION = "pseudoaction.chat.message.dita.agent";
  /**
   * The snapshot version placeholder.
   */
  private static final String SNAPSHOT_VERSION = "${project.nosnapshot.version}";
  /**
   * Translator for messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();
  /**
   * The prompts remembered for the templates about to be instantiated.
   */
  private static WeakHashMap<EditorTemplate, String> promptsByTemplate = new WeakHashMap<>();


  /**
   * Remember the prompt for the newly created template instance.
   *
   * @param template The template.
   * @param promptInput The prompt input component.
   */
  public static void rememberPrompt(EditorTemplate template, PromptInput promptInput) {
    // When AI is unavailable nothing is stored and the input keeps its text.
    if (promptInput != null && isAIAvailable()){
      String text = promptInput.getText();
      if (text != null && !text.isEmpty()) {
        // The prompt moves from the input to this map, so sendNewFileRequest can consume it once.
        // Weak keys drop the entry once the template is no longer referenced elsewhere.
        promptsByTemplate.put(template, text);
        promptInput.clear();
      }
    }
  }

  /**
   * Wraps the provided top panel (for example template preview) and adds an expandable textarea
   * with the user prompt.
   *
   * @param topPanel The top panel to wrap.
   * @param topPanelHeight The fixed height for the top panel.
   * @param bottomPanelHeight The fixed height for the bottom prompt panel.
   * @param initialPromptContent The initial content for the prompt panel.
   * @param documentListener The document listener to listen to prompt panel changes.
   * 
   * @return The wrapped panel if AI is available, otherwise the original top panel.
   */
  public static JComponent wrapWithPromptPanel(JComponent topPanel, int topPanelHeight, int bottomPanelHeight,
      String initialPromptContent, DocumentListener documentListener) {
    if (isAIAvailable()) {
      return new AiPromptPanel(topPanel, topPanelHeight, bottomPanelHeight, initialPromptContent, documentListener);
    }

    return topPanel;
  }
  
  /**
   * @return <code>true</code> if the currently installed Positron plugin version is supported.
   */
  private static boolean isPositronVersionSupported() {
    PluginDescriptor plugin =
        PluginUtil.getPluginDescriptor("oxygen.ai.positron.addon", "oxygen.ai.positron.enterprise.addon");
    if (plugin == null) {
      // Positron not installed
      return false;
    }

    String version = plugin.getVersion();
    // Any major version of 8 or more is accepted, and so is the literal placeholder string when a
    // build did not substitute it.
    boolean result = isVersionAtLeast(version, MIN_MAJOR_VERSION) || SNAPSHOT_VERSION.equals(version);

    return result;
  }

  /**
   * Check if a version string represents at least the minimum major version.
   *
   * @param version The version string (e.g., "8.1.0", "9.2", "10.0.0-beta").
   * @param minMajorVersion The minimum major version required.
   * @return <code>true</code> if the version is valid and at least the minimum major version.
   */
  private static boolean isVersionAtLeast(String version, int minMajorVersion) {
    if (version == null || version.isEmpty()) {
      return false;
    }

    // Only the first segment is compared: "10.0.0-beta" gives 10 and passes, "7.9" fails, and
    // "beta-1" fails through NumberFormatException.
    String[] parts = version.split("[.-]"); // Accept - in addition to . separator
    try {
      int majorVersion = Integer.parseInt(parts[0]);
      return majorVersion >= minMajorVersion;
    } catch (NumberFormatException e) {
      return false;
    }
  }
  
  /**
   * Check if AI is available to support the new file message.
   * 
   * @return <code>true</code> if AI is available to handle the request.
   */
  static boolean isAIAvailable() {
    PluginWorkspace pluginWorkspace = PluginWorkspaceProvider.getPluginWorkspace();
    // AI is available only with the internal standalone workspace, an access provider reporting
    // access, and a supported Positron version.
    if (pluginWorkspace instanceof InternalStandalonePluginWorkspace) {
      InternalStandalonePluginWorkspace pw = (InternalStandalonePluginWorkspace) pluginWorkspace;
      AIAccessProvider aiAccessProvider = pw.getAIAccessProvider();
      if (aiAccessProvider != null && aiAccessProvider.isAIAccessAvailable()) {
        return isPositronVersionSupported();
      }
    }
    
    return false;
  }
  
  /**
   * Create the request for AI based on template content and URL.
   * 
   * @param templateContent Base template content.
   * @param selectedTemplate The selected template.
   * @param fileURL The URL of the new file.
   * 
   * @throws IOException If the template cannot be loaded.
   */
  public static void sendNewFileRequest(String templateContent, EditorTemplate selectedTemplate, URL fileURL) throws IOException {
    // The entry is removed rather than read, so a second call for the same template sends nothing
    // unless a prompt was remembered again.
    String userPrompt = promptsByTemplate.remove(selectedTemplate);

    // Returns silently when no non-empty prompt was remembered or AI is unavailable. This check
    // also guarantees the workspace cast and the provider used below.
    if (!canSendPrompt(userPrompt)) {
      return;
    }

    String templateCode = templateContent != null ? templateContent.trim() : "";
    String content = MessageFormat.format(NewFileAiConstants.PROMPT_MESSAGE_FORMAT, templateCode, userPrompt,
    		URLUtil.clearUserInfo(fileURL.toExternalForm()));

    // Detect DITA from the template source and content
    boolean isDITA = ro.dalvetec.ecss.dita.DitaContentDetector.isDITA(selectedTemplate.getSource(), () -> new StringReader(templateCode));

    InternalStandalonePluginWorkspace ws = (InternalStandalonePluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace();
    AIAccess aiAccess = ws.getAIAccessProvider().getAIAccess();
    // The chat mode and the action come from the same isDITA flag, so they always match.
    aiAccess.setChatMode(isDITA ? CHAT_MESSAGE_DITA_ACTION : CHAT_MESSAGE_ACTION);
    aiAccess.invokeAIActionAndShowInChat(isDITA ? NEW_FILE_DITA_ACTION : NEW_FILE_ACTION, content, userPrompt);
    
    // Select the Positron view once the new file gets selected in the editor
    showViewOnEditorSelected(fileURL);
  }

  /**
   * Asks the AI to fill a new file made from a template, when a prompt was given for the template.
   *
   * @param templateContent Base template content.
   * @param selectedTemplate The selected template.
   * @param fileURL The URL of the new file.
   *
   * @throws IOException If the template cannot be loaded.
   */
  public static void generateContent(String templateContent, EditorTemplate selectedTemplate, URL fileURL)
      throws IOException {
    sendNewFileRequest(templateContent, selectedTemplate, fileURL);
  }

  /**
   * Add a listener to select the Chat view after the new file was opened in the editor.
   * 
   * @param fileURL The new file URL.
   */
  private static void showViewOnEditorSelected(URL fileURL) {
    StandalonePluginWorkspace ws = (StandalonePluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace();
    if (ws != null) {
      // This listener fires once: it removes itself on the first editor selection, even for
      // another file. The view is therefore shown only if the new file is the next editor
      // selected.
      ws.addEditorChangeListener(new WSEditorChangeListener() {
        @Override
        public void editorSelected(URL editorLocation) {
          if(fileURL.equals(editorLocation)) {
            // The view is shown after a single 200 ms delay on the Swing event thread, once the
            // selection has happened.
            Timer waitToSelectChat = new Timer(200, e -> ws.showView("PositronPluginViewID", false));
            waitToSelectChat.setRepeats(false);
            waitToSelectChat.start();
          }
          
          ws.removeEditorChangeListener(this, StandalonePluginWorkspace.MAIN_EDITING_AREA);
        }
      }, StandalonePluginWorkspace.MAIN_EDITING_AREA);
    }
  }
  
  static boolean canSendPrompt(String userPrompt) {
    return isAIAvailable() && userPrompt != null && !userPrompt.isEmpty();
  }

  public static void updateAIStatus(PromptStateListener promptStateListener) {
    // There is no availability check here. The workspace must be an
    // InternalStandalonePluginWorkspace with an AI access provider; otherwise the cast or the call
    // fails.
    InternalStandalonePluginWorkspace ws = (InternalStandalonePluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace();
    AIAccess aiAccess = ws.getAIAccessProvider().getAIAccess();

    if (aiAccess.isRequestBeingProcessed()) {
      promptStateListener.showInfo(messages.getString("AI_request_in_progress_info_label_in_file_new_dialog"));
    } else {
      promptStateListener.showPrompt();
    }
  }
}
