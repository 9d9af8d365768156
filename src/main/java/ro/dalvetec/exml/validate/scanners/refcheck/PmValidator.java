package ro.dalvetec.exml.validate.scanners.refcheck;

import java.io.File;
import java.io.Reader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.validate.S1000DCompletenessValidationUnitAdvancedSettingsPO;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * S1000D PM validation and completeness check.
 */
public class PmValidator {

  /**
   * Error key of a referenced module that cannot be found.
   */
  public static final String refNotFound = "S1000D-REF-NOT-FOUND";

  /**
   * Error key of a BREX data module that cannot be found.
   */
  public static final String brexNotFound = "S1000D-BREX-NOT-FOUND";

  /**
   * Error key of a reference whose issue info matches none of the found modules.
   */
  public static final String refIssueMismatch = "S1000D-REF-ISSUE-MISMATCH";

  /**
   * Error key of a reference whose language matches none of the found modules.
   */
  public static final String refLanguageMismatch = "S1000D-REF-LANGUAGE-MISMATCH";

  /**
   * Error key of a duplicate data module entry.
   */
  public static final String pmDuplicateEntry = "S1000D-PM-DUPLICATE-ENTRY";

  /**
   * Error key of a missing information component number (ICN).
   */
  public static final String icnNotFound = "S1000D-ICN-NOT-FOUND";

  /**
   * Error key of a data module or publication module that is not well-formed.
   */
  public static final String notWellFormed = "S1000D-NOT-WELL-FORMED";

  /**
   * Error key of a folder that cannot be listed.
   */
  public static final String folderNotAccessible = "S1000D-FOLDER-NOT-ACCESSIBLE";

  /**
   * Error key of a PM document that is not a publication module.
   */
  public static final String notAPm = "S1000D-NOT-A-PM";

  /**
   * Error key of a publication module that is entered directly or indirectly in itself.
   */
  public static final String pmEnteredInItself = "S1000D-PM-ENTERED-IN-ITSELF";

  /**
   * Error key of a reference to an object that is outside the publication.
   */
  public static final String refOutsidePublication = "S1000D-REF-OUTSIDE-PUBLICATION";

  /**
   * Error key of a reference fragment that is not present in the module.
   */
  public static final String refFragmentNotFound = "S1000D-REF-FRAGMENT-NOT-FOUND";

  /**
   * Error key of a reference that has an incomplete reference code.
   */
  public static final String refIncompleteCode = "S1000D-REF-INCOMPLETE-CODE";

  /**
   * Error key of an external publication reference that cannot be found (resolved).
   */
  public static final String externalPubNotFound = "S1000D-EXTERNAL-PUB-NOT-FOUND";

  /**
   * Error key of an entered module that is not a publication module.
   */
  public static final String refNotAPm = "S1000D-REF-NOT-A-PM";

  /**
   * Error key of an external publication that cannot be reached.
   */
  public static final String externalPubNotReachable = "S1000D-EXTERNAL-PUB-NOT-REACHABLE";

  /**
   * Error key of an unexpected (internal) error during the check.
   */
  public static final String checkFailed = "S1000D-CHECK-FAILED";

  /** The Common Resources Bundle reference. */
  private static final Translator messages = I18nManager.getTranslator();

  /** Validates collected publications and the data modules, {@code null} when not deep validating. */
  private final UrlBatchValidator publicationChecker;
  
  /**
   * Checks whether the external publication references can be reached.
   */
  private final boolean includeRemote;

  /** Resolves all the references normally, not only the ones inside the publication. */
  private final boolean checkOutside;

  /** Reports the references to objects outside the publication. */
  private final boolean reportOutside;

  /** Passed to the document loader to track the external references. */
  private final boolean reportTableLayout;

  /** The no-op listener used when no progress should be reported. */
  private static final ProgressListener NO_OP_LISTENER = new ProgressListener () {
    @Override
    public void onModuleStart (URL module) {}
    @Override
    public void onModuleProgress (URL module, int pageNo, int totalPages) {}
    @Override
    public boolean isCancelled () {return false;}
  };

