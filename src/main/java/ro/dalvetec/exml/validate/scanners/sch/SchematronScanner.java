package ro.dalvetec.exml.validate.scanners.sch;

/** SchematronScanner: declared, members still to be written from its callers. */
public class SchematronScanner {
}
