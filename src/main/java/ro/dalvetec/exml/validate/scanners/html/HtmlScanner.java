package ro.dalvetec.exml.validate.scanners.html;

/** HtmlScanner: declared, members still to be written from its callers. */
public class HtmlScanner {
}
