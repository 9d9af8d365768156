/*
 * Checks that DelegatingKeyManager sets a missing-keys flag from what its KeySpaceManager delegate
 * gives back. It also checks that the flag, once set, survives later key lookups.
 */
package ro.dalvetec.ecss.dita;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.dita.keyspace.KeySpaceManager;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;

/**
 * Tests the delegating key manager.
 */
public class DelegatingKeyManagerTest {

  /**
   * A delegate with a key space of one key.
   */
  private static class OneKey extends KeySpaceManager {
    /**
     * Always returns a new map holding the single key k, whatever the context URL.
     */
    @Override
    public LinkedHashMap<String, KeyInfo> getKeys(URL contextURL) {
      LinkedHashMap<String, KeyInfo> keys = new LinkedHashMap<>();
      keys.put("k", new KeyInfo("k", "k", "t.dita", null, null, null, "T", null));
      return keys;
    }
  }

  /**
   * A lookup that finds nothing marks the keys as missing, and later lookups do not clear it.
   */
  @Test
  public void testMissingKeysStay() throws Exception {
    DelegatingKeyManager km = new DelegatingKeyManager(new OneKey());
    URL map = new URL("file:/root.ditamap");
    km.getKeys(map);
    // The delegate yields one key, so a plain getKeys leaves the flag unset.
    assertFalse(km.hasMissingKeys());
    // The delegate has no key named nokey, so this lookup sets the flag.
    km.getKeyDefinitionForKeyName(map, "nokey");
    assertTrue(km.hasMissingKeys());
    // A later getKeys that finds the key k leaves the flag set.
    km.getKeys(map);
    assertTrue(km.hasMissingKeys());

    // With a plain KeySpaceManager as delegate, getKeys alone sets the flag.
    DelegatingKeyManager empty = new DelegatingKeyManager(new KeySpaceManager());
    empty.getKeys(map);
    assertTrue(empty.hasMissingKeys());
  }
}
