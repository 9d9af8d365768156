/*
 * Carries the keys found while checking map nodes in a LinkedHashMap, which keeps their insertion
 * order. The map is stored and returned as given, not copied, so later changes by the caller show
 * through.
 */
package ro.dalvetec.ecss.dita.check.result;

import java.util.LinkedHashMap;

import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;

/**
 * The result of checking the nodes of a map: the keys they define.
 */
public class CheckResult {

  /**
   * The keys defined in the checked nodes, by name.
   */
  private final LinkedHashMap<String, KeyInfo> keys;

  /**
   * Constructor.
   *
   * @param keys The keys defined in the checked nodes, by name.
   */
  public CheckResult(LinkedHashMap<String, KeyInfo> keys) {
    this.keys = keys;
  }

  /**
   * @return The keys defined in the checked nodes, by name.
   */
  public LinkedHashMap<String, KeyInfo> getKeys() {
    return keys;
  }
}
