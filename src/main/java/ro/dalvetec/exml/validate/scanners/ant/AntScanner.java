/*
 * Runs ANT build-file validation by loading an external validator class reflectively and turning
 * each ValidationException into a positioned problem, whether the validator reports it or it is
 * thrown while the validator runs. validate creates a new validator on each call and passes it the
 * reader, the system ID, the catalog URI resolver and the provider's bundle parameters. It then
 * maps every collected exception through toProblem. When an exception carries component quick-fix
 * information about a missing target, toProblem attaches fixes that create the target, change the
 * reference to a similar existing name, or delete the reference from the attribute value.
 * lastSystemId is the only mutable state that validate and createValidator share, so validate must
 * set it before the class is loaded.
 */
package ro.dalvetec.exml.validate.scanners.ant;

import java.io.Reader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.contentcompletion.ant.AntParametersProvider;
import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.completion.names.SimilarNames;
import ro.dalvetec.exml.editor.xmleditor.operations.InsertElementOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.QFAttribute;
import ro.dalvetec.exml.editor.xmleditor.operations.SetAttributeOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.context.ContextNodeInfo;
import ro.dalvetec.exml.editor.xmleditor.operations.context.InsertOperationContext;
import ro.dalvetec.exml.editor.xmleditor.operations.context.LineColumnContextNodeInfo;
import ro.dalvetec.exml.editor.xmleditor.operations.context.RelativeInsertPosition;
import ro.dalvetec.exml.editor.xmleditor.operations.context.XMLOperationContextImpl;
import ro.dalvetec.exml.classloader.ClassLoaderProvider;
import ro.dalvetec.exml.validate.ValidationProblemDPI;
import ro.dalvetec.exml.validate.external.api.ExternalValidator;
import ro.dalvetec.exml.validate.external.api.ValidationException;
import ro.dalvetec.exml.validate.external.api.ValidationSeverity;
import ro.dalvetec.exml.validate.external.api.quickfix.ComponentQuickFixInfo;
import ro.dalvetec.exml.validate.external.api.quickfix.InsertPosition;
import ro.dalvetec.exml.validate.scanners.BaseScanner;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.quickfix.QuickFixImpl;
import ro.dalvetec.quickfix.QuickFixType;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Scanner delegating to an external validation tool supporting ANT syntax.
 */
public class AntScanner extends BaseScanner {

  /**
   * Localized messages.
   */
  protected static final Translator messages =
  	I18nManager.getTranslator();
	/**
	 * XPath that selects, among the context node and its ancestors, the element whose parent is
	 * named 'project', which is the top-level element containing the reference; a new target is
	 * then inserted next to that element rather than next to the referencing node.
	 */
	public static final String PROJECT_ANCESTOR_XPATH = "ancestor-or-self::*[local-name(parent::*) = 'project']";
	public static final String ANT_NAME = "ANT Validator";

  /**
   * Logger for logging.
   */
	private static final Logger LOG = LoggerFactory.getLogger(AntScanner.class.getName());

  /**
   * ANT Validator class name.
   */
  private static final String ANT_VALIDATOR_CLASS_NAME = 
      "ro.dalvetec.exml.validate.external.ant.AntValidator";

  /**
   * Provider of the ANT bundle parameters.
   */
  private AntParametersProvider settings;

  /**
   * Last system ID (needed for log-purpose only when a corresponding validator class
   * could not be loaded).
   */
  private String lastSystemId;

  /**
   * Constructor. 
   * 
   * @param antCreation Provider of the ANT bundle parameters.
   */
  public AntScanner(AntParametersProvider antCreation) {
  	// May be null; validate then passes null bundle parameters to the validator.
  	this.settings = antCreation;
  }
  
  @Override
  protected long getPriority() {return 64;}

  @Override
  protected String getConnectDeniedMessage() {
  	// The engine name "ANT" fills the placeholder of the localized connect message, and the whole
  	// text is wrapped in double angle brackets like the other two denial messages.
  	return "<<" + MessageFormat.format(messages.getString("Validator_tried_to_connect_to"), "ANT")  + " " + 
        messages.getString("Not_allowed_for_security_reasons") + ">>";
  }

  @Override
  protected String getWriteDeniedMessage() {
  	return "<<" + messages.getString("Ant_validation_souldnt_write_to_disk") + " " +
    	          messages.getString("It_tried_to_write_to") + " " + messages.getString("Not_allowed_for_security_reasons") + ">>";
  }