  /**
   * Constructor.
   *
   * @param publicationChecker Validates collected publications and the data modules.
   */
  public PmValidator (UrlBatchValidator publicationChecker) {
    this (publicationChecker, null);
  }

  /**
   * Constructor.
   *
   * @param publicationChecker Validates collected publications and the data modules.
   * @param advOptions The advanced settings, or {@code null} for the defaults.
   */
  public PmValidator (UrlBatchValidator publicationChecker, S1000DCompletenessValidationUnitAdvancedSettingsPO advOptions) {
    this.publicationChecker = publicationChecker;
    // With no advanced settings, remote checks are off, outside references are resolved, outside
    // entries are not reported, and external references are tracked.
    this.includeRemote = ((advOptions != null) && advOptions.isIncludeRemoteResources ());
    this.checkOutside = (advOptions == null) ? true : advOptions.isCheckReferencesOutsidePublication ();
    this.reportOutside = (advOptions != null) && advOptions.isReportReferencesOutsidePublication ();
    this.reportTableLayout = (advOptions == null) ? true : advOptions.isReportTableLayoutProblems ();
  }

  /**
   * Validates a PM file and the associated ones.
   * 
   * @param url The PM URL.
   * @param pmReader The reader of the file content (the file content is read from the URL when {@code null}).
   * @return The list of issues.
   */
  public List<DocumentPositionedInfo> validate (URL url, Reader pmReader) {
    return validateWith (url, pmReader, NO_OP_LISTENER);
  }

  /**
   * Validates a PM file and the associated ones, reporting the progress.
   *
   * @param url The PM URL.
   * @param pmReader The reader of the file content (the file content is read from the URL when {@code null}).
   * @param progressListener Receives the progress.
   * @return The list of issues.
   */
  public List<DocumentPositionedInfo> validateWith (URL url, Reader pmReader, ProgressListener progressListener) {
    List<DocumentPositionedInfo> messages = new ArrayList<> ();
    validateInto (url, pmReader, progressListener, messages);
    return messages;
  }

  /**
   * Validates a PM file and the associated ones, writing the issues directly into the given list.
   * The issues found so far are added to the list even when the check is cancelled, so the issues
   * are not lost.
   *
   * @param url The PM URL.
   * @param pmReader The reader of the file content (the file content is read from the URL when {@code null}).
   * @param progressListener Receives the progress.
   * @param messages Receives the issues (modifiable list).
   */
  public void validateInto (
      URL url, Reader pmReader, ProgressListener progressListener, List<DocumentPositionedInfo> messages) {
    String sysId = url.toExternalForm ();
    // A new loader for each run keeps parsed documents and fragment caches from carrying over
    // between validations.
    PmDocumentLoader docLoader = new PmDocumentLoader (this.reportTableLayout);
    progressListener.onModuleStart (url);
    DocumentReferences root = docLoader.parsePm (url, pmReader, messages);
    // The parse problems were already added to messages by parsePm.
    if (root == null) {
      // Not parsed
      return;
    }
    if (!RefConstants.pmType.equals (root.name ())) {
      messages.add (createInfo (2, PmValidator.notAPm,
          MessageFormat.format (
              PmValidator.messages.getString ("Validation_engine_not_compatible_with_document_type"),
              "S1000D PM Validation and Completeness Check"),
          sysId, null));
      return;
    }
    ModuleResolver mr = ModuleResolver.forDocument (url);
    if (mr == null) {
      String msg = MessageFormat.format (PmValidator.messages.getString ("S1000D_folder_cannot_be_listed"), sysId);
      messages.add (createInfo (2, PmValidator.folderNotAccessible, msg, sysId, null));
      return;
    }
    // The data modules entered in the publication, mapped to the first entering publication module
    Map<File, File> dataModules = new LinkedHashMap<> ();
    Set<File> pubModules = new HashSet<> ();
    File rootFile = URLUtil.getCanonicalFileFromFileUrl (url);
    // Caching the root's fragments lets references back into the root skip parsing it again.
    docLoader.cacheFragments (rootFile, root);
    checkReferencedPm (root, rootFile, mr, messages, progressListener, dataModules, pubModules, new HashSet<> (), docLoader);
    // The cache of the recursively loaded documents is restricted to the files of the publication
    docLoader.restrictTo (dataModules.keySet ());
    List<URL> urlsToValidate = new ArrayList<> ();
    // The LinkedHashMap keeps the data modules in the order they were first entered.
    for (File dm : dataModules.keySet ()) {
      // On cancellation the loop stops, but the messages gathered so far stay in the list.
      if (progressListener.isCancelled ()) {
        break;
      }
      URL dmUrl = URLUtil.convertToURL (dm.getPath ());
      // A data module whose path cannot be turned into a URL is skipped without a message.
      if (dmUrl != null) {
        try {
          if (validateReferenced (dm, dmUrl, mr, messages, progressListener, dataModules.keySet (), pubModules, docLoader)) {
            urlsToValidate.add (dmUrl);
          }
        } catch (RuntimeException ex) {
          // A failing data module does not stop the publication check
          messages.add (PmValidator.checkFailure (ex, dmUrl.toExternalForm ()));
        }
      }
    }
    // Deep validation runs only with a checker, at least one parsed module, and no cancellation.
    if (this.publicationChecker != null && !urlsToValidate.isEmpty ()
        && !progressListener.isCancelled ()) {
      // Counts the handled modules for the progress
      int[] done = new int[] {0};
      List<DocumentPositionedInfo> additional = this.publicationChecker.validateUrls (
          urlsToValidate,
          progressListener::isCancelled,
          u -> progressListener.onModuleProgress (u, ++done[0], urlsToValidate.size ()));
      messages.addAll (additional);
    }
  }

