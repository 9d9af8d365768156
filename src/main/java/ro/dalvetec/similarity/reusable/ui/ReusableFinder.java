package ro.dalvetec.similarity.reusable.ui;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.controllers.SearchScope;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.EditorInstance;
import ro.dalvetec.exml.project.ProjectController;
import ro.dalvetec.exml.project.ProjectController2;
import ro.dalvetec.exml.workspace.api.results.ResultsManager;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.similarity.files.FileCollector;
import ro.dalvetec.similarity.reusable.element.ReusableElement;
import ro.dalvetec.similarity.reusable.element.ReusableElementsReader;
import ro.dalvetec.similarity.reusable.replaceblecontent.ReusableElementsFinder;
import ro.dalvetec.similarity.reusable.replaceblecontent.SimilarGroup;

/**
 * Masters the search for reusable element candidates. A search runs in two stages:
 * <ol>
 *   <li>contributing each reusable element of the given URLs to the finder, and</li>
 *   <li>matching all the contributed elements against one another, to find the groups of
 *       duplicates.</li>
 * </ol>
 */
public class ReusableFinder {

	/** The logger. */
	private static final Logger LOG = LoggerFactory.getLogger(ReusableFinder.class);

	/** The translations */
	private static final Translator messages = I18nManager.getTranslator();

	/** Utility class - not meant to be instantiated. */
	private ReusableFinder() {
		// nothing
	}

	/**
	 * Contributes the reusable elements of the finder's URLs, runs their matching and
	 * publishes the results.
	 *
	 * @param resourcesMgr Results manager.
	 * @param elementNames The names of the elements to look for, passed to the readers.
	 * @param statusListener Receives the status of the search.
	 * @param finder The reusable elements finder.
	 * @param selectedURL The currently selected file; used when only its results are shown.
	 * @return The number of groups found.
	 */
	public static int runSearch(ResultsManager resourcesMgr, String elementNames, StatusListener statusListener, ReusableElementsFinder finder, URL selectedURL) {
		runSearchTasks(finder.getUrls(), elementNames, statusListener, finder);
		return publishResults(finder, resourcesMgr, selectedURL);
	}

	/**
	 * Contributes the reusable elements of the given URLs and matches them,
	 * without publishing any result.
	 *
	 * @param urls Files to search reusable elements in.
	 * @param elementNames The names of the elements to look for, passed to the readers.
	 * @param statusListener Receives the status of the search.
	 * @param finder The reusable elements finder.
	 */
	public static void searchUrls(List<URL> urls, String elementNames, StatusListener statusListener, ReusableElementsFinder finder) {
		runSearchTasks(urls, elementNames, statusListener, finder);
	}

