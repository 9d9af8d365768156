package ro.dalvetec.exml.controllers.aiprompt;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.plugin.Plugin;
import ro.dalvetec.exml.plugin.PluginUtil;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Prompt panel that can be combined with any top panel (for example template description).
 */
public class PromptTextArea extends JPanel implements PromptInput {
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(PromptTextArea.class.getName());
  /**
   * Text input instance (attachments support panel or plain textarea fallback).
   */
  private JComponent textInput = null;
  /**
   * Translator for messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();
  /**
   * When set, a plain textarea is used if the attachments text input cannot be loaded.
   */
  public static boolean useTextAreaFallback = false;

  
  /**
   * Constructor.
   *
   * @param initialPromptContent Initial prompt content.
   * @param documentListener Document listener for prompt changes.
   */
  public PromptTextArea(String initialPromptContent, DocumentListener documentListener) {
    super(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;

    // The label sits on row 0. The input goes on row 1 and takes all the extra height.
    add(new JLabel(messages.getString("AI_prompt_label")), gbc);
    
    textInput = createAttachmentsPanel(initialPromptContent, documentListener);
    // The plain textarea is used only when useTextAreaFallback is set. Otherwise textInput stays
    // null, hasTextInput returns false, and AiPromptPanel shows the top panel alone.
    if (textInput == null && useTextAreaFallback) {
      // Plain textarea used because the attachments text input failed to load
      textInput = new JTextArea();
      if (documentListener != null) {
        ((JTextArea) textInput).getDocument().addDocumentListener(documentListener);
      }
    }

    if (textInput != null) {
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weighty = 1;
      
      add(textInput, gbc);
    }
  }
  
  /**
   * @return <code>true</code> if there is text input.
   */
  public boolean hasTextInput() {
    return textInput != null;
  }

  /**
   * Instantiates via reflection the AI text input.
   * 
   * @param initialPromptContent Initial prompt content.
   * @param documentListener Document listener for prompt changes.
   * @return The attachments panel or <code>null</code>.
   */
  private static JPanel createAttachmentsPanel(String initialPromptContent, DocumentListener documentListener) {
    JPanel textInput = null;
    try {
      Plugin p = PluginUtil.getPlugin("oxygen.ai.positron.addon", "oxygen.ai.positron.enterprise.addon");
      if (p != null) {
        // The class belongs to the plugin, so it is loaded through the plugin's own class loader.
        ClassLoader pClassLoader = p.getClass().getClassLoader();
        Class<?> textAreaWithAttachmentsSupportClass = pClassLoader
              .loadClass("com.valtevik.positron.plugin.chat.attachments.TextAreaWithAttachmentsSupport");
        Constructor<?> c = textAreaWithAttachmentsSupportClass.getConstructor(String.class);
        // This assumes a public constructor taking one String and a JPanel subclass; anything else
        // throws and is logged below.
        textInput = (JPanel) c.newInstance(initialPromptContent);

        if (documentListener != null) {
          Method getDocumentMethod = textAreaWithAttachmentsSupportClass.getMethod("getDocument");
          Object getDocumentResponse = getDocumentMethod.invoke(textInput);
          if (getDocumentResponse instanceof Document) {
            ((Document) getDocumentResponse).addDocumentListener(documentListener);
          }
        }

        // A failure here is only logged, and the panel built above is still returned.
        try {
          Method setDefaultFocusOwnerMethod = textAreaWithAttachmentsSupportClass.getMethod(
                "setDefaultFocusOwner", Boolean.TYPE);
          setDefaultFocusOwnerMethod.invoke(textInput, false);
        } catch (Throwable e) {
          LOG.error(e.getMessage(), e);
        }
      }
    } catch (Throwable e) {
      LOG.error(e.getMessage(), e);
    }
    
    return textInput;
  }

  @Override
  public String getText() {
    String text = "";

    if (this.textInput != null) {
      try {
        // The method is looked up on the runtime class, so the same call serves the plugin panel
        // and the JTextArea fallback. On failure the empty string is returned.
        text = (String) textInput.getClass().getMethod("getText").invoke(textInput);
      } catch (Throwable e) {
        LOG.error(e.getMessage(), e);
      }
    }
    
    return text;
  }
  
  @Override
  public void clear() {
    if (this.textInput != null) {
      try {
        // Clearing is done with setText(""), which works for both input kinds.
        Method setTextMethod = textInput.getClass().getMethod("setText", String.class);
        setTextMethod.invoke(this.textInput, "");
      } catch (Throwable e) {
        LOG.error(e.getMessage(), e);
      }
    }
  }
}
