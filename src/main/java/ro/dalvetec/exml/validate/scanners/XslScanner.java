package ro.dalvetec.exml.validate.scanners;

/** XslScanner: declared, members still to be written from its callers. */
public class XslScanner {
}
