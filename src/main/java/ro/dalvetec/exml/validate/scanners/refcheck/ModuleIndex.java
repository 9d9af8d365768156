package ro.dalvetec.exml.validate.scanners.refcheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ro.dalvetec.basic.util.URLUtil;

/**
 * An index of files located in a particular directory
 *
 */
record ModuleIndex(Map<String,List<LocatedFile>> modulesByName, Set<String> names) {

	static final ModuleIndex EMPTY = new ModuleIndex(Map.of(), Set.of());
	private static final String EXTENSION = ".XML";

	/**
	 * Creates an index of the files in the provided directory; XML files are also grouped by the first
	 * underscore-separated part of their name. Returns {@code null} if the directory cannot be listed.
	 */
	static ModuleIndex fromDirectory(File dir) {
		// Returns null both for a null directory and for one that cannot be listed.
		String[] fileNames = (dir != null) ? dir.list() : null;
		if (fileNames == null) {
			return null;
		}

		Map<String,List<LocatedFile>> modules = new HashMap<>();
		Set<String> names = new HashSet<>();
		for (String name : fileNames) {
			// Keys and names are stored in upper case. containsName converts its argument, but
			// getModules does not, so codes passed to it must already be upper case.
			final String uppercaseName = name.toUpperCase(Locale.ROOT);
			final String bareName = URLUtil.removeExtension(uppercaseName);
			// Every file's base name is recorded, not only XML files.
			names.add(bareName);
			if (uppercaseName.endsWith(EXTENSION)) {
				// For example, "ABC_001_EN.xml" is stored under "ABC" with name "001" and content
				// "EN". Parts after the third are ignored.
				String[] parts = bareName.split(String.valueOf('_'));
				modules.computeIfAbsent(parts[0], key -> new ArrayList<>(1))
						.add(new LocatedFile(new File(dir, name),
								(parts.length > 1) ? parts[1] : null,
								(parts.length > 2) ? parts[2] : null
								));
			}
		}

		return new ModuleIndex(modules, names);
	}

	/** Returns the modules with the provided code, or an empty list if no such module was found */
	List<LocatedFile> getModules(String code) {
		return modulesByName.getOrDefault(code, Collections.emptyList());
	}

	/** Indicates whether a file with base name {@code name} is present in this index */
	boolean containsName(String name) {
		return names.contains(name.toUpperCase(Locale.ROOT));
	}
}
