/*
 * Declares the link services a DITA editor uses: creating links for content completion, inserting
 * links and topics at the caret or at an offset, resolving targets, reading image and media info,
 * and refreshing or reloading link state. Because it extends KeyrefHandler, implementations also
 * provide key reference handling. The three link-creation methods declare
 * AuthorOperationException, while the three insertion methods declare no checked exception.
 */
package ro.dalvetec.ecss.dita;

import java.net.URL;
import java.util.List;

import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.ecss.contentcompletion.CompletionContext;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.reference.ReferenceContext;
import ro.dalvetec.ecss.dita.reference.ReferenceFilter;
import ro.dalvetec.ecss.dita.reference.keyref.KeyrefHandler;
import ro.dalvetec.ecss.dita.topic.ref.TopicRefBase;
import ro.dalvetec.ecss.dita.topic.ref.TopicRefContext;
import ro.dalvetec.ecss.dita.topic.targets.TopicChoice;
import ro.dalvetec.ecss.dita.topic.targets.TopicTargetInfo;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

public interface LinkCompletionHandler extends KeyrefHandler {

  /**
   * Results are delivered through the listener and nothing is returned.
   */
  void createCompletionLinks(
      boolean keyref, 
      ReferenceContext context, 
      Object user, 
      boolean isDita, 
      ReferenceFilter filter, 
      URL baseUrl, 
      boolean doLocalLinks, 
      String targetType, 
      TopicRefBase topicRef, 
      CompletionListener listener, 
      AuthorDocumentController ctrl) throws AuthorOperationException;

  void createTableLinks(
      ReferenceContext context, 
      Object user, 
      ReferenceFilter filter, 
      TopicRefBase topicRef, 
      CompletionListener listener, 
      AuthorDocumentController controller) throws AuthorOperationException;

  /**
   * Works at an offset in the controller's document and filters with an IKeyInfoFilter, unlike the
   * ReferenceFilter taken by the other creation methods.
   */
  void createXrefLinks(
      CompletionContext context, 
      AuthorDocumentController2 controller, 
      int offset, 
      Object user, 
      boolean keyref, 
      boolean local, 
      TopicRefBase topicRef,
      IKeyInfoFilter filter, 
      boolean supportElementContent) throws AuthorOperationException;

  /**
   * firstChoice is an untyped Object, so implementations decide what it may contain.
   */
  TopicChoice buildElementChoices(
      List<AuthorElement> elements, 
      boolean unwrap, 
      Object firstChoice);

  TopicTargetInfo resolveTargetInfo(URL u, Object user);

  void refreshLinks(AuthorAccess authorAccess);

  void applyLinkText(AuthorAccess authorAccess, String newLinkText);

  boolean isLinkEnabled();

  String getLinkLabel();

  URL resolveLinkUrl(AuthorAccess authorAccess, String linkText);

  /**
   * Declares a general Exception, so callers must handle any checked failure.
   */
  String buildLinkString(String href, String scope) throws Exception;

  /**
   * Image and media lookups take an untyped source object.
   */
  ImageInfo getImageInfo(AuthorAccess ea, Object src) throws AuthorOperationException;

  MediaInfo getMediaInfo(AuthorAccess ea, Object src) throws AuthorOperationException;

  /**
   * Failures in these insertion methods cannot surface as a checked AuthorOperationException.
   */
  void insertLinksAtCaret(URL baseURL, CompletionContext context, AuthorDocumentController2 ctrl,
      final AuthorElement[] elements, TopicRefContext topicRef, final Object childLink,
      boolean doLocalLinks);

  void insertLinksAt(final URL baseURL, final CompletionContext context,
      final AuthorDocumentController2 ctrl, final int caretOffset, final Object childLink,
      final String startElemName, TopicRefContext topicRef, final String targetType,
      boolean doLocalLinks);

  /**
   * Like createCompletionLinks, it reports through the listener instead of returning a value.
   */
  void updateLinkTargets(final Object user, final URL baseURL, final boolean checkOtherTargets,
      final CompletionListener listener, final AuthorDocumentController ctrl, final TopicRefBase topicRef);

  void insertTopicAtPosition(final CompletionContext context, final AuthorDocumentController2 adc, final int caretOffset,
      final Object user, TopicRefContext topicRef, DITATopicInsertionPosition info);
  
  void removeLinks(AuthorAccess ea);
  
  void reloadLinkState(AuthorAccess ea, boolean showMessage, boolean viewActive);
}
