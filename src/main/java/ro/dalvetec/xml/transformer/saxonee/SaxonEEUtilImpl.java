package ro.dalvetec.xml.transformer.saxonee;

import com.saxonica.config.EnterpriseConfiguration;
import com.saxonica.config.EnterpriseTransformerFactory;
import com.saxonica.config.JavaPlatformPE;
import com.saxonica.config.ProfessionalConfiguration;
import com.saxonica.config.ProfessionalTransformerFactory;
import com.saxonica.config.StreamingTransformerFactory;
import com.saxonica.ee.jaxp.SchemaFactoryImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.PrivilegedAction;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.validation.SchemaFactory;

import net.sf.saxon.Configuration;
import net.sf.saxon.Version;
import net.sf.saxon.functions.FunctionLibraryList;
import net.sf.saxon.jaxp.SaxonTransformerFactory;
import net.sf.saxon.oxygen.SaxonEEUtil;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.security.AccessController;
import ro.dalvetec.security.Sandbox;
import ro.dalvetec.xml.transformer.LicenseProvider;
import ro.dalvetec.xml.transformer.SchemaUriResolver;

/**
 * Utility class to create Saxon EE transformers.
 * 
 */
@SkipObfuscate(
    classes = SkipLevel.NOT_SPECIFIED, fields= SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC
)
public class SaxonEEUtilImpl implements SaxonEEUtil {

  /**
   * <code>true</code> if SaxonEE is in classpath, <code>false</code> otherwise.
   */
  private static final boolean saxonAvailable = isSaxonEEPresent();

  /**
   * Constructor
   * @throws ClassNotFoundException If there is no Saxon EE in classpath
   */
  public SaxonEEUtilImpl() throws ClassNotFoundException {
    // Callers can catch this to fall back when Saxon EE is not on the classpath. The check reads
    // the cached flag, so the classpath is not probed again.
    if(!saxonAvailable) {
      throw new ClassNotFoundException("Saxon EE not present in classpath");
    }
  }
  
  /**
   * @see net.sf.saxon.oxygen.SaxonEEUtil#newEnterpriseTransformerFactory()
   */
  public SAXTransformerFactory newEnterpriseTransformerFactory() {
    // The configuration and factory are built with all permissions, whatever the calling code is
    // allowed.
    return (SAXTransformerFactory)Sandbox.runWithAllPerms(new PrivilegedAction<SAXTransformerFactory>() {
      
      @SuppressWarnings("java:S110")
      @Override
      public SAXTransformerFactory run() {
        // Each factory gets a new licensed configuration, so factories never share a configuration
        // object.
        Configuration saxonEnterpriseConfiguration = getSaxonEnterpriseConfiguration();
        EnterpriseTransformerFactory transformerFactory = 
            new EnterpriseTransformerFactory((EnterpriseConfiguration) saxonEnterpriseConfiguration);
        shareProcessor(saxonEnterpriseConfiguration, transformerFactory);
        return transformerFactory;
      }
    });
  }

  /**
   * @see net.sf.saxon.oxygen.SaxonEEUtil#newEnterpriseStreamingTransformerFactory()
   */
  public SAXTransformerFactory newEnterpriseStreamingTransformerFactory() {
    return (SAXTransformerFactory)Sandbox.runWithAllPerms(new PrivilegedAction<SAXTransformerFactory>() {
      
      @SuppressWarnings("java:S110")
      @Override
      public SAXTransformerFactory run() {
        EnterpriseConfiguration saxonEnterpriseConfiguration = (EnterpriseConfiguration)getSaxonEnterpriseConfiguration();
        StreamingTransformerFactory transformerFactory = 
            new StreamingTransformerFactory(saxonEnterpriseConfiguration);
        shareProcessor((EnterpriseConfiguration) saxonEnterpriseConfiguration, transformerFactory);
        return transformerFactory;
      }
    });
  }
  
  /**
   * @see net.sf.saxon.oxygen.SaxonEEUtil#newProfessionalTransformerFactory()
   */
  public SAXTransformerFactory newProfessionalTransformerFactory() {
    return (SAXTransformerFactory)Sandbox.runWithAllPerms(new PrivilegedAction<SAXTransformerFactory>() {
      
      @SuppressWarnings("java:S110")
      @Override
      public SAXTransformerFactory run() {
        ProfessionalConfiguration saxonPEConfiguration = (ProfessionalConfiguration)getSaxonProfessionalConfiguration();
        ProfessionalTransformerFactory transformerFactory = 
            new ProfessionalTransformerFactory(saxonPEConfiguration);
        shareProcessor(saxonPEConfiguration, transformerFactory);
        return transformerFactory;
      }
    });
  }

  /**
   * Sets the Saxon processor of the TransformerFactory 
   * in the Saxon configuration, if the configuration has none.
   * 
   * @param conf          Saxon configuration.
   * @param transfFactory Transformer factory.
   */
  private static void shareProcessor(Configuration conf, SaxonTransformerFactory transfFactory) {
    // A processor already on the configuration is kept, so the factory's processor is only
    // attached to a configuration that has none.
    if(conf.getProcessor() == null) {
      conf.setProcessor(transfFactory.getProcessor());
    }
  }
  
