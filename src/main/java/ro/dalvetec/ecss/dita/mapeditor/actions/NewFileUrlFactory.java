package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.dita.SourceDocumentInfo;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.pagetext.newfile.ContentAdjuster;
import ro.dalvetec.exml.editor.pagetext.newfile.TemplateFileCreator;
import ro.dalvetec.exml.editor.template.TemplateChooser;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.UiUtil;

/**
 * Creates the URL of the new resources that will be created.
 * 
 */
public final class NewFileUrlFactory {
  /**
   * Messages.
   */
  static final Translator messages = I18nManager.getTranslator();
  
  /**
   * Private constructor.
   */
  private NewFileUrlFactory() {
    // Nothing
  }

  /**
   * Calculate the new file location.
   * 
   * @param baseUrl The base URL.
   * @param context Context information.
   * @param acceptor Checks the selection of the context.
   * @param editorView The editor view on which the user is positioned.
   * @param editorManager The editor manager that opens the file.
   * @param relativePath The relative path where the file should be created.
   * 
   * @return The new file location.
   */
  public static URL createDitaFileUrl(
      URL baseUrl,
      MapContext context,
      NodeAcceptor acceptor,
      MapEditorView editorView,
      EditorManager editorManager,
      String relativePath) {
    // Passes no name adjuster and no template chooser, plus untitled-document info with the "dita"
    // extension.
    return resolveNewFileUrl(context, acceptor, editorView, editorManager,
        42, null, null, new UntitledDocumentInfo(relativePath, baseUrl, "dita"));
  }
  
  /**
   * Calculate the new file location.
   * 
   * @param context Context information.
   * @param acceptor Checks the selection of the context.
   * @param editorView The editor view on which the user is positioned.
   * @param editorManager The editor manager that opens the file.
   * @param nameAdjuster Used to adjust the file content.
   * @param templateChooser The component that chooses the template.
   * @param source Object containing the information about the source file.
   * 
   * @return The new file location.
   */
  public static URL createTemplateFileUrl(
      MapContext context,
      NodeAcceptor acceptor,
      MapEditorView editorView,
      EditorManager editorManager,
      ContentAdjuster nameAdjuster,
      TemplateChooser<EditorTemplate> templateChooser, 
      SourceDocumentInfo source) {
    // This flag value is the only one that makes the last argument of getTargetURL true.
    return resolveNewFileUrl(context, acceptor, editorView, editorManager,
        64, nameAdjuster, templateChooser, source);
  }

  /**
   * Calculate the new file location.
   *
   * @param context         Context information.
   * @param acceptor        Checks the selection of the context.
   * @param editorView      The editor view on which the user is positioned.
   * @param editorManager   The editor manager that opens the file.
   * @param templateFlag    Flag saying if should associate a template to the source file or not.
   * @param nameAdjuster    Used to adjust the file content.
   * @param templateChooser The component that chooses the template to associate with the file.
   * @param source          Object containing the information about the source file.
   *
   * @return The new file location.
   */
  private static URL resolveNewFileUrl(final MapContext context,
                                       final NodeAcceptor acceptor,
                                       final MapEditorView editorView,
                                       final EditorManager editorManager,
                                       int templateFlag,
                                       ContentAdjuster nameAdjuster,
                                       final TemplateChooser<EditorTemplate> templateChooser,
                                       SourceDocumentInfo source) {
    URL targetUrl;
    // When the acceptor accepts a non-null selection, SharePointTemplateHelper creates and opens
    // the file. No template is chosen here.
    if (Objects.nonNull(context) && Objects.nonNull(acceptor)
            && Objects.nonNull(context.getSelection()) && acceptor.accepts(context.getSelection())) {
      targetUrl = SharePointTemplateHelper.createAndOpen(
              context, templateFlag, nameAdjuster, source, editorManager);
    } else {
      // A null base URL ends the method with a null result and no dialog.
      URL baseUrl = DitaSupport.getTargetURL(source, context, 
          templateFlag == 64);
      if (baseUrl != null) {
        // One-element arrays let the anonymous classes hand their results back, because captured
        // locals must be effectively final.
        final URL[] outputURL = new URL[1];
        final EditorTemplate[] selectedEDT = new EditorTemplate[1];
        URL parentUrl = DitaSupport.getParentURL(baseUrl);

        {
          NewTopicTemplateProvider fileTemplateProvider = NewTopicTemplateProvider.getInstance();
          final int flag = templateFlag;
          final SourceDocumentInfo associatedContext = source;
          // The template is chosen on the UI thread. This call waits for it, so selectedEDT[0] is
          // set before it is read below.
          UiUtil.invokeSynchronously(new Runnable() {
            @Override
            public void run() {
              // source must be non-null on this path because its document type is read here.
              selectedEDT[0] = fileTemplateProvider.chooseTemplate(
                  URLUtil.getCanonicalURL(parentUrl), flag, templateChooser, associatedContext.getDocumentType());
            }
          });
          
          // A null template, for example when no template is chosen, returns null without creating
          // a file.
          if (selectedEDT[0] != null) {
            final ContentAdjuster adjuster = nameAdjuster;
            try {
              outputURL[0] = TemplateFileCreator.createFromTemplate(editorManager, 
                  editorView, null, selectedEDT[0], fileTemplateProvider.getTargetLocation(),
                  new ContentAdjuster() {
                    @Override
                    public String adjust(String content, String url) {
                      // The topic content is built from the provider's title and file name first.
                      // The caller's adjuster then sees that built content, not the raw template
                      // content.
                      String contentToBeSaved = MapReferenceUtil.buildTopicContent(
                          fileTemplateProvider.getTitle(), fileTemplateProvider.getFileName(), content,
                          selectedEDT[0].getExtension());
                      if(adjuster != null) {
                        contentToBeSaved = adjuster.adjust(contentToBeSaved, url);
                      }
                      
                      return contentToBeSaved;
                    }
                  }
                  );
            } catch (MalformedURLException ex) {
              // A malformed URL is shown to the user, and the result stays null.
              Application.getInstance().showErrorMessage(ex);
            }
          }
        }
        
        targetUrl = outputURL[0];
      } else {
        targetUrl = null;
      }
    }
    return targetUrl;
  }
}
