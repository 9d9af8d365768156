package ro.dalvetec.exml.options;

/**
 * The keys of the options; areas of the product extend it with their own keys.
 */
public interface OptionTags {
}
