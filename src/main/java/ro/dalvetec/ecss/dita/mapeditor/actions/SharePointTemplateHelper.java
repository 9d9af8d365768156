package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.StringUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.DitaNodeInfo;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.controllers.aiprompt.AiNewFileSupport;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.opener.FileOpener;
import ro.dalvetec.exml.editor.pagetext.content.ContentReplacer;
import ro.dalvetec.exml.editor.template.TemplateChooserDialog;
import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;
import ro.dalvetec.fsv.sharepoint.api.callback.ErrorHandler;
import ro.dalvetec.fsv.sharepoint.api.callback.ResultHolder;
import ro.dalvetec.fsv.sharepoint.api.rest.SpDriveItem;
import ro.dalvetec.fsv.sharepoint.api.rest.SpDriveItemResolver;
import ro.dalvetec.fsv.sharepoint.api.rest.SpParentRef;
import ro.dalvetec.fsv.sharepoint.api.rest.SpUploadTask;
import ro.dalvetec.net.protocol.sharepoint.SpUrlFactory;
import ro.dalvetec.template.EditorTemplateWithContent;
import ro.dalvetec.template.TemplateContentInfo;
import ro.dalvetec.ui.UiUtil;

/**
 * Template creation / open helper for SharePoint documents.
 */
public final class SharePointTemplateHelper {

	private static final Logger logger = LoggerFactory.getLogger(SharePointTemplateHelper.class.getName());
	
	private SharePointTemplateHelper() { 
		// Hide the ctor
	}
	
	public static URL createAndOpen(final SelectedNodeProvider  context,
			final int nodeType, 
			final ContentReplacer  replacer, 
			final DitaNodeInfo parentNode,
			final FileOpener fileOpener) {
		final ErrorHandler errorHandler = ex -> Application.getInstance().showErrorMessage(ex.getMessage());

		final URL nodeURL = resolveNodeURL(context.getSelectedNode());
		final SpParentRef ref = Optional.ofNullable(SpDriveItemResolver.resolve(nodeURL, errorHandler))
				.map(SpDriveItem::getParentReference)
				.orElse(null);
		if (ref != null) {
		final TemplateChooserDialog tcd = TemplateChooserDialog.createDialog();
		tcd.setNodeType(nodeType);
		UiUtil.invokeAndWait( () -> {
			Optional.ofNullable(parentNode).map(DitaNodeInfo::getTitle).ifPresent(tcd::setTitleHint);});
			
		tcd.setCloseMode(1);
		final int resp = tcd.showDialog();
		
		if(resp == 1) {
			final String content = getTemplateContent(tcd, replacer, nodeURL);
				
				final URL newURL = uploadFile(tcd.getFileName(), content, ref, errorHandler);
				if (newURL == null) {
					return null;
				}
				
				// Open the new file
				UiUtil.invokeAndWait(() -> {
					try {
						fileOpener.open(newURL);
						
						AiNewFileSupport.generateContent(content, tcd.getSelectedTemplate(), newURL);
					} catch (final IOException e) {
						logger.error("Error when opening the new SharePoint file to generate its content using AI.", e);
					}
				});
				return newURL;
			}
		}
		return null;
	}
	
	/**
	 * Create a content for the new file.
	 * 
	 * @param tcd TemplateChooserDialog
	 * @param replacer replacer
	 * @param nodeURL The reference URL
	 * 
	 * @return The content for the new file.
	 */
	private static String getTemplateContent(final TemplateChooserDialog tcd, ContentReplacer  replacer,
			final URL nodeURL) {
		// Create the contents big variable
		String contents = "";
		// Get the filled content from a template.
		final EditorTemplate template = tcd.getSelectedTemplate();
		if (template != null) {
			try {
					final String nodeURLString = nodeURL.toExternalForm();
					final TemplateContentInfo templInfo = 
							((EditorTemplateWithContent) template).getContentInfo(nodeURLString);
					contents = templInfo != null ? templInfo.getContent() : null;
					
					if (replacer == null) {
						replacer = new ContentReplacer() {
							@Override
							public String replace(final String text, final String url) {
								return MapReferenceUtil.buildTopicContent(tcd.getDocumentTitle(), tcd.getDocumentId(), text,
										template.getExtension());
							}
						};
					}
					contents = replacer.replace(
							contents != null ? contents : "",
							nodeURLString);
					
			} catch (final IOException | CancelledException e) {
				Application.getInstance().showErrorMessage(e.getMessage());
			}
		}
		return contents;
	}
	
	/**
	 * Upload file to the server
	 * 
	 * @param relPath Relative path
	 * @param content Content to be uploaded
	 * @param ref Parent path
	 * @param errorHandler Handler for the upload errors.
	 * 
	 * @return The URL of the uploaded file
	 */
	private static URL uploadFile(String relPath,
			String content, 
			SpParentRef ref,
			final ErrorHandler errorHandler) {
		final ResultHolder abr = new ResultHolder<>();
		new SpUploadTask(
				ref.getDriveId(), 
				ref.getId(), 
				relPath,
				StringUtil.convertStringToByteArray(content, "UTF-8"),
				abr,
				errorHandler).run();
		
		URL newFileURL = null;
		SpDriveItem newFile = (SpDriveItem) abr.getResult();		
		if (newFile != null) {
			newFileURL = SpUrlFactory.createURL(newFile);
		}
		return newFileURL;
	}
	
	/**
	 * Resolve the URL referenced by a selected node.
	 * 
	 * @param node Selected node.
	 * 
	 * @return The URL from the node's href, or the node's base URL if there is none.
	 */
	private static URL resolveNodeURL(final AuthorNode node) {
		URL nodeURL = node.getXMLBaseURL();
		if (node instanceof AuthorElement) {
			final String href = DitaSupport.getAttributeValue((AuthorElement) node, "href", false);
			if (href != null) {
				nodeURL = URLUtil.convertToURL(URLUtil.makeAbsolute(nodeURL.toExternalForm(), href));
			}
		}
		return nodeURL;
	}
}
