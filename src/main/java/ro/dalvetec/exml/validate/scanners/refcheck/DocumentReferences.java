/*
 * Holds what one scanned document yielded: its URL, root element name, complete and incomplete
 * module references, entity references, external publication references, and the set of id values.
 */
package ro.dalvetec.exml.validate.scanners.refcheck;

import java.net.URL;
import java.util.List;
import java.util.Set;

/**
 * References collected from a scanned document.
 */
record DocumentReferences(
  URL url,
  String name,
  List<RefDescriptor> moduleRefs,
  List<IncompleteRefCode> incompleteRefs,
  List<EntityRef> icnRefs,
  List<ReferenceInfo> externalPubRefs,
  Set<String> ids) {

  /**
   * Convenience for the URL's string form; a null url would throw here.
   */
  String externalForm() {
    return url.toExternalForm();
  }

  public URL url() {
    return this.url;
  }

  public String name() {
    return this.name;
  }

  public List<RefDescriptor> moduleRefs() {
    return this.moduleRefs;
  }

  public List<IncompleteRefCode> incompleteRefs() {
    return this.incompleteRefs;
  }

  public List<EntityRef> icnRefs() {
    return this.icnRefs;
  }

  public List<ReferenceInfo> externalPubRefs() {
    return this.externalPubRefs;
  }

  public Set<String> ids() {
    return this.ids;
  }
}
