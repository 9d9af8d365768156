/*
 * Supplies fixed starting texts for new documents, each with one ${caret} marker where the caret
 * is placed. Most XML kinds begin with the shared XML_DECL prefix. The methods are static, keep no
 * state and do not depend on each other, and the marker is left in the text for the caller to
 * handle.
 */
package ro.dalvetec.exml.editor;

/**
 * The starting content of the built-in new document templates that have no customization page:
 * the skeleton of each document type, with <code>${caret}</code> where the caret is placed.
 */
public class TemplateContents {

  /**
   * The XML declaration starting the XML skeletons.
   */
  private static final String XML_DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

  /**
   * Only static methods, so there are no instances.
   */
  private TemplateContents() {
  }

  /** @return The skeleton of an XML document. */
  public static String getXmlContent() {
    // Only the declaration is given, followed by the caret, so the document is empty after the
    // prolog.
    return XML_DECL + "${caret}";
  }

  /** @return The skeleton of an XSLT stylesheet. */
  public static String getXslContent() {
    // The xs namespace is declared and listed in exclude-result-prefixes, so schema type prefixes
    // can be used without being copied to the output.
    return XML_DECL
        + "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"\n"
        + "    xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"\n"
        + "    exclude-result-prefixes=\"xs\"\n"
        + "    version=\"3.0\">\n"
        + "    ${caret}\n"
        + "</xsl:stylesheet>\n";
  }

  /** @return The skeleton of an XSLT package. */
  public static String getXslPackageContent() {
    // Here the caret sits inside the empty name attribute, so the package name is typed first. The
    // body line is left blank.
    return XML_DECL
        + "<xsl:package xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"\n"
        + "    xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"\n"
        + "    name=\"${caret}\"\n"
        + "    package-version=\"1.0\"\n"
        + "    exclude-result-prefixes=\"xs\"\n"
        + "    version=\"3.0\">\n"
        + "    \n"
        + "</xsl:package>\n";
  }

  /** @return The skeleton of an XML Schema. */
  public static String getXsdContent() {
    // elementFormDefault="qualified" puts local element declarations in the target namespace.
    return XML_DECL
        + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n"
        + "    ${caret}\n"
        + "</xs:schema>\n";
  }

  /** @return The skeleton of an Ant build file. */
  public static String getAntContent() {
    // The caret is inside the default attribute, so the default target is named first.
    return XML_DECL
        + "<project basedir=\".\" default=\"${caret}\">\n"
        + "    \n"
        + "</project>\n";
  }

  /** @return The skeleton of a DTD. */
  public static String getDtdContent() {
    // Writes the declaration inline instead of using XML_DECL. The resulting text is the same as
    // getXmlContent.
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n${caret}";
  }

  /** @return The skeleton of a RELAX NG schema in the XML syntax. */
  public static String getRngContent() {
    return XML_DECL
        + "<grammar xmlns=\"http://relaxng.org/ns/structure/1.0\"\n"
        + "    datatypeLibrary=\"http://www.w3.org/2001/XMLSchema-datatypes\">\n"
        + "    <start>\n"
        + "        ${caret}\n"
        + "    </start>\n"
        + "</grammar>\n";
  }

  /** @return The skeleton of a RELAX NG schema in the compact syntax. */
  public static String getRncContent() {
    // The compact syntax takes no XML declaration, and the caret follows "start =", where the
    // start pattern is written.
    return "start = ${caret}\n";
  }

  /** @return The skeleton of an NVDL script. */
  public static String getNvdlContent() {
    return XML_DECL
        + "<rules xmlns=\"http://purl.oclc.org/dsdl/nvdl/ns/structure/1.0\">\n"
        + "    ${caret}\n"
        + "</rules>\n";
  }

  /** @return The skeleton of a WSDL document. */
  public static String getWsdlContent() {
    return XML_DECL
        + "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\"\n"
        + "    xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"
        + "    ${caret}\n"
        + "</wsdl:definitions>\n";
  }

  /** @return The skeleton of a Schematron schema. */
  public static String getSchematronContent() {
    return XML_DECL
        + "<sch:schema xmlns:sch=\"http://purl.oclc.org/dsdl/schematron\" queryBinding=\"xslt3\">\n"
        + "    <sch:pattern>\n"
        + "        ${caret}\n"
        + "    </sch:pattern>\n"
        + "</sch:schema>\n";
  }

  /** @return The skeleton of a Markdown document. */
  public static String getMarkdownContent() {
    // The caret follows a level-1 heading marker, so the first text typed becomes a heading.
    return "# ${caret}\n";
  }

  /** @return The skeleton of an HTML document. */
  public static String getHtmlContent() {
    // The HTML skeleton has a doctype and no XML declaration. The XHTML one below uses XML_DECL
    // and the XHTML namespace instead.
    return "<!DOCTYPE html>\n"
        + "<html>\n"
        + "    <head>\n"
        + "        <meta charset=\"UTF-8\">\n"
        + "        <title></title>\n"
        + "    </head>\n"
        + "    <body>\n"
        + "        ${caret}\n"
        + "    </body>\n"
        + "</html>\n";
  }

  /** @return The skeleton of an XHTML document. */
  public static String getXhtmlContent() {
    return XML_DECL
        + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"
        + "    <head>\n"
        + "        <title></title>\n"
        + "    </head>\n"
        + "    <body>\n"
        + "        ${caret}\n"
        + "    </body>\n"
        + "</html>\n";
  }

  /** @return The skeleton of a JSON5 document. */
  public static String getJson5Content() {
    // The caret is on its own indented line inside an object.
    return "{\n    ${caret}\n}\n";
  }

  /** @return The skeleton of a JSON Lines document. */
  public static String getJsonLinesContent() {
    // Each JSON Lines record must stay on one line, so the braces and the caret share a single
    // line.
    return "{${caret}}\n";
  }

  /** @return The skeleton of a YAML document. */
  public static String getYamlContent() {
    // Starts with the YAML document start marker.
    return "---\n${caret}\n";
  }
}
