/*
 * Decides whether references from a document point to existing files, using directory indexes as
 * the main lookup. forDocument builds the root index from the document's directory and returns
 * null when that directory cannot be listed. Later calls may pass documents from other
 * directories. Lookups fill per-instance maps of directory indexes, canonical parent directories,
 * resolved URLs and remote-check results on first use, and keep every entry, null values included,
 * for the resolver's lifetime. collectEntries searches the root index first, then the document's
 * own directory, then the directory of the file the reference resolves to.
 */
package ro.dalvetec.exml.validate.scanners.refcheck;

import java.io.File;
import java.net.URL;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import ro.dalvetec.basic.io.ResourceUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.validate.scanners.sch.S1000dIdentifiers;
import ro.dalvetec.security.Sandbox;

/**
 * Implements resolution of references using the index of the reference root directory as well as the directory
 * of the referencing document
 *
 */
class ModuleResolver {

	private final File rootFile;
	private final ModuleIndex rootIndex;
	/**
	 * Seeded with the root so the root is never listed twice; a directory that cannot be listed is
	 * stored as EMPTY, so it is not listed again.
	 */
	private final Map<File, ModuleIndex> indexByDir = new HashMap<>();
	/**
	 * Maps a remote href to its error message. A null value records a successful check, which is
	 * why lookups use containsKey.
	 */
	private final Map<String, String> externalCache = new HashMap<>();
	private final Map<String, File> canonicalDirs = new HashMap<>();
	private final Map<String, URL> resolvedUrls = new HashMap<>();

	private ModuleResolver(File rootFile, ModuleIndex rootIndex) {
		this.rootFile = rootFile;
		this.rootIndex = rootIndex;
		indexByDir.put(rootFile, rootIndex);
	}

	static ModuleResolver forDocument(URL documentUrl) {
		File root = URLUtil.getCanonicalFileFromFileUrl(documentUrl);
		root = root != null ? root.getParentFile() : null;
		final ModuleIndex rootIndex = ModuleIndex.fromDirectory(root);
		return rootIndex != null ? new ModuleResolver(root, rootIndex) : null;
	}

	List<LocatedFile> collectEntries(RefDescriptor descriptor, URL documentUrl) {
		/*
		 * Look in the root index first, then in the index of the document's directory and finally
		 * in the directory of the file the reference resolves to
		 */
		List<LocatedFile> result = rootIndex.getModules(descriptor.code());
		// Each later step runs only while no candidate yet matches the issue and language filters.
		if (!anyMatches(result, descriptor)) {
			result = chooseNonEmpty(result, indexFor(documentUrl).getModules(descriptor.code()), descriptor);
		}
		if (!anyMatches(result, descriptor)) {
			result = chooseNonEmpty(result, findInParentDirectory(descriptor, documentUrl), descriptor);
		}
		return result;
	}

	/**
	 * Keeps the earlier non-empty list when the new candidates match nothing either. For example,
	 * root entries with the right code but another language are not replaced by an empty or
	 * equally wrong later list. When the earlier list is empty, the new list is returned even if
	 * it does not match.
	 */
	private static List<LocatedFile> chooseNonEmpty(List<LocatedFile> previous,
			List<LocatedFile> result, RefDescriptor descriptor) {
		if (!previous.isEmpty() && !anyMatches(result, descriptor)) {
			return previous;
		}
		return result;
	}

	/**
	 * A null issueInfo or language acts as a wildcard. Otherwise issueInfo must equal the entry's
	 * name part and the language must equal its content part.
	 */
	private static boolean anyMatches(List<LocatedFile> modules, RefDescriptor descriptor) {
		return modules.stream()
				.anyMatch(module -> (descriptor.issueInfo() == null
						|| descriptor.issueInfo().equals(module.name()))
						&& (descriptor.language() == null
								|| descriptor
										.language()
										.equals(module.content())));
	}

	private List<LocatedFile> findInParentDirectory(RefDescriptor descriptor, URL documentUrl) {
		// The issue key is resolved against the document and must name an existing file whose name
		// starts with the code, ignoring case. If that fails and the key differs from the code,
		// the code itself is tried.
		File result = findFileByPrefix(descriptor.issueKey(), documentUrl, descriptor.code());
		if (result == null && !descriptor.issueKey().equals(descriptor.code())) {
			result = findFileByPrefix(descriptor.code(), documentUrl, descriptor.code());
		}
		return result != null ? indexOf(result.getParentFile()).getModules(descriptor.code()) : List.of();
	}

