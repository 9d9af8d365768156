package ro.dalvetec.exml.validate.scanners.html;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.audit.ErrorType;
import org.htmlcleaner.audit.HtmlModificationListener;
import org.htmlcleaner.conditional.ITagNodeCondition;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanResult;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;
import ro.dalvetec.exml.validate.scanners.sch.SchematronScanner;

/**
 * Checks an HTML document: the HTML parser (HtmlCleaner) reports the markup it had to mend;
 * with a Schematron schema, the parsed document is also validated against it.
 */
public class HtmlScanner implements ErrorScanner {

  /**
   * The Schematron schema, <code>null</code> to check only the markup.
   */
  private final String schematronLocation;

  /**
   * The Schematron phase, <code>null</code> for the default one.
   */
  private final String phase;

  /**
   * More paths for the Schematron scanner.
   */
  private final String[] extraPaths;

  /**
   * Creates a scanner that checks the markup.
   */
  public HtmlScanner() {
    this(null, null, null);
  }

  /**
   * Creates a scanner that validates the parsed HTML against a Schematron schema.
   *
   * @param schematronLocation The Schematron schema, <code>null</code> to check only the markup.
   * @param phase The Schematron phase, <code>null</code> for the default one.
   * @param extraPaths More paths for the Schematron scanner, may be <code>null</code>.
   */
  public HtmlScanner(String schematronLocation, String phase, String[] extraPaths) {
    this.schematronLocation = schematronLocation;
    this.phase = phase;
    this.extraPaths = extraPaths;
  }

  @Override
  public ErrorScanResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    final String engine = schematronLocation != null ? HTML_SCHEMATRON_ENGINE : W3C_HTML_ENGINE;
    final List<DocumentPositionedInfo> problems = new ArrayList<DocumentPositionedInfo>();
    ScannerRegistry.reportStart(engine, base, schematronLocation != null ? new String[] {schematronLocation} : null);
    HtmlCleaner cleaner = new HtmlCleaner();
    CleanerProperties properties = cleaner.getProperties();
    if (schematronLocation == null) {
      properties.addHtmlModificationListener(new HtmlModificationListener() {
        @Override
        public void fireHtmlError(boolean safety, TagNode tagNode, ErrorType errorType) {
          problems.add(problem(DocumentPositionedInfo.SEVERITY_ERROR, tagNode, errorType, base, engine));
        }

        @Override
        public void fireUglyHtml(boolean safety, TagNode tagNode, ErrorType errorType) {
          problems.add(problem(DocumentPositionedInfo.SEVERITY_WARN, tagNode, errorType, base, engine));
        }

        @Override
        public void fireConditionModification(ITagNodeCondition condition, TagNode tagNode) {
          // Changes asked for by the cleaning rules, not problems of the document.
        }

        @Override
        public void fireUserDefinedModification(boolean safety, TagNode tagNode, ErrorType errorType) {
          // Changes asked for by the cleaning rules, not problems of the document.
        }
      });
    }
    try {
      TagNode root = cleaner.clean(externalReader);
      if (schematronLocation != null) {
        properties.setNamespacesAware(false);
        Document document = new DomSerializer(properties).createDOM(root);
        DOMSource source = new DOMSource(document, base);
        SchematronScanner schematron = new SchematronScanner(new InputSource(schematronLocation), phase, extraPaths);
        List<DocumentPositionedInfo> messages = schematron.validate(source, readerStartPos, readerStopPos);
        if (messages != null) {
          problems.addAll(messages);
        }
      }
    } catch (IOException | ParserConfigurationException e) {
      DocumentPositionedInfo dpi = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage(), base);
      dpi.setEngineName(engine);
      problems.add(dpi);
    }
    ScannerRegistry.reportEnd(problems.size());
    return new ErrorScanResult(problems.isEmpty() ? null : problems);
  }

  /**
   * @return A problem the HTML parser reported on a tag.
   */
  private static DocumentPositionedInfo problem(int severity, TagNode tagNode, ErrorType errorType,
      String systemID, String engine) {
    String name = tagNode != null ? tagNode.getName() : "";
    String message;
    switch (errorType) {
      case FatalTagMissing:
        message = "Missing required element \"" + name + "\".";
        break;
      case NotAllowedTag:
        message = "Element \"" + name + "\" is not allowed here.";
        break;
      case RequiredParentMissing:
        message = "Element \"" + name + "\" is missing its required parent element.";
        break;
      case UnclosedTag:
        message = "Element \"" + name + "\" is not closed.";
        break;
      case UniqueTagDuplicated:
        message = "Element \"" + name + "\" must appear only once.";
        break;
      case Deprecated:
        message = "Element \"" + name + "\" is deprecated.";
        break;
      case UnpermittedChild:
        message = "Element \"" + name + "\" is not allowed as a child of its parent.";
        break;
      default:
        message = "Unknown element \"" + name + "\".";
        break;
    }
    DocumentPositionedInfo dpi = new DocumentPositionedInfo(severity, message, systemID,
        tagNode != null ? Math.max(tagNode.getRow(), 0) : 0, tagNode != null ? Math.max(tagNode.getCol(), 0) : 0);
    dpi.setEngineName(engine);
    return dpi;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
