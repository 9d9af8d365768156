package ro.dalvetec.ecss.dita;

/**
 * KeysManagerBase.
 */
public abstract class KeysManagerBase {
}
