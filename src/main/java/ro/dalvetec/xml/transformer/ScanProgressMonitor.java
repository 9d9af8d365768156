package ro.dalvetec.xml.transformer;

/** TODO */
public class ScanProgressMonitor {
}
