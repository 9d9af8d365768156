package ro.dalvetec.ecss.dita.topic.targets;

/**
 * What a target document offers to references: its topics and their elements.
 */
public class TopicTargetInfo {
}