  @Override
  protected String getThreadDeniedMessage() {
  	return "<<" + messages.getString("Ant_new_thread_modification") + " " + messages.getString("Not_allowed_for_security_reasons") + ">>";
  }

  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, 
      int startOffset, int length) {
  	// An offset of exactly 1 is passed unchanged to the base implementation, so none of the ANT
  	// loading below happens for it.
  	if (startOffset == 1) {
  		return super.validate(systemID, reader, startOffset, length);
  	}
  	
    // Set before createValidator so that a failure to load the validator class can report this
    // system ID.
    this.lastSystemId = systemID;
  	
    List<ValidationException> result = new ArrayList<ValidationException>();
    try {
      // A failure to load the class throws ValidationException, which is caught below and becomes
      // a problem just like one the validator reports.
      ExternalValidator antValidator = createValidator();
      if (antValidator != null) {
        Map<String, Object> bundleParameters = null;
        if (settings != null) {
          bundleParameters = settings.getBundleParameters();
        }
        // A null result is treated as no problems.
        List<ValidationException> validate = antValidator.validate(
            reader, systemID, CatalogResolverFactory.getURIResolver(), bundleParameters);
        if (validate != null) {
          result.addAll(validate);
        }            
      } 
    } catch (ValidationException e) {
      result.add(e);
    } catch (Throwable e) {
      String errorMessage = messages.getString("Ant_validation_internal_error_message");
      ValidationException catchedError = new ValidationException(errorMessage, systemID, ValidationSeverity.FATAL, e);
      result.add( catchedError);
    }
    
    // Stays null when nothing was collected, so callers receive null, not an empty list, for a
    // document without problems.
    List<DocumentPositionedInfo> problems = null;
    if (result.size() > 0) {
      problems = new ArrayList<DocumentPositionedInfo>(result.size());

      Iterator<ValidationException> it = result.iterator();
      while (it.hasNext()) {
        ValidationException ve = it.next();
        problems.add(this.toProblem(ve));
      }
    }
    
    return problems;
  }

  /**
   * Creates the validator instance.
   * 
   * @return The validator instance.
   * @throws ValidationException If the validator class cannot be instantiated.
   */
  private ExternalValidator createValidator() throws ValidationException {
    // Instantiation uses the ClassLoaderProvider loader and the public no-argument constructor.
    // Any throwable, such as a missing class, a failed cast or a constructor exception, is logged
    // as a warning and rethrown as an ERROR-severity ValidationException tied to lastSystemId.
    ExternalValidator antValidator = null;
    try {
      // Instantiate a new class instance
      antValidator = (ExternalValidator) ClassLoaderProvider.getClassLoader().
          loadClass(ANT_VALIDATOR_CLASS_NAME).getConstructor().newInstance();

    } catch (Throwable t) {
      LOG.warn( String.valueOf(t), t);
      throw new ValidationException(t.getMessage(), lastSystemId, ValidationSeverity.ERROR, t);
    }
    return antValidator;
  }
  
	@Override
	protected String getEngineName() {
		return ANT_NAME;
	}

  /**
   * Converts one exception into a ValidationProblemDPI that keeps its line, column and system ID.
   * A missing message falls back to the cause's class name, so a NullPointerException cause yields
   * "java.lang.NullPointerException". With no cause either, the message is "Validation error".
   */
  private DocumentPositionedInfo toProblem( ValidationException ex) {
    int line = ex.getLineNumber() == -1 ? -1 : ex.getLineNumber();
    int column = ex.getColumnNumber() == -1 ? -1 : ex.getColumnNumber();
    int severity;

    switch (ex.getSeverity()) {
    case FATAL:
      severity = DocumentPositionedInfo.SEVERITY_FATAL;
      break;
    case ERROR:
    // default shares the ERROR branch. The WARNING and INFO labels after it are still matched
    // directly, so their position after default does not change the mapping.
    default:
      severity = DocumentPositionedInfo.SEVERITY_ERROR;
      break;
    case WARNING:
      severity = DocumentPositionedInfo.SEVERITY_WARN;
      break;
    case INFO:
      severity = DocumentPositionedInfo.SEVERITY_INFO;
      break;
    }
    
    Throwable causeEx = ex.getCause();

    String message = ex.getMessage();
    if (message == null) {
      if (causeEx != null) {
        message = causeEx.getClass().getName();
      } else {
        message = "Validation error";
      }
      
    }

    String systemID = ex.getSystemID();
    ValidationProblemDPI problem = new ValidationProblemDPI(severity, message, systemID, line, column);
    
    // Present only for reference problems that name a component. errorMessage names that component
    // and serves as the fixed-problem description of every fix added below.
    ComponentQuickFixInfo componentQuickFixInfo = ex.getComponentQuickFixInfo();
    if (componentQuickFixInfo != null) {
      String errorMessage = MessageFormat.format(messages.getString("The_target_does_not_exist"), componentQuickFixInfo.getComponentName());
      // All fixes operate on the node found at the problem's line and column.
      ContextNodeInfo antProjectNode = new LineColumnContextNodeInfo(line, column);
      addCreateTargetFix(componentQuickFixInfo, antProjectNode, errorMessage, systemID, problem);

      addChangeReferenceFixes(componentQuickFixInfo, antProjectNode, errorMessage, systemID, problem);

      addRemoveReferenceFix(componentQuickFixInfo, antProjectNode, errorMessage, systemID, problem);
    }
    
    // Only unchecked causes get the detailed exception text attached; checked causes are reported
    // by their message alone.
    if (causeEx instanceof RuntimeException ||
        causeEx instanceof Error) {
      // Attach the exception details to the problem
      DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(causeEx, problem);
    }

    return problem;
  }
  
  /**
   * Adds one fix that inserts a target element whose name attribute is the missing component.
   * AFTER, BEFORE and the two child positions are relative to the context node itself. The two
   * FIRST_LEVEL variants add PROJECT_ANCESTOR_XPATH, so the position becomes relative to the
   * top-level element holding the reference. Any other value falls back to inserting after.
   */
  private void addCreateTargetFix(ComponentQuickFixInfo componentQuickFixInfo, ContextNodeInfo antProjectNode,
      String errorMessage, String systemID, ValidationProblemDPI problem) {
    String cmpName = componentQuickFixInfo.getComponentName();

    String fixMessage = MessageFormat.format(messages.getString("Create_named_target"), cmpName);
    String fixDescription = messages.getString("Create_named_target_tooltip");
    QuickFixImpl quickFix = new QuickFixImpl(fixMessage, fixDescription, QuickFixType.TARGET_QF);
    quickFix.setFixedProblemDescription(errorMessage);
    
    String xPath = null;
    RelativeInsertPosition insertPosition;
    InsertPosition cpInsertPosition = componentQuickFixInfo.getInsertPosition();
    // The insert position must be non-null, because switching on a null enum throws
    // NullPointerException.
    switch (cpInsertPosition) {
      case AFTER:
        insertPosition = RelativeInsertPosition.INSERT_LOCATION_AFTER;
        break;
      case BEFORE:
        insertPosition = RelativeInsertPosition.INSERT_LOCATION_BEFORE;
        break;
      case BEFORE_FIRST_LEVEL_ELEM:
        insertPosition = RelativeInsertPosition.INSERT_LOCATION_BEFORE;
        xPath = PROJECT_ANCESTOR_XPATH;
        break;
      case AFTER_FIRST_LEVEL_ELEM:
        insertPosition = RelativeInsertPosition.INSERT_LOCATION_AFTER;
        xPath = PROJECT_ANCESTOR_XPATH;
        break;
      case AS_FIRST_CHILD:
        insertPosition = RelativeInsertPosition.INSERT_LOCATION_AS_FIRST_CHILD;
        break;
      case AS_LAST_CHILD:
        insertPosition = RelativeInsertPosition.INSERT_LOCATION_AS_LAST_CHILD;
        break;
      default:
        insertPosition = RelativeInsertPosition.INSERT_LOCATION_AFTER;
        break;
    }
    InsertOperationContext context = new InsertOperationContext(antProjectNode, xPath, insertPosition);
    InsertElementOperation op = new InsertElementOperation("target", null, context);
    op.addAttribute(new QFAttribute("name", null, cmpName));
    quickFix.addQuickFixOperation(systemID, op);
    problem.addQuickFix(quickFix);
  }

  /**
   * Adds one change-reference fix for each name that SimilarNames.findSimilar returns for the
   * missing component, chosen from the available components. Nothing is added when the info has no
   * available components or when no similar name remains.
   */
  private void addChangeReferenceFixes(ComponentQuickFixInfo componentQuickFixInfo, ContextNodeInfo antProjectNode,
      String errorMessage, String systemID, ValidationProblemDPI problem) {
    Set<String> availableComponents = componentQuickFixInfo.getAvailableComponents();
    if (availableComponents != null) {
      // Copied so that removals never touch the set owned by the info object; the empty name is
      // dropped so it is never offered as a replacement.
      Set<String> usedComponents = new HashSet<String>(availableComponents);
      usedComponents.remove("");
      String attributeValue = componentQuickFixInfo.getAttributeValue();
      // Only when the attribute holds a comma-separated list are its trimmed entries removed from
      // the candidates, so a suggestion never repeats a name already listed. For a value with a
      // single name, nothing is removed. The attribute value must be non-null here.
      if (attributeValue.indexOf(',') != -1) {
        String[] splitArr = attributeValue.split(",");
        for (String element : splitArr) {
          usedComponents.remove(element.trim());
        }
      }

      if (!usedComponents.isEmpty()) {
        String cmpName = componentQuickFixInfo.getComponentName();
        Set<String> suggestions = SimilarNames.findSimilar(cmpName, usedComponents);
        if (suggestions != null && !suggestions.isEmpty()) {
          Iterator<String> suggestionsIter = suggestions.iterator();
          while (suggestionsIter.hasNext()) {
            String replacement = suggestionsIter.next();
            String fixMessage = MessageFormat.format(messages.getString("Change_reference_to"), replacement);
            String fixDescription = MessageFormat.format(messages.getString("Changes_the_target_reference_to_tooltip"), replacement);
            QuickFixImpl quickFix = new QuickFixImpl(fixMessage, fixDescription, QuickFixType.CHANGE_REFERENCE_QF);
            
            quickFix.setFixedProblemDescription(errorMessage);
            
            XMLOperationContextImpl context = new XMLOperationContextImpl(antProjectNode, null);
            SetAttributeOperation op = new SetAttributeOperation(componentQuickFixInfo.getAttributeName(), null, replacement, context);
            // Only the missing name is replaced inside the attribute value. For "init,compil,dist"
            // with "compil" at index 5, the interval (5, 6) becomes "compile", giving
            // "init,compile,dist".
            SetAttributeOperation.ReplacementInterval interval = new SetAttributeOperation.ReplacementInterval(componentQuickFixInfo.getComponentIndex(), cmpName.length());
            op.setValueReplacementIntervals(interval);
            quickFix.addQuickFixOperation(systemID, op);
            problem.addQuickFix(quickFix);
          }
        }
      }
    }
  }

  /**
   * Adds a fix that deletes the missing name from the attribute value together with one adjacent
   * comma. It finds that range by widening the interval from componentIndex to componentIndex +
   * length - 1.
   */
  private void addRemoveReferenceFix(ComponentQuickFixInfo componentQuickFixInfo, ContextNodeInfo antProjectNode,
      String errorMessage, String systemID, ValidationProblemDPI problem) {
    String attributeValue = componentQuickFixInfo.getAttributeValue();
    String cmpName = componentQuickFixInfo.getComponentName();
    
    int beginIndex = componentQuickFixInfo.getComponentIndex();
    int endIndex = beginIndex + cmpName.length() - 1;
    // Walks left to the nearest comma, which is included in the deletion, or else to index 0. For
    // "a,bad,c" with "bad" at index 2, beginIndex stops at 1.
    while (beginIndex > 0) {
      beginIndex--;
      if (',' == attributeValue.charAt(beginIndex)) {
        break;
      }
    }
    
    // Walks right to just before the next comma or to the last character. The following comma is
    // also taken only for a range that starts at 0: "bad,c" gives interval (0, 4) and leaves "c".
    // For "a,bad,c", endIndex stays at 4 and interval (1, 4) deletes ",bad", leaving "a,c". A lone
    // "bad" gives (0, 3) and an empty value.
    while (endIndex < (attributeValue.length() - 1)) {
      if (attributeValue.charAt(endIndex + 1) == ',') {
        if (beginIndex == 0) {
          endIndex++;
        }
        break;
      }
      endIndex++;
    }

    String fixDescription = messages.getString("Remove_target_reference_tooltip");
    String fixMessage = MessageFormat.format(messages.getString("Remove_target_reference"), cmpName);
    QuickFixImpl quickFix = new QuickFixImpl(fixMessage, fixDescription, QuickFixType.DELETE_QF);
    quickFix.setFixedProblemDescription(errorMessage);
    
    XMLOperationContextImpl context = new XMLOperationContextImpl(antProjectNode, null);
    SetAttributeOperation op = new SetAttributeOperation(componentQuickFixInfo.getAttributeName(), null, "", context);
    // Replacing the computed range with an empty string performs the deletion.
    SetAttributeOperation.ReplacementInterval interval = new SetAttributeOperation.ReplacementInterval(beginIndex, endIndex - beginIndex + 1);
    op.setValueReplacementIntervals(interval);
    quickFix.addQuickFixOperation(systemID, op);
    problem.addQuickFix(quickFix);
  }
  
}