  /**
   * Processes a data module entered in the publication: parsing it and checking
   * its references, fragments, ICNs and external publications (and the references
   * outside the publication when requested).
   *
   * @param dm The file of the data module.
   * @param dmUrl The URL of the data module.
   * @param moduleResolver The module resolver.
   * @param messages Receives the violations.
   * @param progressListener The progress listener.
   * @param referenced The files of the data modules entered and included in the publication.
   * @param pubModules The files of the publication modules entered and included in the publication.
   * @param docLoader The document loader holding the parsed documents of the recursively loaded PMs.
   * @return {@code true} when the module was parsed.
   */
  private boolean validateReferenced (File dm, URL dmUrl, ModuleResolver moduleResolver,
      List<DocumentPositionedInfo> messages, ProgressListener progressListener,
      Set<File> referenced, Set<File> pubModules, PmDocumentLoader docLoader) {
    progressListener.onModuleStart (dmUrl);
    DocumentReferences docRefs = docLoader.getOrLoad (dm, dmUrl, messages);
    if (docRefs != null) {
      // Lenient mode puts the entries resolved outside the publication in a separate map
      Map<RefDescriptor, File> refs = new LinkedHashMap<> ();
      // The names swap meaning between the modes. With checkOutside, "outside" holds every
      // resolved reference and "refs" stays empty. In lenient mode, "outside" holds the references
      // kept inside and "refs" receives the entries resolved outside the publication.
      Map<RefDescriptor, File> outside = this.checkOutside
          ? resolveRefs (docRefs, moduleResolver, messages)
          : resolveRefsLenient (docRefs, moduleResolver, referenced, pubModules, messages, refs);
      if (this.reportOutside) {
        // Strict mode checks every resolved reference. Lenient mode checks only the entries
        // already known to be outside.
        reportOutsidePublication (docRefs, this.checkOutside ? outside : refs, referenced, pubModules, messages);
      }
      // In lenient mode, fragments of entries resolved outside the publication are not checked.
      checkFragments (docRefs, outside, docLoader, messages);
      checkIcns (docRefs, moduleResolver, messages);
      checkExternalPubs (docRefs, moduleResolver, messages);
    }
    // Parsability problems are reported by the normal validation of the module
    return (docRefs != null);
  }

