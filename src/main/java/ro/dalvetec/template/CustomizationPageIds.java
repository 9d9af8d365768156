/*
 * Maps customization page identifiers to the fully qualified class names of their pages, building
 * the table on the first call to getPageIds and returning the cached table afterward. The XML,
 * JSON, JSON Schema and YAML entries are always added, while the XSL, XProc, XSD, Schematron and
 * XSpec entries are added only when the edition is not restricted.
 */
package ro.dalvetec.template;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.editor.jsonanchor.JsonCustomizationPage;
import ro.dalvetec.exml.editor.jsonanchor.JsonSchemaCustomizationPage;
import ro.dalvetec.exml.editor.schematron.SchematronCustomizationPage;
import ro.dalvetec.exml.editor.xmleditor.XmlCustomizationPage;
import ro.dalvetec.exml.editor.xproc.XprocCustomizationPage;
import ro.dalvetec.exml.editor.xsl.XslCustomizationPage;
import ro.dalvetec.exml.editor.xspec.XSpecCustomizationPage;
import ro.dalvetec.exml.editor.yaml.YamlCustomizationPage;
import ro.dalvetec.xsd.pagexsd.editor.options.customization.XsdCustomizationPage;

public class CustomizationPageIds {
  
  private static Map<String, String> pageIds;
  
  public static Map<String, String> getPageIds() {
    // The edition check below runs only while the field is still null, so every later call returns
    // the entries chosen on that first call.
    if (pageIds == null) {
      Map<String, String> pageIdsMap = new HashMap<>();
      pageIdsMap.put("xml_cutomization_page_id", XmlCustomizationPage.class.getName());
      if (!ComponentsValidatorProvider.isRestrictedEdition()) {
        pageIdsMap.put("xsl_customization_page_id", XslCustomizationPage.class.getName());
        pageIdsMap.put("xproc_customization_page_id", XprocCustomizationPage.class.getName());
        pageIdsMap.put("xsd_customization_page_id", XsdCustomizationPage.class.getName());
        pageIdsMap.put("sch_customization_page_id", SchematronCustomizationPage.class.getName());
        pageIdsMap.put("xspec_customization_page_id", XSpecCustomizationPage.class.getName());
      }

      pageIdsMap.put("json_customization_page_id", JsonCustomizationPage.class.getName());
      pageIdsMap.put("json_schema_customization_page_id", JsonSchemaCustomizationPage.class.getName());
      pageIdsMap.put("yaml_customization_page_id", YamlCustomizationPage.class.getName());
      // Wrapped as unmodifiable so all callers share the one cached table but cannot add or remove
      // pages through it.
      pageIds = Collections.unmodifiableMap(pageIdsMap);
    }
    return pageIds;
  }

}
