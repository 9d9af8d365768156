package ro.dalvetec.exml.editor.validate;

import java.util.Set;

/**
 * Told which resources a validation read, after each validation of a document.
 */
public interface UpdateListener {

  /**
   * @param urls The locations of the resources the last validation read.
   */
  void urlsUpdated(Set<String> urls);
}