  /**
   * Creates the issue raised for an unexpected (internal) error during the check of a module.
   *
   * @param ex The failure.
   * @param sysId The system id of the module.
   * @return The issue.
   */
  static DocumentPositionedInfo checkFailure (Exception ex, String sysId) {
    // Falls back to toString for exceptions without a message, such as a bare
    // NullPointerException.
    String msg = (ex.getMessage () != null) ? ex.getMessage () : ex.toString ();
    return createInfo (2, PmValidator.checkFailed, msg, sysId, null);
  }

  /**
   * Creates the map of the found references to the matching local files.
   *
   * @param docRefs The parsed module.
   * @param moduleResolver The module resolver.
   * @param messages Receives the violations.
   * @return The ordered map of the found references to the matching local files.
   */
  private static Map<RefDescriptor, File> resolveRefs (
      DocumentReferences docRefs, ModuleResolver moduleResolver, List<DocumentPositionedInfo> messages) {
    Map<RefDescriptor, File> refs = new LinkedHashMap<> ();
    for (RefDescriptor ref : docRefs.moduleRefs ()) {
      List<LocatedFile> dms = moduleResolver.collectEntries (ref, docRefs.url ());
      File dm = selectTarget (ref, dms, docRefs.externalForm (), messages);
      if (dm != null) {
        refs.put (ref, dm);
      }
    }
    reportIncompleteCodes (docRefs, messages);
    return refs;
  }

  /**
   * Reports the incomplete reference codes of the parsed module.
   *
   * @param docRefs The parsed module.
   * @param messages Receives the violations.
   */
  private static void reportIncompleteCodes (DocumentReferences docRefs, List<DocumentPositionedInfo> messages) {
    for (IncompleteRefCode codeInfo : docRefs.incompleteRefs ()) {
      // An incomplete brexDmRef code is reported with severity 1, every other reference with
      // severity 2.
      int sev = codeInfo.isBrex () ? 1 : 2;
      String msg = MessageFormat.format (
          PmValidator.messages.getString ("S1000D_ref_incomplete_code"), codeInfo.tag (), codeInfo.codeAttr ());
      messages.add (createInfo (
          sev, PmValidator.refIncompleteCode, msg, docRefs.externalForm (), codeInfo.position ()));
    }
  }

  /**
   * Resolves the found references leniently: the violations of a publication entry
   * (not a brexDmRef) are reported only when one of its candidate files is inside
   * the publication, and an entry resolved to a file outside the publication is
   * put in the separate map.
   *
   * @param docRefs The parsed module.
   * @param moduleResolver The module resolver.
   * @param referenced The files of the data modules entered and included in the publication.
   * @param pubModules The files of the publication modules entered and included in the publication.
   * @param messages Receives the violations.
   * @param outside Receives the entries (key) resolved to a local file (value) outside the publication.
   * @return The other references (key) to a matching local file (value).
   */
  private static Map<RefDescriptor, File> resolveRefsLenient (DocumentReferences docRefs,
      ModuleResolver moduleResolver, Set<File> referenced, Set<File> pubModules,
      List<DocumentPositionedInfo> messages, Map<RefDescriptor, File> outside) {
    Map<RefDescriptor, File> refs = new LinkedHashMap<> ();
    for (RefDescriptor ref : docRefs.moduleRefs ()) {
      // Only publication entries that are not BREX references get the lenient treatment. All other
      // references report their violations as usual.
      boolean checkNotInside = ref.isChecked () && !ref.isBrex ();
      List<LocatedFile> dms = moduleResolver.collectEntries (ref, docRefs.url ());
      // The violations of an entry with no candidate inside the publication are dropped
      List<DocumentPositionedInfo> refMessages = (checkNotInside
          && !dms.stream ().anyMatch (lf -> isInPublication (ref, lf.file (), referenced, pubModules))
          ) ? new ArrayList<> () : messages;
      File dm = selectTarget (ref, dms, docRefs.externalForm (), refMessages);
      if (dm != null) {
        if (checkNotInside && !isInPublication (ref, dm, referenced, pubModules)) {
          outside.put (ref, dm);
        } else {
          refs.put (ref, dm);
        }
      }
    }
    reportIncompleteCodes (docRefs, messages);
    return refs;
  }

