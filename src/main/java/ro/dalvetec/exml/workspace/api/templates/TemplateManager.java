package ro.dalvetec.exml.workspace.api.templates;

import java.util.List;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.exml.workspace.api.options.ConfigResource;

/**
 * Template manager, provides methods for getting all the templates available.
 */
@API(src = SourceType.PUBLIC, type = APIType.NOT_EXTENDABLE)
public interface TemplateManager {

  /**
   * Constant which indicates to the generator to compute default templates.
   */
  int SHOW_DEFAULTS = 1;
  /**
   * Constant which indicates to the generator to compute file based templates.
   */
  int SHOW_FILE_TEMPLATES = SHOW_DEFAULTS << 1;
  /**
   * Constant which indicates to the generator to compute archive based templates.
   */
  int SHOW_ARCHIVE_TEMPLATES = SHOW_FILE_TEMPLATES << 1;
  /**
   * Constant which indicates to the generator to compute recently used templates.
   */
  int SHOW_RECENTLY_USED = SHOW_ARCHIVE_TEMPLATES << 1;
  /**
   * Constant which indicates to the generator to compute Eclipse based defaults
   * templates.
   */
  int SHOW_ECLIPSE_DEFAULTS = SHOW_RECENTLY_USED << 1;
  /**
   * Constant which indicates to the generator to compute only
   * DITA templates.
   */
  int SHOW_ONLY_DITA_TEMPLATES = SHOW_ECLIPSE_DEFAULTS << 1;
  /**
   * Compute remote templates.
   */
  int SHOW_REMOTE_TEMPLATES = SHOW_ONLY_DITA_TEMPLATES << 3;
  
  
  /**
   * @return A list of all the templates categories available.
   */
  public List<TemplatesCategory> getAllTemplatesCategories(int showWhat); 

  /**
   * @param configResources List of configuration resources. 
   * @return A list of all the templates categories available.
   */
  public List<TemplatesCategory> getTemplatesFromConfigs(List<ConfigResource> configResources, int showWhat); 
}
