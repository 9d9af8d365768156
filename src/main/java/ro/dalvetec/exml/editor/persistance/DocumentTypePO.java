/*
 * Holds everything stored for one document type. That covers how it is matched to documents
 * (rules, priority, enabled) and what it gives an editor (schema, extension classpath, Author
 * extension, scenarios, catalogs, templates, web resources), plus a patch when it extends another
 * type. Its id is built by DocumentTypeLocationKey and doubles as its extension id. compareTo
 * orders types by priority, then name, then id. clone and expand give a deep copy, so a stored
 * type can be handed out without sharing arrays or nested objects. storeLocation is transient and
 * is named in getNotPersistentFieldNames.
 */
package ro.dalvetec.exml.editor.persistance;

import java.net.URL;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.persistance.AuthorExtensionPO;
import ro.dalvetec.exml.editor.persistance.patcher.PatchPO;
import ro.dalvetec.exml.editor.persistance.patcher.PersistentObjectPOPatch;
import ro.dalvetec.exml.editor.validate.ValidationScenario;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.options.ExternalPersistentObject;
import ro.dalvetec.options.InvalidPersistentObjException;

/**
 * A document type (framework): the rules that associate it with documents and everything it
 * brings to an editor (classpath, Author extension, scenarios, templates, catalogs).
 */
@SkipObfuscate(classes = SkipLevel.PRIVATE, fields = SkipLevel.PRIVATE, methods = SkipLevel.PRIVATE)
public class DocumentTypePO implements ExternalPersistentObject, Cloneable {

  /**
   * The default priority of a document type (1 lowest, 5 highest).
   */
  public static final int DEFAULT_PRIORITY = 3;

  /**
   * The document type name.
   */
  private String name;

  /**
   * The description.
   */
  private String description;

  /**
   * The priority, 1 (lowest) to 5 (highest).
   */
  private int priority = DEFAULT_PRIORITY;

  /**
   * <code>true</code> if the type takes part in matching.
   */
  private boolean enabled = true;

  /**
   * The rules that associate documents with this type.
   */
  private DocumentTypeRulePO[] doctypeRules;

  /**
   * The schema documents of this type are validated against, <code>null</code> if none.
   */
  private DocTypeSchemaPO schema;

  /**
   * The classpath of the extensions.
   */
  private DocumentTypeClasspath classpath;

  /**
   * The class name of the extensions bundle.
   */
  private String extensionsBundleClassName;

  /**
   * The Author extension (CSS, actions).
   */
  private AuthorExtensionPO authorExtension;

  /**
   * The transformation scenarios.
   */
  private Scenario[] scenarios;

  /**
   * The validation scenarios.
   */
  private ValidationScenario[] validationScenarios;

  /**
   * The XML catalogs.
   */
  private String[] xmlCatalogs;

  /**
   * The directories holding new document templates.
   */
  private String[] templatesLocations;

  /**
   * The web resources (webapp).
   */
  private String[] webResources;

  /**
   * The patch for an extension of another document type.
   */
  private PersistentObjectPOPatch extensionPatch;

  /**
   * The URL where this document type is stored. Not persistent.
   */
  private transient URL storeLocation;

  /**
   * Constructor, for an empty document type.
   */
  public DocumentTypePO() {
  }

  /**
   * Constructor.
   *
   * @param name The name.
   * @param description The description.
   * @param schema The schema, <code>null</code> if none.
   * @param doctypeRules The association rules.
   * @param classpath The class path of the extensions.
   * @param extensionsBundleClassName The extensions bundle class.
   * @param authorExtension The Author (CSS) settings.
   * @param scenarios The transformation scenarios.
   * @param validationScenarios The validation scenarios.
   * @param xmlCatalogs The XML catalogs.
   */
  public DocumentTypePO(String name, String description, DocTypeSchemaPO schema,
      DocumentTypeRulePO[] doctypeRules, DocumentTypeClasspath classpath, String extensionsBundleClassName,
      AuthorExtensionPO authorExtension, Scenario[] scenarios, ValidationScenario[] validationScenarios,
      String[] xmlCatalogs) {
    // templatesLocations, webResources and extensionPatch are not set here and stay null. priority
    // and enabled keep their defaults, 3 and true.
    this.name = name;
    this.description = description;
    this.schema = schema;
    this.doctypeRules = doctypeRules;
    this.classpath = classpath;
    this.extensionsBundleClassName = extensionsBundleClassName;
    this.authorExtension = authorExtension;
    this.scenarios = scenarios;
    this.validationScenarios = validationScenarios;
    this.xmlCatalogs = xmlCatalogs;
  }

  /**
   * @return The schema documents of this type are validated against, <code>null</code> if none.
   */
  public DocTypeSchemaPO getSchema() {
    return schema;
  }

  /**
   * @param schema The schema documents of this type are validated against.
   */
  public void setSchema(DocTypeSchemaPO schema) {
    // Null is accepted and means the type has no schema; clone checks for it before copying.
    this.schema = schema;
  }

  /**
   * @return The name.
   */
  public String getName() {
    return name;
  }

