/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the options the content is rendered with.
 */
package ro.dalvetec.ecss.layout;

/**
 * The options the content is rendered with.
 */
public class RenderingOptions {
}
