/*
 * Stands in for the Author CSS engine's parsed style-sheet context (kind 2 in the build notes):
 * a plain holder that the Markdown preview builds once per exporter and reuses.
 */
package ro.dalvetec.ecss.css;

/**
 * The parsed style sheets a document is rendered with.
 */
public class CSSContext {
}
