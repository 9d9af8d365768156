/*
 * Runs Chemistry PDF generation through the ANT build file tools/chemistry/build_chemistry.xml.
 * createScenario builds a default ChemistryScenario, and updateScenario pins the build file and
 * the console option on every scenario it updates. After the parent's setup, configureTransformer
 * passes the memory limit, the PDF/UA flag, the catalogs, an optional extra classpath and the
 * located executable script. When framework CSSs are on, it also passes a quoted CSS URL list
 * taken from the editor's descriptors, with any preset CSS appended last.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.chemistry;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.CssGroupUtil;
import ro.dalvetec.ecss.persistance.CSSDescriptorPO;
import ro.dalvetec.exml.editor.UrlEditorContext;
import ro.dalvetec.exml.editor.xmleditor.EditorComponent;
import ro.dalvetec.exml.editor.xmleditor.EditorContext;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.ANTScenario;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.ANTTransformer;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSGroup;
import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSResource;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.catalogresolver.CatalogsUtil;

public class ChemistryTransformer extends ANTTransformer {
  private static final Logger log =
      LoggerFactory.getLogger(ChemistryTransformer.class.getName());
  private static final String BUILD_FILE_PATH = "tools/chemistry/build_chemistry.xml";

  @Override
  public Scenario createScenario(String frameworkName) {
    ChemistryScenario sc = new ChemistryScenario(frameworkName);
    // The values stay as editor-variable placeholders here; configureTransformer expands the input
    // URL only when it needs it.
    sc.setInputXMLURL("${currentFileURL}");
    sc.setOutputSystemId("${cfd}/${cfn}.pdf");
    sc.setWorkingDir("${oxygenInstallDir}");
    sc.setBuildFilePath("tools/chemistry/build_chemistry.xml");
    sc.setJVMArgs("-Xmx256m");
    sc.setDefaultScenario(true);
    sc.setOpenInBrowser(true);
    sc.setShouldUseFrameworkCSSs(true);
    return sc;
  }

  @Override
  protected void updateScenario(ANTScenario scenario) {
    // The parent runs first, so the build file path set after it replaces whatever the scenario
    // carried.
    super.updateScenario(scenario);
    scenario.setShowConsoleAlways(Options.getInstance()
        .getBooleanProperty("chemistry.always.show.console.enabled"));
    scenario.setBuildFilePath("tools/chemistry/build_chemistry.xml");
  }

  @Override
  protected void configureTransformer(Transformer transformer, Scenario scenario, EditorComponent editor) {
    super.configureTransformer(transformer, scenario, editor);
    // The integer option is sent as text, so 512 becomes "512".
    int mem = Options.getInstance().getIntegerProperty("chemistry.memory");
    String pathToCgmPluginUrl = System.getProperty("com.valtevik.path.to.cgm.plugin.url");
    transformer.setParameter("maxAllowedMemory", String.valueOf(mem));
    transformer.setParameter("pdfUA", String.valueOf(Options.getInstance()
        .getBooleanProperty("chemistry.pdf-A-1b.output.enabled")));
    String catalogFiles = CatalogsUtil.getCatalogs(Options.getInstance(), false, true);
    transformer.setParameter("catalogs", catalogFiles);
    if (pathToCgmPluginUrl != null) {
      try {
        // Lists only the regular files directly inside the lib folder under the plugin URL and
        // keeps names ending in .jar in any case. It then joins their absolute paths, with forward
        // slashes, using the path separator; on Windows, a.jar and B.JAR give
        // "C:/p/lib/a.jar;C:/p/lib/B.JAR". A folder with no jars yields an empty string.
        transformer.setParameter("extra.classpath", Files
            .list(Paths.get(new URI(pathToCgmPluginUrl)).resolve("lib"))
            .filter(Files::isRegularFile)
            .filter(path -> path.getFileName().toString().toLowerCase().endsWith(".jar"))
            .map(path -> path.toAbsolutePath().toString().replace('\\', '/'))
            .collect(Collectors.joining(System.getProperty("path.separator"))));
      } catch (URISyntaxException | IOException e) {
        // A malformed URI or an unreadable folder is only logged; extra.classpath stays unset and
        // configuration goes on.
        log.error(String.valueOf(e), e);
      }
    }
    String executableScript = ChemistryExecutableLocator.getExecutablePath();
    if (executableScript != null) {
      transformer.setParameter("executableScript", executableScript);
    }
    if (scenario instanceof ChemistryScenario && ((ChemistryScenario)scenario)
        .shouldUseFrameworkCSSs()) {
      String xmlURL = scenario.getInputXMLURL();
      URL editorLocation = editor.getEditorLocation();
      String editorLocationStr = editorLocation != null ? editorLocation.toExternalForm() : null;
      // The URL is expanded against the editor's location. When it no longer equals that location,
      // including when the editor has none, a UrlEditorContext for the expanded URL supplies the
      // CSS descriptors instead of the open editor.
      String expandedXmlURL = EditorVariables.expandEditorVariables(xmlURL, editorLocationStr);
      EditorContext editorToUse = editor;
      if (!expandedXmlURL.equals(editorLocationStr)) {
        editorToUse = new UrlEditorContext(URLUtil.convertToURL(expandedXmlURL), true);
      }

      applyCssParameters(expandedXmlURL, transformer, editorToUse);
    }

  }

  /**
   * Builds the cssURL value with the framework CSS URLs first, then any value already in cssURL,
   * each quoted and followed by a space. For framework a.css and preset x.css the result is
   * "'a.css' 'x.css' ". The value is written back only when it is non-empty and differs from the
   * preset.
   */
  private static void applyCssParameters(String editedFileURL, Transformer transformer, EditorContext editor) {
    StringBuilder sb = new StringBuilder();
    CSSDescriptorPO[] cssDescriptors = removeDataUrls(editor.getCSSDescriptors());
    appendCssUrls(sb, cssDescriptors, editedFileURL);
    String initialCssOverride = (String)transformer.getParameter("cssURL");
    if (initialCssOverride != null && !initialCssOverride.isEmpty()) {
      appendQuoted(sb, initialCssOverride);
    }
    String cssUrls = sb.toString();
    if (!cssUrls.isEmpty() && !cssUrls.equals(initialCssOverride)) {
      transformer.setParameter("cssURL", sb.toString());
    }
  }

  /**
   * Groups the descriptors, keeps the groups CssGroupUtil selects and appends every URL of each,
   * after expanding editor variables and resolving against the edited file. Null descriptors or no
   * groups append nothing.
   */
  static void appendCssUrls(StringBuilder sb, CSSDescriptorPO[] cssDescriptors, String editedFileURL) {
    if (cssDescriptors != null) {
      List<CSSGroup> groups = CssGroupUtil.createGroups(cssDescriptors);
      if (groups != null && !groups.isEmpty()) {
        Iterator<?> groupsIterator = CssGroupUtil.selectGroups(groups).iterator();

        while(groupsIterator.hasNext()) {
          CSSGroup group = (CSSGroup)groupsIterator.next();
          for (CSSResource css : group.getUrls()) {
            String url = EditorVariables.expandEditorVariables(css.getCssURL(), editedFileURL);
            appendQuoted(sb, URLUtil.makeAbsolute(editedFileURL, url));
          }
        }

      }
    }
  }

  /**
   * Copies the entries into a LinkedList so they can be removed while iterating. For [a.css,
   * data:..., b.css] the returned array is [a.css, b.css] in the original order, and null input
   * returns null.
   */
  protected static CSSDescriptorPO[] removeDataUrls(CSSDescriptorPO[] cssPOs) {
    if (cssPOs != null) {
      List<CSSDescriptorPO> cssDescriptorList = new LinkedList<>(Arrays.asList(cssPOs));
      ListIterator<CSSDescriptorPO> it = cssDescriptorList.listIterator();

      while(it.hasNext()) {
        CSSDescriptorPO css = it.next();
        if (css.getHref().startsWith("data:")) {
          it.remove();
        }
      }

      return cssDescriptorList.toArray(new CSSDescriptorPO[cssDescriptorList.size()]);
    } else {
      return null;
    }
  }

  private static void appendQuoted(StringBuilder sb, String s) {
    sb.append("'");
    sb.append(s);
    sb.append("'");
    sb.append(" ");
  }
}
