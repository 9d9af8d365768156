/*
 * Describes a topic reference to add to a map and writes it as a single empty XML element. The
 * attributes are copied into an insertion-ordered map, so they are written in the order given. The
 * separate scope is written only when the attributes do not already set one. getTypeValues lists
 * the type values offered for a target of a given topic type.
 */
package ro.dalvetec.ecss.dita.topic.ref;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A topic reference to add to a map: its element, its attributes and its scope.
 */
public class TopicRefEntry {

  private final String referenceType;
  private final LinkedHashMap<String, String> attributes;
  private final String scope;

  /**
   * @param referenceType The reference element (topicref, chapter, keydef...).
   * @param attributes The attributes, in order.
   * @param scope The scope attribute (local, peer, external), may be null.
   */
  public TopicRefEntry(String referenceType, Map<String, String> attributes, String scope) {
    this.referenceType = referenceType;
    // The copy keeps later changes to the caller's map out of this entry; a null map becomes an
    // empty one.
    this.attributes = attributes != null ? new LinkedHashMap<>(attributes) : new LinkedHashMap<>();
    this.scope = scope;
  }

  /** @return The reference element. */
  public String getReferenceType() {
    return referenceType;
  }

  /** @return The attributes, in order. */
  public LinkedHashMap<String, String> getAttributes() {
    return attributes;
  }

  /** @return The scope attribute, may be null. */
  public String getScope() {
    return scope;
  }

  /**
   * The values the type attribute of a reference may take for a target of a topic type: the
   * generic "topic" and then the specific type.
   *
   * @param documentType The topic type of the target (topic, concept, task...), may be null.
   * @return The values, the most specific last; {""} when the type is not known.
   */
  public static String[] getTypeValues(String documentType) {
    if (documentType == null || documentType.trim().isEmpty()) {
      return new String[] {""};
    }
    String type = documentType.trim();
    // " task " gives {"topic", "task"}, "topic" gives only {"topic"}, and null or blank gives
    // {""}.
    return "topic".equals(type) ? new String[] {"topic"} : new String[] {"topic", type};
  }

  /**
   * @return The reference as XML.
   */
  public String toXML() {
    StringBuilder sb = new StringBuilder("<").append(referenceType);
    for (Map.Entry<String, String> a : attributes.entrySet()) {
      sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
    }
    // Skipped when the attributes already hold "scope", so the element never gets that attribute
    // twice. For topicref with href "a&b.dita" and scope "peer" the result is <topicref
    // href="a&amp;b.dita" scope="peer"/>.
    if (scope != null && !scope.isEmpty() && !attributes.containsKey("scope")) {
      sb.append(" scope=\"").append(escape(scope)).append('"');
    }
    return sb.append("/>").toString();
  }

  private static String escape(String s) {
    // A null value is written as an empty attribute value.
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
}
