/*
 * Rewrites CSS string and url() values that contain "${" by expanding the editor variables in them
 * against a base URL. matches decides which lexical units qualify, and transform builds the
 * replacement unit, so transform is meant to run only on units for which matches returned true.
 */
package ro.dalvetec.ecss.webapp.css.urls;

import org.w3c.css.sac.LexicalUnit;

import ro.dalvetec.exml.workspace.api.util.EditorVariablesResolver;

/**
 * Expands the editor variables (like ${framework}) in the strings and URLs of a CSS value.
 */
class VariableRule implements RuleChain.Rule {
  /**
   * Expands the variables.
   */
  private final EditorVariablesResolver resolver;
  /**
   * The URL the variables refer to.
   */
  private final String baseUrl;

  /**
   * @param resolver Expands the variables, may be <code>null</code>.
   * @param baseUrl The URL the variables refer to.
   */
  VariableRule(EditorVariablesResolver resolver, String baseUrl) {
    this.resolver = resolver;
    this.baseUrl = baseUrl;
  }

  @Override
  public boolean matches(LexicalUnit ctx, LexicalUnit nextCtx) {
    short type = ctx.getLexicalUnitType();
    // All conditions must hold, so a null resolver makes this false for every unit and turns the
    // rule off; transform dereferences the resolver without a check.
    return resolver != null && (type == LexicalUnit.SAC_STRING_VALUE || type == LexicalUnit.SAC_URI)
        && ctx.getStringValue() != null && ctx.getStringValue().contains("${");
  }

  @Override
  public LexicalUnit transform(LexicalUnit input) {
    UrlLexicalUnit result = new UrlLexicalUnit(input);
    result.setStringValue(resolver.resolveEditorVariables(input.getStringValue(), baseUrl));
    return result;
  }
}
