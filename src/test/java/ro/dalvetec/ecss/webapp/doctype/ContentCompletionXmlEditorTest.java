/*
 * Checks that the web author's content completion editor builds a completion handler over a given
 * grammar loader and disposes it when completion models are invalidated. The loader stub loads
 * nothing and always returns the same list instance. The same-instance check therefore shows that
 * the handler hands out the loader's own list.
 */
package ro.dalvetec.ecss.webapp.doctype;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.GrammarLoader;
import ro.dalvetec.contentcompletion.xml.CompletionHandler;

/**
 * Content completion in the web author: handlers from the context, dropped on invalidation.
 */
public class ContentCompletionXmlEditorTest {

  /**
   * The handler answers from the context until the models are invalidated.
   */
  @Test
  public void handlerIsDisposedOnInvalidation() {
    List<CIElement> elements = new ArrayList<>();
    GrammarLoader context = new GrammarLoader() {
      @Override
      public void loadGrammars(URL[] grammarURLs, String publicId, String systemId, String root) {
      }
      @Override
      public List<CIElement> getElements() {
        return elements;
      }
      @Override
      public String getLoadingErrors() {
        return null;
      }
    };
    ContentCompletionXmlEditor editor = new ContentCompletionXmlEditor();
    // The first argument is null here; the handler is only asked for its elements and its disposal
    // state.
    CompletionHandler handler = editor.createCompletionHandler(null, context);
    assertSame(elements, handler.getElements());
    assertFalse(handler.isDisposed());
    // Invalidation reaches a handler created earlier, so the editor keeps hold of the handlers it
    // creates.
    editor.invalidateCompletionModels();
    assertTrue(handler.isDisposed());
  }
}
