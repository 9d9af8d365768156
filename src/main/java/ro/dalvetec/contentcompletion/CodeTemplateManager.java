package ro.dalvetec.contentcompletion;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.contentcompletion.codetemplates.CodeTemplateLoader;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.options.OptionsDefaults;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.NotifyableMap;
import ro.dalvetec.options.OptionsMap;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.util.EnvironmentPaths;
import ro.dalvetec.xml.parser.ParserCreator;

/**
 * Manages the code templates and creates completion providers for them.
 */
public class CodeTemplateManager {

	/**
	 * Logger for logging.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(CodeTemplateManager.class.getName());

	/**
	 * File name for the code templates.
	 */
	final static String DEFAULT_FILE_NAME = "code_templates.xml";

	/**
	 * Constant for the XML <code>template</code> tag.<br/>
	 */
	private static final String TEMPLATE_TAG = "template";
	/**
	 * Constant for the XML <code>description</code> tag.<br/>
	 */
	private static final String DESCRIPTION_TAG = "description";
	/**
	 * Constant for the XML <code>content</code> tag.<br/>
	 */
	private static final String CONTENT_TAG = "content";
	/**
	 * Constant for the XML <code>contentType</code> tag.<br/>
	 */
	private static final String CONTENT_TYPE_ATTR = "contentType";
	/**
	 * Constant for the XML <code>name</code> attribute.<br/>
	 */
	private static final String NAME_ATTR = "name";


	/**
	 * Preferences the templates are read from and written back to under the "code-templates" key.
	 * reload and saveIfModified both use this map.
	 */
	private NotifyableMap options;

	/**
	 * Instance
	 */
	private static CodeTemplateManager instance;

	/**
	 * Maps each content type to its ContentTypeTemplates. Because it is a TreeMap, getItems
	 * returns templates grouped by content type in key order.
	 */
	private Map templatesByContentType = new TreeMap();

	/**
	 * Set by every add, remove or clear. saveIfModified writes the items back only while this is
	 * true.
	 */
	private boolean modified = false;

	/**
	 * Per-document template cache. Keyed by {@link DocumentTypePO#getId()}, or by the store
	 * location when there is no id; documents with neither are not cached (loaded fresh on each call).
	 * Thread-safe for concurrent completion dispatches.
	 */
	private final Map<String, List<CTItem>> cachedByKey = new ConcurrentHashMap<>();

	/** Cached "additional templates" folder load, with its configuration key. */
	private List<CTItem> additionalTemplates;
	/**
	 * Folder path that additionalTemplates was loaded from. It is compared with the current option
	 * value to decide whether to re-scan.
	 */
	private String additionalFolder;

	/**
	 * Constructor.
	 *
	 * @param options the preferences we will use to create the code templates provider.
	 */
	private CodeTemplateManager(NotifyableMap options)
	{
		this.options = options;

		// Loads the items from the options right away, so getItems works as soon as construction
		// finishes.
		reload();
	}

	/**
	 * Reload the code templates.
	 */
	public void reload()
	{
		replaceAllItems(
				(CTItem[]) options.getObjectArrayProperty(
						"code-templates", CTItem.class));

		clearCache();
		// This must follow replaceAllItems, whose addItem calls set modified to true. Freshly
		// loaded items do not count as changed.
		modified = false;
	}


	/**
	 * Read template items from a file in the old format.
	 * @param file
	 * @return Array of template items
	 * @throws IOException
	 */
	private static CTItem[] readTemplatesFromFile(final File file)
	    throws SAXException, IOException, ParserConfigurationException
	{
		List result = new ArrayList();

		DocumentBuilder builder = ParserCreator.newDocumentBuilderFakeResolver();

		org.w3c.dom.Document document = builder.parse(file.toString());

		NodeList templates = document.getElementsByTagName(TEMPLATE_TAG);

		int len = templates.getLength();
		
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("Loading :" + len + " templates");
		}


