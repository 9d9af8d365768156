/*
 * Builds a standalone HTML validation report from a map of file paths to problem lists.
 * buildReport walks the map's keys in iteration order and numbers each file from 1. For each file
 * it calls buildFileSection, which writes a heading and a table whose rows come from
 * buildProblemRow. When more than one file is present, a collapsible summary is added that links
 * to each section's heading anchor. The embedded script sorts a table by the id it is given, so
 * each table id must match the anchorId passed into its header onclick handlers.
 */
package ro.dalvetec.exml.editor.results;

import java.util.List;
import java.util.Map;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.DocumentPositionedInfoUtil;
import ro.dalvetec.document.OperationDescription;
import ro.dalvetec.document.ValidationDescription;

/**
 * Utility class to build HTML reports for validation results.
 * Handles all HTML formatting, sorting, and display logic.
 */
public class HtmlReportBuilder {
	
	/**
	 * Maximum message length before truncation in tooltips.
	 */
	private static final int MAX_MESSAGE_LENGTH = 500;
	
	/**
	 * CSS styles and table sorting script for the report.
	 */
	private static final String STYLE_HEADER = """
		<style>
		body {
		font-family: 'Segoe UI', Arial, sans-serif;
		background: #f8f9fa;
		color: #222;
		margin: 0;
		padding: 0 1em;
		}
		h2 {
		margin-top: 2em;
		color: #2a5d9f;
		border-bottom: 2px solid #e0e7ef;
		padding-bottom: 0.2em;
		}
		table {
		width: 100%;
		border-collapse: collapse;
		margin-bottom: 2em;
		background: #fff;
		box-shadow: 0 2px 8px #e0e0e0;
		table-layout: fixed;
		}
		table col:nth-child(1) {width: 25%;}
		table col:nth-child(2) {width: 6%;}
		table col:nth-child(3) {width: 13%;}
		table col:nth-child(4) {width: 8%;}
		table col:nth-child(5) {width: 8%;}
		table col:nth-child(6) {width: 12%;}
		table col:nth-child(7) {width: 12%;}
		table col:nth-child(8) {width: 11%;}
		table col:nth-child(9) {width: 5%;}
		th, td {
		border: 1px solid #e8e8e8;
		text-align: left;
		font-size: 11pt;
		padding: 0.5em 0.7em;
		word-wrap: break-word;
		white-space: normal;
		}
		th {
		background: linear-gradient(90deg, #e3f0fa 0%, #cbe2f7 100%);
		color: #1a3d6d;
		cursor: pointer;
		user-select: none;
		position: relative;
		}
		th.sortable:after {
		content: ' \\21C5';
		font-size: 0.9em;
		color: #888;
		}
		tr:nth-child(even) td {
		background: #f6fafd;
		}
		td:nth-child(9) a {
		color: #2a5d9f;
		font-size: 1.9em;
		text-decoration: none;
		margin-bottom: 0.1em;
		}
		td:nth-child(9) a:hover {
		font-weight: bold;
		}
		a {
		color: #1a3d6d;
		text-decoration: underline;
		word-break: break-all;
		}
		.summary {
		line-height:0.9em;
		font-size:1em
		}
		.summary:hover td {
		font-weight:bold;
		}
		</style>
		<script>
		function sortTable(tableId, col, type) {
		var table = document.getElementById(tableId);
		var rows = Array.from(table.tBodies[0].rows);
		var asc = table.getAttribute('data-sort-col') != col || table.getAttribute('data-sort-dir') != 'asc';
		rows.sort(function(a, b) {
		var v1 = a.cells[col].textContent.trim();
		var v2 = b.cells[col].textContent.trim();
		if (type === 'num') {
		v1 = (v1.match(/\\d+/g) || []).map(n => n.padStart(10, '0')).join('/');
		v2 = (v2.match(/\\d+/g) || []).map(n => n.padStart(10, '0')).join('/');
		}
		if (v1 < v2) return asc ? -1 : 1;
		if (v1 > v2) return asc ? 1 : -1;
		return 0;
		});
		rows.forEach(row => table.tBodies[0].appendChild(row));
		table.setAttribute('data-sort-col', col);
		table.setAttribute('data-sort-dir', asc ? 'asc' : 'desc');
		}
		</script>
		""";
	
	/**
	 * Normalize file URLs to ensure proper format (convert file:/ to file://).
	 */
	private static String normalizeFileUrl(String url) {
		String expandedURL = DocumentPositionedInfoUtil.getMaskedAndCorrectedURL(url);
		// Convert file:/ to file://
		if (expandedURL != null && expandedURL.startsWith("file:/") && !expandedURL.startsWith("file://")) {
			expandedURL = "file://" + expandedURL.substring("file:".length());
		}
		return expandedURL;
	}
	
