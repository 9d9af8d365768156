package ro.dalvetec.exml.editor.persistance;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.AuthorBundleHolder;
import ro.dalvetec.ecss.persistance.ActionPO;
import ro.dalvetec.exml.editor.persistance.patcher.PatchPO;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.FrameworkTranslationLoader;
import ro.dalvetec.util.NameUtil;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.util.editorvars.EditorVariables2;

/**
 * Resolves extensions
 */
public class ExtensionResolver {
  
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(ExtensionResolver.class.getName());

  /**
   * A resolver for the externally resolvable parts of a document type.
   */
  public interface Resolver {
	/**
	 * Resolve the externally resolvable part of a document type.
	 * @param defaultPO The {@link DocumentTypePO} to be resolved.
	 * @param userDocumentTypePOs The user document type POs.
	 * @param referencedLocation Overriding location for references. 
	 * @param extensionRootLocation The location of the extended document type.
	 * @return The resolved {@link DocumentTypePO} or null if it could not be resolved.
	 */
    DocumentTypePO resolve(
        DocumentTypePO defaultPO, DocumentTypePO[] userDocumentTypePOs, 
        File referencedLocation, File extensionRootLocation);
  }

  /**
   * Convert a url to a file.
   * 
   * @param url The url.
   * 
   * @return The file, or null if the url is null.
   */
  private static File toFile(URL url) {
    // A missing URL maps to null, so callers can pass absent store locations straight through.
    if (url == null) {
        return null; 	  
    }
    return DescriptorUrls.getCanonicalFile(url);
  }

  /**
   * Derive the given base {@link DocumentTypePO} so that it becomes suitable to override the extension
   * @param base Base document type.
   * @param userDocumentTypePOs User document type POs.
   * @param resolver The resolver for the externally referenced parts.
   * @return the derived document type, or null if it could not be derived.
   */
  public static DocumentTypePO deriveFromBase(DocumentTypePO base, DocumentTypePO[] userDocumentTypePOs, Resolver resolver) {
    // All changes are made on a clone, so the given base is left untouched.
    DocumentTypePO baseDerived = (DocumentTypePO)base.clone();
    // The derived type gets a name not used by any user document type.
    baseDerived.setName(NameUtil.deriveUniqueName(base.getName(), Arrays.asList(userDocumentTypePOs), new NameUtil.NameProvider<DocumentTypePO>() {
      @Override
      public String getName(DocumentTypePO arg) {
        return arg.getName();
      };
    }));
    baseDerived.setStoreLocation(null);
    baseDerived.setEnabled(true);
    // Priority is raised by one only below 5, so 3 becomes 4 while 5 or more stays as it is.
    if (baseDerived.getPriority() < 5) {
      baseDerived.setPriority(baseDerived.getPriority() + 1);
    }
    try {
      DocumentTypeRewriter.rewrite(
          baseDerived,
          EditorVariables.RewriteMode.REWRITE_FRAMEWORK_WITH_BASE, 
          DocumentTypeRewriter.getDefaultContext());
      // Avoid side effects
      DocumentTypePO basePatched = (DocumentTypePO)baseDerived.clone();
      
      // basePatched was copied before this call, so anything the resolver does to baseDerived does
      // not reach the patch base. A null result from the resolver means no extension is produced.
      DocumentTypePO resolved = resolver.resolve(baseDerived, userDocumentTypePOs, null, toFile(base.getStoreLocation()));
      if (resolved == null) {
        return null;
      }
      // get the derived editor extension model
      String patchedPOName = basePatched.getName();
      int  patchedPOPrio = basePatched.getPriority();
      basePatched.setName(base.getName());
      // While the patch is created, the patch base carries the base's name, location and the
      // priority before the raise. For example, base 3, derived 4, back to 3 here. The name and
      // priority are put back just after.
      basePatched.setPriority(patchedPOPrio - 1);
      basePatched.setStoreLocation(base.getStoreLocation());
      DocumentTypePO newEditorExtension = (DocumentTypePO)ro.dalvetec.exml.editor.persistance.patcher.DocumentTypePatcher.createPatch(basePatched, resolved);
      newEditorExtension.setStoreLocation(resolved.getStoreLocation());

      basePatched.setName(patchedPOName);
      basePatched.setPriority(patchedPOPrio);

      // Records the base's extension ID as the key the new extension extends.
      newEditorExtension.getExtensionPatch().setExtendedPersistentObjectKey(base.getExtensionID());
      rewriteKeepingExternalActions(newEditorExtension);
      return newEditorExtension;
    } catch (Exception e) {
      // Any failure is logged and treated the same as an unresolved type: the method returns null.
      LOG.error(e,e);
    }
    return null;
  }

