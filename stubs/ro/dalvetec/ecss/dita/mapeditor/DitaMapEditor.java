/*
 * Stand-in for the Author (CSS) editing engine: DitaMapEditor.
 */
package ro.dalvetec.ecss.dita.mapeditor;

/**
 * DitaMapEditor.
 */
public class DitaMapEditor {
}
