package ro.dalvetec.exml.editor.markdown2;

import com.google.common.io.PatternFilenameFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.TransformerFactoryImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.io.StringBuilderReader;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.LibraryPaths;
import ro.dalvetec.exml.editor.comment.CommentConverter;
import ro.dalvetec.exml.editor.dita.ot.FileLocator;
import ro.dalvetec.exml.editor.indent.IndentOptions;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrinter;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.serialize.state.DocumentStateLoader;
import ro.dalvetec.exml.serialize.state.EditorState;
import ro.dalvetec.util.Resource;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.util.ClassLoaderManager;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;
import ro.dalvetec.xml.XmlSerializer;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * Markdown to DITA converter.
 */
public class MarkdownToDitaConverter {
	private static final String CONVERTER_CLASS_NAME = "com.valtevik.md.MarkdownConverter";
	private static final String STRUCTURE_CLASS_NAME = "com.valtevik.md.MarkdownStructure";
	private static final String DRIVER_JAR_PATTERN = "oxygen-markdown-converter-adapter-.*driver.jar";
	private static final String BACKMAPPING_JAR_PATTERN = "oxygen-markdown-converter-adapter-.*backmapping.jar";
	private static final Logger logger = LoggerFactory.getLogger(MarkdownToDitaConverter.class.getName());
	/**
	 * The name used for the XML engine in the error list.
	 */
	private static final String ENGINE_NAME = "Markdown Converter";
	/* Feature for treating comments as PIs. */
	private static final String COMMENTS_AS_PI_FEATURE = 
			"http://www.valtevik.com/sax/features/oxygen-comments-as-processing-instructions";
	/**
	 * Created lazily by getInstance and kept for the session; the loaders and the cached editor
	 * state live on it.
	 */
	private static MarkdownToDitaConverter instance = null;
	private final List<Throwable> initErrors = new ArrayList<Throwable>();
  private ClassLoader converterLoader = null;
  private ClassLoader ditaOtLoader = null;
  private String lastDitaOtDirectory = null;
	private Class converterClass;
	private String ditaOtDirectory;
	private boolean htmlBackMappingEnabled;
	private boolean ditaBackMappingEnabled;
  /**
   * Cached EditorState used for the cleanup of the MD to DITA/LWDITA converted file.
   */
  private EditorState cachedEditorState;
  /**
   * Lightweight DITA topic doctype.
   */
  private static final String DITA_TOPIC_DOCTYPE = "<!DOCTYPE topic PUBLIC \"-//OASIS//DTD LIGHTWEIGHT DITA Topic//EN\" \"topic.dtd\">\n";
	/**
	 * The doctypes for DITA structures, by root element name.
	 */
	private static final Map<String, String> DOCTYPES_BY_ROOT = new HashMap<String, String>();
	static {
		DOCTYPES_BY_ROOT.put("topic", "<!DOCTYPE topic PUBLIC \"-//OASIS//DTD DITA Topic//EN\" \"topic.dtd\">\n");
		DOCTYPES_BY_ROOT.put("dita", "<!DOCTYPE dita PUBLIC \"-//OASIS//DTD DITA Composite//EN\" \"ditabase.dtd\">\n");
		DOCTYPES_BY_ROOT.put("task", "<!DOCTYPE task PUBLIC \"-//OASIS//DTD DITA Task//EN\" \"task.dtd\">\n");
		DOCTYPES_BY_ROOT.put("concept", "<!DOCTYPE concept PUBLIC \"-//OASIS//DTD DITA Concept//EN\" \"concept.dtd\">\n");
		DOCTYPES_BY_ROOT.put("reference", "<!DOCTYPE reference PUBLIC \"-//OASIS//DTD DITA Reference//EN\" \"reference.dtd\">\n");
	}
	
	/**
	 * Used for HTML rendering. This is null if it was not initialized properly.
	 */
	private Method htmlFragmentMethod = null;
	/**
	 * Used for structure detection. This is null if it was not initialized properly.
	 */
	private Method structureMethod = null;

	/**
	 * Retrieves the singleton instance of this class. The instances is created
	 * the first time this method is called. Synchronized because the instance
	 * creation process is not thread safe.
	 * 
	 * @return The singleton instance of this class.
	 */
	public static synchronized MarkdownToDitaConverter getInstance() {
		if (instance == null) {
			instance = new MarkdownToDitaConverter();
		}
		
		return instance;
	}

