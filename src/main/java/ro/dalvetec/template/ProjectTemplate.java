package ro.dalvetec.template;

import java.io.File;
import java.util.Arrays;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.options.InvalidPersistentObjException;

@SkipObfuscate(classes = SkipLevel.PRIVATE, fields = SkipLevel.PRIVATE, methods = SkipLevel.PRIVATE)
public class ProjectTemplate extends AbstractTemplate {

  /**
   * The filters for expanding automatically editor variables from the template
   */
  private String expandEdVarsIncludeFilter;

  /**
   * The filters for preventing editor variables expansion from the template content and description.
   */
  private String expandEdVarsExcludeFilter;
  
  /**
   * Project template priority
   */
  private int priority;
  
  /**
   * True if template contains the tag "sample"
   */
  private boolean sample;

  public static ProjectTemplate from(File templateFileLocation) {
    String baseName = TemplateComparator.getBaseName(templateFileLocation);
    // The properties file sits next to the template and is named base name + ".properties". For
    // example, base "Web" gives "Web.properties".
    File propertiesLocation = new File(templateFileLocation.getParentFile(), baseName + ".properties");
    
    TemplateConfigLoader templateConfigLoader = new TemplateConfigLoader(propertiesLocation );
    TemplateMetadata metadata = templateConfigLoader.buildDescriptor();
    // The absolute path serves as source information, and the template is never marked as from
    // frameworks.
    ProjectTemplate result = new ProjectTemplate(templateFileLocation, templateFileLocation.getAbsolutePath(), false,
        metadata.getExpandEditorVariablesIncludeFilter(),
        metadata.getExpandEditorVariablesExcludeFilter());
    // priority and sample are listed as not persistent, so they get values only here or through
    // their setters.
    result.setPriority(metadata.getPriority());
    result.setSample(metadata.matchesTags(BaseAbstractTemplate.TAG_SAMPLE));
    return result;
  }
  
  /**
   * Constructor needed by serialization. 
   */
  public ProjectTemplate() {
    // The filters default to empty strings, not null.
    this(null, null, false, "", "");
  }

  /**
   * Constructor.
   *
   * @param templateFile The file representing the template
   * @param info Location information
   * @param isFromFrameworks <code>true</code> if the template is from framework.
   * @param expandEdVarsIncludeFilter The filters for expanding automatically editor variables from the template
   * @param expandEdVarsExcludeFilter The filters for preventing editor variables expansion from the template content and
   * description.
   */
  public ProjectTemplate(File templateFile, String info, boolean isFromFrameworks, String expandEdVarsIncludeFilter, String expandEdVarsExcludeFilter) {
    super(templateFile, info, isFromFrameworks);
    this.expandEdVarsIncludeFilter = expandEdVarsIncludeFilter;
    this.expandEdVarsExcludeFilter = expandEdVarsExcludeFilter;

  }


  @Override
  public String getTemplateFileName() {
    String fileName = null;
    if(templateLocation != null) {
      fileName = templateLocation.getName();
    }
    return fileName;
  }
  
  /**
   * @see ro.dalvetec.exml.editor.EditorTemplate#getTemplateType()
   */
  @Override
  public int getTemplateType() {
    // This is the same value getTemplateType(File) returns for ".zxpr" files and ".dxpr"
    // directories.
    return 4;
  }

  /**
   * @return the file representing the template
   */
  public File getTemplateFile() {
    return templateLocation;
  }

  @Override
  public void checkValid() throws InvalidPersistentObjException {
    if(sourceInformation == null || templateLocation == null) {
      throw new InvalidPersistentObjException("Invalid editor template. Location " + templateLocation + " info " + sourceInformation);
    }
  }

  /**
   * @return The filters for expanding automatically editor variables from the template content and description.
   */
  public String getExpandEdVarsIncludeFilter() {
    return expandEdVarsIncludeFilter;
  }

  /**
   * @return The filters for preventing editor variables expansion from the template content and description.
   */
  public String getExpandEdVarsExcludeFilter() {
    return expandEdVarsExcludeFilter;
  }

  /** Get Template priority */
  public int getPriority() {
    return priority;
  }

  /** Set Template priority */
  public void setPriority(int priority) {
    this.priority = priority;
  }
  
  /** True if template contains the tag "sample"  */
  public boolean isSample() {
    return sample;
  }

  /** Set whether the template has the "sample" tag. */
  public void setSample(boolean sample) {
    this.sample = sample;
  }

  @Override
  public String[] getNotPersistentFieldNames() {
    String[] initialNames = super.getNotPersistentFieldNames();
    // Two slots are appended to the inherited names. For example, one inherited name gives a
    // three-element array. The strings must equal the field names.
    String[] newNames = Arrays.copyOf(initialNames, initialNames.length + 2);
    newNames[initialNames.length] = "priority";
    newNames[initialNames.length + 1] = "sample";
    return newNames;
  }
}
