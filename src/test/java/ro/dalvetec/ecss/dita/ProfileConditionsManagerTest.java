/*
 * Builds a DITA map in memory with two topicrefs of different audience. It asks
 * ProfileConditionsManager whether each node is excluded under a condition set that keeps only the
 * novice audience.
 */
package ro.dalvetec.ecss.dita;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.AuthorDomElement;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;

/**
 * Tests the profiling exclusion of Author nodes.
 */
public class ProfileConditionsManagerTest {

  /**
   * In a DITA map, a topicref whose audience the condition set does not keep is excluded.
   */
  @Test
  public void testNodeExcludedByConditionSet() throws Exception {
    AuthorDomDocument doc = new AuthorDomDocument("file:/root.ditamap");
    AuthorDomElement map = new AuthorDomElement("map", null);
    // The DITA class attribute marks the root as a map element.
    map.setAttribute("class", new AttrValue("- map/map "));
    doc.addContentNode(map);
    AuthorDomElement expert = new AuthorDomElement("topicref", null);
    expert.setAttribute("class", new AttrValue("- map/topicref "));
    expert.setAttribute("audience", new AttrValue("expert"));
    map.addContentNode(expert);
    AuthorDomElement novice = new AuthorDomElement("topicref", null);
    novice.setAttribute("class", new AttrValue("- map/topicref "));
    // Two space-separated audience values, and the set keeps one of them, novice.
    novice.setAttribute("audience", new AttrValue("novice admin"));
    map.addContentNode(novice);

    Map<String, String[]> kept = new LinkedHashMap<>();
    // Maps each attribute name to the values kept; here audience keeps only novice.
    kept.put("audience", new String[] {"novice"});
    ProfileConditionsSetInfoPO set = new ProfileConditionsSetInfoPO("Novice", kept, "DITA*");

    // The manager reads the document through this supplier.
    ProfileConditionsManager manager = new ProfileConditionsManager(() -> doc);
    // The map document is recognised as a DITA map before any node is tested.
    assertTrue(manager.isDitaMap());
    // expert is not among the kept values, so this topicref is excluded.
    assertTrue(manager.isNodeExcluded(expert, set, null));
    // novice admin is kept because novice is listed, even though admin is not.
    assertFalse(manager.isNodeExcluded(novice, set, null));
    // The map has no audience attribute, so it is not excluded.
    assertFalse(manager.isNodeExcluded(map, set, null));
  }
}