	/**
	 * Constructor, not public because the class follows the singleton pattern,
	 * and it should be instantiated only by the {@link #getInstance()} method.
	 */
	private MarkdownToDitaConverter() {
		String libFolder= getLibFolder();
		File driverJar= findJar(libFolder, DRIVER_JAR_PATTERN);
		File backMappingJar= findJar(libFolder, BACKMAPPING_JAR_PATTERN);
		ditaOtDirectory= LibraryPaths.getDitaOtDirectory();
		logger.debug("Working with DitaOT folder:" + ditaOtDirectory);
				
		// Try initializing with backmapping enabled
		converterLoader= createClassLoader(ditaOtDirectory, driverJar, backMappingJar);
		// Probe backmapping with the backmapping jar on the class path. If the probe fails or
		// reports false, the loader is rebuilt with only the driver jar.
		htmlBackMappingEnabled= isHtmlBackMappingEnabled(converterLoader);
		if (! htmlBackMappingEnabled) {
			// Fallback to no backmapping
			converterLoader= createClassLoader(ditaOtDirectory, driverJar);
		}

		// Pre-load the converter main class and some conversion methods.
		ClassLoader oldContextLoader= Thread.currentThread().getContextClassLoader();
		Class converterClass;
		try {
			// The converter may look up classes through the context loader, so it is pointed at
			// the converter loader for loading and restored in finally.
			Thread.currentThread().setContextClassLoader(converterLoader);
			converterClass= converterLoader.loadClass(CONVERTER_CLASS_NAME);
			this.converterClass= converterClass;
			htmlFragmentMethod= converterClass.getMethod("getHTMLFragment", String.class, boolean.class, String.class);

			// Try loading the structure method. It might not exist.
			try {
				Class structureClass= converterLoader.loadClass(STRUCTURE_CLASS_NAME);
				structureMethod= structureClass.getMethod("findMarkdownStructure", String.class);
			} catch (ClassNotFoundException e) {
				// The structure method is missing.
				logger.debug(e, e);
			} catch (NoSuchMethodException e) {
				// The structure method is missing.
				logger.debug(e, e);
			} catch (LinkageError e) {
				// The structure method is missing.
				logger.debug(e, e);
			}
		} catch (Throwable t) {
			// On any failure here htmlFragmentMethod stays null, so rendering later yields an
			// empty body or null, and the error is kept in initErrors.
			logger.error(t, t);
			initErrors.add(t);
		} finally {
			Thread.currentThread().setContextClassLoader(oldContextLoader);
		}
	}

	/**
	 * Find the first file from the given folder matching the given pattern.
	 * 
	 * @param directory
	 *        A directory where to search.
	 * @param pattern
	 *        The matching pattern.
	 * @return The found file or a <code>null</code> value.
	 */
	private File findJar(String directory, String pattern) {
		File result= null;
		FilenameFilter filter= new PatternFilenameFilter(pattern);
		File libFolder= new File(directory);
		File[] files= libFolder.listFiles(filter);
		// listFiles returns null when the folder is missing or not a directory. With several
		// matches, the first in listing order is taken, and that order is unspecified.
		if (files == null || files.length == 0) {
			String message= "Could not find JAR matching pattern: " + pattern + " in folder: " + directory;
			logger.warn(message);
		} else {
			result = files[0];
		}
		return result;
	}

	/**
	 * Retrieve the path of the folder where converter libraries are located.
	 * 
	 * @return The folder path.
	 */
	private String getLibFolder() {
		// The system property overrides the default library folder; the fallback is logged as an
		// error but still used.
		String foldPath= System.getProperty("com.valtevik.editor.lib.dir");
		if (foldPath == null) {
			foldPath= Resource.getLibDir().getAbsolutePath();
			logger.error("Libraries folder not properly set up.");
		}
		return foldPath;
	}

	/**
	 * Find the structure offsets of the given Markdown.
	 * 
	 * @param markdown The Markdown text.
	 * @return The structure offsets or <code>null</code>.
	 */
	public int[] findStructureOffsets(String markdown) {
		int[] result= null;
		if (structureMethod != null) {
			ClassLoader oldContextLoader= Thread.currentThread().getContextClassLoader();
			try {	
				Thread.currentThread().setContextClassLoader(converterLoader);
				result= (int[]) structureMethod.invoke(null, markdown);
			} catch(InvocationTargetException e) {
				Throwable cause= e.getCause();
				// A LinkageError disables structure detection for the rest of the session. Other
				// exceptions thrown by the converter only make this call return null.
				if (cause instanceof LinkageError) {
					// The structure method can no longer be used.
					structureMethod= null;
					logger.warn(cause, cause);
				} else if (logger.isDebugEnabled()){
					logger.debug(cause, cause);
				}
			} catch (Throwable e) {
				// Reflection failures, such as an illegal argument or access, also disable
				// structure detection permanently.
				structureMethod= null;
				logger.warn(e, e);
			} finally {
				Thread.currentThread().setContextClassLoader(oldContextLoader);
			}
		}
		return result;
	}

