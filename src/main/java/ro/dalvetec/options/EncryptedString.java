package ro.dalvetec.options;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.Crypto;

/**
 * Encrypted String property object
 */
@SkipObfuscate(
        classes = SkipLevel.PRIVATE,
        fields = SkipLevel.PRIVATE,
        methods = SkipLevel.PRIVATE
)
public class EncryptedString implements PersistentObject
{
  
  /**
   * The encrypted value
   */
  private String encryptedStringValue;
  
  
  /**
   * Create a new empty object.
   */
  public EncryptedString()
  {
    // Holds no value; getDecryptedValue then passes null to Crypto.decrypt.
    encryptedStringValue = null;
  }
  

  /**
   * Create a new object with the encrypted value.
   * 
   * @param val The value to encrypt.
   */
  public EncryptedString( String val)
  {
    // Only the encrypted form is kept; the plain text is not stored in any field.
    encryptedStringValue = Crypto.crypt(val);
  }
  
  
  /**
   * Get the decrypted string
   * 
   * @return The decrypted value.
   */
  public String getDecryptedValue()
  {
    return Crypto.decrypt(encryptedStringValue);
  }

  
  /**
   * @see ro.dalvetec.options.PersistentObject#getNotPersistentFieldNames()
   */
  public String[] getNotPersistentFieldNames()
  {
    // No field is listed as non-persistent.
    return null;
  }
  
  
  /**
   * @see ro.dalvetec.options.PersistentObject#checkValid()
   */
  public void checkValid() throws InvalidPersistentObjException
  {
    // nothing to do - this object is always valid
  }
  
  
  /**
   * @see java.lang.Object#clone()
   */
  public Object clone()
  {
    try
    {
      // A shallow copy is enough, because the only field is an immutable String.
      return super.clone();
    }
    catch (CloneNotSupportedException ex)
    {    
      // Falls back to null instead of throwing when cloning is not supported.
      return null;
    }
  }


}
