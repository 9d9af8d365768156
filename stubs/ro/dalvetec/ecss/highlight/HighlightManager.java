/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the manager of the highlights painted over the content.
 */
package ro.dalvetec.ecss.highlight;

/**
 * The highlights painted over the content.
 */
public class HighlightManager {
}
