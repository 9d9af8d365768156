package ro.dalvetec.exml.workspace.api.util;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Expands the editor variables, like ${framework}, in a text.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public abstract class EditorVariablesResolver {
  /**
   * @param contentWithEditorVariables A text with editor variables.
   * @param currentEditedFileURL The URL of the edited file, which some variables refer to; may be
   * <code>null</code>.
   * @return The text with the variables expanded.
   */
  public abstract String resolveEditorVariables(String contentWithEditorVariables, String currentEditedFileURL);
}
