/*
 * Supplies the YAML editor's menu and toolbar actions and routes each one to whichever YAML text
 * editor is active. The constructor builds five document actions: well-formedness check, external
 * validation, open schema, go to definition and associate schema. Each starts disabled and is
 * registered with the base contributor, and when run each looks up the active editor through
 * getYAMLTextEditor and does nothing if there is none. setActiveEditor rebinds a per-name cache of
 * GlobalEditorAction objects to the newly active editor part and to the workbench action bars,
 * then hands over to the base class and rechecks enablement. The menu and toolbar lists fix the
 * order of the actions, with null entries placed between groups.
 */
package com.valtevik.editor.editors.yaml;

import com.valtevik.editor.EditorActionItem;
import com.valtevik.editor.editors.IOxygenBaseEditor;
import com.valtevik.editor.editors.OxygenBaseEditor;
import com.valtevik.editor.editors.actions.EditorAction;
import com.valtevik.editor.editors.OxygenEditorPart;
import com.valtevik.editor.editors.xml.AbstractMultiPageXMLEditor;
import com.valtevik.editor.editors.xml.GlobalEditorAction;
import com.valtevik.editor.editors.BaseEditorActionBarContributor;
import com.valtevik.editor.swtutil.IconRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;

@SkipObfuscate(fields=SkipLevel.NOT_SPECIFIED, classes=SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public class OxygenYAMLEditorActionBarContributor extends BaseEditorActionBarContributor {

  
  private static Logger logger = LoggerFactory.getLogger(OxygenYAMLEditorActionBarContributor.class.getName());
  
  /**
   * Cache of global actions, by action name.
   */
  private Map globalActionsByName = new HashMap();

  /**
   * Well form this document.
   */
  private EditorAction checkWellFormedAction = new EditorAction("Check_well_formed",
      "YAML_Document", IconRegistry.WELL_FORMED_ICON, false, false, true) {
    
    // Runs the well-formedness check on the active YAML text editor; when the active part is not
    // one, getYAMLTextEditor yields null and the action does nothing.
    @Override
    public void perform() {
      YAMLTextEditor yamlTextEditor = getYAMLTextEditor();
      if (yamlTextEditor != null) {
        yamlTextEditor.wellform();
      }
    }

    // Offered on every page of the multi-page editor, unlike go to definition and associate
    // schema, which only apply to the Text page.
    @Override
    public boolean isEnabledForPage(String editorId) {
      return true;
    }
  };


  /**
   * Created in the constructor rather than at the field; runs external validation through the
   * active YAML text editor. The three action fields below follow the same pattern.
   */
  private EditorAction validateAction; 



  private EditorAction openAssociatedSchemaAction;

  private EditorAction goToDefinitionAction;

  private EditorAction associateSchemaAction;


  /**
   * Constructor, instantiates the action objects.
   */
  public OxygenYAMLEditorActionBarContributor() {
    super();
    // Each action is set up the same way: a localized tooltip, a disabled icon, a disabled
    // starting state, a command id that links it to its command, and finally registration with the
    // base contributor.
    checkWellFormedAction.setToolTipText(messages.getString("Check_well_formed"));
    checkWellFormedAction.setDisabledImageDescriptor(IconRegistry.WELL_FORMED_DISABLED_ICON);
    checkWellFormedAction.setEnabled(false);
    checkWellFormedAction.setActionDefinitionId("com.valtevik.editor.wellform");
    registerAction(checkWellFormedAction);
    
    validateAction = new EditorAction("Validate_with",
        "YAML_Document",
        IconRegistry.VALIDATE_ICON, true, false, true) {

      @Override
      public void perform() {
        YAMLTextEditor yamlTextEditor = getYAMLTextEditor();
        if (yamlTextEditor != null) {
          yamlTextEditor.validateExternal();
        }
      }

      @Override
      public boolean isEnabledForPage(String editorId) {
        return true;
      }
    };
    
    validateAction.setToolTipText(messages.getString("Validate_with"));
    validateAction.setDisabledImageDescriptor(IconRegistry.VALIDATE_DISABLED_ICON);
    validateAction.setEnabled(false);
    validateAction.setActionDefinitionId("com.valtevik.editor.validateExternal");
    registerAction(validateAction);
    // The inherited primary document action is registered here alongside the YAML-specific
    // actions.
    registerAction(primaryDocumentAction);
    
    
    openAssociatedSchemaAction = new EditorAction("Open_associated_schema",
        "YAML_Document",
        IconRegistry.OPEN_SCHEMA_ICON,
        false, false, true) {
  
        @Override
        public void perform() {
          YAMLTextEditor yamlTextEditor = getYAMLTextEditor();
          if (yamlTextEditor != null) {
            yamlTextEditor.openExternalSchema();
          }
        }

        @Override
        public boolean isEnabledForPage(String editorId) {
          return true;
        }
    };
  
    openAssociatedSchemaAction.setToolTipText(messages.getString("Open_associated_schema"));
    openAssociatedSchemaAction.setDisabledImageDescriptor(IconRegistry.OPEN_SCHEMA_DISABLED_ICON);
    openAssociatedSchemaAction.setEnabled(false);
    openAssociatedSchemaAction.setActionDefinitionId("com.valtevik.editor.openAssociatedSchema");
    registerAction(openAssociatedSchemaAction);
    

    goToDefinitionAction = new EditorAction("Go_to_definition",
        "YAML_Document", IconRegistry.GO_TO_DEFINITION_ICON, false, false, true) {

      @Override
      public void perform() {
        YAMLTextEditor yamlTextEditor = getYAMLTextEditor();
        if (yamlTextEditor != null) {
          yamlTextEditor.goToDefinition();
        }
      }

      @Override
      public boolean isEnabledForPage(String editorId) {
        // Only the page whose id is exactly "Text" enables go to definition; a null id or any
        // other page id gives false.
        return "Text".equals(editorId);
      }
    };
    goToDefinitionAction.setToolTipText(messages.getString("Go_to_definition"));
    goToDefinitionAction.setDisabledImageDescriptor(IconRegistry.GO_TO_DEFINITION_DISABLED_ICON);
    goToDefinitionAction.setActionDefinitionId("com.valtevik.editor.goToDefinition");
    goToDefinitionAction.setEnabled(false);
    registerAction(goToDefinitionAction);
    
    associateSchemaAction = new EditorAction("Associate_schema",
        "YAML_Document",
        IconRegistry.ASSOCIATE_SCHEMA_ICON, true, false, true) {

        @Override
        public void perform() {
          YAMLTextEditor yamlTextEditor = getYAMLTextEditor();
          if (yamlTextEditor != null) {
            yamlTextEditor.associateSchema();
          }
        }

        @Override
        public boolean isEnabledForPage(String editorId) {
          // Same rule as go to definition: schema association is offered only on the "Text" page.
          return "Text".equals(editorId);
        }
      };
      associateSchemaAction.setToolTipText(messages.getString("Associate_schema"));
      associateSchemaAction.setDisabledImageDescriptor(IconRegistry.ASSOCIATE_SCHEMA_DISABLED_ICON);
      associateSchemaAction.setActionDefinitionId("com.valtevik.editor.associateSchema");
      associateSchemaAction.setEnabled(false);
      registerAction(associateSchemaAction);
    
  }
  
  /**
   * Get the active YAML Text Editor
   * 
   * @return The active editor, when we have one, null otherwise.
   */
  private YAMLTextEditor getYAMLTextEditor() {
    // Stays null when there is no active base editor, or when the active one is some other
    // OxygenBaseEditor subtype. In that second case the failed cast is logged and swallowed, so
    // callers only need a null check.
    YAMLTextEditor yamlTextEditor = null;
  
    try {
      yamlTextEditor = (YAMLTextEditor) getActiveOxygenBaseEditor();
    } catch (ClassCastException e) {
      logger.warn("Got class: " + getActiveEditorPart().getClass());
      logger.warn(e, e);
    }
  
    return yamlTextEditor;
  }


  @Override
  protected String getEditorTypeName() {
    // Identifies this contributor's editor type to the base class as YAML.
    return "YAML";
  }
  
  @Override
  protected List<IAction> getMenuActions() {
    // Menu order: header, the inherited document actions, the three schema and navigation actions,
    // the inherited tool actions, and the trailing action, with null entries between groups.
    // Validate and well-form are not in the menu.
    List list = new ArrayList<IAction>();
    list.add(menuHeaderAction);
    list.add(primaryDocumentAction);
    list.add(secondaryDocumentAction);
    list.add(null);
    list.add(goToDefinitionAction);
    list.add(openAssociatedSchemaAction);
    list.add(associateSchemaAction);
    list.add(null);
    list.add(primaryToolAction);
    list.add(secondaryToolAction);
    list.add(null);
    list.add(trailingAction);
    return list;
  }
  
  @Override
  protected List<IAction> getToolbarActions() {
    // The toolbar uses the same groups as the menu, adds validate and well-form at the front of
    // the document group, and lists associate schema before open schema.
    List list = new ArrayList<IAction>();
    list.add(toolbarHeaderAction);
    list.add(null);
    list.add(validateAction);
    list.add(checkWellFormedAction);
    list.add(primaryDocumentAction);
    list.add(secondaryDocumentAction);
    list.add(null);
    list.add(goToDefinitionAction);
    list.add(associateSchemaAction);
    list.add(openAssociatedSchemaAction);
    list.add(null);
    list.add(primaryToolAction);
    list.add(secondaryToolAction);
    list.add(null);
    list.add(trailingAction);
    return list;
  }
  
  
  @Override
  protected List<EditorActionItem> getExtraToolbarItems() {
    // Starts from the base class's extra items, appends validate and well-form, and drops the
    // unsupported item; List.remove leaves the list unchanged when that item is absent.
    List list = super.getExtraToolbarItems();
    list.add(validateAction);
    list.add(checkWellFormedAction);
    list.remove(unsupportedToolbarItem);
    return list;
  }


  @Override
  public void setActiveEditor(IEditorPart activeEditor) {
    
    // For each global action name the editor part declares, the cached action is pointed at this
    // part and installed on its inner base editor. Each slot is set to null first and then set to
    // the cached action.
    if (activeEditor instanceof OxygenEditorPart) {
      OxygenEditorPart oep = (OxygenEditorPart) activeEditor;
      // Route the editor's global actions through the cached global editor actions.
      for (Iterator iter = oep.getGlobalActionsMap().keySet().iterator(); iter.hasNext();) {
        String actionName = (String) iter.next();
        GlobalEditorAction gea = getGlobalEditorAction(actionName);
        gea.setOwnerEditor(oep);
        
        //Remove and then add.
        oep.getOxygenBaseEditor().setAction(actionName, null);
        oep.getOxygenBaseEditor().setAction(actionName, gea);
        // The action takes the inner base editor's site, so its site follows whichever editor was
        // activated last.
        gea.setEditorSite(oep.getOxygenBaseEditor().getEditorSite());
      }
    }
    
    IActionBars actionBars = getActionBars();
    
    // A second pass over the same names publishes the same cached actions as the workbench's
    // global action handlers, again clearing each slot before setting it.
    if (activeEditor instanceof OxygenEditorPart) {
      OxygenEditorPart oep = (OxygenEditorPart) activeEditor;
      // Register the cached global editor actions as the global action handlers.
      for (Iterator iter = oep.getGlobalActionsMap().keySet().iterator(); iter.hasNext();) {
        String actionName = (String) iter.next();
        GlobalEditorAction gea = getGlobalEditorAction(actionName);
        //Remove and then add.
        actionBars.setGlobalActionHandler(actionName, null);
        actionBars.setGlobalActionHandler(actionName, gea);
      }
    }
      
    // The base class switches the active editor only after both sets of handlers are in place.
    // updateActionBars then refreshes the bars, and checkEnabled recomputes which actions are
    // enabled for the new editor.
    super.setActiveEditor(activeEditor);
    actionBars.updateActionBars();
    
    checkEnabled();
  }

  
  /* (non-Javadoc)
   * @see com.valtevik.editor.editors.BaseEditorActionBarContributor#getActiveOxygenBaseEditor()
   */
  @Override
  protected OxygenBaseEditor getActiveOxygenBaseEditor() {
    // Returns null unless the active part exposes an inner base editor through IOxygenBaseEditor;
    // with a part of any other kind, every YAML action's perform does nothing.
    IEditorPart activePage = getActiveEditorPart();
    OxygenBaseEditor ret = null;
    if (activePage instanceof IOxygenBaseEditor) {
      ret = ((IOxygenBaseEditor) activePage).getOxygenBaseEditor();
    }
    return ret;
  }
  
  /* (non-Javadoc)
   * @see com.valtevik.editor.editors.BaseEditorActionBarContributor#unwrapEditorPart(org.eclipse.ui.IEditorPart)
   */
  @Override
  protected IEditorPart unwrapEditorPart(IEditorPart part) {
    // A part that wraps a base editor is reduced to that inner editor; any other part, including
    // null, is returned as given.
    if (part instanceof OxygenEditorPart) {
      return ((OxygenEditorPart)part).getOxygenBaseEditor();
    }
    return part;
  }
  
  @Override
  protected String getActivePageID2() {
    // Starts from the base class's page id and replaces it with the multi-page editor's own active
    // page id when that editor is an OxygenEditorPart.
    String ret = super.getActivePageID2();
    
    // Ask the multi-page editor for its active page
    IEditorPart activePage = getActiveMultiPageEditorPart();
    if (activePage instanceof OxygenEditorPart) {
      ret = ((OxygenEditorPart)activePage).getActivePageID();
    }
    
    return ret;
  }

  /* (non-Javadoc)
   * @see com.valtevik.editor.editors.BaseEditorActionBarContributor#isMultiPageEnabled()
   */
  @Override
  protected boolean isMultiPageEnabled() {
    return true;
  }
  
  /* (non-Javadoc)
   * @see com.valtevik.editor.editors.BaseEditorActionBarContributor#isContextSensitive()
   */
  @Override
  protected boolean isContextSensitive() {
    return true;
  }
  

  /**
   * Retrieves a <code>GlobalEditorAction</code> by name from the cache of actions.
   * 
   * @param actionName The action name.
   * 
   * @return The global editor action.
   */
  private GlobalEditorAction getGlobalEditorAction(String actionName) {
    // Creates the action on the first request for a name and caches it, so later calls and later
    // editor switches get the same object. The initial owner is set only when the active part is
    // an AbstractMultiPageXMLEditor, and setActiveEditor then overwrites it with the current part.
    if (!globalActionsByName.containsKey(actionName)) {
      GlobalEditorAction gea = new GlobalEditorAction(actionName);
      if (getActiveEditorPart() instanceof AbstractMultiPageXMLEditor) {
        gea.setOwnerEditor((AbstractMultiPageXMLEditor) getActiveEditorPart());
      }
      globalActionsByName.put(actionName, gea);
      // Registration happens only on creation, so each global action is registered once however
      // often the active editor changes.
      registerAction(gea);
    }
    return (GlobalEditorAction) globalActionsByName.get(actionName);
  }
  
  /* (non-Javadoc)
   * @see com.valtevik.editor.editors.BaseEditorActionBarContributor#getContextScopes()
   */
  @Override
  protected String[] getContextScopes() {
    // Context scopes given to the base class: the YAML-specific scope and the scope shared by all
    // editors.
    return new String[] {
        "com.valtevik.editor.yamlEditorScope",
        "com.valtevik.editor.allEditorsScope",
      };
  }

}
