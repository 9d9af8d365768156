package ro.dalvetec.security;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import ro.dalvetec.security.permission.AllPermission;
import ro.dalvetec.security.permission.FilePermission;
import ro.dalvetec.security.permission.NetPermission;
import ro.dalvetec.security.permission.Permission;
import ro.dalvetec.security.permission.Permissions;
import ro.dalvetec.security.permission.PropertyPermission;
import ro.dalvetec.security.permission.SocketPermission;
import ro.dalvetec.security.permission.URLPermission;

/* Internal helper methods to operate with permissions flags. */
final class DefaultPermissionsFactory {
  /**
   * Keys are single-bit flag values; a combined value such as 3L has no entry. Each supplier
   * builds a new list on every call.
   */
  private static final Map<Long, Supplier<List<? extends Permission>>> PERMISSION_BUILDERS;

  /**
   * Include here only the built-in protocols.
   */
  public static final Set<String> BUILT_IN_PROTOCOLS = Collections.unmodifiableSet(
      Set.of("file", "http", "ftp", "sftp", "https", "svn", "svn+ssh", "zip", "jar", "oxygen", "data", "convert", "spo"));

  /**
   * Maps each permission flag to a builder of its default permissions.
   */
  static {
    // Filled only here, then frozen as an unmodifiable view at the end of this block.
    final HashMap<Long, Supplier<List<? extends Permission>>> tempPermBuilders = new HashMap<Long, Supplier<List<? extends Permission>>>();
    tempPermBuilders.put(1L,
        () -> Collections.<Permission> singletonList(new FilePermission("<<ALL FILES>>", "read")));
    tempPermBuilders.put(512L,
        () -> Collections.<Permission> singletonList(new FilePermission("<<ALL FILES>>", "write")));
    tempPermBuilders.put(1024L,
        () -> Collections.<Permission> singletonList(new FilePermission("<<ALL FILES>>", "delete")));
    tempPermBuilders.put(2L,
        () -> Collections.singletonList(new PropertyPermission("*", "read")));
    tempPermBuilders.put(128L,
        () -> Collections.singletonList(new PropertyPermission("*", "write")));
    tempPermBuilders.put(4L,
        () -> Collections.singletonList(new ro.dalvetec.security.permission.RuntimePermission("getenv.*", "read")));
    tempPermBuilders.put(8L,
        () -> Collections.singletonList(new ro.dalvetec.security.permission.RuntimePermission("setContextClassLoader", null)));
    tempPermBuilders.put(16L,
        () -> Collections.singletonList(new ro.dalvetec.security.permission.RuntimePermission("createClassLoader", null)));
    tempPermBuilders.put(32L,
        () -> Collections.singletonList(new ro.dalvetec.security.permission.RuntimePermission("getClassLoader", null)));
    // One flag grants both resolve and connect to any host, together with access to the proxy
    // selector.
    tempPermBuilders.put(256L,
        () -> List.of(new SocketPermission("*", "resolve,connect"), new NetPermission("getProxySelector")));
    tempPermBuilders.put(4096L,
        () -> Collections.singletonList(new ro.dalvetec.security.permission.RuntimePermission("modifyThread", null)));
    // AllPermission implies everything the other flags grant, so setting 64 makes the rest
    // redundant.
    tempPermBuilders.put(64L,
        () -> Collections.singletonList(new AllPermission()));
    // Permit URL access for all built-in protocols.
    tempPermBuilders.put(2048L, () -> {
        List<Permission> perms = new LinkedList<>();
        // One URL permission per built-in protocol, e.g. "https:*" with actions "*:*". A protocol
        // not in BUILT_IN_PROTOCOLS gets nothing from this flag.
        for (String protocol : BUILT_IN_PROTOCOLS) {
          perms.add(new URLPermission(protocol + ":*", "*:*"));
        }

        // Permissions needed by Java's proxy selector, cookie handler and response cache
        perms.add(new NetPermission("getProxySelector"));
        perms.add(new NetPermission("getCookieHandler"));
        perms.add(new NetPermission("getResponseCache"));
        return perms;
    });

    // Read-only after class initialization, so concurrent lookups need no locking.
    PERMISSION_BUILDERS = Collections.unmodifiableMap(tempPermBuilders);
  }

  /**
   * Obtain a Permissions object for given flags.
   *
   * @param flags flags to operate on
   * @param targetFlags specific flags to obtain
   * @return instance of Permissions, or null if no target flags are given
   */
  static Permissions getPermissionsFromFlags(final long flags, final long... targetFlags) {
    Permissions perms = null;
    // Null or empty targetFlags yields null rather than an empty Permissions.
    if (targetFlags != null && targetFlags.length > 0) {
      perms = new Permissions();
      for (long targetFlag : targetFlags) {
        // A target flag not set in flags contributes nothing. A set flag unknown to
        // PERMISSION_BUILDERS contributes nothing either.
        if (PermissionFlags.isPermissionFlagSet(flags, targetFlag)) {
          final Collection<? extends Permission> permissions = getDefaultPermissions(targetFlag);
          for (Permission permission : permissions) {
            perms.add(permission);
          }
        }
      }
    }
    return perms;
  }

  /**
   * Obtain default permissions for a given flag.
   * 
   * @param flag the flag whose permission is requested
   * 
   * @return the default permissions
   */
  private static Collection<? extends Permission> getDefaultPermissions(final long flag) {
    final Supplier<List<? extends Permission>> permissionBuilder = PERMISSION_BUILDERS.get(flag);
    // An unknown flag gives an empty list, never null.
    return permissionBuilder == null ? Collections.emptyList() : permissionBuilder.get();
  }
  /** Disallow instantiation */
  private DefaultPermissionsFactory() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }
}
