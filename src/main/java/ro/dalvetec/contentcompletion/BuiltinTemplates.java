/*
 * Builds the built-in code template set once and merges it into the user's stored templates.
 * getBuiltinTemplates makes one template per default author operation class, for text/css plus a
 * copy for text/less. It then adds the templates read from the bundled defaultCodeTemplates.xml
 * and keeps only items whose content type the components validator accepts. The result is sorted
 * and cached in builtinCache. mergeInto reads the code-templates option, flags stored items that
 * match a built-in by name and content type, appends the unmatched built-ins and writes the array
 * back.
 */
package ro.dalvetec.contentcompletion;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.api.ArgumentDescriptor;
import ro.dalvetec.ecss.extensions.api.AuthorOperation;
import ro.dalvetec.ecss.extensions.commons.operations.DefaultExtensions;
import ro.dalvetec.ecss.extensions.commons.operations.InsertEquationOperation;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.options.OptionsDefaults;
import ro.dalvetec.options.NotifyableMap;
import ro.dalvetec.options.OptionsMap;
import ro.dalvetec.util.Resource;

/**
 * Built-in code templates
 */
public class BuiltinTemplates {

	/**
	 * Logger for logging.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(BuiltinTemplates.class.getName());

	/**
	 * Cache of built-in templates.
	 */
	static CTItem[] builtinCache;

	/**
	 * Default templates URL.
	 */
	private static final URL DEFAULT_TEMPLATES_URL = Resource.getResource("/builtin/defaultCodeTemplates.xml");

	/**
	 * Merge builtin templates into disk templates
	 *
	 * @param options            options map
	 */
	static void mergeInto(NotifyableMap options) {
		// Stored templates keep their order at the front of the result; built-ins are only ever
		// appended after them.
		CTItem[] diskItems = (CTItem[]) options.getObjectArrayProperty(
				"code-templates", CTItem.class);

		List<CTItem> extraItems = new ArrayList<CTItem>();

		// find extra items
		CTItem[] builtinTemplates = getBuiltinTemplates();
		// Each built-in is compared with the stored items until the first match. Example: 3 stored
		// and 5 built-in items with 2 matches gives 2 stored items flagged as built-in and 3
		// extras, so 6 items are written back.
		for (int i = 0; i < builtinTemplates.length; i++) {
			boolean found = false;
			for (int j = 0; j < diskItems.length; j++) {
				if (builtinTemplates[i].hasSameNameAndContentType(diskItems[j])) {
					found = true;
					// The stored copy wins over the built-in, so its edited content is kept, but
					// it is still flagged as built-in.
					diskItems[j].setBuiltinTemplate(true);
					break;
				}
			}
			if (!found) {
				extraItems.add(builtinTemplates[i]);
			}
		}
		if (extraItems.size() > 0) {
			// merge extra items
			CTItem[] newItems = new CTItem[diskItems.length + extraItems.size()];
			System.arraycopy(diskItems, 0, newItems, 0, diskItems.length);
			for (int i = 0; i < extraItems.size(); i++) {
				newItems[i + diskItems.length] = extraItems.get(i);
			}
			diskItems = newItems;
		}

		// The array is written back even when no extras were found.
		options.setObjectArrayProperty("code-templates", diskItems);
	}

