package ro.dalvetec.exml;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.classloader.ContextFinder;
import ro.dalvetec.basic.classloader.LateDelegationClassLoader;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.util.Resource;

/**
 * Main class where is done the necessary initialization for oxygen, to be sure that the necessary
 * libraries are loaded and set the System properties needed on application start.
 */
@SkipObfuscate(classes =  SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED,
				methods = SkipLevel.PUBLIC)
public class Oxygen {
	/** 
	 * Default class name for application descriptor.
	 */
	private static final String descriptorClassName = "ro.dalvetec.exml.EditorFrameDescriptor";
	/** 
	 * Created application.
	 */
	private static Object launchedApplication = null;

	/**
	 * Collect the class path URLs for the given lib folder, the classes directory, the dictionaries
	 * and the additional class path.
	 * 
	 * @param rootFolder Root folder
   * @return The paths.
	 */
	public static ClassPathBuilder getCPUrlsFromDir(File rootFolder) {
		System.setProperty("com.valtevik.editor.lib.dir", String.valueOf(rootFolder));
		File lib = rootFolder;
		File oxygenHomeDir = setOxygenHome(rootFolder);
		System.setProperty("com.valtevik.is.eclipse.plugin", "false");

		File editorClassesDir = null;
		// editor plugins directory
		File editorPluginsDir = new File("plugins");
		// Check if possible to get the application's <oxygen_install_dir>.
		if(oxygenHomeDir != null){
			/* The main classes directory and the plugins directory. */
			editorClassesDir = new File(oxygenHomeDir, "classes");
			editorPluginsDir = new File(oxygenHomeDir, "plugins");
		}

		// A value passed with -D is kept. Without a home folder the default is "plugins" under the
		// working directory.
		if (System.getProperty("com.valtevik.editor.plugins.dir") == null) {
			System.setProperty("com.valtevik.editor.plugins.dir", editorPluginsDir.getAbsolutePath());
		}
		
		// When oxygenHomeDir is null, new File(null, "dicts") behaves like new File("dicts"), so
		// the dictionary folders resolve against the working directory.
		File[] libDirs = new File[] {
				editorClassesDir,
				lib,
				new File(oxygenHomeDir, "dicts"),
				new File(oxygenHomeDir, "dicts/spell"),
				new File(oxygenHomeDir, "dicts/autocorrect")
		};
		
		ClassPathBuilder oxygenClassPathUrls = new ClassPathBuilder();	
		
		// Add the root directory so resources can be loaded
		if (oxygenHomeDir != null) {
			try {
				// Entries are searched in insertion order, so this list order decides which copy
				// of a class or resource is found first.
				oxygenClassPathUrls.addUrl(oxygenHomeDir.getCanonicalFile().toURI().toURL());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Add DITA-OT ICU library to classpath early.
		File ditaIcu4j = new File(rootFolder, "../frameworks/dita/DITA-OT/lib/icu4j-77.1.jar");
		try {
			// getCanonicalFile resolves ".." without checking that the file exists, so this URL is
			// added even when the jar is absent.
			oxygenClassPathUrls.addUrl(ditaIcu4j.getCanonicalFile().toURI().toURL());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        // Add POI libraries early, sorted by name.
        try {
            File dynamicResPoiDir = new File(rootFolder, "../frameworks/dita/DITA-OT/plugins/com.valtevik.dynamic.resources.converter/lib/poi");
            File[] listFiles = dynamicResPoiDir.listFiles();
            if(listFiles != null) {
                List<File> asList = Arrays.asList(listFiles);
                // Collections.sort uses File's natural order, which compares whole paths and
                // depends on the platform's case rules. listFiles also returns subfolders, and
                // those are added as URLs too.
                Collections.sort(asList);
                for (File file : asList) {
                    oxygenClassPathUrls.addUrl(file.getCanonicalFile().toURI().toURL());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		for (int i = 0; i < libDirs.length; i++) {
			oxygenClassPathUrls.addLibrariesFromDir(libDirs[i]);
		}
		
		URL[] additionalClasspathUrls = getAdditionalClasspathUrls();
		for (int i = 0; i < additionalClasspathUrls.length; i++) {
			oxygenClassPathUrls.addUrl(additionalClasspathUrls[i]);
		}
		
		return oxygenClassPathUrls;
	}

	/**
	 * Set oxygen home
	 * @param oxygenLibDir 
	 */
	public static File setOxygenHome(File oxygenLibDir) {
		// The home folder is the parent of the lib folder, or null if the lib folder has no
		// parent.
		File oxygenHome = oxygenLibDir.getAbsoluteFile().getParentFile();
		oxygenHome = adjustForMacOSXDistribution(oxygenHome);
		try {
			if (oxygenHome != null) {
				System.setProperty("com.valtevik.editor.home.url", String.valueOf(URLUtil.correct(oxygenHome)));
			} else {
				// Fallback, use the current directory.
				System.setProperty("com.valtevik.editor.home.url", String.valueOf(URLUtil.correct(new File("."))));
			}
		} catch (MalformedURLException e) {
			//Write an error message in the System.err stream.
			e.printStackTrace();
		}
		return oxygenHome;
	}

	private static URL[] getAdditionalClasspathUrls() {
		String additionalClasspath = System.getProperty("com.valtevik.additional.classpath");
		List result = new ArrayList();
		
		if (additionalClasspath != null) {
			
		     // StringTokenizer drops empty tokens, so "a::b" gives two entries. An entry that
		     // fails to resolve is printed and skipped, and the rest are still added.
		     StringTokenizer tokenizer = new StringTokenizer(additionalClasspath, System.getProperty("path.separator"));
		     String[] tokens = new String[tokenizer.countTokens()];
		     for (int i = 0; tokenizer.hasMoreTokens(); i++) {
		    	 tokens[i] = tokenizer.nextToken();
		     }
			
			
			for (int i = 0; i < tokens.length; i++) {
				try {
					result.add(new File(tokens[i]).getCanonicalFile().toURI().toURL());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return (URL[]) result.toArray(new URL[0]);
	}
	
	/**
   * If in MacOS-X distribution, get the parent of "Contents/Resources" directory.
   * @param oxygenHomeDir The Oxygen home directory initially discovered.
   * 
   * @return The corrected Oxigen home directory.
   */
  public static File adjustForMacOSXDistribution(File oxygenHomeDir) {
    if (oxygenHomeDir != null) {
      final String cHomePath = oxygenHomeDir.getAbsolutePath();
      final String cSeparator = System.getProperty("file.separator");
      int cIndexOf = cHomePath.indexOf(cSeparator + "Contents" + cSeparator + "Resources");
      if (cIndexOf != -1) {
        // Running for MacOS-X distribution. Get the parent of the
        // "Contents/Resources" directory.
        oxygenHomeDir = new File(cHomePath.substring(0, cIndexOf)).getParentFile();
      }
    }
    return oxygenHomeDir;
  }

	/**
	 * Get the complete list of the jar files that make up the application.
   * <strong>It also sides effects by setting the System property
   * <code>com.valtevik.extra.libraries.at.startup</code>.</strong>
	 *
   * @return Libraries paths into jars.
	 */
	public static URL[] getCPUrls() {
		File lib = Resource.getLibDir();
    ClassPathBuilder cpUrlsFromDir = Oxygen.getCPUrlsFromDir(lib);
    URL[] CPUrls = cpUrlsFromDir.getUrls();
	  
    // Write libraries skipped as extra in JVM system property.
    List skippedLibraries = cpUrlsFromDir.getSkippedLibraries();
    if (skippedLibraries != null && !skippedLibraries.isEmpty()) {
      StringBuilder extraLibraries = new StringBuilder();
      for (int i = 0; i < skippedLibraries.size(); i++) {
        // Names are joined with ", ", for example "a.jar, b.jar". The property is left unset when
        // nothing was skipped.
        extraLibraries.append((String)skippedLibraries.get(i));
        if (i < skippedLibraries.size() - 1) {
          extraLibraries.append(", ");
        }
      }
      System.setProperty("com.valtevik.extra.libraries.at.startup", extraLibraries.toString());
    }
    // Endorsed libraries are placed before all the others.
    File libFolder = lib;
    File libHome = libFolder.getParentFile();
    File endorsedDir = new File(libHome, "lib/endorsed");
    if (endorsedDir.exists()) {
      ClassPathBuilder endorsedUrls = new ClassPathBuilder();
      endorsedUrls.addLibrariesFromDir(endorsedDir);

      if(!endorsedUrls.isEmpty()) {
        // Endorsed URLs come first so they win over every other entry. The two arrays are joined
        // as they are, so a URL present in both stays twice. Example: 2 endorsed plus 10 others
        // gives 12, with the endorsed ones at 0 and 1.
        URL[] newUrls = new URL[CPUrls.length + endorsedUrls.size()];
        System.arraycopy(endorsedUrls.getUrls(), 0, newUrls, 0, endorsedUrls.size());
        System.arraycopy(CPUrls, 0, newUrls, endorsedUrls.size(), CPUrls.length);
        CPUrls = newUrls;
      }
    }
		return CPUrls;
	}
	
	/**
	 * Main method
	 * 
	 * @param args String[]
	 */
	public static void main(String[] args) {
		try {
			LateDelegationClassLoader proxy = new LateDelegationClassLoader(getCPUrls(), false);
			
			//  Get the context class loader.
			Class contextFinderClass = proxy.loadClass(ContextFinder.class.getName());
			// This assumes the first public constructor of ContextFinder takes (parent
			// ClassLoader, ClassLoader). The class is loaded through proxy so that the finder and
			// the application share that loader.
			Constructor constructor = contextFinderClass.getConstructors()[0];
			ClassLoader contextFinder = (ClassLoader) constructor.newInstance(proxy, Oxygen.class.getClassLoader());
			Thread.currentThread().setContextClassLoader(contextFinder);
			// Set the macOS dark appearance before AWT/Swing start when the stored Oxygen theme is dark.
			applyMacOSDarkTheme();
			
			// The program's own copy (loaded by proxy) initialises, so the URL handlers it installs
			// serve the classes the program runs with.
			proxy.loadClass(StartupInitializer.class.getName()).getMethod("init").invoke(null);
			
			// Set the context class loader on the event dispatch thread too.
			try {
				// invokeAndWait blocks until the event dispatch thread has run this, so the
				// application is created only after that thread has the same context loader. A
				// failure here is only printed and startup goes on.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						Thread.currentThread().setContextClassLoader(contextFinder);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Set oxygen-specific system properties.
			applyHidpiScaling();
			
			// Initialize application with the context class loader.
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			// Classes from the new loader are not visible to this class's own loader, so
			// everything from here on goes through reflection by name. The descriptor needs a
			// public no-argument constructor.
			Object applicationFrameDescriptorInstance = classLoader.loadClass(
				System.getProperty("com.valtevik.app.descriptor", descriptorClassName)).newInstance();
			if (isHelpRequested(args)) {
				// Only the script extension is passed on.
				String script = "";
				if(PlatformDetector.isWin()){
					//run from bat file
					script += ".bat";
				} else {
					//run from sh file
					script += ".sh";
				}
				Method printCommandLineHelp = applicationFrameDescriptorInstance.getClass().getMethod(
						"printCommandLineHelp", new Class[] {String.class});
				printCommandLineHelp.invoke(applicationFrameDescriptorInstance, new Object[] { script });
			} else {	
				Class applicationLauncherClass = classLoader.loadClass("ro.dalvetec.ui.application.ApplicationLauncher");
				Constructor applicationLauncherConstructor = 
					applicationLauncherClass.getConstructor(new Class[] {
						classLoader.loadClass("ro.dalvetec.ui.application.ApplicationMainFrameDescriptor")});
	      // Stored before launch so that secondaryMain can pass later arguments to the same
	      // instance.
	      launchedApplication = applicationLauncherConstructor.newInstance(new Object[] {applicationFrameDescriptorInstance});
	            Method launchMethod = launchedApplication.getClass().getMethod("launch", new Class[] {String[].class});
	            launchMethod.invoke(launchedApplication, new Object[] {args});
			}
		} catch (Throwable t) {
      //Write an error message in the System.err stream.
      t.printStackTrace(System.err);
      //Write an error message in the System.out stream.
      t.printStackTrace(System.out);
		}
		// Checked after launch returns, or after a startup failure has been printed, whichever
		// happens.
		if (System.getProperty("com.valtevik.editor.exit.immediately", "false").equals("true")){
			System.exit(0);
		}
	}

	/**
	 * Checks if is help requested.
	 *
   * @param args the args
   * @return true, if is help requested
	 */
	private static boolean isHelpRequested(String[] args) {
		// Only the first argument is checked, ignoring case, so "--H" also asks for help.
		return args != null
				&& args.length > 0
				&& ("--help".equalsIgnoreCase(args[0]) || "--h".equalsIgnoreCase(args[0]) || "/?"
						.equalsIgnoreCase(args[0]));
	}
	
	/**
	 * Register the classloader in a context finder AWT listener.
	 * 
	 * @param contextCL 	The context classloader.
	 */
	public static void register(final ClassLoader contextCL) {
		Toolkit.getDefaultToolkit().addAWTEventListener(
			new AWTEventListener() {
				// The mask -1 selects all event types. The listener runs on the dispatching thread
				// and puts contextCL back whenever the loader differs by identity.
				public void eventDispatched(AWTEvent event) {
					Thread cur = Thread.currentThread();
					// If something tried to overwrite the context class loader then reset it.
					if (cur.getContextClassLoader() != contextCL) {
						cur.setContextClassLoader(contextCL);
					}
				}
			}, -1);
	}
  
  /**
   * Processing the arguments by an existing application.
   * @param args
   */
  public static void secondaryMain(String[] args) {
    try {
      // If main has not created the application yet, launchedApplication is null. The resulting
      // NullPointerException is caught and printed, and the arguments are dropped.
      Method processArgumentsMethod = launchedApplication.getClass().getMethod("processArguments", new Class[] {String[].class});
      processArgumentsMethod.invoke(launchedApplication, new Object[] { args });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
	
	/**
	 * Apply properties to better support high-resolution displays.
	 */
	private static void applyHidpiScaling() {
		String scalingProperty = System.getProperty("com.valtevik.hidpi.scaling");
		if (scalingProperty != null) {
			System.setProperty("sun.java2d.uiScale", scalingProperty);
		}
	}

	/**
	 * Get the current product version (major.minor) from the metadata available to the
	 * context class loader: first {@code project.properties}, then the embedded {@code pom.xml}.
	 *
	 * @return the product version, or {@code null} if the version could not be read.
	 */
	private static String getProductVersion() {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null) {
			return null;
		}
		String version = readVersionFromProjectProperties(classLoader);
		if (version == null) {
			version = readVersionFromPomXml(classLoader);
		}
		return version;
	}

	/**
	 * Read the {@code project.version} value from {@code project.properties}, passed
	 * through {@link #trimVersion(String)}.
	 *
	 * @param classLoader the current context class loader.
	 * @return the truncated version, or {@code null}.
	 */
	private static String readVersionFromProjectProperties(ClassLoader classLoader) {
		try (InputStream propsStream = classLoader.getResourceAsStream("project.properties")) {
			if (propsStream == null) {
				return null;
			}
			Properties props = new Properties();
			props.load(propsStream);
			return trimVersion(props.getProperty("project.version"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Read the first {@code <version>} value from the embedded
	 * {@code META-INF/maven/com.valtevik/oxygen/pom.xml}, passed through {@link #trimVersion(String)}.
	 *
	 * @param classLoader the current context class loader.
	 * @return the truncated version, or {@code null}.
	 */
	private static String readVersionFromPomXml(ClassLoader classLoader) {
		try (InputStream pomStream = classLoader.getResourceAsStream("META-INF/maven/com.valtevik/oxygen/pom.xml")) {
			if (pomStream == null) {
				return null;
			}
			String content = new String(pomStream.readAllBytes(), StandardCharsets.UTF_8);
			// The first <version> in the file is taken, wherever it sits. Example: "<version>
			// 27.1.0 </version>" gives "27.1".
			int start = content.indexOf("<version>");
			if (start < 0) {
				return null;
			}
			start += "<version>".length();
			int end = content.indexOf("</version>", start);
			if (end < 0) {
				return null;
			}
			return trimVersion(content.substring(start, end).trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Truncate a version string to {@code major.minor}: strip any suffix starting at the
	 * first {@code -}, then drop everything from the second dot on.
	 *
	 * @param rawVersion the version as read from a metadata file; may be {@code null}.
	 * @return the truncated version, or {@code null} if the input was {@code null} or the result is empty.
	 */
	private static String trimVersion(String rawVersion) {
		if (rawVersion == null) {
			return null;
		}
		String version = rawVersion;
		// Strip the suffix after the first dash
		int dash = version.indexOf('-');
		if (dash != -1) {
			version = version.substring(0, dash);
		}
		// Keep only the first two segments
		int firstDot = version.indexOf('.');
		if (firstDot != -1) {
			int secondDot = version.indexOf('.', firstDot + 1);
			if (secondDot != -1) {
				version = version.substring(0, secondDot);
			}
		}
		return version.isEmpty() ? null : version;
	}

	/**
	 * Set the macOS dark appearance via the {@code apple.awt.application.appearance}
	 * property when the theme stored in Oxygen's persisted options is "Graphite" or "Dark".
	 * <p>
	 * The options file matching the running product version is used, otherwise the one with
	 * the newest version in its name. This is skipped on non-macOS operating systems and when
	 * the {@code apple.awt.application.appearance} property is already set.
	 * </p>
	 */
	private static void applyMacOSDarkTheme() {
		// Returning here leaves any appearance property unset, so the JVM default applies.
		if (!System.getProperty("os.name", "").startsWith("Mac")) {
			return; // macOS-specific
		}
		if (System.getProperty("apple.awt.application.appearance") != null) {
			return; // already decided, don't override
		}
		try {
			// Map the application descriptor to the Oxygen application whose preferences we read.
			String descriptor = System.getProperty("com.valtevik.app.descriptor", "");
			String appDirName;
			String optionsFilePrefix;
			if (descriptor.endsWith("AuthorFrameDescriptor")) {
				appDirName = "com.valtevik.author";
				optionsFilePrefix = "oxyAuthorOptionsSa";
			} else if (descriptor.endsWith("DeveloperFrameDescriptor")) {
				appDirName = "com.valtevik.developer";
				optionsFilePrefix = "oxyDeveloperOptionsSa";
			} else if (descriptor.endsWith("JSONFrameDescriptor")) {
				appDirName = "com.valtevik.jsoneditor";
				optionsFilePrefix = "oxyJSONOptionsJSONEditor";
			} else {
				// oXygen XML Editor, or unknown/missing descriptor
				appDirName = "com.valtevik";
				optionsFilePrefix = "oxyOptionsSa";
			}

			// Locate the persisted Oxygen preferences (~/Library/Preferences/<app>/<prefix>*.xml).
			String optionsDirPath = System.getProperty("user.home") + "/Library/Preferences/" + appDirName;
			File optionsDir = new File(optionsDirPath);
			if (!optionsDir.isDirectory()) {
				return; // no persisted preferences to consult
			}
			File[] optionsFiles = optionsDir.listFiles(f ->
					f.getName().startsWith(optionsFilePrefix) && f.getName().endsWith(".xml"));
			if (optionsFiles == null || optionsFiles.length == 0) {
				return;
			}
			File newest = null;
			String productVer = getProductVersion();
			if (productVer != null) {
				// Prefer the file that corresponds to the running version.
				File exact = new File(optionsDir, optionsFilePrefix + productVer + ".xml");
				if (exact.isFile()) {
					newest = exact;
				}
			}
			if (newest == null) {
				// Otherwise pick the newest version extracted from the file names.
				newest = optionsFiles[0];
				for (File file : optionsFiles) {
					if (compareVersions(getVersionFromFileName(file, optionsFilePrefix),
					                    getVersionFromFileName(newest, optionsFilePrefix)) > 0) {
						newest = file;
					}
				}
			}
			String xml = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);

			// Extract lookAndFeel.theme: the value is the next <String> element after the key.
			String key = "<String>lookAndFeel.theme</String>";
			int keyIndex = xml.indexOf(key);
			if (keyIndex < 0) {
				return;
			}
			// The search is for "<String" without ">" so the opening tag may carry attributes.
			int themeOpenStart = xml.indexOf("<String", keyIndex + key.length());
			if (themeOpenStart < 0) {
				return;
			}
			int themeOpenEnd = xml.indexOf('>', themeOpenStart);
			int themeCloseStart = xml.indexOf("</String>", themeOpenEnd);
			// If '>' is missing, themeOpenEnd is -1, and indexOf then searches from 0. This check
			// rejects that case, and also a close tag found before the open tag ends.
			if (themeOpenEnd < 0 || themeCloseStart <= themeOpenEnd) {
				return;
			}
			String theme = xml.substring(themeOpenEnd + 1, themeCloseStart).trim();

			// "Graphite" and "Dark" map to the dark appearance; anything else keeps the default.
			if ("Graphite".equals(theme) || "Dark".equals(theme)) {
				System.setProperty("apple.awt.application.appearance", "NSAppearanceNameDarkAqua");
			}
		} catch (Exception ignore) {
			// On any error keep the default appearance.
		}
	}

	/**
	 * Extract the version string embedded in an options file name
	 * of the form {@code <prefix><version>.xml}.
	 *
	 * @param optionsFile   the options file.
	 * @param optionsFilePrefix the leading prefix of the options file names (e.g. {@code oxyAuthorOptionsSa}).
	 * @return the version string without the prefix and extension.
	 */
	private static String getVersionFromFileName(File optionsFile, String optionsFilePrefix) {
		String name = optionsFile.getName();
		if (name.startsWith(optionsFilePrefix)) {
			name = name.substring(optionsFilePrefix.length());
		}
		if (name.endsWith(".xml")) {
			name = name.substring(0, name.length() - ".xml".length());
		}
		return name;
	}

	/**
	 * Compare two dot-separated version strings.
	 *
	 * @param version1 the first version string.
	 * @param version2 the second version string.
	 *
	 * @return negative if {@code version1} is older than {@code version2}, positive if newer,
	 *         zero if they are equal.
	 */
	private static int compareVersions(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		int length = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < length; i++) {
			// Missing components count as 0, so "27.1" equals "27.1.0". Components compare as
			// numbers, so "27.1" is older than "27.10".
			int component1 = i < parts1.length ? parseVersionPart(parts1[i]) : 0;
			int component2 = i < parts2.length ? parseVersionPart(parts2[i]) : 0;
			if (component1 != component2) {
				return Integer.compare(component1, component2);
			}
		}
		return 0;
	}

	/**
	 * Parse a single numeric version component.
	 *
	 * @param part the version component.
	 * @return the numeric value, or {@code 0} if it cannot be parsed.
	 */
	private static int parseVersionPart(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			// A non-numeric component such as "beta" counts as 0.
			return 0;
		}
	}

	/**
	 * List files accepted by {@code fileFilter} in a folder sorted by their names ascending.
	 * A <code>null</code> filter accepts all files.

	 * @param folder             Folder to list files from.
   * @param fileFilter                 Filter for list of files.

	 * @return Sorted files, <code>null</code> if folder does not exist.
	 */
	private static File[] listSortedFiles(final File folder, final FileFilter fileFilter) {
		File[] files = folder.listFiles(fileFilter);
		if(files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File first, File second) {
					// String.compareTo is case-sensitive, so upper-case names sort before
					// lower-case ones.
					return first.getName().compareTo(second.getName());
				}
			});
		}
		return files;
	}
	
	/**
	 * Builder of class path urls.
	 */
	public static class ClassPathBuilder {
	  
	  /**
	   * Urls.
	   */
		private List urls = new ArrayList();
		
		/**
		 * Libraries found in the libraries folder but not specified in the libraries list.
		 * These libraries are not added into the classpath. 
		 */
    private List<String> skippedLibraries = new ArrayList<>();
    
		
		/**
		 * Get urls stored in this builder.
		 * 
     * @return Urls
		 */
		public URL[] getUrls() {
			// This returns a new array, so later changes to the builder do not affect it.
			return (URL[]) urls.toArray(new URL[0]);
		}
		
		/**
		 * Get the names of the libraries found in the libraries folder but skipped. 
		 * 
     * @return List of skipped libraries.
		 */
		public List<String> getSkippedLibraries() {
		  // This returns the builder's own list, not a copy.
		  return skippedLibraries;
		}
		
		/**
		 * Add a new url.
		 * 
		 * @param url The url to store.
		 */
		public void addUrl(URL url) {
			insertUrl(urls.size(), url);
		}
		
		/**
		 * Adds libraries from a directory.
		 * 
		 * @param dir The directory to scan for libraries.
		 */
		public void addLibrariesFromDir(File dir) {
			if (dir.exists()) {
		          
	            try {
	                // The folder itself goes before its jars so loose classes and resources in it
	                // can be found.
	                addUrl(dir.getCanonicalFile().toURI().toURL());
	            } catch (IOException e) {
	                //It's harmless
	            }
			  
        // Read the list of libraries.
        Set<String> librariesList = readLibrariesList(dir);
        
        // Read the jars from the libraries folder.
        File[] files = listSortedFiles(dir, null);
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            File currentFile = files[i];
            if(currentFile.isFile()){
              String name = currentFile.getName();
              // With no libraries.list every file is offered, but addLibraryFile keeps only .jar,
              // .dar and .zip. With a list, only listed names are offered, and unlisted files that
              // are not .jar are ignored without being reported.
              if (librariesList == null || librariesList.contains(name)) {
                addLibraryFile(currentFile);
              } else if(librariesList != null &&  name.endsWith(".jar")) {
                // If we find a library in the lib folder but it is not specified in the libraries list then 
                // we do not add it in the class path. 
                skippedLibraries.add(name);
                System.err.println("Skipping extra library detected in libraries folder:" + currentFile);
              }
            }            
          }
        }
			}
		}

    /**
     * Read the libraries list from libraries.list file from the given folder. The file holds
     * the library names on its first line, separated by ';'.
     * @param dir To read the list of libraries from
     * 
     * @return List of libraries from libraries.list file, <code>null</code> if not available.
     */
    private static Set<String> readLibrariesList(File dir) {
      Set<String> librariesList = null;
      File librariesFile = new File(dir, "libraries.list");
      if (librariesFile.exists()) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(librariesFile), "UTF8"))) {
          String oneLineWithAllLibraries = br.readLine();
          if (oneLineWithAllLibraries != null) {
            // String.split never returns null. An empty first line gives the set {""}, which
            // matches no file, so every jar in the folder is skipped. An empty file makes readLine
            // return null and leaves the list null, so every library file is accepted.
            String[] splitedLibraries = oneLineWithAllLibraries.split(";");
            if (splitedLibraries != null) {
              librariesList = new HashSet<>(); 
              for (int i = 0; i < splitedLibraries.length; i++) {
                librariesList.add(splitedLibraries[i].trim());
              }
            }
          }
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return librariesList;
    }
		
		/**
		 * Add a jar, dar or zip library file.
		 * @param file File to add to the classpath urls.
		 */
		public void addLibraryFile(File file) {
			if (file.exists() && (file.getName().endsWith(".jar") || file.getName().endsWith(".dar") || file.getName().endsWith(".zip"))) {
			  URL fileUrl = null;
		      try {
					fileUrl = file.getCanonicalFile().toURI().toURL();
			   String fileName = file.getName();
			   // Main jars go to index 0 so they come before the home folder, ICU and POI entries
			   // added earlier. Files arrive in name order, so of two main jars the one inserted
			   // later ends up first: oxygenAuthor.jar ends up before oxygen.jar. The suffix test
			   // also matches any name ending in "oxygen.jar".
			   if (fileName.endsWith("oxygen.jar") || 
			       fileName.endsWith("oxygenAuthor.jar") || 
			       fileName.endsWith("oxygenDeveloper.jar") ||
			       fileName.endsWith("syncroSVNClient.jar")) {
			     //Always load the main jars before everything else
			     insertUrl(0, fileUrl);
			   } else {
			     insertUrl(urls.size(), fileUrl);
			   }
		          } catch (IOException e) {
		            // Should never happen 
		          }
		        }
		      }
		
		/**
		 * Insert an url a the given position.
		 * 
		 * @param position Position.
		 * @param url The url.
		 */
		private void insertUrl(int position, URL url) {
			// This is the only place URLs enter the list, so a URL is kept once, at the position
			// where it was first added. A later insert at index 0 does not move a URL that is
			// already present.
			if (!urls.contains(url)) {
				urls.add(position, url);
			}
		}
		
		/**
		 * Remove a url from this builder.
		 * 
		 * @param url Url to remove.
		 */
		public void removeUrl(URL url) {
			urls.remove(url);
		}
		
		/**
		 * Clear the urls.
		 */
		public void clearUrls() {
			urls.clear();
		}
		
		/**
		 * Returns true if no urls were added in this builder.
		 * 
     * @return true if no urls were added in this builder.
		 */
		public boolean isEmpty() {
			return urls.isEmpty();
		}
		
		/**
		 * Returns the number of elements of this builder.
		 * 
     * @return the number of elements of this builder.
		 */
		public int size() {
			return urls.size();
		}
	}
}
