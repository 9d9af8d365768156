package ro.dalvetec.exml.validate.scanners;

/** XProcScanner: declared, members still to be written from its callers. */
public class XProcScanner {
}
