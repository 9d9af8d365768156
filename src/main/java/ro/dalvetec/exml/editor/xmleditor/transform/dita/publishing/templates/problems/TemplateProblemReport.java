/*
 * Collects the warnings and errors met while saving a publishing template, each with the files it
 * concerns, and renders them as an HTML table for a dialog. Problems are only appended, never
 * removed. Readers get an unmodifiable view, and hasErrors tells whether any problem is an error
 * rather than a warning. toHtml takes its icons from a TemplateIconProvider, escapes all text and
 * URLs, and links each file by its external form.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.problems;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.exml.Images;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.TemplateIconProvider;

/**
 * The problems found while saving a publishing template: warnings and errors, each with the
 * files it concerns. Shown as HTML in the template problems dialog, the files as links.
 */
public class TemplateProblemReport {

  /**
   * One problem of the template.
   */
  public static class Problem {
    /**
     * <code>true</code> for an error, <code>false</code> for a warning.
     */
    private final boolean error;
    /**
     * The message.
     */
    private final String message;
    /**
     * The files the problem concerns.
     */
    private final List<URL> files;

    /**
     * @param error <code>true</code> for an error, <code>false</code> for a warning.
     * @param message The message.
     * @param files The files the problem concerns.
     */
    Problem(boolean error, String message, List<URL> files) {
      this.error = error;
      this.message = message;
      // The list is stored as given; addWarning and addError always pass an immutable list.
      this.files = files;
    }

    /**
     * @return <code>true</code> for an error, <code>false</code> for a warning.
     */
    public boolean isError() {
      return error;
    }

    /**
     * @return The message.
     */
    public String getMessage() {
      return message;
    }

    /**
     * @return The files the problem concerns.
     */
    public List<URL> getFiles() {
      return files;
    }
  }

  /**
   * The problems, in the order they were found.
   */
  private final List<Problem> problems = new ArrayList<>();

  /**
   * Adds a warning.
   *
   * @param message The message.
   * @param files The files it concerns.
   */
  public void addWarning(String message, URL... files) {
    // A null varargs array, as from addWarning(msg, (URL[]) null), becomes an empty list. List.of
    // makes an immutable copy and throws NullPointerException if any single file is null.
    problems.add(new Problem(false, message, files != null ? List.of(files) : Collections.emptyList()));
  }

  /**
   * Adds an error.
   *
   * @param message The message.
   * @param files The files it concerns.
   */
  public void addError(String message, URL... files) {
    problems.add(new Problem(true, message, files != null ? List.of(files) : Collections.emptyList()));
  }

  /**
   * @return The problems, in the order they were found.
   */
  public List<Problem> getProblems() {
    // The view follows later additions but cannot be changed by callers.
    return Collections.unmodifiableList(problems);
  }

  /**
   * @return <code>true</code> if there is no problem.
   */
  public boolean isEmpty() {
    return problems.isEmpty();
  }

  /**
   * @return <code>true</code> if one of the problems is an error.
   */
  public boolean hasErrors() {
    // One error among any number of warnings is enough to return true.
    return problems.stream().anyMatch(Problem::isError);
  }

  /**
   * Writes the report as HTML: one row per problem with its icon and message, then one row per
   * file it concerns, with the bubble icon and a link to the file.
   *
   * @param icons The icons to use.
   * @return The HTML.
   */
  public String toHtml(TemplateIconProvider icons) {
    StringBuilder sb = new StringBuilder();
    // The table has two columns: the icon, then the message or the file link.
    sb.append("<html><body><table cellspacing=\"2\" cellpadding=\"0\">");
    for (Problem problem : problems) {
      Images.ImageReference icon = problem.isError() ? icons.getErrorIcon() : icons.getWarningIcon();
      sb.append("<tr><td valign=\"top\">");
      appendImage(sb, icon);
      // The message is escaped, so markup characters in it show as text instead of being rendered.
      sb.append("</td><td>").append(BasicXmlUtil.escape(problem.getMessage())).append("</td></tr>");
      // Each file gets its own row below its problem, with the first cell left empty so the link
      // lines up under the message.
      for (URL file : problem.getFiles()) {
        sb.append("<tr><td></td><td>");
        appendImage(sb, icons.getBubbleIcon());
        // The href keeps the full external form of the URL, escaped for the attribute. The visible
        // text is what URLUtil.extractFileName returns, escaped as text.
        sb.append("&nbsp;<a href=\"").append(BasicXmlUtil.escapeAttributeValue(file.toExternalForm())).append("\">")
            .append(BasicXmlUtil.escape(URLUtil.extractFileName(file))).append("</a></td></tr>");
      }
    }
    sb.append("</table></body></html>");
    return sb.toString();
  }

  /**
   * Appends the image element of an icon, nothing if the icon cannot be located.
   */
  private static void appendImage(StringBuilder sb, Images.ImageReference icon) {
    // A null icon, or a null URL from it, adds nothing, leaving the cell empty but the row intact.
    URL url = icon != null ? icon.getURL() : null;
    if (url != null) {
      sb.append("<img src=\"").append(BasicXmlUtil.escapeAttributeValue(url.toExternalForm())).append("\">");
    }
  }
}
