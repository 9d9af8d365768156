/*
 * Looks up profiling settings from the global options: the condition set applied for a document
 * type, and the profiling attributes that apply to it. Both lookups filter the stored entries
 * through matchesDocumentType, which turns a wildcard pattern into an anchored regular expression.
 * getProfilingAttributes then lays values from the keys manager's enumeration definitions over the
 * declared attributes. It works on clones, so the declared attribute objects do not receive the
 * new values. All methods are static and keep no state between calls.
 */
package ro.dalvetec.ecss.conditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.dalvetec.ecss.dita.KeysManagerBase;
import ro.dalvetec.exml.editor.DocumentTypeInformation;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;
import ro.dalvetec.options.PersistentObject;

/**
 * Reads the profiling configuration: the declared profiling attributes, the condition sets and the
 * set applied for a document type.
 */
public final class ProfilingConditionsUtil {

  /**
   * The option holding the declared profiling attributes.
   */
  public static final String PROFILING_CONDITIONS_LIST = "profiling.conditions.list";

  /**
   * The option holding the condition sets.
   */
  public static final String PROFILING_CONDITIONS_SET_LIST = "profiling.conditions.set.list";

  /**
   * The prefix of the option holding the name of the condition set applied for a document type.
   */
  public static final String APPLIED_CONDITION_SET_PREFIX = "profiling.applied.condition.set.";

  private ProfilingConditionsUtil() {
  }

  /**
   * @param provider The document type provider of an editor, may be <code>null</code>.
   * @return The name of the document type of the editor, <code>null</code> if none.
   */
  public static String getDocumentTypeName(DocumentTypeProvider provider) {
    // A null provider and a provider without type information both give null, so callers need only
    // one null check.
    DocumentTypeInformation info = provider != null ? provider.getDocumentTypeInformation() : null;
    return info != null ? info.getName() : null;
  }

  /**
   * @param documentType A document type name.
   * @return The name of the condition set applied for it, <code>null</code> if none.
   */
  public static String getAppliedConditionSetName(String documentType) {
    String name = Options.getInstance().getStringProperty(APPLIED_CONDITION_SET_PREFIX + documentType);
    // An empty stored name counts as no applied set, the same as a missing option.
    return name != null && !name.isEmpty() ? name : null;
  }

  /**
   * @param documentType A document type name.
   * @return The condition set applied for it, <code>null</code> if none is applied or the applied one
   *         is not defined any more.
   */
  public static ProfileConditionsSetInfoPO getAppliedConditionSet(String documentType) {
    String name = getAppliedConditionSetName(documentType);
    if (name == null) {
      return null;
    }
    // The stored name alone is not enough: a set must have that name and also a document type
    // pattern that matches the given type. The first set meeting both wins, in stored order, and a
    // name that matches no set gives null.
    PersistentObject[] sets =
        Options.getInstance().getObjectArrayProperty(PROFILING_CONDITIONS_SET_LIST, ProfileConditionsSetInfoPO.class);
    if (sets != null) {
      for (PersistentObject set : sets) {
        ProfileConditionsSetInfoPO info = (ProfileConditionsSetInfoPO) set;
        if (name.equals(info.getConditionSetName())
            && matchesDocumentType(documentType, info.getDocumentTypePattern())) {
          return info;
        }
      }
    }
    return null;
  }

  /**
   * @param documentType A document type name.
   * @param pattern      A document type pattern, with <code>*</code> and <code>?</code> wildcards;
   *                     <code>null</code> or empty matches every type.
   * @return <code>true</code> if the name matches the pattern.
   */
  public static boolean matchesDocumentType(String documentType, String pattern) {
    // An unset pattern applies to every type, even a null type name; a null type matches only such
    // a pattern.
    if (pattern == null || pattern.isEmpty()) {
      return true;
    }
    if (documentType == null) {
      return false;
    }
    // Each literal character is quoted on its own, so dots, brackets and other regex characters
    // match only themselves. For example "DITA*" becomes the quoted D, I, T and A followed by .*,
    // which matches "DITA Map" but not "My DITA".
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      if (c == '*') {
        regex.append(".*");
      } else if (c == '?') {
        regex.append('.');
      } else {
        regex.append(Pattern.quote(String.valueOf(c)));
      }
    }
    // Pattern.matches needs the whole name to match, and the comparison is case sensitive.
    return Pattern.matches(regex.toString(), documentType);
  }

  /**
   * The profiling attributes declared for a document type. An attribute that a subject scheme binds
   * values to gets those values instead of the declared ones.
   *
   * @param documentType     The document type name.
   * @param context          The context of the document, may be <code>null</code>.
   * @param keysManager      The DITA keys manager, may be <code>null</code>.
   * @param fromSubjectScheme Receives the attributes whose values come from a subject scheme.
   * @return The attributes.
   */
  public static List<ProfileConditionInfoPO> getProfilingAttributes(String documentType,
      ProfilingDocumentContext context, KeysManagerBase keysManager, Set<ProfileConditionInfoPO> fromSubjectScheme) {
    // Keyed by attribute name with insertion order kept, so the result lists attributes in the
    // order they are declared in the options.
    Map<String, ProfileConditionInfoPO> byName = new LinkedHashMap<>();
    PersistentObject[] declared =
        Options.getInstance().getObjectArrayProperty(PROFILING_CONDITIONS_LIST, ProfileConditionInfoPO.class);
    if (declared != null) {
      for (PersistentObject object : declared) {
        ProfileConditionInfoPO attribute = (ProfileConditionInfoPO) object;
        // When several declarations of the same attribute match the type, only the first one
        // counts.
        if (matchesDocumentType(documentType, attribute.getDocumentTypePattern())
            && !byName.containsKey(attribute.getAttributeName())) {
          byName.put(attribute.getAttributeName(), attribute);
        }
      }
    }
    // Without a keys manager no subject scheme values are applied; a null context passes a null
    // location to the keys manager.
    Set<EnumerationDefInfo> defs = keysManager != null
        ? keysManager.getEnumerationDefs(context != null ? context.getEditorLocation() : null) : null;
    if (defs != null) {
      for (EnumerationDefInfo def : defs) {
        ProfileConditionInfoPO attribute = byName.get(def.getAttributeName());
        // Definitions for attributes not declared for this type are skipped, so a subject scheme
        // can only replace the values of declared attributes and never adds new ones.
        if (attribute != null && def.getSubjectKeys() != null) {
          // The clone takes the new values, so the declared object read from the options keeps its
          // own.
          ProfileConditionInfoPO bound = (ProfileConditionInfoPO) attribute.clone();
          ProfileConditionValuePO[] values = new ProfileConditionValuePO[def.getSubjectKeys().size()];
          for (int i = 0; i < values.length; i++) {
            // Each subject key becomes one allowed value, in key order, with null as the second
            // argument; an empty key list gives an attribute with no allowed values.
            values[i] = new ProfileConditionValuePO(def.getSubjectKeys().get(i), null);
          }
          bound.setAllowedValues(values);
          // Putting under an existing key keeps its place in the LinkedHashMap, so the replaced
          // attribute stays where it was declared.
          byName.put(def.getAttributeName(), bound);
          if (fromSubjectScheme != null) {
            fromSubjectScheme.add(bound);
          }
        }
      }
    }
    return new ArrayList<>(byName.values());
  }
}
