package ro.dalvetec.exml.workspace.api.templates;

import java.util.List;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * A category of templates.
 */
@API(src = SourceType.PUBLIC, type = APIType.NOT_EXTENDABLE)
public interface TemplatesCategory {
  
  /**
   * @return Additional category information.
   */
  public String getAdditionalInformation();
  
  /**
   * @return The category name.
   */
  public String getName();
  
  /**
   * @return The child categories.
   */
  public List<TemplatesCategory> getChildCategories();
  
  /**
   * @return The templates.
   */
  public List<EditorTemplate> getTemplates();
  
  /**
   * Framework id.
   * @return  The framework id or <code>null</code>.
   */
  public String getFrameworkId();
  
  /**
   * Framework.
   * @return  The framework or <code>null</code>.
   */
  public DocumentTypePO getFramework();

}
