/*
 * Stand-in for the Author (CSS) editing engine: TagModel.
 */
package ro.dalvetec.ecss.component;

/**
 * TagModel.
 */
public class TagModel {
}
