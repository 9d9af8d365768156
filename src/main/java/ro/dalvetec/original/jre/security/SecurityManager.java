/*
 * Turns each sensitive operation into a permission object and passes it, with the caller's stack,
 * to AccessController.checkPermission, which decides the outcome. Each check method builds its
 * permission from its arguments, with a few rules. Thread and thread-group changes are checked
 * only for the group that has no parent. A relative exec command maps to all files. Bare IPv6
 * hosts are put in brackets. A null library, file descriptor or host fails at once with a
 * NullPointerException, before any permission is built.
 */
package ro.dalvetec.original.jre.security;

import java.io.File;
import java.io.FileDescriptor;

import ro.dalvetec.security.AccessController;
import ro.dalvetec.security.permission.FilePermission;
import ro.dalvetec.security.permission.Permission;
import ro.dalvetec.security.permission.PropertyPermission;
import ro.dalvetec.security.permission.RuntimePermission;
import ro.dalvetec.security.permission.SocketPermission;

/**
 * The security manager of the application, in the shape of the JDK security manager: each check
 * turns the operation into a permission and asks {@link AccessController} about it, for the
 * stack of the caller (given first, as captured where the operation was intercepted).
 */
public class SecurityManager {

  /**
   * Checks a permission.
   *
   * @param stack The stack of the caller.
   * @param perm  The permission.
   */
  public void checkPermission(StackTraceElement[] stack, Permission perm) {
    // Every other check ends here, so what happens on a denied permission depends entirely on
    // AccessController.checkPermission.
    AccessController.checkPermission(stack, perm);
  }

  /** @param stack The stack of the caller. */
  public void checkCreateClassLoader(StackTraceElement[] stack) {
    checkPermission(stack, new RuntimePermission("createClassLoader"));
  }

  /**
   * Checks a change of a thread: only the threads of the system thread group are guarded.
   *
   * @param stack The stack of the caller.
   * @param t     The thread.
   */
  public void checkAccess(StackTraceElement[] stack, Thread t) {
    ThreadGroup group = t != null ? t.getThreadGroup() : null;
    // A group with no parent is the top of the thread-group tree. Threads in any other group are
    // not checked, and neither is a null thread or a thread whose group is null, as for a thread
    // that has terminated.
    if (group != null && group.getParent() == null) {
      checkPermission(stack, new RuntimePermission("modifyThread"));
    }
  }

  /**
   * Checks a change of a thread group: only the system thread group is guarded.
   *
   * @param stack The stack of the caller.
   * @param g     The thread group.
   */
  public void checkAccess(StackTraceElement[] stack, ThreadGroup g) {
    // The same rule applies to groups: only the parentless group is checked, and a null group
    // passes.
    if (g != null && g.getParent() == null) {
      checkPermission(stack, new RuntimePermission("modifyThreadGroup"));
    }
  }

  /**
   * @param stack  The stack of the caller.
   * @param status The exit status.
   */
  public void checkExit(StackTraceElement[] stack, int status) {
    // The status becomes part of the permission name: exit code 1 asks for exitVM.1.
    checkPermission(stack, new RuntimePermission("exitVM." + status));
  }

  /**
   * @param stack The stack of the caller.
   * @param cmd   The command run: an absolute path names the program, other names may be any file.
   */
  public void checkExec(StackTraceElement[] stack, String cmd) {
    File f = new File(cmd);
    // An absolute command is checked against its own path. A relative name may resolve to any
    // file, so it asks for execute permission on all files.
    checkPermission(stack, new FilePermission(f.isAbsolute() ? cmd : "<<ALL FILES>>", "execute"));
  }

  /**
   * @param stack The stack of the caller.
   * @param lib   The library loaded.
   */
  public void checkLink(StackTraceElement[] stack, String lib) {
    if (lib == null) {
      throw new NullPointerException("library can't be null");
    }
    // The library name is appended to the permission name: a library named foo asks for
    // loadLibrary.foo.
    checkPermission(stack, new RuntimePermission("loadLibrary." + lib));
  }

  /**
   * @param stack The stack of the caller.
   * @param fd    The file descriptor read.
   */
  public void checkRead(StackTraceElement[] stack, FileDescriptor fd) {
    if (fd == null) {
      throw new NullPointerException("file descriptor can't be null");
    }
    // Reading through a descriptor is checked as a single runtime permission, not against any file
    // path.
    checkPermission(stack, new RuntimePermission("readFileDescriptor"));
  }

  /**
   * @param stack The stack of the caller.
   * @param file  The file read.
   */
  public void checkRead(StackTraceElement[] stack, String file) {
    checkPermission(stack, new FilePermission(file, "read"));
  }

  /**
   * @param stack The stack of the caller.
   * @param fd    The file descriptor written.
   */
  public void checkWrite(StackTraceElement[] stack, FileDescriptor fd) {
    if (fd == null) {
      throw new NullPointerException("file descriptor can't be null");
    }
    checkPermission(stack, new RuntimePermission("writeFileDescriptor"));
  }

  /**
   * @param stack The stack of the caller.
   * @param file  The file written.
   */
  public void checkWrite(StackTraceElement[] stack, String file) {
    checkPermission(stack, new FilePermission(file, "write"));
  }

  /**
   * @param stack The stack of the caller.
   * @param file  The file deleted.
   */
  public void checkDelete(StackTraceElement[] stack, String file) {
    checkPermission(stack, new FilePermission(file, "delete"));
  }

  /**
   * Checks a connection, or a host name lookup when the port is -1.
   *
   * @param stack The stack of the caller.
   * @param host  The host.
   * @param port  The port, -1 for a lookup.
   */
  public void checkConnect(StackTraceElement[] stack, String host, int port) {
    if (host == null) {
      throw new NullPointerException("host can't be null");
    }
    // A host that contains a colon and has no leading bracket is treated as a bare IPv6 address
    // and bracketed, so the port appended below stays separate from its colons. For example, ::1
    // with port 80 becomes [::1]:80.
    if (host.indexOf(':') != -1 && !host.startsWith("[")) {
      host = "[" + host + "]";
    }
    // Port -1 means a name lookup only, so it is checked as resolve and the permission name has no
    // port.
    if (port == -1) {
      checkPermission(stack, new SocketPermission(host, "resolve"));
    } else {
      checkPermission(stack, new SocketPermission(host + ":" + port, "connect"));
    }
  }

  /** @param stack The stack of the caller. */
  public void checkPropertiesAccess(StackTraceElement[] stack) {
    // Access to the whole property set needs both read and write permission on every key.
    checkPermission(stack, new PropertyPermission("*", "read,write"));
  }

  /**
   * @param stack The stack of the caller.
   * @param key   The system property read.
   */
  public void checkPropertyAccess(StackTraceElement[] stack, String key) {
    checkPermission(stack, new PropertyPermission(key, "read"));
  }
}