	/**
	 * Build a table row for a single problem.
	 */
	private static String buildProblemRow(DocumentPositionedInfo info) {
		// The td tag is left open here so that buildLongMessage can insert a title attribute
		// before the closing ">". A null message gives an empty description cell.
		String message = info.getMessage();
		StringBuilder sb = new StringBuilder();
		
		sb.append("\n<tr>");
		// "Description" column
		sb.append("\n<td");
		if (message != null) {
			// The length test always uses the plain message, even when an HTML message exists. A
			// trimmed message longer than 500 characters therefore falls back to escaped,
			// truncated plain text with a tooltip, and the HTML version is dropped.
			if (info.getHTMLMessage() != null) {
				sb
						.append(message.trim().length() > MAX_MESSAGE_LENGTH ? buildLongMessage(message)
								: ">" + info.getHTMLMessage());
			} else {
				sb
						.append(message.trim().length() > MAX_MESSAGE_LENGTH ? buildLongMessage(message) : ">"
								+ BasicXmlUtil.escape(message.trim()).replaceAll("\n", "<br/>"));
			}
		} else {
			sb.append(">");
		}
		sb.append("</td>");
		
		// "Severity" column
		sb.append("\n<td>");
		// Severity values outside 0 to 3 leave the cell empty. Error (2) and Fatal (3) share the
		// same icon.
		switch (info.getSeverity()) {
			case 0:
				sb.append("&#x2139;&#xfe0f;&nbsp;&nbsp;Info");
				break;
			case 1:
				sb.append("&#x26a0;&#xfe0f;&nbsp;&nbsp;Warning");
				break;
			case 2:
				sb.append("&#x26d4;&nbsp;&nbsp;Error");
				break;
			case 3:
				sb.append("&#x26d4;&nbsp;&nbsp;Fatal");
				break;
		}
		sb.append("</td>");
		
		// "Problem ID" column
		sb.append("\n<td>");
		if (info.getErrorKey() != null) {
			sb.append(BasicXmlUtil.escape(info.getErrorKey()));
		}
		sb.append("</td>");

		// "Engine" column
		sb.append("\n<td>");
		if (info.getEngineName() != null) {
			sb.append(BasicXmlUtil.escape(info.getEngineName()));
		}
		sb.append("</td>");

		// "Scenario" column
		sb.append("\n<td>");
		OperationDescription od = info.getOperationDescription();
		if (od != null && od.getScenarioName() != null) {
			sb.append(BasicXmlUtil.escape(od.getScenarioName()));
		}
		sb.append("</td>");
		
		// "Resource" column
		sb.append("\n<td>");
		String systemID = info.getSystemID();
		if (systemID != null) {
			// The href and title use the normalized, attribute-escaped URL. The visible text is
			// only the file name taken from the raw system ID.
			String normalizedUrl = normalizeFileUrl(systemID);
			sb.append("<a href=\"");
			sb.append(BasicXmlUtil.escapeAttributeValue(normalizedUrl));
			sb.append("\" target=\"_blank\" title=\"");
			sb.append(BasicXmlUtil.escapeAttributeValue(normalizedUrl));
			sb.append("\">");
			sb.append(BasicXmlUtil.escape(URLUtil.uncorrect(URLUtil.extractFileName(systemID))));
			sb.append("</a>");
		}
		sb.append("</td>");
		
		// "Schema" column
		sb.append("\n<td>");
		// Operation type 1 is a validation, which carries the schemas
		if (od != null && 1 == od.getOperationType()) {
			// Schema links are separated by line breaks, with none after the last link. A null or
			// empty array leaves the cell empty.
			String[] schemas = ((ValidationDescription) od).getSchemas();
			if (schemas != null && schemas.length > 0) {
				sb.append("<div>");
				for (int j = 0; j < schemas.length; j++) {
					String normalizedUrl = normalizeFileUrl(schemas[j]);
					sb.append("<a href=\"");
					sb.append(BasicXmlUtil.escapeAttributeValue(normalizedUrl));
					sb.append("\" target=\"_blank\" title=\"");
					sb.append(BasicXmlUtil.escapeAttributeValue(normalizedUrl));
					sb.append("\">");
					sb.append(BasicXmlUtil.escape(URLUtil.uncorrect(URLUtil.extractFileName(schemas[j]))));
					sb.append("</a>");
					if (j != schemas.length - 1) {
						sb.append("<br/>");
					}
				}
				sb.append("</div>");
			}
		}
		sb.append("</td>");
		
		// "Location" column
		sb.append("\n<td>");
		// The cell is written as "line/column", plus "&nbsp;-&nbsp;endLine/endColumn" when an end
		// line is known, for example "12/5 - 14/0". A missing column prints as 0, and an unknown
		// start line leaves the cell empty. The 'num' sort pads each digit run to ten digits, so
		// "9/3" sorts before "12/1".
		if (info.getLine() != -1) {
			sb.append(info.getLine());
			sb.append("/");
			if (info.getColumn() != -1) {
				sb.append(info.getColumn());
			} else {
				sb.append('0');
			}
			if (info.getEndLine() != -1) {
				sb.append("&nbsp;-&nbsp;");
				sb.append(info.getEndLine());
				sb.append("/");
				if (info.getEndColumn() != -1) {
					sb.append(info.getEndColumn());
				} else {
					sb.append('0');
				}
			}
		}
		sb.append("</td>");
		
		// "More info" column
		sb.append("\n<td>");
		if (info.getAdditionalInfo() != null) {
			// The toString form of the additional info becomes the link target, and the link shows
			// only a pointing-finger glyph.
			String detailURL = info.getAdditionalInfo().toString();
			sb.append("<a href=\"").append(BasicXmlUtil.escapeAttributeValue(detailURL));
			sb.append("\" target=\"_blank\">");
			sb.append("&#x261e;").append("</a>");		// pointing finger
		}
		sb.append("</td>\n");
		
		sb.append("</tr>");
		return sb.toString();
	}
	
