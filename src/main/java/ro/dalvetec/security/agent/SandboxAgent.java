/*
 * Runs as a startup Java agent and stores the startup Instrumentation in SecurityHookDispatcher,
 * after making that class loadable by the bootstrap class loader. If no bootstrap copy exists yet,
 * the class file is copied from the agent's class path into a temporary jar, and that jar is added
 * to the bootstrap search. premain only prints failures, so JVM start continues and install has to
 * fall back to self-attach.
 */
package ro.dalvetec.security.agent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import ro.dalvetec.security.SandboxSystemProperties;

public final class SandboxAgent {

  private SandboxAgent()
  {}

  @SuppressWarnings("unused")
  public static void premain(final String agentArgs, final Instrumentation inst) {
    try {
      final Class<?> dispatcher = publishBootstrapDispatcher(inst);
      dispatcher.getMethod("setInstrumentation", Object.class).invoke(null, inst);
    } catch (Exception e) {
      System.err.println("Failed to capture the startup instrumentation; the agent can now "
          + "install only if \"" + SandboxSystemProperties.COM_VALTEVIK_ALLOW_SELF_ATTACH
          + "\" permits it to attach to itself. " + e);
    }
  }

  /**
   * A null loader asks the bootstrap loader. An existing copy is returned first, so the later call
   * from SecurityAgent reuses the class premain published instead of appending a second jar.
   */
  public static Class<?> publishBootstrapDispatcher(final Instrumentation inst) throws IOException, ClassNotFoundException {
    final String name = SecurityHookDispatcher.class.getName();
    try {
      return Class.forName(name, false, null);
    } catch (ClassNotFoundException notYetOnBootstrap) {
      inst.appendToBootstrapClassLoaderSearch(buildDispatcherBootJar(name));
      return Class.forName(name, true, null);
    }
  }

  private static JarFile buildDispatcherBootJar(final String className) throws IOException {
    // A name like "p.q.Name" becomes the jar entry "p/q/Name.class".
    final String entryName = className.replace('.', '/') + ".class";
    final byte[] classBytes;
    try (InputStream in = SecurityHookDispatcher.class.getClassLoader().getResourceAsStream(entryName)) {
      if (in == null) {
        throw new IOException("Cannot locate " + entryName + " on the agent class path");
      }
      classBytes = in.readAllBytes();
    }
    final File bootJar = createBootJarFile();
    try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(bootJar))) {
      jos.putNextEntry(new JarEntry(entryName));
      jos.write(classBytes);
      jos.closeEntry();
    }
    return new JarFile(bootJar);
  }

  /**
   * Tries java.io.tmpdir first, then the directory of the agent's code. The first file created
   * wins and is deleted at normal JVM exit. If every attempt fails, the collected errors are
   * thrown together.
   */
  private static File createBootJarFile() throws IOException {
    final java.util.List<File> dirs = new java.util.ArrayList<>();
    dirs.add(null);
    final File jarDir = agentJarDir();
    if (jarDir != null) {
      dirs.add(jarDir);
    }
    final StringBuilder tried = new StringBuilder();
    for (final File dir : dirs) {
      try {
        final File f = dir == null ? File.createTempFile("oxygen-sandbox-boot", ".jar")
            : File.createTempFile("oxygen-sandbox-boot", ".jar", dir);
        f.deleteOnExit();
        return f;
      } catch (Exception e) {
        tried.append("\n  ")
          .append(dir == null ? "<java.io.tmpdir>" : dir.getPath())
          .append(" -> ").append(e);
      }
    }
    throw new IOException(
        "Could not create the bootstrap-dispatcher temp jar in any candidate location:" + tried);
  }

  /**
   * A jar location yields its parent directory, and a classes directory yields itself. Any
   * failure, such as a missing code source or a URL that is not a file, gives null, so only the
   * temp directory is tried.
   */
  private static File agentJarDir() {
    try {
      final URL location = SandboxAgent.class.getProtectionDomain().getCodeSource().getLocation();
      if (location == null) {
        return null;
      }
      final File file = new File(location.toURI());
      final File dir = file.isDirectory() ? file : file.getParentFile();
      return dir != null && dir.isDirectory() ? dir : null;
    } catch (Exception e) {
      return null;
    }
  }
}
