package ro.dalvetec.template;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;
import ro.dalvetec.options.InvalidPersistentObjException;
import ro.dalvetec.options.SerializableLinkedHashMap;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * An editor template whose content is read from a URL.
 */
@SkipObfuscate(classes = SkipLevel.PRIVATE, fields = SkipLevel.PRIVATE, methods = SkipLevel.PRIVATE)
public class RemoteFileTemplate extends BaseAbstractTemplate implements EditorTemplateWithContent {

  /**
   * The URL where the template is located.
   */
  protected URL templateLocation;
  
  /**
   * Other persistent properties of this template.
   */
  private SerializableLinkedHashMap<String, String> otherProps = new SerializableLinkedHashMap<String, String>();
  

  /**
   * Key of the tags property.
   */
  @Deprecated
  public static final String OTHER_PROP_TAGS = "tags";
  
  /**
   * Constructor used from framework xml file parsing.
   */
  public RemoteFileTemplate() {
    // The location stays null here, so checkValid rejects this template until a location and
    // source information are set.
    super(null);
  }

  /**
   * Constructor. The template is marked as coming from frameworks.
   * 
   * @param location The remote location where the template is stored.
   * @param description The template description.
   */
  public RemoteFileTemplate(URL location, String description) {
    super(description);
    this.templateLocation = location;
    // Only this constructor sets the frameworks flag; the no-argument constructor leaves it
    // untouched.
    isFromFrameworks = true;
  }

  @Override
  public boolean equals (Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    RemoteFileTemplate other = (RemoteFileTemplate) obj;
    // URLs are compared by external form rather than URL.equals, which can resolve host names over
    // the network and treat different hosts as equal.
    if (!Objects.equals(externalForm(templateLocation), externalForm(other.templateLocation))) {
      return false;
    }
    if (!Objects.equals(getAdditionalInformation(), other.getAdditionalInformation())) {
      return false;
    }
    return Objects.equals(otherProps, other.otherProps);
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The hash uses the same three values as equals, so equal templates get equal hashes.
    result = 31 * result + Objects.hashCode(externalForm(templateLocation));
    result = 31 * result + Objects.hashCode(getAdditionalInformation());
    result = 31 * result + Objects.hashCode(otherProps);
    return result;
  }

  /**
   * @return A clone of the current object.
   */
  @Override
  public Object clone() {
    RemoteFileTemplate clone = (RemoteFileTemplate) super.clone();
    // If the base clone yields null, this clone is null as well.
    if (clone == null) {
      return null;
    }
    clone.templateLocation = templateLocation; // URL value class
    if (otherProps != null) {
      // The clone gets a fresh map so that changing its properties does not change this template.
      // The entries are strings, so a shallow copy is enough. If otherProps is null, the clone
      // keeps null from the field copy.
      clone.otherProps = new SerializableLinkedHashMap<String, String>();
      clone.otherProps.putAll(otherProps);
    }
    return clone;
  }
  
  
  /**
   * Sets other persisted properties.
   * 
   * @param otherProps The properties.
   */
  public void setOtherProperties(SerializableLinkedHashMap<String, String> otherProps) {
    // Stores the given map itself, not a copy, so later changes by the caller show through. Null
    // is accepted, and clone and equals handle it.
    this.otherProps = otherProps;
  }
  
  /**
   * @return Other persisted properties.
   */
  public Map<String, String> getOtherProps() {
    // Returns the live map. Changing it changes this template and its equality and hash.
    return otherProps;
  }

  /**
   * @param parent Used when expanding editor variables.
   * @return The TemplateContentInfo object that contains the corresponding template content.
   */
  @Override
  public TemplateContentInfo getContentInfo(String parent) throws IOException, CancelledException {
    return getContentInfo(parent, true);
  }

  /**
   * @param parent Used when expanding editor variables.
   * @param expandCurrentFileVars Passed on as the last argument of the three argument variant.
   * 
   * @return The TemplateContentInfo object that contains the corresponding template content.
   */
  @Override
  public TemplateContentInfo getContentInfo(String parent, boolean expandCurrentFileVars) throws IOException, CancelledException {
    // Forwards detectEncoding as true; this class ignores that flag.
    return getContentInfo(parent, true, expandCurrentFileVars);
  }

  /**
   * @param parent Used when expanding editor variables.
   * @param expandCurrentFileVars True to expand editor variables in the content.
   * @param detectEncoding Not used by this template.
   * 
   * @return The TemplateContentInfo object that contains the corresponding template content.
   */
  @Override
  public TemplateContentInfo getContentInfo(String parent, boolean expandCurrentFileVars, boolean detectEncoding)
      throws IOException, CancelledException {
    // Reads the whole URL content into memory as text through the encoding detector. Read failures
    // propagate as IOException.
    String templateString = IOUtil
        .read(EncodingDetector.getInstance().createReader(templateLocation, null, null, null))
        .toString();
    if (expandCurrentFileVars) {
      // Variables are expanded before the caret marker is located, so the caret offset refers to
      // the expanded text.
      templateString = EditorVariables.expandSafeEditorVariables(templateString, parent);
    }
    // The ${caret} marker gives the initial caret position in the content.
    return TemplateTextUtil.splitAtCaret(templateString, "${caret}");
  }

  /**
   * Filename including extension.
   * @return null if it cannot be determined.
   */
  @Override
  public String getTemplateFileName() {
    String fileName = null;
    if (templateLocation != null) {
      // A null location gives a null name rather than an exception.
      fileName = URLUtil.extractFileName(templateLocation);
    }
    return fileName;
  }

  /**
   * @see ro.dalvetec.template.BaseAbstractTemplate#getTemplateType()
   */
  @Override
  public int getTemplateType() {
    return 5;
  }

  /**
   * Template is valid if sourceInformation and templateLocation are not null
   * @throws InvalidPersistentObjException if any of those 2 fields is null
   */
  @Override
  public void checkValid() throws InvalidPersistentObjException {
    if(sourceInformation == null || templateLocation == null) {
      throw new InvalidPersistentObjException("Invalid editor template. " +
          "Location " + templateLocation + " info " + sourceInformation);
    }
  }

  public URL getTemplateLocation() {
    return templateLocation;
  }
  
  @Override
  public String getSource() {
    return templateLocation == null? null: templateLocation.toExternalForm();
  }
  
  /**
   * Safe get external form.
   * 
   * @return External form or null.
   */
  private static String externalForm(URL url) {
    return url == null ? null : url.toExternalForm();
  }
}