	boolean isResolvable(ReferenceInfo reference, URL documentUrl) {
		String systemId = reference.systemId();
		// References that are not local file paths are not checked here
		boolean result = systemId.startsWith("#")
				|| !(URLUtil.isDefinitelyRelativePath(systemId) || systemId.startsWith("file:"))
				|| isLocalReference(systemId, documentUrl);
		if (!result) {
			URL resolved = resolveUrl(systemId, documentUrl);
			result = resolved != null && URLUtil.existsLocalFile(resolved.toExternalForm());
		}
		return result;
	}

	String checkRemoteAccess(ReferenceInfo reference, URL documentUrl) {
		String error = null;
		final URL resourceUrl = URLUtil.resolveRelativeSystemIDs(documentUrl, reference.systemId());
		// Only remote protocols are probed; for any other URL, null (no error) is returned.
		if (URLUtil.hasRemoteAccessProtocol(resourceUrl)) {
			String href = resourceUrl.toExternalForm();
			if (externalCache.containsKey(href)) {
				error = externalCache.get(href);
			} else {
				error = checkResourceError(resourceUrl);
				externalCache.put(href, error);
			}
		}
		return error;
	}

	private static String checkResourceError(URL resourceUrl) {
		String result = null;
		try {
			Sandbox.runInSafeConnectContext((PrivilegedExceptionAction<Void>) () -> {
				ResourceUtil.checkResourceExists(resourceUrl, true);
				return null;
			});
		} catch (Exception e) {

			// Unwraps the sandbox wrapper so the message comes from the real failure; an exception
			// without a message falls back to its toString.
			Throwable exception = e instanceof PrivilegedActionException
					? ((PrivilegedActionException) e).getException()
					: e;
			result = exception.getMessage() != null
					? exception.getMessage()
					: exception.toString();
		}
		return result;
	}

	boolean canResolve(EntityRef entity, URL documentUrl) {
		// An entity resolves if its resolved name is an existing local file, or if its id matches
		// a file base name in the root or document directory, compared in upper case. It also
		// resolves if the id resolves to a file whose name starts with the id followed by a dot.
		return isLocalReference(entity.resolvedName(), documentUrl)
				|| rootIndex.containsName(entity.id())
				|| indexFor(documentUrl).containsName(entity.id())
				|| findFileByPrefix(entity.id(), documentUrl, entity.id() + ".") != null;
	}

	private static boolean isLocalReference(String systemId, URL documentUrl) {
		final URL resolved = systemId != null ? URLUtil.resolveRelativeSystemIDs(documentUrl, systemId) : null;
		return resolved != null && URLUtil.existsLocalFile(resolved.toExternalForm());
	}

	private ModuleIndex indexFor(URL documentUrl) {
		final File dir = parentDirOf(documentUrl);
		// The root directory maps to EMPTY here because callers have already searched rootIndex.
		return rootFile.equals(dir) ? ModuleIndex.EMPTY : indexOf(dir);
	}

	private File parentDirOf(URL documentUrl) {
		File result;
		String href = documentUrl.toExternalForm();
		if (canonicalDirs.containsKey(href)) {
			result = canonicalDirs.get(href);
		} else {
			result = URLUtil.getCanonicalFileFromFileUrl(documentUrl);
			result = result != null ? result.getParentFile() : null;
			canonicalDirs.put(href, result);
		}
		return result;
	}

	private ModuleIndex indexOf(File dir) {
		return dir != null
				? indexByDir.computeIfAbsent(dir,
						key -> Objects.requireNonNullElse(ModuleIndex.fromDirectory(key), ModuleIndex.EMPTY))
				: ModuleIndex.EMPTY;
	}

	private File findFileByPrefix(String systemId, URL documentUrl, String modulePrefix) {
		File result = null;
		URL resourceUrl = resolveUrl(systemId, documentUrl);
		if (resourceUrl != null && "file".equals(resourceUrl.getProtocol())) {
			final File canonicalFile = URLUtil.getCanonicalFileFromFileUrl(resourceUrl);
			if (canonicalFile != null && canonicalFile.isFile()
					&& canonicalFile.getName().toUpperCase(Locale.ROOT).startsWith(modulePrefix.toUpperCase(Locale.ROOT))) {
				result = canonicalFile;
			}
		}
		return result;
	}

	private URL resolveUrl(String systemId, URL documentUrl) {
		final File parentDir = parentDirOf(documentUrl);
		// Keyed by system ID plus the document's parent directory, so documents in the same folder
		// share one resolution. When the directory is unknown, the document URL stands in for it.
		final String key = systemId + '\n' + ((parentDir != null) ? parentDir.getPath() : documentUrl.toExternalForm());
		URL result;
		if (resolvedUrls.containsKey(key)) {
			result = resolvedUrls.get(key);
		} else {
			result = S1000dIdentifiers.resolveResource(documentUrl, systemId);
			resolvedUrls.put(key, result);
		}
		return result;
	}
}