  /**
   * @param ref The reference descriptor.
   * @param dm The file of the referenced object.
   * @param referenced The files of the data modules entered and included in the publication.
   * @param pubModules The files of the publication modules entered and included in the publication.
   * @return {@code true} when the referenced object is inside the publication.
   */
  private static boolean isInPublication (
      RefDescriptor ref, File dm, Set<File> referenced, Set<File> pubModules) {
    // A dmRef is matched against the entered data modules and a pmRef against the entered
    // publication modules.
    return (ref.isDm () ? referenced : pubModules).contains (dm);
  }

  /**
   * Checks a publication module and (recursively) the publication modules it enters,
   * collecting the entered data modules.
   *
   * @param pm The parsed publication module.
   * @param pmFile The file of the publication module.
   * @param moduleResolver The module resolver.
   * @param messages Receives the violations.
   * @param progressListener The progress listener.
   * @param dataModules Receives the data modules (key) entered in the publication and the
   *  publication module with the first entry (value).
   * @param pubModules Receives the publication modules entered (and included) in the publication.
   * @param entering The publication modules currently being checked.
   * @param loadedDocs The document loader holding the parsed documents of the processed modules.
   */
  private void checkReferencedPm (
      DocumentReferences pm, File pmFile, ModuleResolver moduleResolver,
      List<DocumentPositionedInfo> messages, ProgressListener progressListener,
      Map<File, File> dataModules, Set<File> pubModules, Set<File> entering,
      PmDocumentLoader loadedDocs) {
    // Added before the recursion, so the root counts as part of the publication. A publication
    // module that enters it later is caught by the entering check.
    pubModules.add (pmFile);
    // entering holds only the current recursion path. It is emptied on the way back, so a module
    // entered from two sibling publication modules is not mistaken for a cycle.
    entering.add (pmFile);
    Map<RefDescriptor, File> refs = resolveRefs (pm, moduleResolver, messages);
    checkFragments (pm, refs, loadedDocs, messages);
    checkIcns (pm, moduleResolver, messages);
    checkExternalPubs (pm, moduleResolver, messages);
    reportDuplicatePms (pm, refs, messages);
    for (Map.Entry<RefDescriptor, File> entry : refs.entrySet ()) {
      RefDescriptor ref = entry.getKey ();
      File refFile = entry.getValue ();
      if (!ref.checked () || ref.brex ()) {
        // Only the publication entries are followed
        continue;
      }
      if (ref.isDm ()) {
        // putIfAbsent keeps the first entering publication module. A repeat entry from the same
        // publication module gets no message here; reportDuplicatePms reports it.
        File prevPm = dataModules.putIfAbsent (refFile, pmFile);
        if (prevPm != null && !prevPm.equals (pmFile)) {
          String msg = MessageFormat.format (
              PmValidator.messages.getString ("S1000D_dm_already_entered"), ref.fullKey (),
              URLUtil.removeExtension (prevPm.getName ()));
          messages.add (createInfo (
              1, PmValidator.pmDuplicateEntry, msg, pm.externalForm (), ref.position ()));
        }
      } else {
        if (entering.contains (refFile)) {
          // Entered directly or indirectly in itself: parsing it again would be infinite recursion
          String msg = MessageFormat.format (PmValidator.messages.getString ("S1000D_pm_entered_in_itself"), ref.fullKey ());
          messages.add (createInfo (
              1, PmValidator.pmEnteredInItself, msg, pm.externalForm (), ref.position ()));
        } else if (!progressListener.isCancelled () && pubModules.add (refFile)) {
          URL refUrl = URLUtil.convertToURL (refFile.getPath ());
          // The cached document
          DocumentReferences cachedDoc = null;
          if (refUrl != null) {
            progressListener.onModuleStart (refUrl);
            cachedDoc = loadedDocs.getOrLoad (refFile, refUrl, messages);
          }
          // A publication module that cannot be loaded stays in pubModules, and getOrLoad has
          // already reported its problems.
          if (cachedDoc != null) {
            if (RefConstants.pmType.equals (cachedDoc.name ())) {
              checkReferencedPm (cachedDoc, refFile, moduleResolver, messages, progressListener,
                  dataModules, pubModules, entering, loadedDocs);
            } else {
              // A pmRef to a module that is not a publication module
              pubModules.remove (refFile);
              String msg = MessageFormat.format (
                  PmValidator.messages.getString ("S1000D_ref_not_a_pm"), ref.fullKey (), cachedDoc.name ());
              messages.add (createInfo (
                  2, PmValidator.refNotAPm, msg, pm.externalForm (), ref.position ()));
            }
          }
        }
      }
    }
    entering.remove (pmFile);
  }

