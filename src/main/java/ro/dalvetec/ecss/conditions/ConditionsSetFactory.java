package ro.dalvetec.ecss.conditions;

/**
 * The profiling conditions factory under the name the Author profiling code uses for it.
 */
public interface ConditionsSetFactory extends ProfileConditionsSetFactory {
}
