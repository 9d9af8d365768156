package ro.dalvetec.util.editorvars;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.options.InvalidPersistentObjException;
import ro.dalvetec.options.PersistentObject;

/**
 * Represents a 'user secret' entry.
 */
@SkipObfuscate(classes = SkipLevel.PRIVATE, fields = SkipLevel.PRIVATE, methods = SkipLevel.PRIVATE)
public class UserSecretPO implements PersistentObject {

  /**
   * Logger for logging
   */
  private static final Logger logger = LoggerFactory.getLogger(UserSecretPO.class.getName()); 
  /**
   * Private attribute for the name of the user secret.
   */
  private String name;
  /**
   * Private attribute for the encrypted value of the user secret.
   */
  private String encryptedValue;
  
  /**
   * Zero parameter constructor.
   */
  public UserSecretPO() {
  }

  /**
   * Constructor with specified name and value.
   * 
   * @param name           The name of the user secret.
   * @param encryptedValue The encrypted value of the user secret.
   */
  public UserSecretPO(String name, String encryptedValue) {
    super();
    this.name = name;
    this.encryptedValue = encryptedValue;
  }

  /**
   * @return the name of the user secret.
   */
  public String getName() {
    return name;
  }

  /**
   * @return the encrypted value of the user secret.
   */
  public String getEncryptedValue() {
    return encryptedValue;
  }

  /**
   * @see ro.dalvetec.options.PersistentObject#checkValid() 
   */
  @Override
  public void checkValid() throws InvalidPersistentObjException {
    // A name of only whitespace is rejected. The value is checked only for emptiness, because it
    // is stored encrypted.
    if (name == null || name.trim().isEmpty() || 
        encryptedValue == null || encryptedValue.isEmpty()) {
      throw new InvalidPersistentObjException("Empty name or value for secret");
    }
  }

  /**
   * @see ro.dalvetec.options.PersistentObject#getNotPersistentFieldNames() 
   */
  @Override
  public String[] getNotPersistentFieldNames() {
    return null;
  }
  
  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    try {
      // The copy is shallow. Both fields are immutable strings, so sharing them is harmless.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      logger.error(e, e);
    }
    // This is reached only when cloning fails, after logging.
    return null;
  }
}
