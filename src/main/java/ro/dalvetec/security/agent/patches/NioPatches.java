package ro.dalvetec.security.agent.patches;

import java.nio.file.AccessMode;
import java.nio.file.FileSystems;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.spi.FileSystemProvider;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import ro.dalvetec.original.jre.security.SecurityManager;
import ro.dalvetec.security.Sandbox;

/**
 * AOP injectors of {@link java.nio.file} {@link FileSystemProvider} methods.
 */
public class NioPatches {

  /**
   * Key for the patches in the patches map.
   */
  public static final String PROVIDER_KEY = "java.nio.file.spi.FileSystemProvider";
  /**
   * Compared by exact class name with each entry of defaultProviderTypes(); only that class gets
   * the extra Unix-only patches.
   */
  public static final String UNIX_PROVIDER = "sun.nio.fs.UnixFileSystemProvider";


  /**
   * Computes the dynamic key set for FileSystemProvider types (unique set of concrete classes of the
   * default file system and its superclasses up to FileSystemProvider).
   *
   * @return the set of concrete classes of the default file system and its superclasses
   */
  public static Set<String> defaultProviderTypes() {
    // Insertion order keeps the most concrete class first, and the set drops duplicate names.
    Set<String> names = new LinkedHashSet<>();
    // The walk stops once a class is no longer a FileSystemProvider subtype, so Object and other
    // unrelated supertypes are never added.
    for (Class<?> c = FileSystems.getDefault().provider().getClass();
         c != null && FileSystemProvider.class.isAssignableFrom(c);
         c = c.getSuperclass()) {
      names.add(c.getName());
    }
    // Makes sure the base key is always present; if the walk already added it, the set ignores the
    // duplicate.
    names.add(PROVIDER_KEY);
    return names;
  }

  /**
   * @param classToPatches Map of Strings (class names) to patches for each method.
   */
  public static void registerPatches(Map<String, InstrumentationPatch[]> classToPatches) {

    // One array shared by every provider type key except the Unix provider. It holds 20 patches,
    // so the Unix array below has 20 + 2 = 22.
    InstrumentationPatch[] providerPatches = new InstrumentationPatch[]{
        readPatch("newInputStream"),
        writePatch("newOutputStream"),
        channelOpenPatch("newByteChannel"),
        channelOpenPatch("newFileChannel"),
        channelOpenPatch("newAsynchronousFileChannel"),
        deletePatch("delete"),
        deletePatch("deleteIfExists"),
        writePatch("createDirectory"),
        writePatch("createLink"),
        writePatch("createSymbolicLink"),
        writePatch("setAttribute"),
        // copy(source, target): read on source, write on target.
        new InstrumentationPatch("copy") {
          @Override
          public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
            // Active if either check is needed, but invokePatch then runs both the read check and
            // the write check.
            return Sandbox.needsReadCheck() || Sandbox.needsWriteCheck();
          }

          @Override
          public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                  Object thisObject, Object[] arguments) {
            // A path of a non-default file system yields null, which skips only that side's check.
            final String source = pathArg(arguments, 0);
            final String target = pathArg(arguments, 1);
            if (source != null) {
              sm.checkRead(stack, source);
            }
            if (target != null) {
              sm.checkWrite(stack, target);
            }
          }
        },
        // move(source, target, ...): write and delete on the source, write on the target.
        new InstrumentationPatch("move") {
          @Override
          public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
            return Sandbox.needsWriteCheck() || Sandbox.needsDeleteCheck();
          }