		// A file with no template element fails as an IOException. loadFromFile then includes this
		// message in its combined error.
		if (len == 0)
		{
			// if no template in file, then assume bad format.
			throw new IOException("Invalid file format");
		}
		for (int i = 0; i < len; i++)
		{
			Element p = (Element) templates.item(i);

			String contentType = null;
			Node n = p.getAttributes().getNamedItem(CONTENT_TYPE_ATTR);
			// Template elements without a contentType attribute are skipped.
			if (n != null)
			{
				contentType = n.getNodeValue();

				CTItem item = ContentTypeTemplates.parseTemplate(contentType, p);
				result.add(item);

			}

		}
		return (CTItem[]) result.toArray(new CTItem[0]);
	}

	/**
	 * Load the code templates from the specified file in the new format.
	 * @param file File to load the code templates from.
	 * @return List with the loaded code templates item. It tries to import both new and old formats;
	 * if both failed the thrown exception will contain both messages.
	 * @throws IOException If both import failed.
	 */
	public static List<CTItem> loadFromFile(final File file)
	    throws IOException
	{
		CodeTemplateManager manager = null;
		NotifyableMap options = new OptionsMap(false, OptionsDefaults.DEFAULT);

		// The file is first read as a new-format options file. Any IOException from that attempt
		// falls back to the old template-element format.
		try
		{
			InputStream is = new BufferedInputStream(new FileInputStream(file));
			options.load(is);
			is.close();
			// Neither builtins nor the config-directory file are added, so the result holds only
			// what this file contains.
			manager = CodeTemplateManager.create(options, false, false);
		}
		catch (IOException ex)
		{
			if (LOGGER.isDebugEnabled())
				LOGGER.debug(ex, ex);
			try
			{
				CTItem[] templates = readTemplatesFromFile(file);
				options.setObjectArrayProperty("code-templates", templates);
				// The constructor is called directly, which skips the builtin merge and the
				// config-directory import.
				manager = new CodeTemplateManager(options);
			}
			catch (IOException ex1)
			{
				if (LOGGER.isDebugEnabled())
					LOGGER.debug(ex1, ex1);
				// Both messages are kept so the caller sees why each format was rejected. Only the
				// old-format exception is attached as the cause.
				String msg = "\nProblem while importing in new style format: " + ex.getMessage();
				msg = msg + "\nProblem while importing in old style format: " + ex1.getMessage();
				throw new IOException(msg, ex1);
			}
			catch (SAXException ex1)
			{
				if (LOGGER.isDebugEnabled())
					LOGGER.debug(ex1, ex1);
				// In this branch the message from the new-format attempt is dropped.
				String msg = "\nFile not well formed: " + ex1.getMessage();
				throw new IOException(msg);
			}
			catch (ParserConfigurationException ex1)
			{
				if (LOGGER.isDebugEnabled())
					LOGGER.debug(ex1, ex1);
				String msg = "\nFile not well formed: " + ex1.getMessage();
				throw new IOException(msg);
			}
		}
		return manager.getItems();
	}

	/**
	 * Replace all items.
	 * @param cTItems The items to replace.
	 */
	private void replaceAllItems(final CTItem[] cTItems)
	{

		// clearItems empties each per-type map but keeps the type entries. Providers already
		// handed out therefore keep working on the same objects.
		clearItems();

		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("Loading " + cTItems.length + " code templates");
		}

		// Within a content type, items are keyed by render string. A later item with the same
		// render string and content type replaces the earlier one.
		for (int i = 0; i < cTItems.length; i++)
		{
			addItem(cTItems[i]);
		}

	}

	/**
	 * Save the template into a file in the new format.
	 *
	 * @param file File.
	 *
	 * @throws IOException if any error occurs while creating the file.
	 */
	public void saveToFile(final File file)
		throws IOException
	{
		// A fresh options map is written, so the file holds the current template items rather than
		// the whole preference set behind this manager.
		NotifyableMap options = new OptionsMap(false, OptionsDefaults.DEFAULT);
		options
				.setObjectArrayProperty("code-templates",
						getItems().toArray(new CTItem[0]));
		OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
		options.store(os);
		os.close();
	}

	/**
	 * Save the template items to the options map if it was modified.
	 */
	public void saveIfModified()
	{
		if (modified)
		{
			// Only the in-memory options map is updated here; no file is written.
			options
					.setObjectArrayProperty("code-templates",
							getItems().toArray(new CTItem[0]));
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("saved: " + getItems());
			}
			modified = false;
		}
	}

	/**
	 * Adds a template item.
	 *
	 * @param item new template item
	 */
	public void addItem(final CTItem item)
	{
		String contentType = item.getContentType();

		ContentTypeTemplates typeTemplates = (ContentTypeTemplates) templatesByContentType
				.get(contentType);

		// The first item of a new content type creates that type's provider.
		if (typeTemplates == null)
		{
			typeTemplates = new ContentTypeTemplates(contentType);
			templatesByContentType.put(contentType, typeTemplates);
		}
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("addCTItem: " + item);
		}
		typeTemplates.addTemplate(item);
		modified = true;
	}

	/**
	 * Removes a template item.
	 *
	 * @param contentType content type
	 * @param renderString the rendering string representing the unique key for the item.
	 */
	public void removeItem(String contentType, String renderString)
	{
		ContentTypeTemplates typeTemplates = (ContentTypeTemplates) templatesByContentType
				.get(contentType);
		// An unknown content type is ignored and leaves modified unchanged.
		if (typeTemplates != null)
		{
			typeTemplates.removeTemplate(renderString);
			modified = true;
		}
	}

	/**
	 * Gets all the template items.
	 *
	 * @return a list of code template items
	 */
	public List<CTItem> getItems()
	{
		return collectItems(templatesByContentType);
	}

	/**
	 * Clears all the template items.
	 */
	public void clearItems()
	{
		for (Object instanceName : templatesByContentType.keySet())
		{
			ContentTypeTemplates typeTemplates = (ContentTypeTemplates) templatesByContentType
					.get(instanceName);

			if (typeTemplates != null)
			{
				// Entries stay in the map, so providers returned earlier by getProvider now see
				// empty template maps.
				typeTemplates.templates.clear();
				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug("clear templates for: " + instanceName);
				}

			}
		}
		// This is set even when there was nothing to clear.
		modified = true;

	}

	/**
	 * Collect all the template items from the <code>templatesByContentType</code> field.
	 * 
	 * @param templatesByContentType Map with list of content completion items.
	 * @return all the template items
	 */
	private static List<CTItem> collectItems(Map templatesByContentType)
	{
		List<CTItem> result = new ArrayList<CTItem>();

		for (Object instanceName : templatesByContentType.keySet())
		{
			ContentTypeTemplates typeTemplates = (ContentTypeTemplates) templatesByContentType
					.get(instanceName);

			if (typeTemplates != null)
			{
				// Each per-type map is keyed by render string, so items within a type come out in
				// render-string order.
				result.addAll(typeTemplates.templates.values());
			}
		}
		return result;
	}


	/**
	 * Obtain unique instance.
	 *
	 * @return unique instance.
	 */
	public synchronized static CodeTemplateManager getInstance()
	{
		if (instance == null)
		{
			// The shared instance merges the builtins. It also imports code_templates.xml from the
			// config directory when the options hold no templates yet.
			instance = CodeTemplateManager.create(Options.getInstance(), true, true);
		}
		return instance;
	}

	/**
	 * Create a CodeTemplateManager using the provided options.
	 *
	 * @param op            the preferences to use.
	 * @param createBuiltin <code>True</code> to create the builtin templates.
	 * @param importFile    <code>True</code> to import the code_templates.xml file, if exists.
	 * @return CodeTemplateManager
	 */
	public static CodeTemplateManager create(final NotifyableMap op,
	                                         boolean createBuiltin,
	                                         boolean importFile)
	{
		CodeTemplateManager result = null;
		// The old-format file is imported only when the options have no templates at all, so it
		// never overwrites existing preferences.
		if (((CTItem[]) op.getObjectArrayProperty(
				"code-templates", CTItem.class)).length == 0)
		{
			EnvironmentPaths environmentPaths = EnvironmentPaths.getInstance();
			File sysConfigDir = new File(environmentPaths
					.getConfigDirectory());
			File oldStyleFile = new File(sysConfigDir, DEFAULT_FILE_NAME);
			if (oldStyleFile.exists() && importFile)
			{
				try
				{
					CTItem[] items = readTemplatesFromFile(oldStyleFile);
					op.setObjectArrayProperty("code-templates", items);
				}
				catch (Exception e)
				{
					// Import failures are logged, and construction continues with whatever the
					// options hold.
					LOGGER.error(e, e);
				}

			}

		}
		if (createBuiltin)
		{
			// Builtins are merged before construction so that the constructor's reload sees them.
			BuiltinTemplates.mergeInto(op);
		}
		result = new CodeTemplateManager(op);
		return result;
	}

	/**
	 * Installs a CodeTemplateManager to be returned by the getInstance() method.
	 *
	 * @param op Options.
	 * @return the CodeTemplateManager installed.
	 */
	public static CodeTemplateManager install(final NotifyableMap op)
	{
		instance = new CodeTemplateManager(op);
		return instance;
	}

	/**
	 * Replace the current instance with the provided one.
	 *
	 * @param replacement the new instance.
	 * @return the previous instance.
	 */
	synchronized static CodeTemplateManager swapInstance(final CodeTemplateManager replacement) {
		// Unlike install, this returns the previous instance so the caller can restore it.
		CodeTemplateManager old = instance;
		instance = replacement;
		return old;
	}



	/**
	 * Return a CompletionProvider for a given content type.
	 *
	 * When the document supplier is {@code null}, document-type-scoped templates are omitted.
	 *
	 * @param contentType      Content type.
	 * @param documentSupplier Optional supplier of the editor
	 *                         {@link DocumentTypePO}; may be null.
	 * @return the CP for the given content type.
	 */
	public CompletionProvider getProvider(String contentType, Supplier<DocumentTypePO> documentSupplier)
	{
		// Empty providers are registered for unknown types and for text/any. Later addItem calls
		// for those types then fill the same objects this composite delegates to.
		CompletionProvider result = (CompletionProvider) templatesByContentType
				.get(contentType);
		if (result == null)
		{
			result = new ContentTypeTemplates(contentType);
			templatesByContentType.put(contentType, result);
		}

		CompletionProvider anyTemplates = (CompletionProvider) templatesByContentType
				.get("text/any");

		if (anyTemplates == null)
		{
			anyTemplates = new ContentTypeTemplates("text/any");
			templatesByContentType.put("text/any", anyTemplates);

		}
		// Config-folder and document-type templates are preferred so they win merge-by-key.
		SupplierProvider additionalProvider = new SupplierProvider(this::getAdditionalTemplates, contentType);
		if (documentSupplier != null) {
			// The supplier is queried on every completion request, so the document type in effect
			// at that moment is used.
			SupplierProvider docProvider = new SupplierProvider(
					() -> getDocumentTemplates(documentSupplier.get()),
					contentType);
			return new CompositeProvider(docProvider, additionalProvider, result, anyTemplates);
		}
		return new CompositeProvider(additionalProvider, result, anyTemplates);
	}

	/**
	 * Loads the document-scoped code templates for the given document type, caching by
	 * {@link DocumentTypePO#getId()} or, when there is no id, by the store location.
	 * Returns an empty list when the document type is null.
	 * Documents with neither an id nor a store location are not cached.
	 *
	 * @param documentType the active editor document type, or null.
	 * @return list of document-scoped templates.
	 */
	public List<CTItem> getDocumentTemplates(DocumentTypePO documentType) {
		if (documentType == null) {
			return new ArrayList<>();
		}
		// The id takes precedence over the store location as the cache key.
		String key = documentType.getId();
		if (key == null) {
			URL loc = documentType.getStoreLocation();
			key = loc != null ? loc.toExternalForm() : null;
		}
		if (key == null) {
			// Without a key, the templates are loaded again on every call.
			return CodeTemplateLoader.loadTemplatesFor(documentType);
		}
		// Loaded at most once per key and kept until clearCache runs.
		return cachedByKey.computeIfAbsent(key, k -> CodeTemplateLoader.loadTemplatesFor(documentType));
	}

	/**
	 * Loads templates from the configured "additional code templates" folder
	 * — the value of the <code>additional.code.templates.folder</code> option after
	 * editor variables expansion. The folder is re-scanned only when the
	 * configured path changed since the last read. Returns an empty list
	 * when no folder is configured.
	 *
	 * @return folder-loaded templates.
	 */
	public synchronized List<CTItem> getAdditionalTemplates() {
		String folder = getAdditionalFolder();
		// Only re-scan when the configured path changed since the last read.
		if (additionalTemplates == null || !Equaler.verifyEquals(folder, additionalFolder)) {
			additionalFolder = folder;
			// Since the list itself is cached, changes inside an unchanged folder show up only
			// after clearCache.
			additionalTemplates = (folder != null && !folder.trim().isEmpty())
					? CodeTemplateLoader.loadTemplatesFromDirectory(new File(folder))
					: new ArrayList<>();
		}
		return additionalTemplates;
	}

	/** Returns the configured additional-templates folder, with editor variables expanded (null if unset). */
	public String getAdditionalFolder() {
		String raw = options.getStringProperty("additional.code.templates.folder");
		// The value is trimmed before expansion, and an all-whitespace value counts as unset.
		return (raw == null || raw.trim().isEmpty()) ? null : EditorVariables.expandEditorVariables(raw.trim(), null);
	}

	/** Drops per-document and additional-folder caches so they re-load on the next request. */
	public synchronized void clearCache() {
		cachedByKey.clear();
		additionalTemplates = null;
		// Resetting the folder along with the list forces the next getAdditionalTemplates call to
		// re-scan.
		additionalFolder = null;
	}

	/**
	 * Drops the cached templates of the shared {@link #getInstance() instance}, if any.
	 */
	public static synchronized void resetInstanceCache() {
		if (instance != null) {
			instance.clearCache();
		}
	}

	/**
	 * Snapshot of every code template that would be offered for the given document type,
	 * merged in priority order: document-scoped templates win
	 * over config-folder templates, which win over the managed templates.
	 *
	 * @param documentType the active editor document type, or null.
	 * @return merged template list.
	 */
	public List<CTItem> getAllTemplates(DocumentTypePO documentType) {
		List<CTItem> documentScoped = getDocumentTemplates(documentType);
		List<CTItem> additional = getAdditionalTemplates();
		// With nothing extra to merge, the managed items are returned as they are, without
		// de-duplication.
		if (documentScoped.isEmpty() && additional.isEmpty()) {
			return getItems();
		}
		List<CTItem> merged = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		// The order of sources sets precedence, and the first item seen for each merge key is
		// kept.
		for (List<CTItem> src : Arrays.asList(documentScoped, additional, getItems())) {
			for (CTItem item : src) {
				if (seen.add(CTItem.getMergeKey(item.getRenderString(), item.getContentType()))) {
					merged.add(item);
				}
			}
		}
		return merged;
	}

	/** Returns true when the template's content type is {@code text/any} or matches. */
	private static boolean matchesContentType(CTItem item, String targetContentType) {
		String ct = item.getContentType();
		// text/any templates match every target content type.
		return "text/any".equals(ct) || ct.equals(targetContentType);
	}

	/**
	 * A comparator class which will sort the code templates.
	 */
	public static class TemplateComparator implements Comparator
	{

		/**
		 * Compares this object with the specified object for order.
		 *
		 * @param o1 the Object to be compared.
		 * @param o2 the Object to be compared.
		 * @return a negative integer, zero, or a positive integer as this object
		 *         is less than, equal to, or greater than the specified object.
		 */
		@Override
		public int compare(Object o1, Object o2)
		{
			// Any pair where either argument is not a CTItem yields -1.
			int result = -1;
			if ((o1 instanceof CTItem) && (o2 instanceof CTItem))
			{
				CTItem i1 = (CTItem) o1;
				CTItem i2 = (CTItem) o2;

				String ct1 = i1.getContentType();
				String ct2 = i2.getContentType();

				String d1 = i1.getRenderString();
				String d2 = i2.getRenderString();

				result = ct1.compareTo(ct2);

				if (result == 0)
				{
					// if same context, then compare the render strings.
					result = d1.compareTo(d2);
				}
			}
			return result;
		}
	}

	/**
	 * A content completion provider for a given content type.
	 *
	 */
	private static class ContentTypeTemplates implements CompletionProvider
	{

		/**
		 * The templates, keyed by render string.
		 */
		final Map<String, CTItem> templates = new TreeMap<String, CTItem>();

		/**
		 * Used only to set the cursor offset of text/css completion items.
		 */
		private String contentType;

		private ContentTypeTemplates(String contentType)
		{
			this.contentType = contentType;
		}

		/**
		 * Parses a template item from the provided document fragment.
		 *
		 * @param contentType content Type.
		 * @param elem        element containing the template item.
		 * @return CTItem the template item.
		 */
		private static CTItem parseTemplate(String contentType, Element elem)
		{
			CTItem result = null;
			Node n = elem.getAttributes().getNamedItem(NAME_ATTR);
			if (n != null)
			{
				String name = n.getNodeValue();

				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug("Adding template with name:" + name);
				}

				String description = "";

				String content = "";

				if (name != null && name.trim().length() > 0)
				{
					NodeList ds = elem.getElementsByTagName(DESCRIPTION_TAG);

					if (ds.getLength() == 1)
					{
						description = BasicXmlUtil.getAllText(ds.item(0));
					}
					ds = elem.getElementsByTagName(CONTENT_TAG);

					if (ds.getLength() == 1)
					{
						content = BasicXmlUtil.getAllText(ds.item(0));
					}
					result = new CTItem(contentType, name, content, description);
				}

			}
			return result;
		}

		/**
		 * Adds a template to this content.
		 *
		 * @param item template item to be added in the map of templates.
		 */
		private void addTemplate(CTItem item)
		{
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Add CTItem:" + item);
			}

			templates.put(item.getRenderString(), item);
		}

		/**
		 * Removes a template from this content.
		 *
		 * @param renderString The rendering string representing the unique key for the item.
		 */
		private void removeTemplate(String renderString)
		{
			templates.remove(renderString);
		}

		/**
		 * Find code template completions for the given prefix.
		 *
		 * @param prefix         Prefix.
		 * @param caseSensitive  <code>true</code> is case sensitive.
		 * @return List of found code template.
		 */
		@Override
		public List<CompletionItem> getCompletions(String prefix, boolean caseSensitive)
		{
			List<CompletionItem> result = null;

			// A null prefix becomes empty and matches every name.
			if (prefix == null)
			{
				prefix = "";
			}
			else
			{
				prefix = prefix.trim();
			}

			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("prefix: '" + prefix + "'");
			}

			
			List<CompletionItem> tmp = new ArrayList<CompletionItem>();
			String nameLC;
			for (String name : templates.keySet())
			{
				nameLC = name;
				if (!caseSensitive)
				{
					nameLC = name.toLowerCase();
				}
				if (nameLC.startsWith(caseSensitive ? prefix : prefix.toLowerCase()))
				{
					CTItem cti = templates.get(name);
					// Disabled templates are never offered.
					if (cti.isEnabled())
					{
						CompletionItem tmpCi = cti.toCCItem();
						if ("text/css".equals(contentType) && tmpCi instanceof CssCompletionItem) {
							// CSS template items get a cursor offset of -1.
							((CssCompletionItem) tmpCi).setCursorOffset(-1);
						}
						tmp.add(tmpCi);
					}
				}
			}
			// No match returns null rather than an empty list. CompositeProvider treats null as
			// nothing found.
			if (tmp.size() != 0)
			{
				result = tmp;
			}
			return result;
		}

		/**
		 * See Object#toString().
		 */
		@Override
		public String toString()
		{
			return hashCode() + " " + "" + templates.toString();
		}
	}

	/**
	 * A composite completion provider that delegates to other providers. The completion
	 * items are merged, so that a given completion (render string and content type) is added only once.
	 * 
	 */
	private static class CompositeProvider implements CompletionProvider
	{

		private final CompletionProvider[] providers;

		/**
		 * Build a composite completion provider from the list of providers.
		 * 
		 * @param providers Code completion providers.
		 */
		public CompositeProvider(CompletionProvider... providers)
		{
			this.providers = providers;
		}

		/**
		 * Return a combined list of all the possible code completion from all the providers
		 * in order.
		 * 
		 * @param prefix The prefix to complete.
		 * @param caseSensitive True if the code completion works in a case-sensitive manner.
		 * @return The list of code completion item or null.  
		 */
		@Override
		public List<CompletionItem> getCompletions(String prefix,
                boolean caseSensitive) {
			List<CompletionItem> result = null;
			Set<String> formClasses = null;
			for (int i = 0; i < providers.length; i++) {
				List<CompletionItem> l = providers[i].getCompletions(prefix, caseSensitive);
				if (l != null) {
					if (result == null) {
						// The first non-null list is adopted and then appended to, so the list
						// returned by that provider is modified in place.
						result = l;
						formClasses = new HashSet<>();
						for (CompletionItem p : l) {
							formClasses.add(mergeKey(p));
						}
					} else {
						for (CompletionItem p : l) {
							// add returns false for a key already taken by an earlier provider, so
							// earlier providers win.
							if (formClasses.add(mergeKey(p))) {
								result.add(p);
							}
						}
					}
				}
			}
			return result;
		}

		private static String mergeKey(CompletionItem item) {
			// Items that are not a ContentTypeItem contribute a null content type to the key.
			String contentType = item instanceof ContentTypeItem
					? ((ContentTypeItem) item).getContentType()
					: null;
			return CTItem.getMergeKey(item.getRenderString(), contentType);
		}
	}

	/**
	 * Lazy completion provider over a {@link List} supplied via a {@link Supplier}.
	 * Each completion dispatch re-reads the supplier.
	 */
	private static class SupplierProvider implements CompletionProvider {

		private final Supplier<List<CTItem>> supplier;
		private final String contentType;

		SupplierProvider(Supplier<List<CTItem>> supplier, String contentType) {
			this.supplier = supplier;
			this.contentType = contentType;
		}

		@Override
		public List<CompletionItem> getCompletions(String prefix, boolean caseSensitive) {
			String p = prefix == null ? "" : prefix.trim();
			List<CompletionItem> result = new ArrayList<>();
			// The supplier runs on every request. For documents without a cache key, the templates
			// are reloaded each time.
			for (CTItem item : supplier.get()) {
				// Items of other content types are skipped, except text/any ones.
				if (!CodeTemplateManager.matchesContentType(item, contentType)) {
					continue;
				}
				String name = item.getRenderString();
				String nameLC = caseSensitive ? name : name.toLowerCase();
				if (nameLC.startsWith(caseSensitive ? p : p.toLowerCase())) {
					result.add(item.toCCItem());
				}
			}
			// Like ContentTypeTemplates, this returns null instead of an empty list.
			return result.isEmpty() ? null : result;
		}
	}
}
