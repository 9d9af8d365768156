package ro.dalvetec.ecss.webapp.css.urls;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.css.sac.LexicalUnit;

import ro.dalvetec.ecss.webapp.UrlResolver;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * Handles URLs from values of the icon declared properties of icon groups.
 */
class IconGroupUrlRule implements RuleChain.Rule {
  /**
   * URL of the CSS file where rules and parameter lexical units originate from.
   */
  private URL cssUrl;
  /**
   * Relative URLs rewritten to absolute URLs having this base.
   */
  private URL baseUrl;
  /**
   * CSS document type.
   */
  private DocumentTypePO documentType;
  
  /**
   * Constructor.
   * 
   * @param cssUrl URL of the CSS file.
   * @param baseUrl Relative URLs rewritten to absolute URLs having this base.
   * @param documentType CSS document type.
   */
  public IconGroupUrlRule(URL cssUrl, URL baseUrl, DocumentTypePO documentType) {
    this.cssUrl = cssUrl;
    this.baseUrl = baseUrl;
    this.documentType = documentType;
  }

  /**
   * Matches URLs in icon declarations of icon groups.
   * 
   * @param ctx Current lexical unit.
   * @param nextCtx Lexical unit next to the current one,
   *  which is also the enclosing function for the current unit.
   *  
   * @return <code>true</code> if is required to change the URL.
   */
  @Override
  public boolean matches(LexicalUnit ctx, LexicalUnit nextCtx) {
    // Only quoted strings can match. Identifiers and url() values are never rewritten by this
    // rule.
    if (ctx.getLexicalUnitType() == LexicalUnit.SAC_STRING_VALUE) {
      LexicalUnit ident = findPrecedingIdent(ctx);
      // Matches a string such as the one in oxy_buttonGroup(..., icon, "img/a.png"). The nearest
      // earlier identifier must be "icon", and the function that follows must be oxy_buttonGroup.
      if (ident != null && "icon".equals(ident.getStringValue()) && nextCtx != null &&
          "oxy_buttonGroup".equals(nextCtx.getFunctionName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Transforms a lexical unit holding an URL in a new lexical unit of the same
   * URL, but with a different string value.
   * 
   * @param input The lexical unit holding the original URL.
   * 
   * @return Lexical unit holding the new URL.
   */
  @Override
  public LexicalUnit transform(LexicalUnit input) {
    UrlLexicalUnit result = new UrlLexicalUnit(input);
    String resolved;
    try {
      resolved = resolveUrl(input.getStringValue());
    } catch (MalformedURLException e) {
      // A value that cannot be parsed as a URL against cssUrl is kept as written, so one bad value
      // does not fail the whole declaration.
      resolved = input.getStringValue();
    }
    result.setStringValue(resolved);
    return result;
  }

  /**
   * Walks backwards past commas, strings and any other non-identifier units to the nearest
   * identifier. Returns null when no identifier precedes ctx.
   */
  private static LexicalUnit findPrecedingIdent(LexicalUnit ctx) {
    LexicalUnit probablyIdent = ctx.getPreviousLexicalUnit();
    while (probablyIdent != null && probablyIdent.getLexicalUnitType() != LexicalUnit.SAC_IDENT) {
      probablyIdent = probablyIdent.getPreviousLexicalUnit();
    }
    return probablyIdent;
  }

  private String resolveUrl(String input) throws MalformedURLException {
    // Relative paths resolve against the CSS file, not against baseUrl. For example, "img/a.png"
    // in .../css/x.css becomes .../css/img/a.png before it is turned into a client URL.
    return UrlResolver.toClientUrl(new URL(cssUrl, input), null, documentType, baseUrl);
  }
}
