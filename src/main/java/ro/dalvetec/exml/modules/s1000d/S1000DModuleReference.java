package ro.dalvetec.exml.modules.s1000d;

import java.util.ArrayList;

import ro.dalvetec.exml.modules.hierarchy.ModuleDocument;
import ro.dalvetec.exml.modules.hierarchy.ModuleReference2;
import ro.dalvetec.exml.modules.hierarchy.ModuleType;

/**
 * The S1000D reference.
 *
 */
public class S1000DModuleReference extends ModuleReference2 {

  /**
   * Constructor.
   * 
   * @param url The reference URL.
   * @param level The reference level.
   */
  public S1000DModuleReference(final String url, final int level) {
    super(url, level);
  }

  /**
   * Return the reference type.
   *
   * @return <code>S1000D_MODULE</code>.
   */
  @Override
  public ModuleType getType() {
    return ModuleType.S1000D_MODULE;
  }

  /**
   * Copy reference data for a given document.
   * 
   * @param target The target document module.
   * 
   * @return the reference associated with the target.
   */
  @Override
  public ModuleReference2 copyFor(final ModuleDocument target) {
    // The copy points at the target's URL but keeps this level. The children go into a new list,
    // so adding to or removing from one list leaves the other unchanged.
    ModuleReference2 other =
        new S1000DModuleReference(target.getUrl(), level);
    other.setChildren(new ArrayList<ModuleReference2>(getChildren()));
    return other;
  }

  /**
    * Checks if the module reference is a S1000D reference.
    *
    * @param ref The reference to check.
    * @return True if the reference is a S1000D reference.
    */
  public static boolean isS1000DReference(final ModuleReference2 ref) {
    boolean isRef = false;
    if (ref != null) {
      // References are recognized by level alone, as set by S1000DParser: 21 for a data module, 22
      // for a publication module, 23 for a BREX data module. The reference type is not checked,
      // and null gives false.
      int refType = ref.getLevel();
      // Data module, publication module and BREX data module reference levels
      isRef = (refType == 21 
              || refType == 22
              || refType == 23);
    }

    return isRef;
  }
}