	/**
	 * Build tooltip for long messages.
	 */
	private static StringBuilder buildLongMessage(String message) {
		StringBuilder sb = new StringBuilder();
		// The returned text begins with a title attribute, so it is only valid when appended
		// directly after "<td". The tooltip holds the full escaped message, and the cell shows its
		// first 500 characters followed by " ...".
		sb.append(" title=\"").append(BasicXmlUtil.escape(message.trim()).replaceAll("\n", "<br/>"));
		sb.append("\">");
		// The cut is taken on the trimmed raw text before escaping, so an entity produced by
		// escape is never split. The caller must ensure the trimmed length exceeds
		// MAX_MESSAGE_LENGTH, otherwise substring throws.
		sb.append(BasicXmlUtil.escape(message.trim().substring(0, MAX_MESSAGE_LENGTH)).replaceAll("\n", "<br/>"));
		sb.append(" ...");
		return sb;
	}
	
	/**
	 * Generate HTML section for a single file's problems.
	 * @param filePath the filepath.
	 * @param problems the list of problems.
	 * @param anchorId the anchor id (do not include prefix "#", only the name of the id).
	 */
	private static StringBuilder buildFileSection(String filePath, List<DocumentPositionedInfo> problems, String anchorId) {
		StringBuilder sb = new StringBuilder();
			// The heading id "h2-" + anchorId is the target of the summary links. The table id is
			// anchorId itself, which sortTable looks up. The heading shows the extracted file name
			// without calling URLUtil.uncorrect, unlike the row links.
			String normalizedUrl = normalizeFileUrl(filePath);
			// The suffix gives the plural for every count other than 1, so the heading reads "1
			// problem", "0 problems" or "3 problems".
			sb
				.append("\n<h2 id=\"h2-" + anchorId + "\">")
				.append("<a href=\"")
				.append(BasicXmlUtil.escapeAttributeValue(normalizedUrl))
				.append("\" target=\"_blank\" title=\"")
				.append(BasicXmlUtil.escapeAttributeValue(normalizedUrl))
				.append("\">")
				.append(BasicXmlUtil.escape(URLUtil.extractFileName(filePath)))
				.append("</a>")
				.append("&nbsp;&nbsp;(")
				.append(problems.size()).append(" problem").append(problems.size() != 1 ? 's' : "")
				.append(")</h2>\n");
			
			// Start the table with header
			sb
				.append("<table id=\"" + anchorId + "\" data-sort-col=\"\" data-sort-dir=\"\">\n")
				.append("<colgroup><col><col><col><col><col><col><col><col><col></colgroup>\n")
				.append("<thead>\n")
				.append("<tr>\n")
				.append("<th class=\"sortable\" onclick=\"sortTable('" + anchorId + "', 0)\">Description</th>\n")
				.append("<th class=\"sortable\" onclick=\"sortTable('" + anchorId + "', 1)\">Severity</th>\n")
				.append("<th class=\"sortable\" onclick=\"sortTable('" + anchorId + "', 2)\">Problem ID</th>\n")
				.append("<th class=\"sortable\" onclick=\"sortTable('" + anchorId + "', 3)\">Engine</th>\n")
				.append("<th class=\"sortable\" onclick=\"sortTable('" + anchorId + "', 4)\">Scenario</th>\n")
				.append("<th>Resource</th>\n")
				.append("<th>Schema</th>\n")
				.append("<th class=\"sortable\" onclick=\"sortTable('" + anchorId + "', 7, 'num')\">Location (line/column)</th>\n")
				.append("<th>More info</th>\n")
				.append("</tr>\n")
				.append("</thead>\n")
				.append("<tbody>");

			// Build all problem rows
			for (DocumentPositionedInfo problem : problems) {
				// Rows keep the list's order until a sortable header is clicked.
				sb.append(buildProblemRow(problem));
			}
			
			sb.append("\n</tbody>\n").append("</table>\n");
		return sb;
	}
	
