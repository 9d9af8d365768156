/*
 * Uses the shared SearchScopeProvider to read the scope for a map URL, then saves a working-sets
 * scope for it and reads it back.
 */
package ro.dalvetec.exml.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.finders.SearchReferencesScopePO;
import ro.dalvetec.exml.editor.finders.SearchScopes;
import ro.dalvetec.exml.editor.finders.WorkingSetPO;
import ro.dalvetec.exml.editor.finders.WorkingSetScopeRequest;

/**
 * The search references scope remembered for each root resource.
 */
public class SearchScopeProviderTest {

  /**
   * With nothing saved the project scope is given; a saved scope comes back with its working sets.
   */
  @Test
  public void testScopeMemory() throws Exception {
    // The first read expects nothing saved for this URL, so the test relies on no earlier save for
    // it.
    URL root = new URL("file:/tmp/scope-test/map.ditamap");
    SearchScopeProvider provider = SearchScopeProvider.getInstance();
    SearchReferencesScopePO scope = provider.getSearchScope(root);
    assertEquals(SearchScopes.ScopeType.SCOPE_PROJECT.getValue(), scope.getScope());
    assertNull(scope.getWorkingSets());

    WorkingSetPO set = new WorkingSetPO("topics", new String[] {"file:/tmp/scope-test/a.dita"});
    // The request is an anonymous WorkingSetScopeRequest giving the working-sets scope and one
    // set, topics, holding one file.
    provider.saveSearchScope(root, new WorkingSetScopeRequest() {
      @Override
      public int getScope() {
        return SearchScopes.ScopeType.SCOPE_WORKING_SETS.getValue();
      }

      @Override
      public List<WorkingSetPO> getWorkingSets() {
        return Collections.singletonList(set);
      }
    });
    scope = provider.getSearchScope(root);
    assertEquals(SearchScopes.ScopeType.SCOPE_WORKING_SETS.getValue(), scope.getScope());
    // The list given on save comes back as an array whose first set keeps the name topics.
    assertEquals("topics", scope.getWorkingSets()[0].getName());
  }
}