	/**
	 * Render the Markdown in the given text into HTML.
	 * 
	 * @param mdText  Markdown text.
	 * @return The HTML text.
	 */
	public String renderHtml(String mdText) {
		return renderHtmlAt(mdText, false, null);
	}
	
	/**
	 * Render the Markdown in the given text into HTML.
	 * 
	 * @param mdText  Markdown text.
	 * @param generateIds <code>true</code> to generate unique ID for the headers elements.
	 * @param baseUrl The URL of the markdown document.
	 * @return The HTML as a text.
	 */
	public synchronized String renderHtmlAt(String mdText, boolean generateIds, String baseUrl) {
		return renderHtmlOptions(mdText, generateIds, baseUrl, true);
	}
	
	/**
	 * Render the Markdown in the given text into the corresponding XHTML format.
	 * 
	 * @param mdText  Markdown text.
	 * @param generateIds <code>true</code> to generate unique ID for the headers elements.
	 * @param baseUrl The URL of the markdown document.
	 * @param mayProduceErrors <code>false</code> to avoid producing error messages but return null
	 * if there is a problem. <code>true</code> to try to produce the HTML with errors
	 * included.
	 * @return The XHTML as a text or <code>null</code> if there is a problem and errors may not be produced.
	 */
	public synchronized String renderHtmlOptions(String mdText, boolean generateIds, String baseUrl, boolean mayProduceErrors) {
		return renderHtmlDocument(mdText, generateIds, baseUrl, mayProduceErrors, false);
	}
	
	/**
	 * Render the Markdown in the given text into the corresponding XHTML format.
	 * 
	 * @param mdText  Markdown text.
	 * @param generateIds <code>true</code> to generate unique ID for the headers elements.
	 * @param baseUrl The URL of the markdown document.
	 * @param mayProduceErrors <code>false</code> to avoid producing error messages but return null
	 * if there is a problem. <code>true</code> to try to produce the HTML with errors included.
	 * @param serialize <code>true</code> to convert the comments of the serialized HTML.
	 * @return The XHTML as a text or <code>null</code> if there is a problem and errors may not be produced.
	 */
	public synchronized String renderHtmlDocument(
			String mdText,
			boolean generateIds,
			String baseUrl,
			boolean mayProduceErrors,
			boolean serialize) {
		String html= "";
		ClassLoader oldContextLoader= Thread.currentThread().getContextClassLoader();
		try {
			// Make sure the priority is given to classes defined in the converter classloader.
			Thread.currentThread().setContextClassLoader(converterLoader);
	
			StringBuilder docBuilder= new StringBuilder();
			docBuilder.append("<html" + ">\n"
									+"<head></head>\n"
									+"<body" + ">\n");
			// Blank Markdown or a missing render method gives null when errors are not allowed.
			// Otherwise it gives a document with an empty body.
			if (mdText.trim().isEmpty() || htmlFragmentMethod == null) {
				if (! mayProduceErrors) {
					return null;
				}
			} else {
				try {
					Object result = htmlFragmentMethod.invoke(null, mdText, generateIds, baseUrl);
					docBuilder.append(result);
				} catch (Throwable t) {
					if (mayProduceErrors) {
						// With errors allowed, the stack trace is placed inside the body in place
						// of the fragment.
						docBuilder.append("\n" + "<pre" + ">\n");
						StringWriter sw= new StringWriter();
						t.printStackTrace(new PrintWriter(sw));
						docBuilder.append(sw.toString());
						docBuilder.append("\n</pre>");
						logger.error(t, t);
					} else {
						return null;
					}
				}
			}
			docBuilder.append("\n" + "</body" + ">" + "\n" + "</html" + ">");
			
			try {
				html = XmlSerializer.serialize(new InputSource(new StringBuilderReader(docBuilder)), true, !generateIds);
				if (serialize) {
				html = CommentConverter.commentsToProcessingInstructions(html);
			}
			} catch (TransformerException e) {
				if (logger.isDebugEnabled()) {
					logger.debug(e, e);
				}
				if (mayProduceErrors) {
					// If serialization fails, the unserialized wrapper text is returned as is.
					html = docBuilder.toString();
				} else {
					return null;
				}
			}
		} finally {
			Thread.currentThread().setContextClassLoader(oldContextLoader);
		}

		return html;
	}
	
