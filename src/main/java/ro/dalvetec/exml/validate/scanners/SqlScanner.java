package ro.dalvetec.exml.validate.scanners;

/** SqlScanner: declared, members still to be written from its callers. */
public class SqlScanner {
}
