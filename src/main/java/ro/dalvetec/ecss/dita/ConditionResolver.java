/*
 * Resolves which subject keys a profiling attribute may take by picking one enumeration binding
 * and walking the subject tree below its roots. resolve fetches the enumeration definitions and
 * key definitions for a context from a key manager and hands them to lookup. lookup chooses the
 * binding, and collect recursively turns every reachable subject key into a CILevelValue that
 * carries its path. Multiplicity is never determined here: the result always reports null for it.
 */
package ro.dalvetec.ecss.dita;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import ro.dalvetec.contentcompletion.xml.CIValue;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * Finds the values a subject scheme allows for a profiling attribute: the subjects under the
 * subject definitions an enumeration definition binds to the attribute. A binding for the element
 * wins over one for all elements.
 */
public final class ConditionResolver {

  private ConditionResolver() {
  }

  /**
   * The values allowed for an attribute.
   */
  public static class ConditionResult {
    private final List<CIValue> values;
    private final Boolean multiple;

    /**
     * @param values The allowed values.
     * @param multiple Whether the attribute takes several values, null when not known.
     */
    public ConditionResult(List<CIValue> values, Boolean multiple) {
      this.values = values;
      this.multiple = multiple;
    }

    /**
     * @return The allowed values; empty when the binding allows none.
     */
    public List<CIValue> getValues() {
      return values;
    }

    /**
     * @return Whether the attribute takes several values, null when not known.
     */
    public Boolean isMultiple() {
      return multiple;
    }
  }

  /**
   * Resolves the allowed values of an attribute in the key space of a key manager.
   *
   * @param keysManager The key manager.
   * @param contextURL The context, null for the current one.
   * @param attrName The attribute name.
   * @param elementName The element name, null for any.
   * @return The allowed values, or null when no enumeration binds the attribute.
   */
  public static ConditionResult resolve(KeysManagerBase keysManager, URL contextURL, String attrName,
      String elementName) {
    // Both lookups use the same contextURL, so the enumeration definitions and the keys come from
    // one context.
    return lookup(keysManager.getEnumerationDefs(contextURL), keysManager.getKeys(contextURL), null, elementName,
        attrName);
  }

  /**
   * Finds the allowed values of an attribute.
   *
   * @param enumDefs The enumeration definitions.
   * @param keyDefs The key definitions, by key name.
   * @param pathStacks The paths the document is referred through, may be null.
   * @param elementName The element name, null for any.
   * @param attrName The attribute name.
   * @return The allowed values, or null when no enumeration binds the attribute.
   */
  public static ConditionResult lookup(LinkedHashSet<EnumerationDefInfo> enumDefs,
      LinkedHashMap<String, KeyInfo> keyDefs, List<Stack<Set<String>>> pathStacks, String elementName,
      String attrName) {
    // Without definitions or an attribute name nothing can bind, so null rather than an empty
    // result tells the caller that no enumeration applies.
    if (enumDefs == null || attrName == null) {
      return null;
    }
    EnumerationDefInfo generic = null;
    EnumerationDefInfo specific = null;
    // The first matching definition of each kind wins and later duplicates are ignored; with
    // (audience, any), (audience, p), (audience, p) and elementName p, specific is the first p
    // definition.
    for (EnumerationDefInfo def : enumDefs) {
      if (attrName.equals(def.getAttributeName())) {
        if (def.getElementName() == null) {
          if (generic == null) {
            generic = def;
          }
        } else if (def.getElementName().equals(elementName) && specific == null) {
          specific = def;
        }
      }
    }
    // An element-specific binding beats a generic one whatever their order in the set.
    EnumerationDefInfo binding = specific != null ? specific : generic;
    if (binding == null) {
      return null;
    }
    // A binding with null subject keys gives an empty list, not null, so callers can tell a
    // binding that allows no values from no binding at all.
    List<CIValue> values = new ArrayList<>();
    if (binding.getSubjectKeys() != null) {
      for (String root : binding.getSubjectKeys()) {
        // Each root starts with an empty path and its own visited set, so a subject reachable from
        // two roots appears once under each root.
        collect(root, new ArrayList<String>(), keyDefs, values, new HashSet<String>());
      }
    }
    return new ConditionResult(values, null);
  }

  /**
   * Depth-first and pre-order: a subject is added before its children, so root a with children b
   * and c gives a [a], then b [a, b], then c [a, c].
   */
  private static void collect(String key, List<String> path, LinkedHashMap<String, KeyInfo> keyDefs,
      List<CIValue> values, Set<String> visited) {
    // Set.add returns false for a key already seen, which stops cycles and repeated subjects
    // within one root's tree.
    if (key == null || !visited.add(key)) {
      return;
    }
    // Copied so that siblings do not share and extend one path list.
    List<String> current = new ArrayList<>(path);
    current.add(key);
    // A key with no definition still becomes a value, only without an annotation and without
    // children.
    KeyInfo info = keyDefs != null ? keyDefs.get(key) : null;
    values.add(new CILevelValue(key, info != null ? info.getText() : null, current.toArray(new String[0])));
    if (info != null) {
      for (String child : info.getChildKeys()) {
        collect(child, current, keyDefs, values, visited);
      }
    }
  }

}
