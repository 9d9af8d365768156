package ro.dalvetec.ecss.dita;

/**
 * DitaSupport.
 */
public class DitaSupport {
}