  /**
   * Reports the publication entries whose object is outside of the publication.
   *
   * @param pm The parsed module.
   * @param refs The found references (key) to the matching local file (value).
   * @param referenced The files of the data modules entered and included in the publication.
   * @param pubModules The files of the publication modules entered and included in the publication.
   * @param messages Receives the violations.
   */
  private static void reportOutsidePublication (DocumentReferences pm,
      Map<RefDescriptor, File> refs, Set<File> referenced, Set<File> pubModules,
      List<DocumentPositionedInfo> messages) {
    for (Map.Entry<RefDescriptor, File> entry : refs.entrySet ()) {
      RefDescriptor ref = entry.getKey ();
      if (!ref.checked () || ref.brex ()) {
        // Only the publication entries are reported
        continue;
      }
      boolean dm = ref.isDm ();
      if (!isInPublication (ref, entry.getValue (), referenced, pubModules)) {
        String errorMessageKey = dm ? "S1000D_dm_outside_publication" : "S1000D_pm_outside_publication";
        String msg = MessageFormat.format (PmValidator.messages.getString (errorMessageKey), ref.fullKey ());
        messages.add (createInfo (
            1, PmValidator.refOutsidePublication, msg, pm.externalForm (), ref.position ()));
      }
    }
  }

  /**
   * Checks the fragments of the found references of a module
   * against the fragments present in the target module.
   * A target module that cannot be parsed does not report a violation.
   *
   * @param pm The parsed module.
   * @param refs The found references (key) to the matching local file (value).
   * @param docLoader The document loader holding the cached parsed documents and fragments.
   * @param messages Receives the violations.
   */
  private static void checkFragments (DocumentReferences pm, Map<RefDescriptor, File> refs,
      PmDocumentLoader docLoader, List<DocumentPositionedInfo> messages) {
    for (Map.Entry<RefDescriptor, File> entry : refs.entrySet ()) {
      RefDescriptor ref = entry.getKey ();
      String fragment = ref.fragment ();
      if (fragment == null) {
        continue;
      }
      Set<String> ids = docLoader.getFragmentIds (entry.getValue ());
      // A null set means the target could not be parsed, so no fragment violation is reported.
      if (ids == null || ids.contains (fragment)) {
        continue;
      }
      String msg = MessageFormat.format (
          PmValidator.messages.getString ("S1000D_fragment_not_found"), fragment, ref.fullKey ());
      messages.add (createInfo (2,
          PmValidator.refFragmentNotFound, msg, pm.externalForm (), ref.position ()));
    }
  }

