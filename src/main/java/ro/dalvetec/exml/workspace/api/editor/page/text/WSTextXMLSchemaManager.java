package ro.dalvetec.exml.workspace.api.editor.page.text;

/**
 * The schema information of the XML document of a text page, as plugins query it.
 */
public interface WSTextXMLSchemaManager {
}
