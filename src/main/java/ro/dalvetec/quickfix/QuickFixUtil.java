package ro.dalvetec.quickfix;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.stream.Collectors;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.exml.editor.xmleditor.operations.LateXSLOperation;
import ro.dalvetec.ui.ImageResources;

/**
 * Utility methods for the XML quick fixes
 *
 */
public class QuickFixUtil {
  /**
   * The icon path of a quick fix.
   *
   * @param fix The quick fix.
   *
   * @return The icon path.
   */
  public static String getFixIconPath(IQuickFix fix) {
    String iconPath = null;
    if (fix != null) {
      iconPath = fix.getIconPath();
    }

    // Falls back to the type icon when there is no fix or the fix gives no icon. A null fix yields
    // the empty icon.
    if (iconPath == null) {
      iconPath = getTypeIconPath(fix != null ? fix.getQuickFixType() : null);
    }

    return iconPath;
  }

  /**
   * The icon URL of a quick fix.
   *
   * @param fix The quick fix.
   *
   * @return The icon local file URL.
   */
  public static String getFixIconUrl(IQuickFix fix) {
    return ImageResources.getImageURL(getFixIconPath(fix), true, false);
  }

  /**
   * The icon URL of a quick fix type
   *
   * @param type The quick fix type.
   *
   * @return The icon local file URL.
   */
  public static String getTypeIconUrl(QuickFixType type) {
    return ImageResources.getImageURL(getTypeIconPath(type), true, false);
  }

  /**
   * The icon path of a quick fix type
   *
   * @param type The quick fix type.
   *
   * @return The icon path.
   */
  public static String getTypeIconPath(QuickFixType type) {
    // Used for a null type and for any type without a case below.
    String icon = "/images/node-customizer/EmptyIcon16.png";
    if (type != null) {
      switch (type) {
      case CHANGE_REFERENCE_QF:
        icon = "/images/XSLReference16.png";
        break;
      case FUNCTION_PARAM_QF:
        icon = "/images/XSLLocalParam16.png";
        break;
      case TEMPLATE_PARAM_QF:
        icon = "/images/XSLLocalParam16.png";
        break;
      case GLOBAL_PARAM_QF:
        icon = "/images/XSLParam16.png";
        break;
      case GLOBAL_VARIABLE_QF:
        icon = "/images/XSLVariable16.png";
        break;
      case LOCAL_VARIABLE_QF:
        icon = "/images/XSLLocalVariable16.png";
        break;
      case TEMPLATE_QF:
        icon = "/images/XSLTemplate16.png";
        break;
      case FUNCTION_QF:
        icon = "/images/XSLFunction16.png";
        break;
      case ATTRIBUTR_SET_QF:
        icon = "/images/XSLAttributeSet16.png";
        break;
      case CHARACTER_MAP_QF:
        icon = "/images/XSLCharacterMap16.png";
        break;
      case TARGET_QF:
        icon = "/images/AntTarget16.png";
        break;
      case DELETE_QF:
        icon = "/images/Remove16.png";
        break;
      case ELEMENT_QF:
        icon = "/images/ElementQF16.png";
        break;
      case ADD_QF:
        icon = "/images/Add16.png";
        break;
      case REPLACE_QF:
        icon = "/images/ReplaceQuickFix16.png";
        break;
      case REPLACE_TEXT_QF:
        icon = "/images/ReplaceTextQuickFix16.png";
        break;
      case MIX_QF:
        icon = "/images/MixQuickFix16.png";
        break;
      case IGNORE_QF:
        icon = "/images/IgnoreQuickFix16.png";
        break;
      case UNIGNORE_QF:
        icon = "/images/UnignoreQuickFix16.png";
        break;
      case CUSTOM_QF:
        icon = "/images/QuickFix16.png";
        break;
      default:
        break;
      }
    }

    return icon;
  }

  /**
   * Build a XSL stylesheet to apply the quick fixes.
   *
   * @param op           Operation parameters.
   * @param userEntries  The user input for the quick fix.
   *
   * @return The XSL stylesheet.
   */
  public static String buildFixStylesheet(LateXSLOperation op, String[] userEntries) {
    String url = op.getCompiledSchUrl();
    // Guava throws IllegalArgumentException, with the URL as its message, unless the compiled
    // schema is an existing local file. This is checked first because the stylesheet imports it.
    Preconditions.checkArgument(URLUtil.existsLocalFile(url), url);
    String entries = buildUserEntries(userEntries);
    // Every inserted value lands in an attribute, so each one is XML-escaped. The late fix id also
    // sits inside a single-quoted XPath literal.
    return "<xsl:stylesheet"
        + " version=\"3.0\""
        + " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
        + "    <xsl:import href=\"" + escapeXml(url) + "\"/>\n"
        + "    <xsl:template match=\"/\">\n"
        + "        <oqf:fixes xmlns:oqf=\"http://www.valtevik.com/quickfix\"" +
        " xmlns:sch=\"http://purl.oclc.org/dsdl/schematron\">\n"
        + "            <xsl:apply-templates mode=\"" + escapeXml(op.getTemplateMode()) + "\" select=\""
        + escapeXml(op.getContextNodeAsXPath()) + "\">\n"
        + "                <xsl:with-param name=\"" + escapeXml(op.getExecLateFixParamName()) +
        "\" tunnel=\"yes\" select=\"true()\"/>\n"
        + "                <xsl:with-param name=\"" + escapeXml(op.getUserEntriesParamName()) +
        "\" tunnel=\"yes\" select=\"" + entries + "\"/>\n"
        + "                <xsl:with-param name=\"" + escapeXml(op.getLateFixParamName()) +
        "\" tunnel=\"yes\" select=\"'" + escapeLiteral(op.getLateFixId()) + "'\"/>\n"
        + "            </xsl:apply-templates>\n"
        + "        </oqf:fixes>\n"
        + "    </xsl:template>\n"
        + "</xsl:stylesheet>";
  }

  /**
   * @param userEntries User entries.
   * @return an xpath expression yielding a sequence of User Entries.
   */
  private static String buildUserEntries(String[] userEntries) {
    // userEntries must not be null. For example, {"a", "it's"} becomes 'a','it''s' before XML
    // escaping.
    String escapedValues = Arrays.stream(userEntries)
        .map(QuickFixUtil::escapeLiteral)
        .map(val -> "'" + val + "'")
        .collect(Collectors.joining(","));

    // An empty array gives one empty string literal, because an empty select attribute would not
    // be a valid XPath expression.
    return escapedValues.isEmpty() ? "''" : escapedValues;
  }

  /**
   * Escapes a value for use inside a single-quoted XPath string literal in an attribute.
   */
  private static String escapeLiteral(String string) {
    // Quote doubling must come before XML escaping. The XML parser decodes entities before XPath
    // reads the literal, so XPath sees the doubled quote.
    String noXmlRestrictedChars = string.replace("'", "''");
    return escapeXml(noXmlRestrictedChars);
  }

  private static String escapeXml(String string) {
    return BasicXmlUtil.escape(string,
        new BasicXmlUtil.EscapeSelectionOptions(true, false, true, false, true, false, false, false, 0, false, false));
  }
}
