package ro.dalvetec.ecss.dita;

/**
 * DitaFileUtil.
 */
public class DitaFileUtil {
}
