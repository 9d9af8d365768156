package ro.dalvetec.exml.project.batch;

/**
 * Receives the problems found by a batch validation.
 */
public interface BatchValidationListener extends ValidationErrorListener {
}
