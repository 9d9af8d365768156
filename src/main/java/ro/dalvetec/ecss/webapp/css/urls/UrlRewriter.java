package ro.dalvetec.ecss.webapp.css.urls;

import java.net.URL;
import java.util.Arrays;

import org.w3c.css.sac.LexicalUnit;

import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.workspace.api.util.EditorVariablesResolver;

/**
 * Rewrites URLs from a CSS stylesheet, to a client-ready format.
 */
public class UrlRewriter {
  /**
   * URL of the CSS file supplying the lexical units
   */
  private URL cssUrl;
  /**
   * Base URL, where relative URLs in the CSS are supposed to point
   */
  private URL baseUrl;
  /**
   * Document type associated with the CSS.
   */
  private DocumentTypePO documentType;
  /**
   * Resolver of variables from CSS.Files.
   */
  private EditorVariablesResolver variablesResolver;

  /**
   * Constructor.
   * 
   * @param cssUrl Path of CSS file where rules and parameter lexical units
   *  originate from.
   * @param baseUrl Relative URLs rewritten to absolute URLs having this base.
   * @param documentType CSS document type.
   * @param variablesResolver Resolver for CSS.files variables.
   */
  public UrlRewriter(URL cssUrl, URL baseUrl, DocumentTypePO documentType, EditorVariablesResolver variablesResolver) {
    this.cssUrl = cssUrl;
    this.baseUrl = baseUrl;
    this.documentType = documentType;
    this.variablesResolver = variablesResolver;
  }
  
  /**
   * Clients should use this method when rewriting URLs (if they have a {@link LexicalUnit}).
   *  
   * @param unit Input lexical unit.
   * 
   * @return New lexical unit with rewritten URLs.
   */
  public LexicalUnit rewrite(LexicalUnit unit) {
    // A new chain is built on every call, so no rule state carries over between units. The
    // icon-group rule is listed before the variable rule. baseUrl must not be null, because its
    // external form is read here before any rule runs.
    RuleChain ruleChain = new RuleChain(
        Arrays.asList(
            new IconGroupUrlRule(cssUrl, baseUrl, documentType),
            new VariableRule(variablesResolver, baseUrl.toExternalForm())));
    
    return ruleChain.apply(unit);
  }
}