  /**
   * Selects the finally referenced module file, reporting the missing module
   * or the not matching issue info or language.
   *
   * @param ref The reference descriptor.
   * @param dms The modules found for the reference code (possibly empty).
   * @param sysId The system id of the file of the module.
   * @param messages Receives the violations.
   * @return The file to be used for the reference or {@code null} when there is no match.
   */
  private static File selectTarget (RefDescriptor ref, List<LocatedFile> dms,
      String sysId, List<DocumentPositionedInfo> messages) {
    boolean dm = ref.isDm ();
    // BREX problems are reported with severity 1 and other references with severity 2.
    int severity = ref.isBrex () ? 1 : 2;
    if (dms.isEmpty ()) {
      String errKey = ref.isBrex () ? "S1000D_brex_not_found"
          : dm ? "S1000D_dm_not_found" : "S1000D_pm_not_found";
      String msg = MessageFormat.format (PmValidator.messages.getString (errKey), ref.fullKey ());
      messages.add (createInfo (severity,
          ref.isBrex () ? PmValidator.brexNotFound : PmValidator.refNotFound, msg, sysId, ref.position ()));
      return null;
    }
    // Narrows the candidates by the issue info, then by the language
    List<LocatedFile> filteredDms = dms;
    if (ref.issueInfo () != null) {
      // The issue is matched by exact equality against the candidate name, and the language
      // against the candidate content.
      filteredDms = filterByField (filteredDms, LocatedFile::name, ref.issueInfo ());
      if (filteredDms.isEmpty ()) {
        String errKey = dm ? "S1000D_dm_issue_mismatch" : "S1000D_pm_issue_mismatch";
        String msg = MessageFormat.format (
            PmValidator.messages.getString (errKey), ref.code (),
            ref.issueInfo (), joinDistinct (dms, LocatedFile::name));
        messages.add (createInfo (
            severity, PmValidator.refIssueMismatch, msg, sysId, ref.position ()));
        return null;
      }
    }
    if (ref.language () != null) {
      List<LocatedFile> dmsForLanguage = filteredDms;
      filteredDms = filterByField (filteredDms, LocatedFile::content, ref.language ());
      if (filteredDms.isEmpty ()) {
        String errKey = dm ? "S1000D_dm_language_mismatch" : "S1000D_pm_language_mismatch";
        String msg = MessageFormat.format (
            PmValidator.messages.getString (errKey), ref.fullKey (),
            ref.language (), joinDistinct (dmsForLanguage, LocatedFile::content));
        messages.add (createInfo (severity,
            PmValidator.refLanguageMismatch, msg, sysId, ref.position ()));
        return null;
      }
    }
    // The candidate with the greatest issue is chosen
    Comparator<String> lastComparator = Comparator.nullsFirst (Comparator.naturalOrder ());
    // Here filteredDms is never empty. A null name sorts lowest. Between names "001-00" and
    // "002-00" the "002-00" file wins, and with equal names the earliest candidate is kept.
    return filteredDms.stream ()
        .max (Comparator.comparing (LocatedFile::name, lastComparator))
        .map (LocatedFile::file)
        .orElse (null);
  }

  /**
   * Checks that the referenced information component numbers (ICNs) can be found.
   *
   * @param docRefs The parsed module.
   * @param moduleResolver The module resolver.
   * @param messages Receives the violations.
   */
  private static void checkIcns (
      DocumentReferences docRefs, ModuleResolver moduleResolver, List<DocumentPositionedInfo> messages) {
    for (EntityRef entityRef : docRefs.icnRefs ()) {
      if (!moduleResolver.canResolve (entityRef, docRefs.url ())) {
        String msg = MessageFormat.format (PmValidator.messages.getString ("S1000D_icn_not_found"), entityRef.id ());
        messages.add (createInfo (2,
            PmValidator.icnNotFound, msg, docRefs.externalForm (), entityRef.position ()));
      }
    }
  }

