package ro.dalvetec.exml.validate;

/** ValidationProblemDPI: declared, members still to be written from its callers. */
public class ValidationProblemDPI {
}
