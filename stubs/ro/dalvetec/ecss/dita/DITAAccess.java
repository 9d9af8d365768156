/*
 * Stand-in for the Author (CSS) editing engine: DITAAccess.
 */
package ro.dalvetec.ecss.dita;

/**
 * DITAAccess.
 */
public class DITAAccess {
}
