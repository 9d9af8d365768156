package ro.dalvetec.exml.addons.install.filter;

import java.net.URL;
import java.util.Optional;

import ro.dalvetec.exml.addons.ExtensionInfo;

/**
 * Chooses the add-ons an install or uninstall request acts on.
 */
public interface ExtensionFilter {
  /**
   * @return The update site the add-ons come from, empty for the installed ones.
   */
  Optional<URL> getSourceUrl();

  /**
   * @param extensionInfo An add-on.
   * @return <code>true</code> if the request acts on it.
   */
  boolean accept(ExtensionInfo extensionInfo);

  /**
   * @param extensionInfo An add-on accepted by the filter.
   * @return <code>true</code> if the user may act on it.
   */
  boolean isAllowed(ExtensionInfo extensionInfo);
}
