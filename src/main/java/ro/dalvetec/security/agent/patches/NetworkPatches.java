/*
 * Builds the instrumentation patches for network calls and registers them in a map keyed by class
 * name. Every socket-style class shares one factory, connectPatch, which turns the
 * InetSocketAddress argument into a host and port for SecurityManager.checkConnect.
 * URL.openConnection gets its own patch, which checks only http and https URLs through
 * SandboxSecurityManager.checkURLPermission. All the patches ask for a stack check only when
 * Sandbox.needsConnectCheck() is true.
 */
package ro.dalvetec.security.agent.patches;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Map;

import ro.dalvetec.original.jre.security.SecurityManager;
import ro.dalvetec.security.AccessControlException;
import ro.dalvetec.security.Sandbox;
import ro.dalvetec.security.manager.SandboxSecurityManager;

/**
 * The patches of the network operations: socket connections (plain, channel and asynchronous
 * channel) are checked as connections to their host and port, and http(s) URL connections as
 * accesses to their URL.
 */
public class NetworkPatches {

  private NetworkPatches() {
  }

  /**
   * The patch of a connect method whose first argument is the remote address.
   *
   * @param methodName The method.
   * @return The patch.
   */
  private static InstrumentationPatch connectPatch(String methodName) {
    return new InstrumentationPatch(methodName) {
      @Override
      public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
        // This answer is taken fresh on each call, so turning connect checks on or off in Sandbox
        // takes effect at once.
        return Sandbox.needsConnectCheck();
      }

      @Override
      public Class<?>[] getFirstParameterTypes() {
        // SocketAddress is named as the first parameter type, matching the overloads that take the
        // remote address first.
        return new Class<?>[] {SocketAddress.class};
      }

      @Override
      public void invokePatch(SecurityManager sm, StackTraceElement[] stack, Object thisObject, Object[] arguments) {
        // Only an InetSocketAddress carries the host and port passed to checkConnect.
        if (arguments.length > 0 && arguments[0] instanceof InetSocketAddress) {
          InetSocketAddress address = (InetSocketAddress) arguments[0];
          // An unresolved address names the host; a resolved one its address.
          String host = address.isUnresolved() || address.getAddress() == null
              ? address.getHostString() : address.getAddress().getHostAddress();
          // getHostAddress gives the literal IP, so a resolved address is checked by its numeric
          // form, not by the name it was created with.
          sm.checkConnect(stack, host, address.getPort());
        }
      }
    };
  }

  /**
   * Populates the network patch registry.
   *
   * @param classToPatches The patches, by class name.
   */
  public static void registerPatches(Map<String, InstrumentationPatch[]> classToPatches) {
    // Each class gets its own patch instance. Blocking sockets and channels patch connect, while
    // the asynchronous channels patch implConnect.
    classToPatches.put("java.net.Socket", new InstrumentationPatch[] {connectPatch("connect")});
    classToPatches.put("sun.nio.ch.SocketChannelImpl", new InstrumentationPatch[] {connectPatch("connect")});
    // These are JDK implementation classes, one for each platform family. The one that does not
    // exist on the running platform is simply never matched.
    classToPatches.put("sun.nio.ch.WindowsAsynchronousSocketChannelImpl",
        new InstrumentationPatch[] {connectPatch("implConnect")});
    classToPatches.put("sun.nio.ch.UnixAsynchronousSocketChannelImpl",
        new InstrumentationPatch[] {connectPatch("implConnect")});
    classToPatches.put("java.net.URL", new InstrumentationPatch[] {new InstrumentationPatch("openConnection") {
      @Override
      public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
        return Sandbox.needsConnectCheck();
      }

      @Override
      public void invokePatch(SecurityManager sm, StackTraceElement[] stack, Object thisObject, Object[] arguments) {
        // URLPermission knows only http(s); file and jar reads are checked by the file patches.
        if (sm instanceof SandboxSecurityManager && thisObject instanceof URL
            && ("http".equals(((URL) thisObject).getProtocol()) || "https".equals(((URL) thisObject).getProtocol()))) {
          // The method checked is always GET, whatever method the connection later uses.
          try {
            ((SandboxSecurityManager) sm).checkURLPermission(stack, "GET", (URL) thisObject);
          } catch (IOException e) {
            // invokePatch declares no checked exceptions, so the IOException is rethrown as an
            // AccessControlException with the same message.
            throw new AccessControlException(e.getMessage());
          }
        }
      }
    }});
  }
}