  /**
   * lwXml selects the LwDITA reader, which falls back to the DITA reader; the converter class is
   * reloaded from the given loader on each call.
   */
  private synchronized XMLReader createReader(ClassLoader loader, boolean lwXml, boolean addBackMapping, String ditaOtPath) throws Exception {
    Class md = loader.loadClass(CONVERTER_CLASS_NAME);

    XMLReader reader;

    if (lwXml) {
      reader = createLwDitaReader(loader, md, lwXml, addBackMapping, ditaOtPath);
    } else {
      reader = createDitaReader(loader, md, lwXml, addBackMapping, ditaOtPath);
    }

    return reader;
  }

  private final XMLReader createLwDitaReader(
      ClassLoader loader,
      Class md,
      boolean lwXml,
      boolean addBackMapping,
      String ditaOtPath) throws Exception {
    XMLReader reader = null;
    Method createMDToLwDITAXmlReaderWithBackmapping = null;
    Method createMDToLwDITAXmlReader;

    try {
			// The backmapping reader is used only when the loader reported support and the caller
			// asked for it; otherwise the plain reader is built.
			if (! ditaBackMappingEnabled || ! addBackMapping) {
				createMDToLwDITAXmlReader = md.getMethod("createMDToLwDITAXmlReader");
				reader = (XMLReader) createMDToLwDITAXmlReader.invoke(null);
			} else {
				createMDToLwDITAXmlReaderWithBackmapping = md.getMethod("createMDToLwDITAXmlReaderWithBackmapping", String.class);
				reader = (XMLReader) createMDToLwDITAXmlReaderWithBackmapping.invoke(null, ditaOtPath);
			}
			
    } catch (Throwable ex) {
      if(logger.isDebugEnabled()) {
        logger.debug(ex, ex);
      }
    }

    // If the LwDITA reader cannot be created, for example because the method is missing, a plain
    // DITA reader is used. An lwXml request can then yield DITA markup, though the doctype added
    // later is still the lightweight one.
    if (reader == null) {
      reader = createDitaReader(loader, md, lwXml, addBackMapping, ditaOtPath);
    }
    
    return reader;
  }

  private final XMLReader createDitaReader(
      ClassLoader loader,
      Class md,
      boolean lwXml,
      boolean addBackMapping,
      String ditaOtPath) throws ClassNotFoundException, NoSuchMethodException,
      SecurityException, IllegalAccessException, IllegalArgumentException,
      InvocationTargetException {
    XMLReader reader;
    Method createMDToDITAXmlReader = null;
    Method createMDToDITAXmlReaderWithBackmapping = null;
    if (!ditaBackMappingEnabled || !addBackMapping) {
      createMDToDITAXmlReader = md.getMethod("createMDToDITAXmlReader");
      reader = (XMLReader) createMDToDITAXmlReader.invoke(null);
    } else {
      // The interface is loaded through the given loader so the proxy's type matches the parameter
      // type of the converter method.
      Class eop = loader.loadClass("com.valtevik.md.ExternalOptionProvider");
      Object externalOptionProviderImpl = createOptionProvider(loader, lwXml, eop);
      createMDToDITAXmlReaderWithBackmapping = md.getMethod("createMDToDITAXmlReaderWithBackmapping",
          String.class,
          eop);
      reader = (XMLReader) createMDToDITAXmlReaderWithBackmapping.invoke(null,
          ditaOtPath,
          externalOptionProviderImpl);
    }
    return reader;
  }
  
