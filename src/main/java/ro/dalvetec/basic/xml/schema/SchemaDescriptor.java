package ro.dalvetec.basic.xml.schema;

/** TODO */
public class SchemaDescriptor {
}
