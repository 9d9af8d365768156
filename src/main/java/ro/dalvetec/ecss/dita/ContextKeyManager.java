package ro.dalvetec.ecss.dita;

/**
 * ContextKeyManager.
 */
public abstract class ContextKeyManager extends KeysManagerBase {
}
