/*
 * Names permission sets as bit flags. Each flag is a distinct power of two, so a set is one long
 * built with a bitwise or and tested with isPermissionFlagSet.
 */
package ro.dalvetec.security;

/**
 * The flags that name the permission sets code may run with (see
 * {@link Sandbox#runWithPerms(long, java.security.PrivilegedExceptionAction)}); they combine with
 * a bitwise or.
 */
public final class PermissionFlags {
  /** Read all files. */
  public static final long READ_FILES = 1L;
  /** Read the system properties. */
  public static final long READ_PROPERTIES = 2L;
  /** Read the environment variables. */
  public static final long READ_ENVIRONMENT = 4L;
  /** Set the context class loader. */
  public static final long SET_CONTEXT_CLASS_LOADER = 8L;
  /** Create class loaders. */
  public static final long CREATE_CLASS_LOADER = 16L;
  /** Get class loaders. */
  public static final long GET_CLASS_LOADER = 32L;
  /** All permissions. */
  public static final long ALL = 64L;
  /** Write the system properties. */
  public static final long WRITE_PROPERTIES = 128L;
  /** Resolve hosts and connect to them. */
  public static final long CONNECT = 256L;
  /** Write all files. */
  public static final long WRITE_FILES = 512L;
  /** Delete all files. */
  public static final long DELETE_FILES = 1024L;
  /** Open URLs of the built-in protocols. */
  public static final long BUILT_IN_URL_PROTOCOLS = 2048L;
  /** Modify threads. */
  public static final long MODIFY_THREAD = 4096L;

  /**
   * There are no instances; only the constants and the static test are used.
   */
  private PermissionFlags() {
  }

  /**
   * @param flags A combination of flags.
   * @param flag  One flag.
   * @return <code>true</code> if the combination holds the flag.
   */
  public static boolean isPermissionFlagSet(long flags, long flag) {
    // Every bit of flag must be present. For example READ_FILES | CONNECT is 257: testing CONNECT
    // gives 257 & 256 = 256, so true, and testing READ_PROPERTIES gives 257 & 2 = 0, so false. A
    // combined flag passes only when all of its bits are set.
    return (flags & flag) == flag;
  }
}