  /**
   * Resolve the extension - using the given base for patching.
   * @param extensionType An extension
   * @param userDocumentTypePOs The user document types, among which the base is searched.
   * @param resolver The resolver that can resolve externally referenced parts of the {@link DocumentTypePO}s
   * 
   * @return The resolved document type, or null.
   */
  public static DocumentTypePO resolvePatchedType(DocumentTypePO extensionType, DocumentTypePO[] userDocumentTypePOs, Resolver resolver) {
    if(extensionType.getExtensionPatch() == null) {
      // A type with no patch is resolved directly, with no location overrides.
      return resolver.resolve(
          extensionType, userDocumentTypePOs, null, null);
    }
    // clonedExtensionType keeps the caller's store location and enabled flag. extension is the
    // copy fed to the patcher. The caller's object is never modified.
    DocumentTypePO clonedExtensionType = (DocumentTypePO) extensionType.clone();
    DocumentTypePO extension = (DocumentTypePO)clonedExtensionType.clone();
    String baseId = extension.getExtensionPatch().getPatchedOriginalDocumentTypePOKey();
    // Only the first unpatched user type whose extension ID equals the patch's base key is used.
    for(int i=0; i<userDocumentTypePOs.length; i++) {
      DocumentTypePO candidateBase = userDocumentTypePOs[i];
      if(
          baseId.equals(candidateBase.getExtensionID()) && 
          candidateBase.getExtensionPatch() == null && 
          candidateBase != extension) {
        try {
          DocumentTypePO clonedcandidateBase = (DocumentTypePO) candidateBase.clone();
          // The rewrite runs on a clone, so the entry in userDocumentTypePOs is unchanged.
          DocumentTypeRewriter.rewrite(
              clonedcandidateBase,
              EditorVariables.RewriteMode.REWRITE_FRAMEWORK_WITH_BASE, 
              DocumentTypeRewriter.getDefaultContext());
          DocumentTypePO patchedExtension = (DocumentTypePO)ro.dalvetec.exml.editor.persistance.patcher.DocumentTypePatcher.applyPatch(
              candidateBase, 
              clonedcandidateBase, extension);
          patchedExtension.setStoreLocation(clonedExtensionType.getStoreLocation());
          patchedExtension.setEnabled(clonedExtensionType.isEnabled());
          DocumentTypePO patchedExtensionCopy = patchedExtension;
          // References are resolved against the extension's own file, with the base's file as the
          // extension root.
          DocumentTypePO resolved = resolver.resolve(patchedExtension, userDocumentTypePOs, toFile(clonedExtensionType.getStoreLocation()), toFile(candidateBase.getStoreLocation()));
          if (resolved == null) {
            return null;
          }
          DocumentTypePO newEditorExtension = (DocumentTypePO)ro.dalvetec.exml.editor.persistance.patcher.DocumentTypePatcher.createPatch(clonedcandidateBase, resolved);
          newEditorExtension.getExtensionPatch().setExtendedPersistentObjectKey(clonedcandidateBase.getExtensionID());
          newEditorExtension.setStoreLocation(patchedExtensionCopy.getStoreLocation());
          newEditorExtension.setEnabled(patchedExtensionCopy.isEnabled());
          rewriteKeepingExternalActions(newEditorExtension);
          return newEditorExtension;
        } catch (Exception e) {
          LOG.error(e,e);
        }
        // Once a matching base fails, null is returned without trying any later candidates.
        return null;
      }
    }
    // No matching base among the user types gives null.
    return null;
  }

  /**
   * Rewrite the editor variables of the document type, keeping its external actions unchanged.
   * @param computed The computed.
   */
  private static void rewriteKeepingExternalActions(DocumentTypePO computed) {
    // Without an author extension, no rewrite is done at all.
    if (computed.getAuthorExtension() != null) {
      ActionPO[] externalActions = computed.getAuthorExtension().getExternalActionDescriptors();
      // External actions are detached during the rewrite and then restored, so the rewrite never
      // changes them.
      computed.getAuthorExtension().setExternalActionDescriptors(new ActionPO[0]);
      DocumentTypeRewriter.rewrite(
          computed, EditorVariables.RewriteMode.REWRITE_BASE_WITH_FRAMEWORK, DocumentTypeRewriter.getDefaultContext());
      computed.getAuthorExtension().setExternalActionDescriptors(externalActions);
    }
  }

