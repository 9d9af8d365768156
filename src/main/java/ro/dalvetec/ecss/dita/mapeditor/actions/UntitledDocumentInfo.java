package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.net.URL;
import java.util.Optional;

import ro.dalvetec.ecss.dita.DocumentInfo;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Allows usage of topic title to build the new untitled document name.
 *
 */
public class UntitledDocumentInfo extends DocumentInfo {

  /** Topic title. Can be null. */
  private String title;
  /**
   * Translator for localized messages
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * Constructor.
   * 
   * @param  title          Topic title. Can be null.
   * @param  xmlBaseUR      xml:base attribute of the map file against which the
   *                        references need to be resolved.
   * @param  topicReference topic reference. 
   */
  public UntitledDocumentInfo(String title, URL xmlBaseUR, String topicReference) {
    super(xmlBaseUR, topicReference);
    this.title = title;
  }
  
  /**
   * @see ro.dalvetec.ecss.dita.DocumentInfo#getUntitledName()
   */
  @Override
  public String getUntitledName() {
    return messages.getString("Untitled") + BaseEditor.getOpenFrameCount();
  }
  
  /**
   * @see ro.dalvetec.ecss.dita.DocumentInfo#getTitle()
   */
  @Override
  public String getTitle() {
    return Optional.ofNullable(this.title).orElse(super.getTitle());
  }
}