  /**
   * @param name The name.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return The description.
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param description The description.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @return The priority, 1 (lowest) to 5 (highest).
   */
  public int getPriority() {
    return priority;
  }

  /**
   * @param priority The priority, 1 (lowest) to 5 (highest).
   */
  public void setPriority(int priority) {
    // The 1 to 5 range is not checked; compareTo subtracts the priorities as stored.
    this.priority = priority;
  }

  /**
   * @return <code>true</code> if the type takes part in matching.
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * @param enabled <code>true</code> if the type takes part in matching.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * @return The association rules.
   */
  public DocumentTypeRulePO[] getDoctypeRules() {
    // The array is returned by reference, not copied, so a caller that changes it changes this
    // type. Use clone or expand for an independent copy.
    return doctypeRules;
  }

  /**
   * @param doctypeRules The association rules.
   */
  public void setDoctypeRules(DocumentTypeRulePO[] doctypeRules) {
    // The given array is kept as is, so later changes by the caller show up here.
    this.doctypeRules = doctypeRules;
  }

  /**
   * @return The extensions classpath.
   */
  public DocumentTypeClasspath getClasspath() {
    return classpath;
  }

  /**
   * @param classpath The extensions classpath.
   */
  public void setClasspath(DocumentTypeClasspath classpath) {
    this.classpath = classpath;
  }

  /**
   * @return The class name of the extensions bundle.
   */
  public String getExtensionsBundleClassName() {
    return extensionsBundleClassName;
  }

  /**
   * @param extensionsBundleClassName The class name of the extensions bundle.
   */
  public void setExtensionsBundleClassName(String extensionsBundleClassName) {
    this.extensionsBundleClassName = extensionsBundleClassName;
  }

  /**
   * @return The Author extension.
   */
  public AuthorExtensionPO getAuthorExtension() {
    return authorExtension;
  }

  /**
   * @param authorExtension The Author extension.
   */
  public void setAuthorExtension(AuthorExtensionPO authorExtension) {
    this.authorExtension = authorExtension;
  }

  /**
   * @return The transformation scenarios.
   */
  public Scenario[] getScenarios() {
    return scenarios;
  }

  /**
   * @param scenarios The transformation scenarios.
   */
  public void setScenarios(Scenario[] scenarios) {
    this.scenarios = scenarios;
  }

  /**
   * @return The validation scenarios.
   */
  public ValidationScenario[] getValidationScenarios() {
    return validationScenarios;
  }

  /**
   * @param validationScenarios The validation scenarios.
   */
  public void setValidationScenarios(ValidationScenario[] validationScenarios) {
    this.validationScenarios = validationScenarios;
  }

  /**
   * @return The XML catalogs.
   */
  public String[] getXmlCatalogs() {
    return xmlCatalogs;
  }

  /**
   * @param xmlCatalogs The XML catalogs.
   */
  public void setXmlCatalogs(String[] xmlCatalogs) {
    this.xmlCatalogs = xmlCatalogs;
  }

  /**
   * @return The template directories.
   */
  public String[] getTemplatesLocations() {
    return templatesLocations;
  }

  /**
   * @param templatesLocations The template directories.
   */
  public void setTemplatesLocations(String[] templatesLocations) {
    this.templatesLocations = templatesLocations;
  }

  /**
   * @return The web resources.
   */
  public String[] getWebResources() {
    return webResources;
  }

  /**
   * @param webResources The web resources.
   */
  public void setWebResources(String[] webResources) {
    this.webResources = webResources;
  }

  /**
   * @see ro.dalvetec.options.ExternalPersistentObject#getStoreLocation()
   */
  @Override
  public URL getStoreLocation() {
    // The store location is transient and listed in getNotPersistentFieldNames, so it is not
    // written out with the other fields.
    return storeLocation;
  }

  /**
   * @see ro.dalvetec.options.ExternalPersistentObject#setStoreLocation(java.net.URL)
   */
  @Override
  public void setStoreLocation(URL storeLocation) {
    this.storeLocation = storeLocation;
  }

  /**
   * @see ro.dalvetec.options.ExternalPersistentObject#getExtensionPatch()
   */
  @Override
  public PersistentObjectPOPatch getExtensionPatch() {
    return extensionPatch;
  }

  /**
   * @see ro.dalvetec.options.ExternalPersistentObject#setExtensionPatch(PersistentObjectPOPatch)
   */
  @Override
  public void setExtensionPatch(PersistentObjectPOPatch extensionPatch) {
    this.extensionPatch = extensionPatch;
  }

  /**
   * The id of the document type: its location key, "type/location/name".
   *
   * @return The id.
   */
  public String getId() {
    // The id is built on each call by DocumentTypeLocationKey from this object and is never
    // stored, so it follows any later change to the fields that builder reads.
    return DocumentTypeLocationKey.buildLocationKey(this);
  }

  /**
   * The key by which extensions refer to this document type, the same as its id.
   *
   * @see ro.dalvetec.options.ExternalPersistentObject#getExtensionID()
   */
  @Override
  public String getExtensionID() {
    // Delegating keeps the extension id and the id always equal.
    return getId();
  }

