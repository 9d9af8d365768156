package ro.dalvetec.contentcompletion.xml;

/** TODO */
public class CIValue {
}
