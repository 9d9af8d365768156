package ro.dalvetec.exml.validate.scanners;

/** XQueryScanner: declared, members still to be written from its callers. */
public class XQueryScanner {
}
