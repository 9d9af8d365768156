package ro.dalvetec.basic.statics;

/** TODO */
public class StaticComponentsRegistry {
}