	/**
	 * Build the complete HTML report with all files and their problems.
	 * 
	 * @param filePathToProblems Map of file paths to their problem lists
	 * @return Complete HTML report as a string
	 */
	public static String buildReport(Map<String, List<DocumentPositionedInfo>> filePathToProblems) {
		// There are three buffers because the summary totals are only known after the loop. The
		// parts are joined later in the order details, summary table, file sections.
		StringBuilder detailsSb = new StringBuilder();
		StringBuilder summarySb = new StringBuilder();
		StringBuilder filesReportSb = new StringBuilder();
		
		// Every branch that builds the summary tests this same condition, so a single-file report
		// contains only its file section.
		int filesCount = filePathToProblems.size();
		// A summary is only shown when more than one file is reported
		if (filesCount > 1) {
			detailsSb
				.append("<details>\n")
				.append("<summary style=\"font-size:15pt;cursor:pointer\">");
			detailsSb.append("<b>Summary</b></summary>\n");
			// Header
			summarySb.append("<table style=\"margin-top:0.6em\">\n<thead><tr>");
			summarySb.append("<th>File name</th>")
				.append("<th>Problems</th></tr></thead>\n<tbody>");	// End th and thead tag
		}
		
		// index starts the anchors at "problems-1" and equals filesCount after the loop.
		// totalProblems is only accumulated while a summary is being built.
		int index = 0;
		int totalProblems = 0;
		for (String filePath : filePathToProblems.keySet()) {
			// Each mapped list must be non-null, because size() is called on it directly.
			List<DocumentPositionedInfo> problems = filePathToProblems.get(filePath);
			int problemCount = problems.size();
			index++;
			String anchorId = "problems-" + index;
			filesReportSb.append(buildFileSection(filePath, problems, anchorId));
			
			if (filesCount > 1) {
				// Build summary section
				summarySb.append("\n<tr class=\"summary\">")
					.append("<td class=\"summary\">");
				summarySb
					.append("<a href=\"#h2-" + anchorId + "\" ")
					.append("title=\"Click to scroll down to the table detailing issues related to this file\">");
				summarySb.append(BasicXmlUtil.escape(URLUtil.extractFileName(filePath))).append("</a></td>");
				summarySb.append("<td class=\"summary\">").append(problemCount).append("</td></tr>");
				totalProblems += problemCount;
			}
		}
		
		// Summary section, from buffers
		if (filesCount > 1) {
			// With 3 files and 7 problems in total, this writes "3 files reported with validation
			// problems" and "7 problems found on aggregate".
			detailsSb
				.append("<div style=\"margin-top: 1.2em;\"><b>")
				.append(index + " file")
				.append((index > 1) ? 's' : "")
				.append(" reported with validation problems</b></div>\n");
			detailsSb.append("<div style=\"margin-bottom: 1.3em;\"><b>")
				.append(totalProblems + " problem").append((totalProblems > 1) ? 's' : "").append(" found on aggregate")
				.append("</b></div>\n");
			// Add problem summary table
			summarySb.append("\n</tbody>\n</table>\n</details>\n");
		}
		
		// HTML document structure
		StringBuilder sb = new StringBuilder();
		// The styles and sorting script are included only for a non-empty map. An empty map yields
		// a page with just the main heading.
		sb
			.append("<!DOCTYPE html>\n")
			.append("<html>\n")
			.append("<head>\n")
			.append("<title>Report</title>\n")
			
			// CSS styling and JavaScript sorting
			.append(filePathToProblems.size() > 0 ? 
					STYLE_HEADER : "")
			
			.append("</head>\n\n")
			.append("<body>\n");
		
		// Main header
		sb.append("<h1>Validation Report</h1>\n");
		
		// Generate a tabular summary to improve navigation
		if (filesCount > 1) {
			// The summary is placed before the file sections so that its anchor links scroll down
			// the page to the matching heading.
			sb.append(detailsSb.toString());
			sb.append(summarySb.toString());
		}
		
		// Append the per file reports
		sb.append(filesReportSb);
		
		sb.append("</body>\n").append("</html>");
		
		return sb.toString();
	}
}