  /**
   * Checks the external publication references.
   * The existence of the referenced external publication and, when enabled,
   * whether it can be reached is checked.
   *
   * @param docRefs The parsed module.
   * @param moduleResolver The module resolver.
   * @param messages Receives the violations.
   */
  private void checkExternalPubs (
      DocumentReferences docRefs, ModuleResolver moduleResolver, List<DocumentPositionedInfo> messages) {
    for (ReferenceInfo pubRef : docRefs.externalPubRefs ()) {
      if (!moduleResolver.isResolvable (pubRef, docRefs.url ())) {
        String msg = MessageFormat.format (
            PmValidator.messages.getString ("S1000D_external_pub_not_found"), pubRef.label ());
        messages.add (createInfo (2,
            PmValidator.externalPubNotFound, msg, docRefs.externalForm (), pubRef.position ()));
      } else if (this.includeRemote) {
        String failure = moduleResolver.checkRemoteAccess (pubRef, docRefs.url ());
        if (failure != null) {
          String msg = MessageFormat.format (
              PmValidator.messages.getString ("S1000D_external_pub_not_reachable"), pubRef.label (), failure);
          messages.add (createInfo (1,
              PmValidator.externalPubNotReachable, msg, docRefs.externalForm (), pubRef.position ()));
        }
      }
    }
  }

  /**
   * Reports the duplicately entered data modules.
   *
   * @param docRefs The parsed module.
   * @param refs The found references (key) to the matching local file (value).
   * @param messages Receives the violations (the data module entries).
   */
  private static void reportDuplicatePms (DocumentReferences docRefs, 
      Map<RefDescriptor, File> refs, List<DocumentPositionedInfo> messages) {
    // Duplicates are identified by the matching file; a reference without a
    // resolved file is identified by its full key
    Set<String> dmKeys = new HashSet<>();
    for (RefDescriptor ref : docRefs.moduleRefs ()) {
      // Only publication entries of data modules are counted. Two entries resolving to the same
      // path are duplicates even when their keys differ.
      if (ref.checked () && ref.isDm ()) {
        File file = refs.get(ref);
        String key = (file != null) ? file.getPath() : ref.fullKey();
        if (!dmKeys.add (key)) {
          String msg = MessageFormat.format (
              PmValidator.messages.getString ("S1000D_duplicate_pm_entry"), ref.fullKey ());
          messages.add (createInfo (1,
              PmValidator.pmDuplicateEntry, msg, docRefs.externalForm (), ref.position ()));
        }
      }
    }
  }

  /**
   * Creates a validation message.
   *
   * @param severity The severity.
   * @param errorKey The error key.
   * @param message The message text.
   * @param sysId The system id of the file of the location.
   * @param position The location, or {@code null} when positionless.
   * @return The created message.
   */
  private static DocumentPositionedInfo createInfo (
      int severity, String errorKey, String message, String sysId, SourcePosition position) {
    // Without a position the message has no line or column.
    DocumentPositionedInfo info = (position != null)
        ? new DocumentPositionedInfo (severity, message, sysId, position.line (), position.column ())
        : new DocumentPositionedInfo (severity, message, sysId);
    info.setErrorKey (errorKey);
    info.setEngineName ("S1000D PM Validation and Completeness Check");
    return info;
  }

  /**
   * Filters the local files by the matching field.
   *
   * @param dms The data modules.
   * @param keyMapper The field getter.
   * @param value The expected field value.
   * @return The data modules matching the field value.
   */
  private static List<LocatedFile> filterByField (List<LocatedFile> dms,
      Function<LocatedFile, String> keyMapper, String value) {
    // Because value.equals is used, a candidate whose field is null never matches.
    return dms.stream ()
        .filter (dm -> value.equals (keyMapper.apply (dm)))
        .collect (Collectors.toList ());
  }

  /**
   * Joins the distinct mapped field values of the local files.
   *
   * @param dms The data modules.
   * @param keyMapper The field getter.
   * @return The sorted labels separated by comma.
   */
  private static String joinDistinct (List<LocatedFile> dms, Function<LocatedFile, String> keyMapper) {
    // Nulls and repeats are dropped before sorting. For example, "002-00", "001-00", "002-00"
    // become "001-00, 002-00".
    return dms.stream ()
        .map (keyMapper)
        .filter (Objects::nonNull)
        .distinct ()
        .sorted ()
        .collect (Collectors.joining (", "));
  }
}
