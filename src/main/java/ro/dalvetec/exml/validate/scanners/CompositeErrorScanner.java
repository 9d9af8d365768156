package ro.dalvetec.exml.validate.scanners;

/** CompositeErrorScanner: declared, members still to be written from its callers. */
public class CompositeErrorScanner {
}
