package ro.dalvetec.exml.modules.ant;

import java.util.ArrayList;

import ro.dalvetec.exml.modules.hierarchy.ModuleDocument;
import ro.dalvetec.exml.modules.hierarchy.ModuleReference2;
import ro.dalvetec.exml.modules.hierarchy.ModuleType;

/**
 * Imported Ant reference.
 *
 */
public class AntModuleReference extends ModuleReference2 {

  /**
   * Constructor.
   *
   * @param url Reference URL
   * @param level Reference level
   */
  public AntModuleReference(final String url, final int level) {
    super(url, level);
  }

  /**
   * Return the type of this imported object.
   *
   * @return The Ant module type.
   */
  @Override
  public ModuleType getType() {
    return ModuleType.ANT_MODULE;
  }

  /**
   * Copy reference data for a given document.
   */
  @Override
  public ModuleReference2 copyFor(final ModuleDocument target) {
    // The copy points at the target's URL but keeps this level. The children go into a new list,
    // so adding to or removing from one list leaves the other unchanged.
    ModuleReference2 other =
        new AntModuleReference(target.getUrl(), level);
    other.setChildren(new ArrayList<ModuleReference2>(getChildren()));
    return other;
  }
}
