/*
 * Provides a link completion handler that does nothing. Every query returns null, the two enabled
 * checks return false, and every action method has an empty body, including listener registration,
 * link creation, insertion and refresh. A caller must therefore be ready for null from each
 * getter, for example getKeys, getMapURL, getKeyScope and buildLinkString, since none of them
 * returns an empty collection or string.
 */
package ro.dalvetec.ecss.dita;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.ecss.contentcompletion.CompletionContext;
import ro.dalvetec.ecss.dita.reference.ReferenceContext;
import ro.dalvetec.ecss.dita.reference.ReferenceFilter;
import ro.dalvetec.ecss.dita.reference.keyref.KeyChangeListener;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dita.reference.keyref.KeyrefHandler;
import ro.dalvetec.ecss.dita.reference.reltable.RelLink;
import ro.dalvetec.ecss.dita.topic.ref.TopicRefContext;
import ro.dalvetec.ecss.dita.topic.ref.TopicRefBase;
import ro.dalvetec.ecss.dita.topic.targets.TopicChoice;
import ro.dalvetec.ecss.dita.topic.targets.TopicTargetInfo;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * Empty key manager.
 */
public class EmptyKeyManager implements LinkCompletionHandler{

  @Override
  public LinkedHashMap<String, KeyInfo> getKeys(URL contextURL) {
    // Returns null rather than an empty map, so code that iterates the result must check for null
    // first.
    return null;
  }

  @Override
  public List<RelLink> getReltableRelationships(URL contextURL) {
    return null;
  }

  @Override
  public KeyInfo getKeyDefinitionForTarget(URL contextURL, URL target) {
    return null;
  }

  @Override
  public KeyInfo getKeyDefinitionForKeyName(URL contextURL, String keyName) {
    return null;
  }

  @Override
  public LinkedHashMap<URL, URL> getCopyToMapping(URL contextURL) {
    return null;
  }

  @Override
  public LinkedHashSet<EnumerationDefInfo> getEnumerationDefs(URL contextURL) {
    return null;
  }

  @Override
  public LinkedHashMap<URL, List<Stack<Set<String>>>> getURLKeyScopeContexts(URL contextUrl) {
    return null;
  }

  @Override
  public boolean isLinkEnabled() {
    // Reports links as disabled. Callers that check this first can skip the link operations below,
    // which have no effect here anyway.
    return false;
  }

  @Override
  public DocumentTypePO getDocumentType() {
    return null;
  }

  @Override
  public URL getMapURL() {
    return null;
  }

  @Override
  public URL getBaseURL() {
    return null;
  }

  /**
   * Listener registration is ignored, and this class never fires a key change to any listener.
   */
  @Override
  public void addKeyChangeListener(KeyChangeListener keyListener) {
  }

  @Override
  public void removeKeyChangeListener(KeyChangeListener keyListener) {
  }

  /**
   * Adds nothing to the listener and does not throw, even though AuthorOperationException is
   * declared.
   */
  @Override
  public void createCompletionLinks(
      boolean createTopicrefLinks, ReferenceContext refContext,
      Object elementLocation, boolean justWikiPassword, ReferenceFilter filter,
      URL contextUrl, boolean noCopyTo, String keyScope, TopicRefBase topicRefInfo,
      CompletionListener listener, AuthorDocumentController controller) throws AuthorOperationException
  {
  }
  @Override
  public void createTableLinks(
      ReferenceContext refContext,
      Object elementLocation,
      ReferenceFilter filter,
      TopicRefBase topicRefInfo,
      CompletionListener listener,
      AuthorDocumentController controller) throws AuthorOperationException
  {
  }

  @Override
  public void createXrefLinks(
      CompletionContext triggerContext,
      AuthorDocumentController2 controller,
      int insertOffset, Object topicId, boolean createTopicrefLinks,
      boolean createMultipleTopicrefLinks,
      TopicRefBase topicRefInfo,
      IKeyInfoFilter filter,
      boolean createMarkerLinks) throws AuthorOperationException
  {
  }

  /**
   * No element choices are built, whatever the path, byName flag or location passed in.
   */
  @Override
  public TopicChoice buildElementChoices(
      List<AuthorElement> path, boolean byName, Object elementLocation)
  {
    return null;
  }

  @Override
  public TopicTargetInfo resolveTargetInfo(URL targetURL, Object locator)
  {
    return null;
  }

  @Override
  public void refreshLinks(AuthorAccess authorAccess)
  {
  }

  @Override
  public void applyLinkText(AuthorAccess authorAccess, String text)
  {
  }

  @Override
  public String getLinkLabel()
  {
    return null;
  }

  @Override
  public URL resolveLinkUrl(AuthorAccess authorAccess, String element)
  {
    return null;
  }

  /**
   * Declared to throw Exception, but it returns null without building any link string.
   */
  @Override
  public String buildLinkString(String target, String element) throws Exception {
    return null;
  }

  /**
   * Returns null for any author access and topicId. The same holds for getMediaInfo below.
   */
  @Override
  public ImageInfo getImageInfo(AuthorAccess authorAccess, Object topicId) throws AuthorOperationException
  {
    return null;
  }

  @Override
  public MediaInfo getMediaInfo(AuthorAccess authorAccess, Object topicId) throws AuthorOperationException
  {
    return null;
  }

  /**
   * The caret insertion and positional insertion methods make no change to the document through
   * the controller.
   */
  @Override
  public void insertLinksAtCaret(URL mapUrl, CompletionContext triggerContext,
      AuthorDocumentController2 controller, AuthorElement[] parentElements, TopicRefContext refObject, Object keyValue, boolean boundary)
  {
  }

  @Override
  public void insertLinksAt(URL mapUrl, CompletionContext triggerContext,
      AuthorDocumentController2 controller, int insertOffset, Object topicId, String keyScope, TopicRefContext refObject, String format, boolean boundary)
  {
  }

  @Override
  public void updateLinkTargets(Object elementLocation, URL oldLocation,
      boolean createNewLinks, CompletionListener completionListener,
      AuthorDocumentController controller, TopicRefBase topicRefInfo) {
  }

  @Override
  public void insertTopicAtPosition(CompletionContext triggerContext,
      AuthorDocumentController2 controller, int insertOffset, Object topicId,
      TopicRefContext refObject, DITATopicInsertionPosition position) {
  }

  @Override
  public String getKeyScope() {
    return null;
  }

  /**
   * The handler passed in is discarded, so getKeyrefHandler still returns null afterwards.
   */
  @Override
  public void setKeyrefHandler(KeyrefHandler keyrefHandler) {
  }

  @Override
  public KeyrefHandler getKeyrefHandler() {
    return null;
  }

  @Override
  public boolean isKeyrefEnabled() {
    // Keyref is reported disabled, in line with the null keyref handler.
    return false;
  }

  @Override
  public Set<URL> getReferencedURLs() {
    // Returns null, not an empty set, for the referenced URLs.
    return null;
  }

  @Override
  public void removeLinks(AuthorAccess authorAccess) {
    
  }

  /**
   * Both flags are ignored, and no link state is reloaded.
   */
  @Override
  public void reloadLinkState(AuthorAccess authorAccess, boolean b, boolean c) {
    
  }
}
