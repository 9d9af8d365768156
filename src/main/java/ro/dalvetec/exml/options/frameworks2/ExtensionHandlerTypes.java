package ro.dalvetec.exml.options.frameworks2;

import ro.dalvetec.contentcompletion.xml.SchemaManagerFilter;
import ro.dalvetec.ecss.extensions.api.AuthorActionEventHandler;
import ro.dalvetec.ecss.extensions.api.AuthorExtensionStateListener;
import ro.dalvetec.ecss.extensions.api.AuthorExternalObjectInsertionHandler;
import ro.dalvetec.ecss.extensions.api.AuthorImageDecorator;
import ro.dalvetec.ecss.extensions.api.AuthorReferenceResolver;
import ro.dalvetec.ecss.extensions.api.AuthorTableCellSepProvider;
import ro.dalvetec.ecss.extensions.api.AuthorTableCellSpanProvider;
import ro.dalvetec.ecss.extensions.api.AuthorTableColumnWidthProvider;
import ro.dalvetec.ecss.extensions.api.CustomAttributeValueEditor;
import ro.dalvetec.ecss.extensions.api.EditPropertiesHandler;
import ro.dalvetec.ecss.extensions.api.StylesFilter;
import ro.dalvetec.ecss.extensions.api.UniqueAttributesRecognizer;
import ro.dalvetec.ecss.extensions.api.link.ElementLocatorProvider;
import ro.dalvetec.ecss.extensions.api.text.TextPageExternalObjectInsertionHandler;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.AuthorDnDListener;
import ro.dalvetec.exml.workspace.api.node.customizer.XMLNodeRendererCustomizer;

/**
 * An interface that encapsulates the document type handler types.
 */
public interface ExtensionHandlerTypes{
  /**
   * The handler classes.
   */
  public static Class[] handlerClasses = new Class[]{
    SchemaManagerFilter.class,
    ElementLocatorProvider.class,
    AuthorDnDListener.class,
    AuthorReferenceResolver.class,
    StylesFilter.class,
    AuthorTableCellSpanProvider.class,
    AuthorTableCellSepProvider.class,
    AuthorTableColumnWidthProvider.class,
    AuthorExtensionStateListener.class,
    UniqueAttributesRecognizer.class,
    XMLNodeRendererCustomizer.class,
    AuthorExternalObjectInsertionHandler.class,
    CustomAttributeValueEditor.class,
    EditPropertiesHandler.class,
    AuthorActionEventHandler.class,
    AuthorImageDecorator.class,
    TextPageExternalObjectInsertionHandler.class
  };
  /**
   * The keys used to get translation of handler names.
   */
  public static String[] handlerNames = new String[]{
    "Content_completion_handler",  
    "Link_target_element_finder",
    "Author_drag_and_drop_listener",
    "References_resolver",
    "CSS_styles_filter",
    "Cell_spanning_provider",
    "Cell_separator_provider",
    "Column_width_provider",
    "Author_extension_state_listener",
    "Unique_attributes_recognizer",
    "Xml_node_renderer_customizer",
    "Author_external_object_insertion_handler",
    "Author_custom_attribute_value_editor",
    "Author_edit_properties_handler",
    "Author_action_event_handler",
    "Author_image_decorator",
    "Text_external_object_insertion_handler"
  };
  /**
   * The keys for the tooltips associated with the handler names.
   */
  public static String[] handlerTooltipKeys = new String[]{
    "Content_completion_handler",
    "Link_target_element_finder_tooltip",
    "Author_drag_and_drop_listener",
    "References_resolver",
    "CSS_styles_filter",
    "Cell_spanning_provider",
    "Cell_separator_provider",
    "Column_width_provider",
    "Author_extension_state_listener",
    "Unique_attributes_recognizer",
    "Xml_node_renderer_customizer",
    "Author_external_object_insertion_handler",
    "Author_custom_attribute_value_editor",
    "Author_edit_properties_handler",
    "Author_action_event_handler",
    "Author_image_decorator",
    "Text_external_object_insertion_handler"
  };
}