	/**
	 * Gets all built-in templates.
	 *
	 * @return list of CTs
	 */
	public static CTItem[] getBuiltinTemplates() {
		// Built lazily on the first call; later calls return the same sorted array.
		if (builtinCache == null) {
			// Only templates with a valid content type are kept, marked as built-in.
			@SuppressWarnings("serial")
			List<CTItem> bcts = new ArrayList<CTItem>(125) {
				@Override
				public boolean add(CTItem ctItem) {
					// Items whose content type is rejected are not added, and add returns false.
					// Every item reaching the list, from either source below, goes through this
					// check.
					if (ComponentsValidatorProvider.getInstance()
							.validateContentType(ctItem.getContentType())) {
						ctItem.setBuiltinTemplate(true);
						return super.add(ctItem);
					}
					return false;
				}
			};

			// Get templates for Java operations
			CTItem sb;
			AuthorOperation ao = null;
			Class opClass = null;
			for (int g = 0; g < DefaultExtensions.DEFAULT_OPERATIONS.length; g++) {
				opClass = DefaultExtensions.DEFAULT_OPERATIONS[g];

				try {
					// Needs a public no-argument constructor; a class that cannot be instantiated
					// is skipped with a debug log and yields no template.
					ao = (AuthorOperation) opClass.newInstance();
					ArgumentDescriptor[] argDescs = ao.getArguments();

					StringBuilder description = new StringBuilder("<html><head></head><body>");
					StringBuilder arguments = new StringBuilder("Arguments: ");
					StringBuilder operationTemplate = new StringBuilder();
					// Example: one argument "a" with default "x" and one argument "b" of type code
					// 0 with no default give operation, 'pkg.Op',\n then arg-a, 'x',\n then arg-b,
					// '' (each arg line indented).
					operationTemplate.append("operation, '").append(opClass.getName()).append("'");
					if (argDescs != null && argDescs.length > 0) {
						operationTemplate.append(",\n");
						arguments.append("<ul>");
						for (int i = 0; i < argDescs.length; i++) {
							ArgumentDescriptor cur = argDescs[i];
							arguments.append("<li><b>").append(cur.getName())
									.append("</b> = ").append(cur.getDescription()).append("</li>");
							operationTemplate.append("          arg-").append(cur.getName()).append(", ");
							String defaultV = cur.getDefaultValue();
							String[] allowedV = cur.getAllowedValues();
							// An empty default counts as none. Next comes the first allowed value,
							// and last a placeholder chosen by the argument's type code.
							if (defaultV != null && !defaultV.equals("")) {
								operationTemplate.append("'").append(defaultV).append("'").append(argumentSeparator(argDescs, i));
							} else if (allowedV != null && allowedV.length > 0) {
								operationTemplate.append("'").append(allowedV[0]).append("'").append(argumentSeparator(argDescs, i));
							} else {
								switch (cur.getType()) {
									case 2:
										operationTemplate.append("'.'").append(argumentSeparator(argDescs, i));
										break;
									case 1:
										// Matched by simple class name, so only that operation
										// gets the MathML placeholder.
										if (opClass.getSimpleName().equals("InsertEquationOperation")) {
											operationTemplate.append("'" + InsertEquationOperation.MATH_ML + "'").append(argumentSeparator(argDescs, i));
										} else {
											operationTemplate.append("'<element/>'").append(argumentSeparator(argDescs, i));
										}
										break;
									default:
										// the rest
										operationTemplate.append("''").append(argumentSeparator(argDescs, i));
								}
							}
						}
						arguments.append("</ul>");
					} else {
						arguments.append("<p style=\"margin-left:10px;\">This operation has no arguments.</p>");
					}
					description.append("Description:<p style=\"margin-left:10px;\">").append(ao.getDescription()).append("</p><br/>")
							.append(arguments)
							.append(" <br/> Template: <br/><p style=\"margin-left:10px;\">")
							.append(operationTemplate.toString().replace("\n", "<br/>"))
							.append("</p></body></html>");

					// The name is op_ plus the simple class name. The HTML description repeats the
					// template text with newlines turned into <br/>.
					sb = new CTItem("text/css",
							"op_"+opClass.getSimpleName(),
							operationTemplate.toString(),
							description.toString());
					bcts.add(sb);
					// A clone keeps the text/css item unchanged; the text/less copy is validated
					// on its own and may be dropped alone.
					sb = (CTItem) sb.clone();
					sb.setContentType("text/less");
					bcts.add(sb);
				} catch (InstantiationException e) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(e, e);
					}
				} catch (IllegalAccessException e) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(e, e);
					}
				}

			}

			if (DEFAULT_TEMPLATES_URL != null) {
				InputStream inputStream = null;
				try {
					// The bundled file is read as an options map under default.code.templates; an
					// IOException is logged, leaving only the operation templates.
					OptionsMap nm = new OptionsMap(false, OptionsDefaults.DEFAULT);
					URLConnection urlConnection = URLUtil.openConnection(DEFAULT_TEMPLATES_URL);
					inputStream = urlConnection.getInputStream();
					nm.load(inputStream);
					CTItem[] items = (CTItem[]) nm.getObjectArrayProperty(
							"default.code.templates", CTItem.class);
					if (items != null) {
						for (int i = 0; i < items.length; i++) {
							items[i].setBuiltinTemplate(true);
							bcts.add(items[i]);
						}
					}
				} catch (IOException e) {
					LOGGER.error(e, e);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							LOGGER.error(e, e);
						}
					}
				}
			}
			builtinCache = bcts.toArray(new CTItem[0]);

			Comparator comparator =
					new Comparator<CTItem>() {
						@Override
						public int compare(CTItem o1, CTItem o2) {
							int result = o1.getContentType().compareTo(o2.getContentType());
							if (result == 0) {
								result = o1.getRenderString().compareTo(o2.getRenderString());
							}

							return result;
						}
					};

			// Ordered by content type, then render string, so the items of one type sit together.
			Arrays.sort(builtinCache, comparator);
		}

		return builtinCache;
	}

	private static String argumentSeparator(final ArgumentDescriptor[] argDescs, int index) {
		// No separator after the last argument; otherwise a comma and newline.
		return index == argDescs.length - 1 ? "" : ",\n";
	}
}
