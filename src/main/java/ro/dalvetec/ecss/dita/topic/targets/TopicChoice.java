package ro.dalvetec.ecss.dita.topic.targets;

/**
 * The elements of a topic a reference can point to, offered for choice.
 */
public class TopicChoice {
}
