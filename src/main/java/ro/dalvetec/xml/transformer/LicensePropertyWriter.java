package ro.dalvetec.xml.transformer;

import java.text.SimpleDateFormat;
import java.util.Map;

import ro.dalvetec.basic.util.Crypto;
import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.license.info.LicenseInfo;

/**
 * Helper class to write license entries in a map. 
 */
public class LicensePropertyWriter {

  /**
   * Separator
   */
  private static final String SEPARATOR = ":";
  /**
   * The product id used as key when encrypting the license entries.
   */
  static final String PRODUCT_ID = "PRODUCT_ID_PLACEHOLDER";

  /**
   * Writes encrypted entries describing the current license in the loaded properties.
   * 
   * @param loadedProperties Loaded properties.
   */
  public static void putLicenseEntries(Map<String, String> loadedProperties){
    // Nothing is written when no license information is available.
    LicenseInfo licenseData = FeatureSettings.getInstance().getLicenseInfo();
    if(licenseData != null){
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
      
      String keyName = Crypto.crypt("OXYGEN_LICENSED_ENV");
      // Colon-separated fields: license key, current time in milliseconds, registration date as
      // yyyy/MM/dd, license type and product name.
      String keyValue = 
          licenseData.getLicenseKey() + SEPARATOR + 
          System.currentTimeMillis() + SEPARATOR + 
          formatter.format(licenseData.getRegistrationDate()) + SEPARATOR + 
          licenseData.getLicenseType() + SEPARATOR + 
          licenseData.getProductName();
      
      loadedProperties.put(keyName, Crypto.crypt(keyValue));
      // The same value is stored under three keys. The first key holds the default encryption. The
      // other two hold the PRODUCT_ID-keyed encryption, one under an encrypted key and one under
      // the plain key.
      keyName = Crypto.crypt(PRODUCT_ID, "OXYGEN_LICENSED_ENV");
      keyValue = Crypto.crypt(PRODUCT_ID, keyValue);
      loadedProperties.put(keyName, keyValue);
      loadedProperties.put("OXYGEN_LICENSED_ENV", keyValue);
    }
  }
}
