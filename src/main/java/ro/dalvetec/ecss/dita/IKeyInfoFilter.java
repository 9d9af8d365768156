package ro.dalvetec.ecss.dita;

/**
 * Decides which key definitions are offered for a key reference.
 */
public interface IKeyInfoFilter {
}
