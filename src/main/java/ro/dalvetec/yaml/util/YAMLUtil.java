package ro.dalvetec.yaml.util;

/** TODO */
public class YAMLUtil {
}
