package ro.dalvetec.xml.catalogresolver;

/** TODO */
public class CatalogResolverFactory {
}