	/** Contributes every URL to the finder in parallel, then matches all contributed elements. */
	private static void runSearchTasks(List<URL> urls, String elementNames, StatusListener statusListener, ReusableElementsFinder finder) {
		// Array used as holder for the grammar cache since the lambda needs an effectively final variable.
		final Object[] grammarCache = new Object[1];
		Future<?> future;
		int index = 0;
		int size = urls.size();
		// Two files are parsed at a time. shutdown in the finally block stops new submissions but
		// does not wait for running tasks.
		ExecutorService executor = Executors.newFixedThreadPool(2);
		try {
			List<Future<?>> futures = new ArrayList<Future<?>>();
			// Parse all the necessary files to find possible duplicates
			for (URL url : urls) {
				future = executor.submit(() -> {
					// A stop skips files not yet started; parses already running go on to the end.
					if (finder.isStopped()) {
						return;
					}

					ReusableElementsReader contentReader = new ReusableElementsReader(url,
							elementNames, finder, grammarCache[0]);
					try {
						contentReader.parse();
					} catch (IOException | SAXException e1) {
						LOG.debug(e1.getMessage(), e1);
					} catch (ParserConfigurationException e1) {
						LOG.error(e1.getMessage(), e1);
					}
					// When the current file is parsed, initialize the grammar cache if it was not yet set
					// so that the next parsings can use it
					if (grammarCache[0] == null) {
						// The first reader to reach this check supplies the cache; tasks that
						// started earlier parse with a null cache.
						grammarCache[0] = contentReader.getGrammarCache();
					}
				});
				futures.add(future);
			}

			// Wait all parsers to end
			Iterator<Future<?>> it = futures.iterator();
			while (it.hasNext()) {
				try {
					future = it.next();
					// The status is shown before waiting, and the counter stops once the search is
					// stopped. For example, with 10 URLs, waiting on the third future shows 3 of
					// 10.
					if (!finder.isStopped()) {
						index = index + 1;
						statusListener.showStatus("<html><p>" + MessageFormat.format(messages.getString("Reusable_Finder_Status"), index, size) + "</p></html>");
					}
					// An exception thrown by a task arrives here as an ExecutionException; it is
					// logged and waiting continues with the next future.
					future.get();
					finder.reportProgress(index, size);
				} catch (InterruptedException | ExecutionException e1) {
					LOG.error(e1.getMessage(), e1);
				}
			}

			// Matching starts only after every parse has been awaited, and is skipped after a
			// stop.
			if (!finder.isStopped()) {
				finder.findDuplicates(statusListener::showStatus);
			}

		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Resolves the URLs that the chosen scope refers to.
	 *
	 * @param projectController For optional project specific scopes.
	 * @param scope Ways to specify a scope.
	 * @param specifiedPath The directory path of the specified path scope.
	 * @return The URLs of the supported files in the given scope.
	 */
	public static List<URL> collectUrls(ProjectController projectController, SearchScope scope, String specifiedPath) {
		// The project is needed only by PROJECT_FILES and SELECTED_FILES.
		ProjectController2 project = projectController.getProjectManager().getProject();
		List<URL> urls = new ArrayList<>();

		switch (scope) {
		case PROJECT_FILES:
			// Parse all project files
			Iterator<URL> urlIterator = project.getFileIterator(true, null);
			if (urlIterator != null) {
				urlIterator.forEachRemaining(url -> addIfEligible(url, urls));
			}
			break;

		case ALL_OPENED_FILES:
			// Parse all opened files
			URL[] openedUrls = projectController.getAllOpenedURLs();
			for (URL url : openedUrls) {
				addIfEligible(url, urls);
			}
			break;

		case PATH_OF_CURENT_FILE:
			// Parse all files from the directory of the current file
			EditorInstance editor = projectController.getEditorManager().getCurrentEditor();
			// With no current editor, or a location that gives no file, the directory passed on is
			// null.
			final URL selectedURL = editor != null ? editor.getEditorLocation() : null;
			final File selectedFile = selectedURL != null ? URLUtil.getCanonicalFileFromFileUrl(selectedURL) : null;
			File sysIdFileParent = selectedFile != null ? selectedFile.getParentFile() : null;
			addFilesFrom(sysIdFileParent, urls);
			break;

		case SPECIFIED_PATH:
			// Blank or whitespace-only text gives a null directory; otherwise the trimmed text is
			// used, e.g. " docs " becomes "docs".
			File specifiedDirectory = specifiedPath == null || specifiedPath.trim().isEmpty() ? null : new File(specifiedPath.trim());
			addFilesFrom(specifiedDirectory, urls);
			break;

		case SCOPE_OF_CURRENT_DITA_MAP:
			final List<URL> affectedUrls = projectController.getDitaMapHierarchyURLs(true, false);
			for (URL url : affectedUrls) {
				addIfEligible(url, urls);
			}
			break;

		case SELECTED_FILES:
		// Any scope not handled above is treated as SELECTED_FILES.
		default:
			// Collect the selected files of the project
			List<File> files = FileCollector.collectProjectFiles(project);

			addFiles(files, urls);
		}
		return urls;
	}

	/** Adds, if supported, the files in a given directory. */
	private static void addFilesFrom(File file, List<URL> urls) {
		List<File> files = FileCollector.listDirectoryFiles(file);
		addFiles(files, urls);
	}

	/** Adds, if supported, the given files. */
	private static void addFiles(List<File> files, List<URL> urls) {
		for (File file : files) {
			try {
				URL url = URLUtil.correct(file);
				addIfEligible(url, urls);
			} catch (MalformedURLException e) {
				LOG.debug(e.getMessage(), e);
			}
		}
	}

	/** Adds the given URL, if it is supported and not excluded. */
	public static void addIfEligible(final URL url, final List<URL> urls) {
		// Duplicate URLs are not removed; a URL is dropped only if unsupported or excluded by its
		// external form.
		if (FileCollector.isSupportedUrl(url)
				&& !EditorFileTypes.isExcluded(url.toExternalForm())) {
			urls.add(url);
		}
	}

	/** Publishes to the results manager the duplication groups of the given finder. */
	static int publishResults(ReusableElementsFinder finder,
			ResultsManager resourcesMgr, URL selectedURL) {
		List<DocumentPositionedInfo> results = new ArrayList<>();
		// With showCurrentFileOnly set and a null selectedURL, all groups are kept.
		List<SimilarGroup> groups = findElements(finder, finder.isShowCurrentFileOnly() ? selectedURL : null);
		collectGroups(finder, groups, results);
		resourcesMgr.setResults(messages.getString("Possible_Reusable_Elements"), results, ResultsManager.ResultType.GENERIC);
		// The count includes groups with fewer than two duplicates, which collectGroups leaves
		// out, so it can be larger than the number of published entries.
		return groups.size();
	}

	/**
	 * Gets the groups that have an occurrence in the given file, or all the groups when not
	 * restricted; most similar groups first.
	 *
	 * @param finder The reusable elements finder.
	 * @param url The file to restrict to; can be null.
	 * @return The groups to present, ordered by the degree of similarity.
	 */
	public static List<SimilarGroup> findElements(ReusableElementsFinder finder, URL url) {
		return rankElements(finder, url != null ? Collections.singletonList(url) : Collections.emptyList());
	}

	/**
	 * Computes the groups to present and ranks them by the degree of similarity of its elements
	 * and then by their number of duplicates.
	 *
	 * @param finder The reusable elements finder.
	 * @param urls The files to restrict the presentation to. When null or empty all the groups are returned.
	 * @return The groups to present, ordered by the degree of similarity of the elements.
	 */
	public static List<SimilarGroup> rankElements(ReusableElementsFinder finder,
			List<URL> urls) {
		List<SimilarGroup> groups = finder.getGroups();
		// Number of duplicates of each group, used when sorting the groups
		Map<SimilarGroup, Integer> duplicateCount = new HashMap<>();
		for (SimilarGroup group : groups) {
			// The counts are computed once, so the comparator doesn't query the finder on every
			// comparison.
			duplicateCount.put(group, finder.getDuplicatesOf(group).size());
		}
		// reversed applies to the whole chain: highest similarity first, ties broken by more
		// duplicates. For example, (0.9, 2), (0.9, 5), (1.0, 1) sorts to (1.0, 1), (0.9, 5), (0.9,
		// 2). This sorts the list returned by getGroups in place.
		groups.sort(Comparator.comparingDouble(SimilarGroup::getSimilarity)
				.thenComparingInt(duplicateCount::get).reversed());

		if (urls == null || urls.isEmpty()) {
			return groups;
		}
		Set<String> urlStrings = new HashSet<>();
		for (URL url : urls) {
			// Matching is by exact text of the external form against each occurrence's system ID.
			urlStrings.add(url.toExternalForm());
		}
		List<SimilarGroup> ret = new ArrayList<>();
		for (SimilarGroup group : groups) {
			if (referencesAny(finder, group, urlStrings)) {
				ret.add(group);
			}
		}
		return ret;
	}

	/** @return True if any of the given URLs has an occurrence in the group. */
	private static boolean referencesAny(ReusableElementsFinder finder,
			SimilarGroup group, Set<String> urlStrings) {
		for (DocumentPositionedInfo info : finder.getDuplicatesOf(group)) {
			if (urlStrings.contains(info.getSystemID())) {
				return true;
			}
		}
		return false;
	}

	/** Adds to the results a duplication group for each group with at least two duplicates. */
	private static void collectGroups(ReusableElementsFinder finder, List<SimilarGroup> groups,
			List<DocumentPositionedInfo> results) {
		for (SimilarGroup group : groups) {
			List<DocumentPositionedInfo> duplicates = finder.getDuplicatesOf(group);
			// Groups with zero or one occurrence are not published.
			if (duplicates.size() < 2) {
				continue;
			}
			String selectedText = group.getElement().getDisplayText();
			ElementGroup elementGroup = new ElementGroup(finder.describeWithCount(group.getElement()), selectedText);
			for (DocumentPositionedInfo duplicate : duplicates) {
				elementGroup.addElement(duplicate);
			}
			results.add(elementGroup);
		}
	}

	/**
	 * Computes the duplication groups of the reusable elements found in the given file.
	 *
	 * @param url  The file to find groups for.
	 * @param finder The reusable elements finder.
	 * @return The groups, ordered by the degree of similarity; <code>null</code> if the
	 * finder has no elements for the file.
	 */
	public static List<DocumentPositionedInfo> findGroupsIn(URL url, ReusableElementsFinder finder) {
		List<DocumentPositionedInfo> results = new ArrayList<>();
		List<ReusableElement> elements = finder.getOtherFileElements(url);
		// null, meaning no elements for the file, is kept distinct from an empty result.
		if (elements == null) {
			return null;
		}
		// Most similar groups first
		elements.sort(Comparator.comparingDouble(finder::getSimilarity).reversed());
		for (ReusableElement currentElement : elements) {
			List<DocumentPositionedInfo> possibleDuplicates = finder.getPossibleDuplicates(currentElement);
			if (possibleDuplicates.size() < 2) {
				continue;
			}
			String selectedText = currentElement.getDisplayText();
			ElementGroup group = new ElementGroup(finder.describeWithCount(currentElement), selectedText);
			for (DocumentPositionedInfo info : possibleDuplicates) {
				group.addElement(info);
			}
			results.add(group);
		}
		return results;
	}

	/**
	 * Parses a single file and contributes its reusable elements synchronously;
	 * optionally publishes the updated duplication groups.
	 *
	 * @param resourcesMgr Results manager; can be null.
	 * @param elementNames The names of the elements to look for, passed to the reader.
	 * @param selectedURL The file to parse.
	 * @param finder The reusable elements finder.
	 */
	public static void runAndPublish(ResultsManager resourcesMgr, String elementNames, URL selectedURL,
			ReusableElementsFinder finder) {
		try {
			// Parse selected file
			finder.reset();
			ReusableElementsReader reader = new ReusableElementsReader(selectedURL,
					elementNames, finder, null);
			reader.parse();
			finder.refresh();
			if (resourcesMgr != null) {
				// A null URL publishes all groups, whatever showCurrentFileOnly says.
				publishResults(finder, resourcesMgr, null);
			}
		} catch (IOException | SAXException | ParserConfigurationException e1) {
			// On failure nothing is published.
			LOG.error(e1.getMessage(), e1);
		}
	}
}
