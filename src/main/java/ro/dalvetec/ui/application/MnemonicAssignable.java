package ro.dalvetec.ui.application;

/**
 * Marker interface used during auto-assignment of mnemonics to test if a component should or not be "mnemonized".
 */
public interface MnemonicAssignable {

  /**
   * Can be used to indicate that the mnemonic handler shouldn't change the mnemonics of this component.
   * 
   * @return False if the component cannot accept auto-mnemonic assignment. 
   */
  boolean acceptsAutoMnemonicAssignment();

}