	/**
	 * Adds a feature on the XMLReader object for retrieving comments on the document.
	 */
	private static void enableCommentsAsPi(XMLReader reader) {
		try {
			// Readers that do not know this feature keep converting with comments left as
			// comments.
			reader.setFeature(COMMENTS_AS_PI_FEATURE, true);
      } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
        if(logger.isDebugEnabled()) {
          logger.debug(e + "", e);
        }
      }
    }

  private static Object createOptionProvider(ClassLoader loader, boolean lwXml, Class eop) {
    // The proxy implements the converter's own ExternalOptionProvider interface, loaded through
    // the same loader. It answers only shouldCorrectHeadingLevels; every other method returns
    // null.
    return Proxy.newProxyInstance(loader, new Class[] {eop}, new InvocationHandler() {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Boolean result = null;
        if ("shouldCorrectHeadingLevels".equals(method.getName())) {
          String ditaOTDirProp = Options.getInstance().getStringProperty("dita.ot.directory");
          String ot = EditorVariables.expandEditorVariables(ditaOTDirProp, null);
          // Options are read at each call, so heading levels are corrected only for full DITA
          // output and only while the configured DITA-OT folder currently exists.
          result = !lwXml && FileLocator.locateFile(ot).exists();
        }

        return result;
      }
    });
  }

  /**
   * Reads the file with its detected encoding. An I/O failure always throws ErrorListException,
   * even when mayProduceErrors is true.
   */
  public synchronized String convertFile(File mdFile, boolean mayProduceErrors, boolean lwXml) throws ErrorListException {
    try {
      BufferedReader reader = EncodingDetector.getInstance().createReader(mdFile);
      CharSequence mdText = IOUtil.read(reader);
      return convertDocument(mdText.toString(), mayProduceErrors, lwXml, false, null);
    } catch (IOException e) {
      DocumentPositionedInfo dpi = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage());
      dpi.setEngineName(ENGINE_NAME);
      List<DocumentPositionedInfo> errorList = new ArrayList<DocumentPositionedInfo>(1);
      errorList.add(dpi);
      throw new ErrorListException(errorList);
    }
  }

  /**
   * 
   * @param mdText text to be converted
   * @param mayProduceErrors <code>true</code> to return an error document in case of a conversion issue,
   * <code>false</code> to throw an ErrorListException.
   * @param lwXml On true, the produced document will be conform to the LwDITA grammar.
   * @return The result of the conversion.
   * @throws ErrorListException If the conversion fails and <code>mayProduceErrors</code> is false. 
   */
  public synchronized String convertText(String mdText, boolean mayProduceErrors, boolean lwXml) throws ErrorListException {
    return convertDocument(mdText, mayProduceErrors, lwXml, false, null);
  }

  /**
   * Converts a Markdown input and to DITA or lightweight DITA.
   * 
   * @param mdText The Markdown input.
   * @param mayProduceErrors <code>true</code> to return an error document in case of a conversion
   *          issue. <code>false</code> to throw an ErrorListException containing all the
   *          errors in case of a conversion issue.
   * @param lwXml <code>true</code> to convert to lightweight DITA.
   * @param addBackMapping If true, backmapping data will be added in the produced DITA document if
   *          the backmapping is supported.
   * @param baseURL The URL of the Markdown file being converted. It can be null.
   * @return The converted document text. If <code>mayProduceErrors</code> is true, errors might be
   *         part of the converted document too.
   * @throws ErrorListException In case of a conversion issue and <code>mayProduceErrors</code> is
   *           false.
   */
  public synchronized String convertDocument(
      String mdText,
      boolean mayProduceErrors,
      boolean lwXml,
      boolean addBackMapping,
      String baseURL) throws ErrorListException {
    return runConversion(
        mdText,
        mayProduceErrors,
        lwXml,
        addBackMapping,
        baseURL,
        false);
  }

  /**
   * Converts a Markdown input and to DITA or lightweight DITA.
   * 
   * @param mdText The Markdown input.
   * @param mayProduceErrors <code>true</code> to return an error document in case of a conversion
   *          issue. <code>false</code> to throw an ErrorListException containing all the
   *          errors in case of a conversion issue.
   * @param lwXml <code>true</code> to convert to lightweight DITA.
   * @param addBackMapping If true, backmapping data will be added in the produced DITA document if
   *          the backmapping is supported.
   * @param baseURL The URL of the Markdown file being converted. It can be null.
   * @param commentsAsPi <code>true</code> to treat comments as processing-instruction.
   * @return The converted document text. If <code>mayProduceErrors</code> is true, errors might be
   *         part of the converted document too.
   * @throws ErrorListException In case of a conversion issue and <code>mayProduceErrors</code> is
   *           false.
   */
  public synchronized String runConversion(
      String mdText,
      boolean mayProduceErrors,
      boolean lwXml,
      boolean addBackMapping,
      String baseURL,
      boolean commentsAsPi) throws ErrorListException {
    String result = "";

    List<DocumentPositionedInfo> errors = new ArrayList<>();
    // Carriage returns are deleted rather than converted: "a\r\nb" becomes "a\nb", but a lone CR
    // as in "a\rb" becomes "ab".
    String newMdText = mdText.replace("\r", "");

    // A one-element array lets the anonymous filter hand the first element's local name back to
    // this method.
    final String[] rootElemHolder = new String[1];
    ClassLoader oldContextLoader = Thread.currentThread().getContextClassLoader();

    // Refresh first so a changed DITA-OT folder option takes effect for this conversion.
    refreshConverterLoader();

    // Whitespace-only input runs no conversion and collects no errors, so the method returns "".
    if (!newMdText.trim().isEmpty()) {
      try {
        Thread.currentThread().setContextClassLoader(ditaOtLoader);

        XMLReader reader = createReader(ditaOtLoader, lwXml, addBackMapping, baseURL);
        if (reader != null) {
          if (commentsAsPi) {
            enableCommentsAsPi(reader);
          }

          reader.setErrorHandler(new ErrorCollector(errors));
          StringWriter writer = new StringWriter();
          TransformerFactory.newInstance().newTransformer().transform(
              new SAXSource(createTagCapturingFilter(rootElemHolder, reader), new InputSource(new StringReader(newMdText))),
              new StreamResult(writer));
          result = writer.toString();
        }
      } catch (Throwable t) {
        if (logger.isDebugEnabled()) {
          logger.debug(t, t);
        }
        
        // Unwrap one level so the converter's own message is reported instead of the reflection or
        // transformer wrapper.
        Throwable cause = t.getCause();
        if (cause != null) {
        	t = cause;
        }
        
        DocumentPositionedInfo dpi = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, t.getMessage());
        dpi.setEngineName(ENGINE_NAME);
        errors.add(dpi);
      } finally {
        Thread.currentThread().setContextClassLoader(oldContextLoader);
      }
    }
    
    // A non-empty result wins: warnings and recoverable errors collected along the way are
    // dropped.
    if (!result.isEmpty()) {
      try {
        // The editor state is built once, from the first call's base URL, and then reused for
        // every later document whatever its URL.
        if (cachedEditorState == null) {
          EditorState editorState = null;
          URL url;
          if (baseURL != null) {
            URL baseU = new URL(baseURL);
            URL parent = URLUtil.getParentURL(baseU);
            url = new URL(parent, URLUtil.extractFileName(baseURL) + ".dita");
          } else {
            url = URLUtil.correct(new File("test.dita"));
          }
          DocumentStateLoader.LoadedDocumentState loadedState = 
              DocumentStateLoader.load(
                new StringReader("<!DOCTYPE dita PUBLIC \"-//OASIS//DTD DITA Composite//EN\" \"ditabase.dtd\">\n<dita/>"), url);
          if (loadedState != null) {
            editorState = loadedState.getEditorState();
            cachedEditorState = editorState;
          }
        }
        
        // If pretty-printing fails or the base URL is malformed, the catch blocks below keep the
        // text produced so far, and post-processing is skipped.
        result = PrettyPrinter.prettyPrint(
            new StringReader(result), 
            cachedEditorState,
            new IndentOptions(), 
            Options.getInstance().getBooleanProperty("editor.detect.indent.on.open"), 
            Options.getInstance().getBooleanProperty("editor.detect.line.width.on.open"),
            "",
            "\n");
        result = postProcess(baseURL, result, lwXml);
      } catch (PrettyPrintException e) {
      } catch (MalformedURLException e) {
      }
      
      // The doctype goes right before the first "<" + root name. With lwXml it is always the
      // lightweight topic doctype; otherwise only the roots in DOCTYPES_BY_ROOT get one, so a root
      // such as "map" gets none.
      int ind = result.indexOf("<" + rootElemHolder[0]);
      // Add doctype if missing
      if (ind != -1 && ! result.contains("<!DOCTYPE ")) {
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(result.substring(0, ind));
        if (lwXml) {
        	resultBuilder.append(DITA_TOPIC_DOCTYPE);
        } else {
        	if (DOCTYPES_BY_ROOT.containsKey(rootElemHolder[0])) {
        	    resultBuilder.append(DOCTYPES_BY_ROOT.get(rootElemHolder[0]));
        	}
		}
        resultBuilder.append(result.substring(ind));
        result = resultBuilder.toString();
      }
    } else if (!errors.isEmpty()) {
      if (mayProduceErrors) {
        String firstErrorMessage = errors.get(0).getMessage();
        // A missing message, or the literal text "null", leaves an empty paragraph in the error
        // topic.
        if (firstErrorMessage == null || "null".equalsIgnoreCase(firstErrorMessage.trim())) {
          firstErrorMessage = "";
        }
        result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE topic PUBLIC \"-//OASIS//DTD "
            + (lwXml ? "LIGHTWEIGHT " : "")
            + "DITA Topic//EN\" \"topic.dtd\">\n<topic id=\"markdown_2_dita_failed\">\n"
            + "  <title>The conversion to "
            + (lwXml ? "XML-based Lightweight DITA" : "DITA") + " failed</title>\n"
            + "  <body>\n    <p>" + firstErrorMessage + "</p>\n  </body>\n</topic>\n";
      } else {
        // Reached only with no output; all collected errors go to the caller.
        throw new ErrorListException(errors);
      }
    }
    return result;
  }

  private static final String postProcess(String systemId, String result, boolean lwXml) {
    try {
      String refString = "http://www.valtevik.com/ns/preview/postprocess/" + (lwXml ? "lwdita" : "dita");
      Source source = CatalogResolverFactory.getURIResolver().resolve(refString, systemId);
      // Post-processing runs only when the catalog maps the reference URI to another location.
      // Without a mapping the resolver returns the same ID and the text is left unchanged.
      if (source != null && !refString.equals(source.getSystemId())) {
        StringWriter writer = new StringWriter();
        InputSource ms = new InputSource(new StringReader(result));
        ms.setSystemId(systemId);
        new TransformerFactoryImpl().newTransformer(source).transform(
            new SAXSource(ms),
            new StreamResult(writer));
        result = writer.toString();
      }
    } catch (TransformerException e1) {
      // On a transform failure the logged error is all that happens, and the input text is
      // returned as is.
      logger.error(e1, e1);
    }
    return result;
  }

  /**
   * Filter for returning the name of the DITA root element and for making sure that additional
   * namespace associated to DITA elements for making the document DITA-like are not written in the
   * final document.
   * 
   * @param rootElemHolder Array storing the root element.
   * @param reader The converter's XML reader.
   * @return The filter above the reader.
   */
  private XMLReader createTagCapturingFilter(final String[] rootElemHolder, XMLReader reader) {
    XMLFilterImpl filter = new XMLFilterImpl(reader) {
      
      @Override
      public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // The ditaarch prefix mapping is dropped so its namespace declaration is not written to
        // the output.
        if (!"ditaarch".equals(prefix)) {
          super.startPrefixMapping(prefix, uri);
        }
      }
      
      @Override
      public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (rootElemHolder[0] == null) {
          rootElemHolder[0] = localName;
        }
        
        //Remove attributes that could have been added to the elements by the markdown-converter artifact.
        AttributesImpl newAttrs = new AttributesImpl();
        if (atts != null) {
          newAttrs.setAttributes(atts);
          // Iterate from the end because removeAttribute shifts every later index down by one; a
          // forward loop would skip the attribute after each one removed.
          for (int i = newAttrs.getLength() - 1; i >= 0; i--) {
            String lName = newAttrs.getLocalName(i);
            // DITA attributes added for making the output DITA compliant.
            if ("class".equals(lName) || "domains".equals(lName) || "specializations".equals(lName)
                || "DITAArchVersion".equals(lName)) {
              // Remove them
              newAttrs.removeAttribute(i);
            }
          }
        }
        super.startElement(uri, localName, qName, newAttrs);
      }
    };
    return filter;
  }
  
  private void refreshConverterLoader() {
    String ditaOTDirProp = Options.getInstance().getStringProperty("dita.ot.directory");
    String newDitaOtFolder = EditorVariables.expandEditorVariables(ditaOTDirProp, null);
    // A different expanded folder than last time resets the loader before it is rebuilt below.
    if (!newDitaOtFolder.equals(lastDitaOtDirectory)) {
      lastDitaOtDirectory = newDitaOtFolder;
      ditaOtLoader = null;
    }
 
  	try {
    	// If the configured DITA-OT folder is the one used at startup, the startup loader and its
    	// HTML backmapping flag are reused. Any other folder makes every conversion build and
    	// probe a new loader, even when the option has not changed since the last call.
    	if (new File(newDitaOtFolder).getCanonicalFile().equals(new File(ditaOtDirectory).getCanonicalFile())) {
    		ditaOtLoader = converterLoader;
    		ditaBackMappingEnabled = htmlBackMappingEnabled;
    	} else {
        String libFolder= getLibFolder();
        File driverJar= findJar(libFolder, DRIVER_JAR_PATTERN);
        File backMappingJar= findJar(libFolder, BACKMAPPING_JAR_PATTERN);
        ClassLoader newLoader = createClassLoader(newDitaOtFolder, driverJar, backMappingJar);
        
        ditaBackMappingEnabled= isDitaBackMappingEnabled(newLoader);
        if (! ditaBackMappingEnabled) {
        	newLoader = createClassLoader(newDitaOtFolder, driverJar);
        }

        try {
            // Check that a reader can be created with the new loader.
        	createReader(newLoader, false, ditaBackMappingEnabled, null);
        	ditaOtLoader = newLoader;
        } catch (Throwable t) {
        	logger.warn(t, t);
        	// Revert!
        	ditaOtLoader = converterLoader;
      }
    	}
   	} catch (IOException e) {
    	// Canonicalizing either folder failed, so conversion uses the startup loader.
    	// ditaBackMappingEnabled keeps whatever value it had.
    	ditaOtLoader = converterLoader;
	}
	}
	
	/**
	 * URL order is: the found extra jars, plugins/org.lwdita/lib, lib/saxon, then lib.
	 */
	private static ClassLoader createClassLoader(String ditaOtDirectory, File... extraJars) {
		List<URL> jarsList= new ArrayList<URL>();
		if (extraJars != null) {
			for (int i= 0; i < extraJars.length; i++) {
				// Jars that were not found are passed as null and skipped; a jar whose URL cannot
				// be formed is dropped silently.
				if (extraJars[i] != null) {
					try {
						jarsList.add(URLUtil.correct(extraJars[i]));
					} catch (MalformedURLException e) {
					}
				}
			}
		}
		String path= new File(ditaOtDirectory, "plugins/org.lwdita/lib").getAbsolutePath();
		LibraryPaths.addJarsFromDirectory(new File(path), jarsList);
		LibraryPaths.addJarsFromDirectory(new File(ditaOtDirectory, "lib/saxon"), jarsList);
		LibraryPaths.addJarsFromDirectory(new File(ditaOtDirectory, "lib"), jarsList);
		return ClassLoaderManager.getInstance().requestClassLoader(
				MarkdownToDitaConverter.class.getClassLoader(),
				jarsList.toArray(new URL[0]),
				3);
	}

	/**
	 * Any failure, including a missing class or method, counts as backmapping disabled.
	 */
	private static boolean isHtmlBackMappingEnabled(ClassLoader loader) {
		boolean result= false;
		ClassLoader oldContextLoader= Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(loader);
			Class mainClass= loader.loadClass(CONVERTER_CLASS_NAME);
			Method method = mainClass.getMethod("isHTMLBackMappingEnabled");
			Object enabled= method.invoke(null);
			result= (Boolean) enabled; 
		} catch (Throwable t) {
			logger.error(t, t);
		} finally {
			Thread.currentThread().setContextClassLoader(oldContextLoader);
		}
		return result;
	}
	
  /**
   * Any failure, including a missing class or method, counts as backmapping disabled.
   */
  private static boolean isDitaBackMappingEnabled(ClassLoader loader) {
    boolean result = false;
    ClassLoader oldContextLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(loader);
      Class mainClass = loader.loadClass(CONVERTER_CLASS_NAME);
      Method method = mainClass.getMethod("isDITABackMappingEnabled");
      Object enabled = method.invoke(null);
      result = (Boolean) enabled;
    } catch (Throwable t) {
      logger.error(t, t);
    } finally {
      Thread.currentThread().setContextClassLoader(oldContextLoader);
    }
    return result;
  }
	
	/**
	 * Collects parser problems into the shared list. Warnings and errors let the conversion
	 * continue. A fatal error is recorded and rethrown, so the conversion's catch block records it
	 * a second time.
	 */
	private static class ErrorCollector implements ErrorHandler {
		private List<DocumentPositionedInfo> errors;
		public ErrorCollector(List<DocumentPositionedInfo> errors) {
			this.errors = errors;
		}
		@Override
		public void warning(SAXParseException e) throws SAXException {
			if (logger.isDebugEnabled()) {
				logger.debug(e, e);
			}
			DocumentPositionedInfo dpi = new DocumentPositionedInfo(
					DocumentPositionedInfo.SEVERITY_WARN,
					e.getMessage(),
					null,
					e.getLineNumber(),
					e.getColumnNumber());
			dpi.setEngineName(ENGINE_NAME);
			errors.add(dpi);
		}
		@Override
		public void error(SAXParseException e) throws SAXException {
			if (logger.isDebugEnabled()) {
				logger.debug(e, e);
			}
			DocumentPositionedInfo dpi = new DocumentPositionedInfo(
					DocumentPositionedInfo.SEVERITY_ERROR,
					e.getMessage(),
					null,
					e.getLineNumber(),
					e.getColumnNumber());
			dpi.setEngineName(ENGINE_NAME);
			errors.add(dpi);
		}
		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			if (logger.isDebugEnabled()) {
				logger.debug(e, e);
			}
			DocumentPositionedInfo dpi = new DocumentPositionedInfo(
					DocumentPositionedInfo.SEVERITY_FATAL,
					e.getMessage(),
					null,
					e.getLineNumber(),
					e.getColumnNumber());
			dpi.setEngineName(ENGINE_NAME);
			errors.add(dpi);
			// Rethrowing stops the transform; the Throwable reaches runConversion's catch block.
			throw e;
		}
	}
}
