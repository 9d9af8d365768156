package ro.dalvetec.xml.catalogresolver;

/** TODO */
public interface CatalogResolver {
}
