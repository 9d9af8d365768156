/*
 * Builds an AuthorImageMapSupport for the element being edited in place. The element's parent is
 * copied into a document fragment and serialized to XML. That text is parsed as a DITA image map,
 * together with the parent's namespace-to-prefix map, its font size and the editor location.
 * Malformed URL, JAXB and bad location failures are wrapped in ImageMapFormatException, so callers
 * handle one checked type.
 */
package ro.dalvetec.ecss.webapp.formcontrols.imagemap;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.xml.bind.JAXBException;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorElementBaseInterface;
import ro.dalvetec.ecss.extensions.api.editor.AuthorInplaceContext;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.NamespaceContext;
import ro.dalvetec.ecss.extensions.api.webapp.imagemap.ImageMapFormatException;
import ro.dalvetec.ecss.extensions.api.webapp.imagemap.WebappImageMapSupport;
import ro.dalvetec.ecss.extensions.api.webapp.imagemap.WebappImageMapSupportFactory;
import ro.dalvetec.ecss.imagemap.ImageMapFactory;
import ro.dalvetec.ecss.imagemap.ImageMapModel;
import ro.dalvetec.ecss.imagemap.ImageMapUtil;
import ro.dalvetec.ecss.imagemap.SupportedFrameworks;

/**
 * Factory for creating a {@link WebappImageMapSupport} implementation.
 */
public class ImageMapSupportFactoryImpl implements WebappImageMapSupportFactory {

  @Override
  public WebappImageMapSupport createImageMapSupport(
      AuthorInplaceContext context)
          throws ImageMapFormatException {
    try {
      AuthorDocumentController dc = context.getAuthorAccess().getDocumentController();
      AuthorElement imageMapElement = context.getElem();
      // The parent, not the element itself, is serialized, so the parsed model sees the image map
      // element within its surrounding content.
      AuthorElementBaseInterface imageMapElementParent = imageMapElement.getParentElement();

      boolean copyContent = true;

      AuthorDocumentFragment fragment = dc.createDocumentFragment(
          imageMapElementParent, copyContent);

      String content = serializeFragment(context, fragment);

      // Get root prefix to namespace mappings
      Map<String, String> namespaces2Prefix = collectNamespaces(imageMapElementParent);

      // The result is cast to ImageMapModel; a factory result of another type fails with a
      // ClassCastException, which the catch below does not wrap.
      ImageMapModel imageMap = (ImageMapModel) ImageMapFactory.getInstance().getImageMap(
          SupportedFrameworks.DITA,
          context.getAuthorAccess(),
          ImageMapUtil.getFontOfNodeSize(context.getAuthorAccess(), imageMapElementParent),
          context.getAuthorAccess().getEditorAccess().getEditorLocation(),
          namespaces2Prefix,
          content);

      return new AuthorImageMapSupport(imageMap, imageMapElement);
    } catch (MalformedURLException | JAXBException | BadLocationException ex) {
      // Only these three exception types are wrapped; runtime exceptions from the steps above
      // propagate unchanged.
      throw new ImageMapFormatException("Image map cannot be parsed", ex);
    }
  }

  /**
   * Maps each namespace URI in the element's context to its prefix, sizing the map to the number
   * of namespaces. A URI listed twice keeps the prefix of its last occurrence.
   */
  private static Map<String, String> collectNamespaces(AuthorElementBaseInterface aebi) {
    NamespaceContext namespaceContext = aebi.getNamespaceContext();
    String[] namespaces = namespaceContext.getNamespaces();
    Map<String, String> namespaces2Prefix = new HashMap<String, String>(namespaces.length);
    for (String namespace : namespaces) {
      namespaces2Prefix.put(namespace, namespaceContext.getPrefixForNamespace(namespace));
    }

    String currentPrefix = namespaces2Prefix.get("");
    if (currentPrefix != null && currentPrefix.trim().isEmpty()) {
      namespaces2Prefix.remove(currentPrefix);
    }
    return namespaces2Prefix;
  }

  /**
   * Serialize a fragment.
   * 
   * @param context The in-place context.
   * @param fragment Fragment to serialize.
   * @return The XML fragment as a string.
   * @throws BadLocationException If the fragment cannot be serialized.
   */
  private String serializeFragment(AuthorInplaceContext context, AuthorDocumentFragment fragment) throws BadLocationException {
    // Uses the same document controller that created the fragment in createImageMapSupport.
    return context.getAuthorAccess().getDocumentController().serializeFragmentToXML(
        fragment);
  }

  @Override
  public String getDescription() {
    // Fixed text naming this factory's implementation.
    return "Built-in image map support";
  }
}
