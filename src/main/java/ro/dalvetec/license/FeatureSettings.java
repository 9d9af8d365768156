package ro.dalvetec.license;

/** TODO */
public class FeatureSettings {
}
