/*
 * Creates a file from a template in a fixed order. It builds the content, lets an optional
 * adjuster change it, writes it as UTF-8 at the target URL, records the template as recently used
 * and opens the file. A cancellation or a write error returns null before the template is recorded
 * or the file is opened. A failure to open is reported by handleOpenFailure, and the file still
 * counts as created.
 */
package ro.dalvetec.exml.editor.pagetext.newfile;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.template.EditorTemplateWithContent;
import ro.dalvetec.template.TemplateContentInfo;
import ro.dalvetec.template.TemplateUtil;

/**
 * Creates the files of new documents and handles the documents that cannot be opened.
 */
public final class TemplateFileCreator {

  private TemplateFileCreator() {
  }

  /**
   * Handles a document that could not be opened: the user is told why.
   *
   * @param e Why the document could not be opened.
   * @param editorManager The editor manager that tried to open it.
   * @param mapView The DITA map view that refers to the document, may be <code>null</code>.
   * @param url The location of the document.
   * @return <code>true</code> if the document was made available under another location and the
   *         reference to it must be updated; <code>false</code> otherwise.
   */
  public static boolean handleOpenFailure(IOException e, EditorManager editorManager,
      MapEditorView mapView, URL url) {
    // String.valueOf lets a null URL appear as "null" in the message.
    String message = MessageFormat.format(
        I18nManager.getTranslator().getString("Cannot_open_file"), String.valueOf(url));
    Application.getInstance().showErrorMessage(message + "\n" + e.getMessage(),
        I18nManager.getTranslator().getString("Error"), e);
    // Always false: the error is only shown, and the editor manager and the map view are not used.
    return false;
  }

  /**
   * Creates a file from a template: the content of the template, adjusted, is written at the
   * target location, the template goes to the recently used ones and the file is opened.
   *
   * @param editorManager Opens the new file, <code>null</code> to leave it closed.
   * @param mapView The DITA map view the new file is referred from, may be <code>null</code>.
   * @param contentType The content type the file opens with, <code>null</code> to detect it.
   * @param template The template.
   * @param targetLocation The location of the new file.
   * @param adjuster Adjusts the content before it is written, may be <code>null</code>.
   * @return The location of the new file, <code>null</code> if it was not created.
   * @throws MalformedURLException If the target location is not a URL.
   */
  public static URL createFromTemplate(EditorManager editorManager, MapEditorView mapView, String contentType,
      EditorTemplate template, String targetLocation, ContentAdjuster adjuster) throws MalformedURLException {
    // The location is parsed first, so a malformed one is thrown before anything is written.
    URL target = new URL(targetLocation);
    String content = "";
    try {
      if (template instanceof EditorTemplateWithContent) {
        // Content info is asked for the target location; a template without content info, or info
        // with no content, starts from an empty string.
        TemplateContentInfo info = ((EditorTemplateWithContent) template).getContentInfo(targetLocation);
        if (info != null && info.getContent() != null) {
          content = info.getContent();
        }
      }
      if (adjuster != null) {
        // The adjuster gets the target location as given; a null result is written as an empty
        // file.
        content = adjuster.adjust(content, targetLocation);
      }
      // Overwrites whatever is at the target.
      IOUtil.saveInURLWithUTF8(target, content != null ? content : "");
    } catch (CancelledException e) {
      // A cancellation returns null with no message and nothing recorded.
      return null;
    } catch (IOException e) {
      // A read or write error is shown and nothing is recorded or opened.
      Application.getInstance().showErrorMessage(e.getMessage());
      return null;
    }
    // Recorded only after the file was written.
    TemplateUtil.addToRecentlyUsed(template);
    if (editorManager != null) {
      try {
        // A null content type leaves the type to detection.
        editorManager.open(target, contentType, null);
      } catch (IOException e) {
        // The open failure is reported, but the target is still returned because the file was
        // written.
        handleOpenFailure(e, editorManager, mapView, target);
      }
    }
    return target;
  }
}