          @Override
          public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                  Object thisObject, Object[] arguments) {
            final String source = pathArg(arguments, 0);
            final String target = pathArg(arguments, 1);
            if (source != null) {
              // Moving takes the file away from its source, so the source needs both write and
              // delete permission.
              sm.checkWrite(stack, source);
              sm.checkDelete(stack, source);
            }
            if (target != null) {
              sm.checkWrite(stack, target);
            }
          }
        },
        // checkAccess(path, modes...): AccessMode.READ/WRITE/EXECUTE map to read/write/exec.
        new InstrumentationPatch("checkAccess") {
          @Override
          public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
            // The stack check is triggered only by the read or write need; once active, an EXECUTE
            // mode still leads to an exec check.
            return Sandbox.needsReadCheck() || Sandbox.needsWriteCheck();
          }

          @Override
          public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                                  Object thisObject, Object[] arguments) {
            final String path = pathArg(arguments);
            if (path == null) {
              return;
            }
            // The modes come as the varargs array in the second argument. A missing or differently
            // typed argument counts as no modes and falls back to a read check.
            final AccessMode[] modes = (arguments.length > 1 && arguments[1] instanceof AccessMode[])
                ? (AccessMode[]) arguments[1]
                : new AccessMode[0];
            // No mode means existence check only, guarded as a read.
            boolean read = modes.length == 0;
            boolean write = false;
            boolean execute = false;
            for (AccessMode mode : modes) {
              if (mode == AccessMode.READ) {
                read = true;
              } else if (mode == AccessMode.WRITE) {
                write = true;
              } else if (mode == AccessMode.EXECUTE) {
                execute = true;
              }
            }
            if (read) {
              sm.checkRead(stack, path);
            }
            if (write) {
              sm.checkWrite(stack, path);
            }
            if (execute) {
              sm.checkExec(stack, path);
            }
          }
        },
        // Boolean access queries, guarded by the matching read/write/exec check.
        readPatch("isReadable"),
        writePatch("isWritable"),
        execPatch("isExecutable"),
        // Metadata / listing queries.
        readPatch("readAttributes"),
        readPatch("newDirectoryStream"),
        readPatch("getFileStore")
    };

    // Registered only for the Unix provider.
    InstrumentationPatch[] unixOnlyPatches = new InstrumentationPatch[]{
        readPatch("exists"),
        readPatch("readAttributesIfExists")
    };

    // The Unix array is the shared provider patches followed by the Unix-only ones, in that order.
    InstrumentationPatch[] unixProviderPatches = Arrays.copyOf(providerPatches,
        providerPatches.length + unixOnlyPatches.length);
    System.arraycopy(unixOnlyPatches, 0,
        unixProviderPatches, providerPatches.length, unixOnlyPatches.length);
    // put replaces any entry already registered under the same provider class name.
    for (String providerType : defaultProviderTypes()) {
      classToPatches.put(providerType,
          UNIX_PROVIDER.equals(providerType) ? unixProviderPatches : providerPatches);
    }
  }

  /** Patch of a {@link java.nio.file.spi.FileSystemProvider} method guarded by a read check. */
  private static InstrumentationPatch readPatch(String methodName) {
    return new InstrumentationPatch(methodName) {
      @Override
      public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
        return Sandbox.needsReadCheck();
      }

      @Override
      public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                              Object thisObject, Object[] arguments) {
        final String path = pathArg(arguments);
        if (path != null) {
          sm.checkRead(stack, path);
        }
      }
    };
  }

  /** Patch of a {@link java.nio.file.spi.FileSystemProvider} method guarded by a write check. */
  private static InstrumentationPatch writePatch(String methodName) {
    return new InstrumentationPatch(methodName) {
      @Override
      public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
        return Sandbox.needsWriteCheck();
      }

      @Override
      public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                              Object thisObject, Object[] arguments) {
        final String path = pathArg(arguments);
        if (path != null) {
          sm.checkWrite(stack, path);
        }
      }
    };
  }

  /** Patch of a {@link java.nio.file.spi.FileSystemProvider} method guarded by a delete check. */
  private static InstrumentationPatch deletePatch(String methodName) {
    return new InstrumentationPatch(methodName) {
      @Override
      public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
        return Sandbox.needsDeleteCheck();
      }

      @Override
      public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                              Object thisObject, Object[] arguments) {
        final String path = pathArg(arguments);
        if (path != null) {
          sm.checkDelete(stack, path);
        }
      }
    };
  }

  /** Patch of a {@link java.nio.file.spi.FileSystemProvider} method guarded by an exec check. */
  private static InstrumentationPatch execPatch(String methodName) {
    return new InstrumentationPatch(methodName) {
      // Active whenever a read check is needed.
      @Override
      public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
        return Sandbox.needsReadCheck();
      }

      @Override
      public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                              Object thisObject, Object[] arguments) {
        final String path = pathArg(arguments);
        if (path != null) {
          sm.checkExec(stack, path);
        }
      }
    };
  }

  /**
   * Patch of a channel-opening method; the open options are inspected both as a {@code Set} and
   * as an array.
   */
  private static InstrumentationPatch channelOpenPatch(String methodName) {
    return new InstrumentationPatch(methodName) {
      @Override
      public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
        // Active if any of the three checks may be needed, because the open options decide which
        // checks actually run.
        return Sandbox.needsReadCheck() || Sandbox.needsWriteCheck() || Sandbox.needsDeleteCheck();
      }

      @Override
      public void invokePatch(SecurityManager sm, StackTraceElement[] stack,
                              Object thisObject, Object[] arguments) {
        NioPatches.checkChannelOpen(sm, stack, arguments);
      }
    };
  }

  private static String pathArg(Object[] args) {
    return pathArg(args, 0);
  }

  /**
   * Extracts the path at the given argument index, or null if absent. Only a {@link Path} of the
   * default file system is returned; paths of other providers are skipped.
   */
  private static String pathArg(Object[] args, int index) {
    // An index past the end gives null, and callers then skip the check.
    if (args == null || args.length <= index) {
      return null;
    }
    final Object arg = args[index];
    if (arg instanceof Path) {
      final Path path = (Path) arg;
      // Identity comparison with the default file system: paths of any other file system return
      // null and are not checked.
      if (path.getFileSystem() != FileSystems.getDefault()) {
        return null;
      }
      return path.toString();
    }
    return null;
  }

  /** Injector for channel opening, checks the open options in the arguments to evaluate the access. */
  private static void checkChannelOpen(SecurityManager sm,
                                       StackTraceElement[] stack,
                                       Object[] args) {
    // With no checkable path, the open options are not inspected at all.
    final String path = pathArg(args);
    if (path == null) {
      return;
    }
    // The three flags are independent, so opening with READ and WRITE runs both checks.
    final boolean wantsRead = wantsRead(args);
    final boolean wantsWrite = wantsWrite(args);
    final boolean deleteOnClose = hasDeleteOnClose(args);

    if (wantsRead) {
      sm.checkRead(stack, path);
    }

    if (wantsWrite) {
      sm.checkWrite(stack, path);
    }
    if (deleteOnClose) {
      sm.checkDelete(stack, path);
    }
  }

  /** Check if we may want to write: any write-like option is present. */
  private static boolean wantsWrite(Object[] args) {
    return anyOption(args, NioPatches::isWriteOption);
  }

  /**
   * Check if we may want to read.
   * We may want to READ if:
   * 1. we have READ option...
   * 2. or we have neither WRITE nor APPEND (the channel is then opened for reading)
   */
  private static boolean wantsRead(Object[] args) {
    // Examples: no options gives read; {WRITE} gives no read; {APPEND, READ} gives read. {CREATE}
    // alone gives read and write, since CREATE is a write option but is neither WRITE nor APPEND.
    return anyOption(args, o -> isOption(o, StandardOpenOption.READ))
        || !anyOption(args, o -> isOption(o, StandardOpenOption.WRITE) || isOption(o, StandardOpenOption.APPEND));
  }

  /** Check if we may want to delete on close. */
  private static boolean hasDeleteOnClose(Object[] args) {
    return anyOption(args, NioPatches::isDeleteOnClose);
  }

  /** Returns true if any open option among the arguments (Set or array form) matches the predicate. */
  private static boolean anyOption(Object[] args, Predicate<Object> test) {
    if (args == null) {
      return false;
    }
    for (final Object arg : args) {
      // Options may come as a Set or as a varargs array, and both forms are scanned. The first
      // match returns true.
      if (arg instanceof Set) {
        for (final Object o : (Set<?>) arg) {
          if (test.test(o)) {
            return true;
          }
        }
      } else if (arg instanceof OpenOption[]) {
        for (final OpenOption o : (OpenOption[]) arg) {
          if (test.test(o)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private static boolean isWriteOption(Object option) {
    if (option instanceof StandardOpenOption) {
      switch ((StandardOpenOption) option) {
        case WRITE:
        case APPEND:
        case CREATE:
        case CREATE_NEW:
        // DELETE_ON_CLOSE also counts as a write, so it triggers both a write check and a delete
        // check.
        case DELETE_ON_CLOSE:
        case TRUNCATE_EXISTING:
          return true;
        default:
          return false;
      }
    }
    if (option instanceof OpenOption) {
      // Non-standard option: match by its name.
      String name = String.valueOf(option).toUpperCase(Locale.ROOT);
      // Locale.ROOT keeps the upper-casing independent of the default locale, where a
      // locale-specific mapping of "i" could break the match on "WRITE". Any option whose name
      // contains one of these words counts as a write.
      return name.contains("WRITE") || name.contains("APPEND") || name.contains("CREATE")
          || name.contains("DELETE") || name.contains("TRUNCATE");
    }
    return false;
  }

  private static boolean isDeleteOnClose(Object option) {
    return isOption(option, StandardOpenOption.DELETE_ON_CLOSE);
  }

  private static boolean isOption(Object option, StandardOpenOption expected) {
    // Identity is the fast path. Otherwise a non-standard option matches when its string form
    // equals the enum name, ignoring case; for example, "read" matches READ.
    if (option == expected) {
      return true;
    }
    return option instanceof OpenOption && expected.name().equalsIgnoreCase(String.valueOf(option));
  }
}
