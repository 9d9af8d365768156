/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the context in which the layout is queried.
 */
package ro.dalvetec.ecss.layout;

/**
 * The context in which the layout is queried.
 */
public class LayoutContext {
}
