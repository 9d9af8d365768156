package ro.dalvetec.quickfix;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.workspace.api.editor.validation.ValidationProblemQuickFix;

/**
 * Adaptor for ValidationProblemQuickFix
 */
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED, fields=SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public class ValidationProblemQuickFixAdapter implements IQuickFix {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ValidationProblemQuickFixAdapter.class.getName());

  /**
   * Prefix for the fix ID
   */
  private static final String FIX_ID_PREFIX = "Custom_Fix_";

  /**
   * ID counter (for unique fixes)
   */
  private static int idCounter = 0;

  /**
   * Gets the next fix id number.
   *
   * @return the next fix id number.
   */
  private static synchronized int nextFixNumber() {
    // Synchronized so adapters created on different threads never share a number. The counter is
    // static and never reset, so the first id is "Custom_Fix_1".
    return ++idCounter;
  }

  /**
   * Checks if a quick fix can be added to a validation problem. A quick fix
   * without a name, or whose name cannot be obtained, is not usable.
   *
   * @param fix The quick fix to check.
   *
   * @return <code>true</code> if the quick fix can be used.
   */
  public static boolean isUsable(final ValidationProblemQuickFix fix) {
    boolean result = false;
    // LinkageError is caught as well as runtime exceptions, so a contributed fix whose getName
    // fails is logged and rejected instead of aborting the caller.
    try {
      result = fix.getName() != null;
      if (!result) {
        logger.error("The quick fix contributed by '" + fix.getClass().getName()
            + "' has no name, it was not added to the validation problem.");
      }
    } catch (RuntimeException | LinkageError ex) {
      logger.error("The name of the quick fix contributed by '" + fix.getClass().getName()
          + "' could not be obtained, it was not added to the validation problem: " + ex, ex);
    }
    return result;
  }

  /**
   * ID of the fix.
   */
  private final String fixId;

  /**
   * The wrapped QF
   */
  private final ValidationProblemQuickFix fix;


  /**
   * Creates an adaptor on the given quick fix.
   *
   * @param fix The wrapped QF.
   */
  public ValidationProblemQuickFixAdapter(final ValidationProblemQuickFix fix) {
    this.fix = fix;
    // The id is unique per adapter, not per wrapped fix: wrapping the same fix twice gives two
    // ids.
    fixId =  FIX_ID_PREFIX + nextFixNumber();
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.quickfix.IQuickFix#getName()
   */
  @Override
  public String getName() {
    return fix.getName();
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.quickfix.IQuickFix#getDescription()
   */
  @Override
  public String getDescription() {
    return fix.getDescription();
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.quickfix.IQuickFix#getFixId()
   */
  @Override
  public String getFixId() {
    return fixId;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.quickfix.IQuickFix#getQuickFixType()
   */
  @Override
  public QuickFixType getQuickFixType() {
    // With a null icon path from the wrapped fix, this type selects the generic quick fix icon in
    // QuickFixUtil.
    return QuickFixType.CUSTOM_QF;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.quickfix.IQuickFix#getIconPath()
   */
  @Override
  public String getIconPath() {
    return fix.getIconPath();
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.quickfix.IQuickFix#performFix()
   */
  @Override
  public boolean performFix() {
    fix.performFix();
    // Always reports success. An exception from the wrapped fix propagates to the caller.
    return true;
  }

}