  /**
   * Expand the extension, applying its patch over the base framework if it has one.
   * @param extension The extension to expand.
   * @param frameworks The frameworks among which the base is searched.
   * @return The expanded extension.
   */
  public static DocumentTypePO expandPatch(DocumentTypePO extension, List<DocumentTypePO> frameworks) {
    DocumentTypePO result = extension;
    if(extension.getExtensionPatch() == null) {
      // A type with no patch is simply expanded.
      result = extension.expand();
    } else {
      String baseId = extension.getExtensionPatch().getPatchedOriginalDocumentTypePOKey();
      if(baseId != null) {
        DocumentTypePO base = findPatchedOriginal(extension, frameworks.toArray(new DocumentTypePO[0]));
        // If the base is missing, a patch-free clone of the extension stands in as the base, so
        // expansion still goes ahead.
        if(base == null) {
          LOG.warn("Could not find base document type for extension " + extension.getName());
          base = (DocumentTypePO) extension.clone();
          base.setExtensionPatch(null);
        } 
        DocumentTypePO expandedResolvedBase = base.expand();
        DocumentTypePO finishedExtension = (DocumentTypePO)ro.dalvetec.exml.editor.persistance.patcher.DocumentTypePatcher.applyPatch(base, expandedResolvedBase, extension);
        finishedExtension.setStoreLocation(extension.getStoreLocation());
        finishedExtension.setEnabled(extension.isEnabled());
        
        DocumentTypePO resolvedExtension = finishedExtension.expand();
        // Between expansion and rewrite the store location is the base's. The extension's own
        // location and enabled flag are restored only on the final result.
        resolvedExtension.setStoreLocation(base.getStoreLocation());

        rewriteKeepingExternalActions(resolvedExtension);

        result = resolvedExtension.expand();
        result.setStoreLocation(extension.getStoreLocation());
        result.setEnabled(extension.isEnabled());
      } else {
        // With a null base key, the extension is returned unexpanded.
        LOG.warn("INVALID NULL PATCH ID " + baseId);
      }
    }
    return result;
  }

  /**
   * Finds the original document type that the given document type is patched from.
   * @param documentTypePO A document type. 
   * @param documentTypePOs The available document types
   * @return The original used as the basis for patching. Or null if no original could be located.
   */
  public static DocumentTypePO findPatchedOriginal(DocumentTypePO documentTypePO, DocumentTypePO[] documentTypePOs) {
    if (documentTypePO.getExtensionPatch() == null) {
      return null;
    }
    String baseId = documentTypePO.getExtensionPatch().getPatchedOriginalDocumentTypePOKey();
    if(baseId != null) {
      for (int i = 0; i < documentTypePOs.length; i++) {
        DocumentTypePO candidate = documentTypePOs[i];
        // Null entries, types carrying their own patch, and the queried type itself are skipped.
        // The first remaining ID match wins.
        if(
            candidate != null && 
            baseId.equals(candidate.getExtensionID()) && 
            candidate.getExtensionPatch() == null && 
            candidate != documentTypePO) {
          return candidate;
        }
      }
    }
    return null;
  }

  /**
   * Get the author bundle holder containing the document type properties, resolving the 
   * document type classpath.
   * 
   * @param extensionType Document type.
   * @return AuthorBundleHolder, or null if the document type is null.
   */
  public static AuthorBundleHolder loadProperties(DocumentTypePO extensionType) {
    return loadPropertiesWithClasspath(extensionType, null);
  }

  /**
   * Get the author bundle holder containing the document type properties, resolving the
   * document type classpath with the given variables.
   *
   * @param extensionType Document type.
   * @param bundleGldClasspath Used when resolving the URLs of {@link DocumentTypePO#getClasspath()}.
   *
   * @return AuthorBundleHolder, or null if the document type is null.
   */
  public static AuthorBundleHolder loadPropertiesWithClasspath(DocumentTypePO extensionType, EditorVariables2 bundleGldClasspath) {
    AuthorBundleHolder result = null;
    if(extensionType != null) {
      Locale locale = I18nManager.getCurrentLocale();
      // A null locale gives an empty tag.
      String localeTag = locale != null ? locale.toString() : "";

      // With no classpath, null is passed as the URL array.
      URL[] extendedMonitor = null;
      DocumentTypeClasspath classpath = extensionType.getClasspath();
      if(classpath != null){
        extendedMonitor = classpath.getURLs(bundleGldClasspath);
      }
      Properties properties = FrameworkTranslationLoader.loadBundleProperties(localeTag, extendedMonitor);
      result = new AuthorBundleHolder(properties);
    }
    return result;
  }


  /**
   * Create an extension with unique name. Null checks omitted.
   * @param extension The extension.
   * @param extensions The extensions whose names must not be reused.
   * @return A clone of the extension with a unique name assigned.
   */
  public static DocumentTypePO withUniqueName(DocumentTypePO extension, List extensions) {
    DocumentTypePO result = (DocumentTypePO) extension.clone();
    String uniqueName = NameUtil.makeUniqueName(extension.getName(), extensions, new NameUtil.NameProvider<DocumentTypePO>() {
      @Override
      public String getName(DocumentTypePO elem) {
        return elem.getName();
      }
    });
    // If the name is held by a patch entry, the unique name goes into that patch value instead of
    // the name field.
    PatchPO patchedNamePO = result.getPatchedNamePO();
    if(patchedNamePO != null) {
      patchedNamePO.setValue(uniqueName);
    } else {
      result.setName(uniqueName);
    }
    // The copy is not tied to the extension's file.
    result.setStoreLocation(null);
    return result;
  }
}
