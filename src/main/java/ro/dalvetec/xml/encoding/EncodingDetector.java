package ro.dalvetec.xml.encoding;

/** TODO */
public class EncodingDetector {
}
