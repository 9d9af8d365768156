package ro.dalvetec.exml.editor;

/** ScopeResult: declared, members still to be written from its callers. */
public interface ScopeResult {
}