  /**
   * @return The doctype id as a value holder, the id this type is looked up by.
   */
  public PatchPO getDoctypeID() {
    // A new PatchPO keyed "id" is made on each call, so changing it does not affect this type.
    return new PatchPO("id", getId());
  }

  /**
   * @return The patch entry holding the name of an extension, <code>null</code> if the name is
   * not patched.
   */
  public PatchPO getPatchedNamePO() {
    // Looks up the patch entry keyed "name". A type with no extension patch gives null without any
    // lookup.
    return extensionPatch != null ? extensionPatch.findPatch("name") : null;
  }

  /**
   * @see ro.dalvetec.options.ExternalPersistentObject#getSortableId()
   */
  @Override
  public String getSortableId() {
    // Sorting by this id uses the bare name, which may be null, whereas compareTo also weighs the
    // priority.
    return name;
  }

  /**
   * Gives the document type ready for use: a copy that shares nothing with this object.
   *
   * @return The expanded copy.
   */
  public DocumentTypePO expand() {
    // Expansion here is only a deep clone: nothing is rewritten or resolved, and changes to the
    // copied arrays and nested objects do not reach this object.
    return (DocumentTypePO) clone();
  }

  /**
   * Checks that the document type can be stored.
   *
   * @throws InvalidPersistentObjException When the name is missing.
   */
  public void checkValid() throws InvalidPersistentObjException {
    // A name of only spaces also fails, since trim leaves it empty: "   " gives length 0.
    if (name == null || name.trim().length() == 0) {
      throw new InvalidPersistentObjException("The document type name is empty");
    }
  }

  /**
   * @return The names of the fields that are not saved.
   */
  @Override
  public String[] getNotPersistentFieldNames() {
    // Names the storeLocation field by its Java name, so the field and this string have to be
    // renamed together.
    return new String[] {"storeLocation"};
  }

  /**
   * Compares by priority (higher first), then name and id.
   *
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(Object o) {
    // Any other type in o throws ClassCastException, and a null o throws NullPointerException on
    // other.priority.
    DocumentTypePO other = (DocumentTypePO) o;
    // The reversed subtraction puts higher priority first. With this at 5 and other at 3 it gives
    // 3 - 5 = -2, so this sorts before other.
    int diff = other.priority - priority;
    if (diff == 0) {
      // String.valueOf turns a null name into "null", so a null name compares as that text instead
      // of throwing.
      diff = String.valueOf(name).compareTo(String.valueOf(other.name));
      if (diff == 0) {
        // Last tie break: two types with equal priority and name are ordered by id, and compareTo
        // gives 0 only when the ids are equal too.
        diff = getId().compareTo(other.getId());
      }
    }
    return diff;
  }

  /**
   * A deep copy: arrays and the objects in them are copied.
   *
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    DocumentTypePO po;
    try {
      // super.clone copies every field, including storeLocation and the primitives; the steps
      // below replace the mutable references.
      po = (DocumentTypePO) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
    if (doctypeRules != null) {
      // The array is cloned first and then each element is replaced by its own clone, so neither
      // the array nor the rules are shared; null elements stay null.
      po.doctypeRules = doctypeRules.clone();
      for (int i = 0; i < po.doctypeRules.length; i++) {
        if (doctypeRules[i] != null) {
          po.doctypeRules[i] = (DocumentTypeRulePO) doctypeRules[i].clone();
        }
      }
    }
    if (classpath != null) {
      // The cast holds because ClasspathPO.clone keeps the runtime class.
      po.classpath = (DocumentTypeClasspath) classpath.clone();
    }
    if (authorExtension != null) {
      po.authorExtension = (AuthorExtensionPO) authorExtension.clone();
    }
    if (schema != null) {
      po.schema = (DocTypeSchemaPO) schema.clone();
    }
    if (scenarios != null) {
      // Transformation and validation scenarios are copied the same way: a new array, with each
      // non-null element cloned.
      po.scenarios = scenarios.clone();
      for (int i = 0; i < po.scenarios.length; i++) {
        if (scenarios[i] != null) {
          po.scenarios[i] = (Scenario) scenarios[i].clone();
        }
      }
    }
    if (validationScenarios != null) {
      po.validationScenarios = validationScenarios.clone();
      for (int i = 0; i < po.validationScenarios.length; i++) {
        if (validationScenarios[i] != null) {
          po.validationScenarios[i] = (ValidationScenario) validationScenarios[i].clone();
        }
      }
    }
    if (xmlCatalogs != null) {
      // String arrays only need the array copied, since their Strings are immutable.
      po.xmlCatalogs = xmlCatalogs.clone();
    }
    if (templatesLocations != null) {
      po.templatesLocations = templatesLocations.clone();
    }
    if (webResources != null) {
      po.webResources = webResources.clone();
    }
    if (extensionPatch != null) {
      // Cloning the patch keeps changes to the copy's patch apart from this type.
      po.extensionPatch = (PersistentObjectPOPatch) extensionPatch.clone();
    }
    return po;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Shows only the name, so a type without one prints as null.
    return name;
  }
}
