/*
 * Builds small category trees with the builder and checks that merge joins categories of the same
 * name at every level, and that isEmpty looks through subcategories before calling a category
 * empty.
 */
package ro.dalvetec.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Categories of the same name merge, and a category is empty only when no level holds templates.
 */
public class TemplateCategoryTest {

  @Test
  public void testMergeAndEmpty() {
    TemplateCategory inner = new TemplateCategory.TemplateTreeBuilder().setName("Topics")
        .setTemplates(Arrays.asList(new SimpleEditorTemplate("Topic", "dita"))).build();
    TemplateCategory a = new TemplateCategory.TemplateTreeBuilder().setName("DITA")
        .setTemplates(Arrays.asList(new SimpleEditorTemplate("Map", "ditamap")))
        .setSubCategories(Collections.singletonList(inner)).build();
    TemplateCategory b = new TemplateCategory.TemplateTreeBuilder().setName("DITA")
        .setSubCategories(Collections.singletonList(inner)).build();
    TemplateCategory other = new TemplateCategory.TemplateTreeBuilder().setName("Other").build();

    // a and b are both named DITA, so they become one category in the first position, with Other
    // second. Map comes only from a, giving one template, and the same inner category in both is
    // merged into one Topics subcategory whose Topic template appears twice.
    List<TemplateCategory> merged = TemplateCategory.merge(Arrays.asList(a, other, b));
    assertEquals(2, merged.size());
    TemplateCategory dita = merged.get(0);
    assertEquals(1, dita.getTemplates().size());
    // The two "Topics" subcategories are merged too, their templates joined.
    assertEquals(1, dita.getSubCategories().size());
    assertEquals(2, dita.getSubCategories().get(0).getTemplates().size());

    // Other has neither templates nor subcategories, so it is empty; b has no templates of its
    // own, but its Topics subcategory does.
    assertTrue(merged.get(1).isEmpty());
    assertFalse(b.isEmpty());
  }
}
