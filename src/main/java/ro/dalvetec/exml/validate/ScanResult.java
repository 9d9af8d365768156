package ro.dalvetec.exml.validate;

/** ScanResult: declared, members still to be written from its callers. */
public class ScanResult {
}
