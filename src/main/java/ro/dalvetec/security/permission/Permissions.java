package ro.dalvetec.security.permission;

/** TODO */
public class Permissions {
}
