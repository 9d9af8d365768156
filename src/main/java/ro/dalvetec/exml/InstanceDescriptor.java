package ro.dalvetec.exml;

/**
 * Describes the running instance a main frame is started in: its start-up options.
 */
public class InstanceDescriptor extends StartupOptions {
}
