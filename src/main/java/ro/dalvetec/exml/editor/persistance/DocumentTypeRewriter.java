/*
 * Applies EditorVariablesRewriter to a whole document type. A Context chooses the replacement for
 * each rewrite mode, and rewrite fetches that replacement once and then walks the object, changing
 * it in place.
 */
package ro.dalvetec.exml.editor.persistance;

import java.util.function.UnaryOperator;

import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Rewrites the framework editor variables of a document type when it is derived from, or
 * expanded over, its base framework.
 */
public final class DocumentTypeRewriter {

  /**
   * Gives the replacement of the variables for each way of rewriting.
   */
  public interface Context {
    /**
     * @param mode A way of rewriting.
     *
     * @return The replacement of each variable rewritten.
     */
    UnaryOperator<String> replacementFor(EditorVariables.RewriteMode mode);
  }

  private DocumentTypeRewriter() {
  }

  /**
   * @return The replacements used for the document types: the framework variables become the base
   * framework ones, and back.
   */
  public static Context getDefaultContext() {
    // Only REWRITE_FRAMEWORK_WITH_BASE maps ${framework} to ${baseFramework} and ${frameworkDir}
    // to ${baseFrameworkDir}. Every other mode gets the reverse mapping.
    return mode -> mode == EditorVariables.RewriteMode.REWRITE_FRAMEWORK_WITH_BASE
        ? EditorVariablesRewriter.baseFrameworkReplacement() : EditorVariablesRewriter.frameworkReplacement();
  }

  /**
   * Rewrites the variables of a document type in place.
   *
   * @param documentType The document type.
   * @param mode Which variables are rewritten.
   * @param context Gives the replacements.
   */
  public static void rewrite(PersistentObject documentType, EditorVariables.RewriteMode mode, Context context) {
    // The document type is changed in place, so a caller that still needs the original should
    // rewrite a clone.
    EditorVariablesRewriter.rewriteEditorVariables(documentType, mode, context.replacementFor(mode));
  }
}
