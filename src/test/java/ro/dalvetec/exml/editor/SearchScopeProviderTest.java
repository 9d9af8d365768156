/*
 * Checks the shared SearchScopeProvider in two ways. First, a search scope saved for a root URL
 * can be read back. Second, the resources it serves for the opened-files scope come from the open
 * editors rather than from disk. The second test installs its own Application and scope finder and
 * restores both in a finally block, so the shared provider is left as it was.
 */
package ro.dalvetec.exml.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valtevik.editor.editors.search.SearchScope;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.EditorAreaManager;
import ro.dalvetec.exml.editor.finders.SearchReferencesScopePO;
import ro.dalvetec.exml.editor.finders.SearchScopes;
import ro.dalvetec.exml.editor.finders.WorkingSetPO;
import ro.dalvetec.exml.editor.finders.WorkingSetScopeRequest;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.resources.ScopeType;

/**
 * The search references scope remembered for each root resource.
 */
public class SearchScopeProviderTest {

  /**
   * With nothing saved the project scope is given; a saved scope comes back with its working sets.
   */
  @Test
  public void testScopeMemory() throws Exception {
    URL root = new URL("file:/tmp/scope-test/map.ditamap");
    SearchScopeProvider provider = SearchScopeProvider.getInstance();
    // Project scope with null working sets is expected only while nothing has been saved for this
    // root in the shared provider.
    SearchReferencesScopePO scope = provider.getSearchScope(root);
    assertEquals(SearchScopes.ScopeType.SCOPE_PROJECT.getValue(), scope.getScope());
    assertNull(scope.getWorkingSets());

    WorkingSetPO set = new WorkingSetPO("topics", new String[] {"file:/tmp/scope-test/a.dita"});
    // An anonymous request stands for the user's choice: working-sets scope with the single set
    // built above.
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
    // Read back for the same root URL, the scope now carries the saved working set.
    scope = provider.getSearchScope(root);
    assertEquals(SearchScopes.ScopeType.SCOPE_WORKING_SETS.getValue(), scope.getScope());
    assertEquals("topics", scope.getWorkingSets()[0].getName());
  }

  /**
   * The resources of the opened files give the unsaved content of a modified editor.
   */
  @Test
  public void testOpenedFilesGiveUnsavedContent(@TempDir Path dir) throws Exception {
    Application previous = Application.getInstance();
    Application.setInstance(new Application() {
    });
    SearchScopeProvider provider = SearchScopeProvider.getInstance();
    try {
      Path a = Files.writeString(dir.resolve("a.xml"), "<a/>");
      EditorArea area = new EditorArea();
      provider.setScopeFinder(new EditorAreaManager(area));
      // The file on disk keeps <a/> and only the editor text becomes <b/>, so the check below
      // tells editor content apart from file content.
      area.open(a.toUri().toURL());
      ((XmlEditor) area.getComponentAt(0)).setText("<b/>");
      try (Reader reader = provider.createResourcesProvider(new SearchScope(ScopeType.OPENED_FILES, null, null, false),
          null).getResources(null, 0, null, null).next().getReader()) {
        assertEquals("<b/>", IOUtil.read(reader).toString());
      }
    } finally {
      // Both resets let later tests get the provider and application without this test's editor
      // area.
      provider.setScopeFinder(null);
      Application.setInstance(previous);
    }
  }
}
