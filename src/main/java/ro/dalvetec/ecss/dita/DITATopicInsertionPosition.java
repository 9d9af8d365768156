package ro.dalvetec.ecss.dita;

/**
 * Where a new topic is inserted relative to the map node: before, after or as a child.
 */
public class DITATopicInsertionPosition {
}