  /**
   * Obtain the Enterprise Saxon configuration.
   * 
   * @return The Saxon configuration.
   */
  public Configuration getSaxonEnterpriseConfiguration() {
    return AccessController.doPrivileged(new PrivilegedAction<Configuration>() {
      @Override
      public Configuration run() {
        EnterpriseConfiguration conf = new EnterpriseConfiguration();
        // Passing false keeps byte code generation as it is, since this configuration backs
        // transformations rather than validation only.
        supplySaxonLicenseAndSchemaResolver(conf, false);
        
        return conf;
      }
    });
  }

  /**
   * Obtain the Professional Saxon configuration.
   * 
   * @return The Saxon configuration.
   */
  public Configuration getSaxonProfessionalConfiguration() {
    return AccessController.doPrivileged(new PrivilegedAction<Configuration>() {
      @Override
      public Configuration run() {
        ProfessionalConfiguration conf = new ProfessionalConfiguration();
        // Passing false means this configuration is not marked as validation-only.
        supplySaxonLicenseAndSchemaResolver(conf, false);

        return conf;
      }
    });
  }

  /**
   * Supply the Saxon license to the given configuration (if available),
   * and a schema resolver (only for EnterpriseConfiguration type).
   * 
   * @param conf       The Saxon configuration.
   * @param validation If <code>true</code> the transformation is for validation only.
   */
  @Override
  public void supplySaxonLicenseAndSchemaResolver(Configuration conf, boolean validation) {
    // Without an available license, or for a configuration that is not Professional, nothing is
    // set: no license key and no schema resolver.
    if(LicenseProvider.isLicenseAvailable(validation) && conf instanceof ProfessionalConfiguration)
    {
      ProfessionalConfiguration peConf = (ProfessionalConfiguration)conf;
      Reader reader = new BufferedReader(new InputStreamReader(LicenseProvider.openLicense()));
      peConf.supplyLicenseKey(reader); 
      
      // The schema resolver and the byte code setting apply only to Enterprise configurations. A
      // Professional one gets just the license key.
      if(conf instanceof EnterpriseConfiguration) {
        SchemaUriResolver jarUriResolver = new SchemaUriResolver();
        jarUriResolver.setConfiguration(peConf);
        ((EnterpriseConfiguration)peConf).setSchemaURIResolver(jarUriResolver);
        // Only validation requests turn off byte code generation. Calls with validation set to
        // false leave it unchanged.
        if (validation) {
          // Byte code generation is turned off for validation.
          conf.setBooleanProperty("http://saxon.sf.net/feature/generateByteCode", false);
        }
      }
    }
  }
  
  /**
   * Add Saxon function libraries.
   * 
   * @see net.sf.saxon.oxygen.SaxonEEUtil#addFunctionLibraries(net.sf.saxon.functions.FunctionLibraryList, net.sf.saxon.Configuration, int).
   */
  public void addFunctionLibraries(FunctionLibraryList list, Configuration config, int hostLanguage) {
    // Functions are added only when the platform is the PE Java platform. Otherwise the list is
    // left unchanged.
    if (Version.platform instanceof JavaPlatformPE) {
      ((JavaPlatformPE) Version.platform).addFunctionLibraries(list, config, hostLanguage);
    }
  }
  
  /**
   * Get a schema factory.
   * 
   * @return SchemaFactory 
   */
  public SchemaFactory getSchemaFactory() {
    // Each call builds a new licensed Enterprise configuration. The cast holds because
    // getSaxonEnterpriseConfiguration always creates an EnterpriseConfiguration.
    return new SchemaFactoryImpl((EnterpriseConfiguration) getSaxonEnterpriseConfiguration());
  }
  
  /**
   * Eventually sets the configuration, if the parameter is an EnterpriseTransformerFactory.
   * 
   * @param transformerFactory An instance of {@code TransformerFactory}. 
   *        If it is an EnterpriseTransformerFactory then the configuration can be set.
   */
  public void setEnterpriseTransformerConfiguration(TransformerFactory transformerFactory) {
    // Factories of any other type are left untouched.
    if (transformerFactory instanceof EnterpriseTransformerFactory) {
      EnterpriseTransformerFactory enterpriseTransformerFactory = (EnterpriseTransformerFactory) transformerFactory;
      // This replaces the factory's current configuration with a new licensed one that has the
      // schema resolver.
      enterpriseTransformerFactory.setConfiguration(getSaxonEnterpriseConfiguration());      
    }
  }
  
  /**
   * Checks if the Saxon EE classes are in classpath.
   * 
   * @return <code>true</code> if SaxonEE classes are in classpath, <code>false</code> otherwise.
   */
  private static boolean isSaxonEEPresent() {
    try {
      // Naming the class literal can itself fail to link when Saxon EE is missing, so
      // NoClassDefFoundError is caught along with ClassNotFoundException. This runs once, when the
      // class is initialized.
      Class.forName(SchemaFactoryImpl.class.getName());
      return true;
    } catch (ClassNotFoundException | NoClassDefFoundError e) {
      return false;
    }
  }
}
