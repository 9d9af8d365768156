/*
 * Stand-in for the environment the license key engine checks keys in (the engine is not
 * rebuilt; see EngineResolver, which refuses every key).
 */
package ro.dalvetec.license;

/**
 * The environment of a license key check (stand-in).
 */
public class LicenseEnvironment {
}
