/*
 * Extends the document type object with five resolved arrays (XML catalogs, document templates,
 * validation scenarios, author add actions and author add CSS) and a reference to a base framework
 * document type, each exposed through a plain getter and setter. All the arrays are annotated as
 * persistent fields that hold editor variables, while the base framework is not.
 * DocumentTypeLocationKey gives any instance of this class the remote type in its location key.
 * The clone override deepens the superclass copy so that a clone shares none of these arrays or
 * the base framework with its source.
 */
package ro.dalvetec.exml.editor.persistance;

import ro.dalvetec.annotations.dt.PersistentObjectField;
import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.persistance.ActionPO;
import ro.dalvetec.ecss.persistance.CSSDescriptorPO;
import ro.dalvetec.exml.editor.validate.ValidationScenario;

/**
 * The document type object from a remote document type definition.
 */
@SkipObfuscate(classes = SkipLevel.PRIVATE, fields = SkipLevel.PRIVATE, methods = SkipLevel.PRIVATE)
public class RemoteDocumentTypePO extends DocumentTypePO {

  /**
   * Resolved XML Catalogs.
   */
  @PersistentObjectField(hasEditorVariables = true)
  private String[] untrustedXmlCatalogs;
  
  /**
   * Resolved document templates.
   */
  @PersistentObjectField(hasEditorVariables = true)
  private String[] untrustedDocumentTemplates;

  /** 
   * Resolved validation scenarios.
   */
  @PersistentObjectField(hasEditorVariables = true)
  private ValidationScenario[] untrustedValidationScenarios;

  /**
   * Resolved author add actions. 
   */
  @PersistentObjectField(hasEditorVariables = true)
  private ActionPO[] untrustedAuthorAddActions;
  
  /** 
   * Resolved author add CSS resources.
   */
  @PersistentObjectField(hasEditorVariables=true)
  private CSSDescriptorPO[] untrustedAuthorAddCss;
  
  
  /** 
   * The base framework of this document type. 
   */
  @PersistentObjectField(hasEditorVariables = false)
  private DocumentTypePO baseFramework = null;
 
  /**
   * @see #untrustedXmlCatalogs
   */
  public String[] getUntrustedXmlCatalogs() {
    // Returns the stored array itself, so a caller that changes its elements changes this object;
    // the other getters behave the same way.
    return untrustedXmlCatalogs;
  }

  /**
   * @see #untrustedDocumentTemplates 
   */
  public String[] getUntrustedDocumentTemplates() {
    return untrustedDocumentTemplates;
  }

  /**
   * @see #untrustedValidationScenarios
   */
  public ValidationScenario[] getUntrustedValidationScenarios() {
    return untrustedValidationScenarios;
  }

  /**
   * @see #untrustedAuthorAddActions
   */
  public ActionPO[] getUntrustedAuthorAddActions() {
    return untrustedAuthorAddActions;
  }
  
  /**
   * @see #untrustedAuthorAddCss 
   */
  public CSSDescriptorPO[] getUntrustedAuthorAddCss() {
    return untrustedAuthorAddCss;
  }

  /**
   * @see #untrustedXmlCatalogs
   */
  public void setUntrustedXmlCatalogs(String[] untrustedXmlCatalogs) {
    // Stores the caller's array reference without copying; null is accepted, and clone then leaves
    // the field null.
    this.untrustedXmlCatalogs = untrustedXmlCatalogs;
  }

  /**
   * @see #untrustedDocumentTemplates 
   */
  public void setUntrustedDocumentTemplates(String[] untrustedDocumentTemplates) {
    this.untrustedDocumentTemplates = untrustedDocumentTemplates;
  }

  /**
   * @see #untrustedValidationScenarios
   */
  public void setUntrustedValidationScenarios(ValidationScenario[] untrustedValidationScenarios) {
    this.untrustedValidationScenarios = untrustedValidationScenarios;
  }

  /**
   * @see #untrustedAuthorAddActions
   */
  public void setUntrustedAuthorAddActions(ActionPO[] untrustedAuthorAddActions) {
    this.untrustedAuthorAddActions = untrustedAuthorAddActions;
  }

  /**
   * @see #untrustedAuthorAddCss 
   */
  public void setUntrustedAuthorAddCss(CSSDescriptorPO[] untrustedAuthorAddCss) {
    this.untrustedAuthorAddCss = untrustedAuthorAddCss;
  }

  /**
   * @see #baseFramework
   * @param baseFramework The base framework.
   */
  public void setBaseFramework(DocumentTypePO baseFramework) {
    this.baseFramework = baseFramework;
  }

  /**
   * @see #baseFramework
   * @return The base framework.
   */
  public DocumentTypePO getBaseFramework() {
    return baseFramework;
  }

  @Override
  public Object clone(){
    // The superclass clone leaves the copy pointing at the same arrays and base framework as this
    // object, so each non-null field is replaced below.
    RemoteDocumentTypePO po = (RemoteDocumentTypePO)super.clone();
    if (untrustedXmlCatalogs != null){
      // String elements are immutable, so a copy of the array alone is enough here and for the
      // templates.
      po.untrustedXmlCatalogs = untrustedXmlCatalogs.clone();
    }
    if (untrustedDocumentTemplates != null){
      po.untrustedDocumentTemplates = untrustedDocumentTemplates.clone();
    }
    if (untrustedValidationScenarios != null){
      // The array clone copies element references, so each element is then cloned in turn; null
      // slots keep the null copied by the array clone.
      po.untrustedValidationScenarios = untrustedValidationScenarios.clone();
      for (int i=0; i<po.untrustedValidationScenarios.length; i++){
        if (untrustedValidationScenarios[i] != null){
          po.untrustedValidationScenarios[i] = (ValidationScenario)untrustedValidationScenarios[i].clone();
        }
      }
    }
    if (untrustedAuthorAddActions != null){
      // Same two steps as the scenarios: copy the array, then replace each non-null action with
      // its own clone.
      po.untrustedAuthorAddActions = untrustedAuthorAddActions.clone();
      for (int i=0; i < po.untrustedAuthorAddActions.length; i++){
        if (untrustedAuthorAddActions[i] != null){
          po.untrustedAuthorAddActions[i] = (ActionPO)untrustedAuthorAddActions[i].clone();
        }
      }
    }
    if (untrustedAuthorAddCss != null){
      po.untrustedAuthorAddCss = untrustedAuthorAddCss.clone();
      for (int i = 0; i < po.untrustedAuthorAddCss.length; i++){
        if (untrustedAuthorAddCss[i] != null){
          po.untrustedAuthorAddCss[i] = (CSSDescriptorPO)untrustedAuthorAddCss[i].clone();
        }
      }
    }
    if (baseFramework != null) {
      // Cloning the base framework through its own clone method means a base that is itself a
      // RemoteDocumentTypePO gets this same deep copy.
      po.baseFramework = (DocumentTypePO) this.baseFramework.clone();
    }
    return po;
  }
  
}
