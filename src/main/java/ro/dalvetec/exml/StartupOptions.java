package ro.dalvetec.exml;

/**
 * Options a main frame is started with, besides its command line. <code>null</code> stands for
 * the defaults.
 */
public class StartupOptions {
}
