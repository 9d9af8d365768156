/*
 * Looks up the validation scenario associated with an editor's location and keeps its schemas, its
 * default schemas and its name. The getters report the state left by the last resolve call, and
 * all three are null before any call.
 */
package ro.dalvetec.exml.editor;

import java.util.List;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.exml.editor.structured.SchemaAwareEditor;
import ro.dalvetec.exml.editor.validate.ScenarioManager;

/**
 * Finds the schemas of the validation scenario associated with the document of an editor.
 */
public class ScenarioSchemaResolver {

  /** The schemas, <code>null</code> when no scenario is associated. */
  private SchemaDescriptor[] schemaDescriptors;
  /** The default schemas, may be <code>null</code>. */
  private List<SchemaDescriptor> defaultSchemas;
  /** The scenario name, <code>null</code> when none. */
  private String scenarioName;

  /**
   * @param editor The editor.
   */
  public void resolve(SchemaAwareEditor editor) {
    // The association is looked up by the editor's location alone, so two editors on the same URL
    // get the same scenario.
    ScenarioManager.Association a = ScenarioManager.getInstance().getAssociation(editor.getEditorLocation());
    // When there is no association, all three fields are reset to null, so results from an earlier
    // resolve never carry over to a document without a scenario.
    schemaDescriptors = a != null ? a.getSchemas() : null;
    defaultSchemas = a != null ? a.getDefaultSchemas() : null;
    scenarioName = a != null ? a.getScenarioName() : null;
  }

  /**
   * @return The schemas, <code>null</code> when no scenario is associated.
   */
  public SchemaDescriptor[] getSchemaDescriptors() {
    return schemaDescriptors;
  }

  /**
   * @return The default schemas, may be <code>null</code>.
   */
  public List<SchemaDescriptor> getDefaultSchemas() {
    return defaultSchemas;
  }

  /**
   * @return The scenario name, <code>null</code> when none.
   */
  public String getScenarioName() {
    return scenarioName;
  }
}
