package ro.dalvetec.ecss.webapp.plugin;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.options.OptionTags;

/**
 * All the Options tags from the WebApp
 */
@SkipObfuscate(
    classes = SkipLevel.NOT_SPECIFIED,
    fields = SkipLevel.PROTECTED,
    methods = SkipLevel.PUBLIC
)
public interface WebappOptionTags extends OptionTags {
  
  /**
   * The ID of the external validation framework.
   */
  String VALIDATE_FRAMEWORKS = "validate.frameworks";
  
  /**
   * The option for use of the IME interface or corresponding browser events.
   */
  String IME_INTERFACE = "ime_interface";
  
  /**
   * The option for use of the HTTP Strict Transport Security header - if enabled, HSTS will enforce secure (HTTPS) 
   * connections to the server.
   */
  String USE_HSTS_HEADER = "use_hsts_header";

  /**
   * Option for use of Content Security Policy HTTP response headers.
   */
  String USE_CSP_HEADER = "use_csp_header";
  
  /**
   * The option for the use of a custom Content Security Policy header.
   */
  String CSP_USE_CUSTOM_POLICY = "csp_use_custom_policy";

  /**
   * Option for the authentication type used to access the webapp.
   */
  String APPLICATION_AUTHENTICATION = "application.authentication";
  
  /**
   * Option which disables document refreshes when the document content changes.
   */
  String DOCUMENT_CHANGE_NO_RELOAD = "document.change.no.reload";
  
  /**
   * Custom option used to enable the link to the administration page in the webapp.
   */
  String WEBAPP_SHOW_ADMIN_PAGE_LINK = "WEBAPP_SHOW_ADMIN_PAGE_LINK";
  
  /**
   * Option for the persistence of the tags display mode.
   */
  String TAGS_DISPLAY_MODE_PERSISTENCE = "tags.display.mode.persistence";

  /**
   * Custom option that lets administrators disable access to the Admin page.
   */
  String ADMIN_PAGE_IS_DISABLED = "ADMIN_PAGE_IS_DISABLED";

  /**
   * Custom option related to access to the Admin page.
   */
  String ADMIN_PAGE_IS_COMPONENT = "ADMIN_PAGE_IS_COMPONENT";

  /**
   * The option for sending the keepalive events (used so sessions don't expire automatically, even if there is no 
   * activity).
   */
  String ALWAYS_SEND_KEEPALIVE = "always.send.keepalive";
  
  /**
   * Option for the behavior when communicating with untrusted hosts.
   */
  String UNTRUSTED_HOST_CONNECTION_BEHAVIOR = "untrusted.host.connection.behavior";

  /**
   * Option used to set whether to force the SameSite attribute of cookies to none.
   */
  String FORCE_COOKIES_SAMESITE_NONE = "force.cookies.samesite.none";

  /**
   * Used to allow SVG or HTML files from validation frameworks.
   */
  String ALLOW_SVG_HTML_FROM_FRAMEWORKS = "allow.svg.html.from.frameworks";

  /**
   * The option value for allowing edit profiling attributes dialog to be visible via configuration.  
   */
  String WEBAPP_ALLOW_EDIT_PROFILING_ATTRIBUTES = "WEBAPP_ALLOW_EDIT_PROFILING_ATTRIBUTES";

  /**
   * Option used to set the Secure attribute in CSRF protection cookies.
   */
  @Deprecated
  String USE_SECURE_COOKIE_ATTRIBUTE = "use_secure_cookie_attribute"; 
}
