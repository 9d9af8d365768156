/*
 * Builds a small agent jar from the compiled classes, starts a second JVM with it and this class
 * as main, and captures everything that JVM prints; the tests only search that text for expected
 * lines. main runs inside the child JVM. It installs the security manager, runs actions under
 * narrowed permission sets and under connect, write and thread confirmation with a checker that
 * records each question and refuses, then restores the manager. All tests share the single output
 * produced in BeforeAll, and each assertion passes the whole output as its message, so a failure
 * shows what the child printed.
 */
package ro.dalvetec.security.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.security.ISecurityChecker;
import ro.dalvetec.security.Sandbox;
import ro.dalvetec.security.SandboxSystemProperties;
import ro.dalvetec.security.SecurityChecker;
import ro.dalvetec.security.UntrustedFileException;
import ro.dalvetec.security.UntrustedHostException;
import ro.dalvetec.security.UntrustedThreadException;
import ro.dalvetec.security.manager.SandboxSecurityManagerInstaller;
import ro.dalvetec.security.permission.FilePermission;
import ro.dalvetec.security.permission.Permissions;
import ro.dalvetec.security.permission.PropertyPermission;
import ro.dalvetec.security.permission.RuntimePermission;

/**
 * A JVM started with the sandbox agent installs the security manager; code then runs with the
 * permission sets it is given and asks the security checker before connecting or writing.
 */
public class SandboxAgentTest {

  /**
   * Static because BeforeAll is static; the folder holds the agent jar and is also handed to the
   * child as the folder it writes in.
   */
  @TempDir
  static Path dir;

  /**
   * The output of the JVM started with the agent.
   */
  private static String output;

  @BeforeAll
  public static void runWithAgent() throws Exception {
    // The folder's absolute path becomes args[0] of main in the child JVM.
    output = runWithAgent(dir, SandboxAgentTest.class.getName(), dir.toFile().getAbsolutePath());
  }

  /**
   * Starts a JVM with the sandbox agent, built in the folder from the compiled classes.
   *
   * @param dir The folder of the agent jar.
   * @param main The main class.
   * @param args Its arguments.
   * @return The output of the JVM.
   */
  public static String runWithAgent(Path dir, String main, String... args) throws Exception {
    // The manifest gives the standard agent attributes: Premain-Class names the class whose
    // premain runs before main when the JVM is given -javaagent, and Can-Retransform-Classes lets
    // that agent retransform classes that are already loaded.
    File agent = dir.resolve("oxygen-sandbox.jar").toFile();
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().putValue("Premain-Class", SandboxAgent.class.getName());
    manifest.getMainAttributes().putValue("Can-Retransform-Classes", "true");
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(agent), manifest)) {
      // Only these three classes are copied into the agent jar; the child JVM still receives the
      // full test class path through -cp.
      for (Class<?> c : new Class<?>[] {SandboxAgent.class, SecurityHookDispatcher.class, SandboxSystemProperties.class}) {
        // The entry is the class's binary name as a path, e.g. a.b.C becomes a/b/C.class, read
        // back byte for byte from the loader that defined the class.
        String entry = c.getName().replace('.', '/') + ".class";
        jar.putNextEntry(new JarEntry(entry));
        try (InputStream in = c.getClassLoader().getResourceAsStream(entry)) {
          in.transferTo(jar);
        }
      }
    }
    List<String> command = new ArrayList<>();
    // The child runs on the same Java installation as the tests.
    command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    command.add("-javaagent:" + agent.getAbsolutePath());
    command.add("-cp");
    command.add(classPath());
    command.add(main);
    command.addAll(java.util.Arrays.asList(args));
    // Merging the error stream into standard output puts exception traces in the returned text
    // too, and reading every byte before waitFor keeps the child from blocking on a full pipe.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // readAllBytes returns only at end of stream, so the child is normally done by now; the
    // 60-second bound still fails the run instead of hanging if it is not.
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    return out;
  }

  @Test
  public void testPremainGivesTheInstrumentation() {
    assertTrue(output.contains("Agent instrumentation source: premain (-javaagent)"), output);
    assertTrue(output.contains("Agent uninstall complete."), output);
  }

  @Test
  public void testSecurityManagerInstalled() {
    // disabled=false is printed right after installation, and restored disabled=true after
    // restoreSecurityManager at the end of main.
    assertTrue(output.contains("disabled=false"), output);
    assertTrue(output.contains("restored disabled=true"), output);
  }

  @Test
  public void testRestrictedPermissionSets() {
    // These lines match the actions in main: the write under mask 1L alone is refused, 1L combined
    // with 512L lets it through and prints the file's existence, 512L alone refuses even exists,
    // and mask 2L refuses getenv.
    assertTrue(output.contains("read only write: AccessControlException"), output);
    assertTrue(output.contains("read write: true"), output);
    assertTrue(output.contains("properties getenv: AccessControlException"), output);
    assertTrue(output.contains("write only exists: AccessControlException"), output);
  }

  @Test
  public void testExecCommandLineChecksTheProgram() {
    // Exit status 0 from java -version shows the command ran, although the execute permission
    // names only the program and not the whole command line.
    assertTrue(output.contains("exec with argument: 0"), output);
  }

  @Test
  public void testConnectAndWriteConfirmation() {
    // A "<<...>>" message refuses at once, without asking.
    assertTrue(output.contains("blocked: Blocked asked=[]"), output);
    // Each question is recorded as "host <host:port> <text>" or "file <path> <text>"; the checker
    // refuses it, and the refusal's message "no" is what outcome prints.
    assertTrue(output.contains("ask connect: no asked=[host 127.0.0.1:9 Connect?]"), output);
    assertTrue(output.contains("ask write: no asked=[file " + new File(dir.toFile(), "w.txt").getAbsolutePath() + " Write?]"), output);
    // The refusal comes before FileOutputStream can create the file, so w.txt must not exist.
    assertFalse(new File(dir.toFile(), "w.txt").exists());
  }

  @Test
  public void testProgramResourcesAndPluginClassesLoad() {
    // The resource line shows that class path resources still load under the manager, and the
    // plugin line shows that a class generated at run time loads from its own loader.
    assertTrue(output.contains("resource: true"), output);
    assertTrue(output.contains("plugin class: plug.Plug"), output);
  }

  @Test
  public void testThreadConfirmation() {
    // The recorded name is main, the thread that asked, not the name of sleeper.
    assertTrue(output.contains("ask thread: no asked=[thread main Interrupt?]"), output);
  }

  /**
   * @return The class path of the tests (a launcher may load them through its own loader).
   */
  private static String classPath() throws Exception {
    // Starts from java.class.path and appends the URLs of the test's loader when it is a
    // URLClassLoader, because a launcher may load the tests through a loader whose entries are not
    // in that property. Each URL must be a file URL, since new File(URI) rejects other schemes
    // with IllegalArgumentException.
    StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
    if (SandboxAgentTest.class.getClassLoader() instanceof java.net.URLClassLoader) {
      for (java.net.URL url : ((java.net.URLClassLoader) SandboxAgentTest.class.getClassLoader()).getURLs()) {
        cp.append(File.pathSeparator).append(new File(url.toURI()).getAbsolutePath());
      }
    }
    return cp.toString();
  }

  /**
   * Runs in the JVM started with the agent.
   *
   * @param args The folder to write in.
   */
  public static void main(String[] args) throws Exception {
    // args[0] is the temporary folder passed by runWithAgent.
    File folder = new File(args[0]);
    // Installing first puts every later action under the manager.
    SandboxSecurityManagerInstaller.installSecurityManager();
    System.out.println("disabled=" + SandboxSecurityManagerInstaller.isSecurityDisabled());
    System.out.println("resource: "
        + outcome(() -> SandboxAgentTest.class.getResourceAsStream("/ro/dalvetec/i18n/messages.properties") != null));
    File plugin = new File(folder, "plugin");
    // ByteBuddy generates an empty subclass of Object named plug.Plug and saves its class file
    // under plugin. The URLClassLoader below has a null parent, so it delegates only to the
    // bootstrap loader and must find plug.Plug in that folder.
    new net.bytebuddy.ByteBuddy().subclass(Object.class).name("plug.Plug").make().saveIn(plugin);
    System.out.println("plugin class: " + outcome(() -> new java.net.URLClassLoader(
        new java.net.URL[] {plugin.toURI().toURL()}, null).loadClass("plug.Plug").getName()));
    File file = new File(folder, "a.txt");
    // Creates or truncates a.txt and returns whether it exists; the same action runs under
    // different permission masks below.
    PrivilegedExceptionAction<Object> write = () -> {
      new FileOutputStream(file).close();
      return file.exists();
    };
    System.out.println("read only write: " + outcome(() -> Sandbox.runWithPerms(1L, write)));
    System.out.println("read write: " + outcome(() -> Sandbox.runWithPerms(1L | 512L, write)));
    System.out.println("write only exists: "
        + outcome(() -> Sandbox.runWithPerms(512L, (PrivilegedExceptionAction<Object>) file::exists)));
    // Execute is granted on the program alone; the command line also holds an argument.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Besides execute on the program, the set grants reading every property and the two
    // file-descriptor runtime permissions; nothing names the "-version" argument, and the printed
    // result is the exit status from waitFor.
    Permissions exec = new Permissions();
    exec.add(new FilePermission(java, "execute"));
    exec.add(new PropertyPermission("*", "read"));
    exec.add(new RuntimePermission("readFileDescriptor"));
    exec.add(new RuntimePermission("writeFileDescriptor"));
    System.out.println("exec with argument: " + outcome(() -> Sandbox.runWithPerms(
        () -> Runtime.getRuntime().exec(java + " -version").waitFor(), exec)));
    // Under mask 2L, reading an environment variable is expected to fail with the short
    // AccessControlException form.
    System.out.println("properties getenv: "
        + outcome(() -> Sandbox.runWithPerms(2L, (PrivilegedExceptionAction<Object>) () -> System.getenv("HOME"))));

    // asked is shared by the checker and the printouts. It is not cleared between the blocked and
    // the first connect run, so "asked=[]" proves the blocked run asked nothing, and the next line
    // then holds only the connect question.
    List<String> asked = new ArrayList<>();
    // Every verify method records its kind, subject and question text, then always refuses by
    // throwing.
    SecurityChecker.setInstance(new ISecurityChecker() {
      @Override
      public void verifyHost(String host, String text, boolean force) throws UntrustedHostException {
        asked.add("host " + host + " " + text);
        throw new UntrustedHostException("no");
      }

      @Override
      public void verifyFile(String fileName, String text) throws UntrustedFileException {
        asked.add("file " + fileName + " " + text);
        throw new UntrustedFileException("no");
      }

      @Override
      public void verifyThread(String threadName, String text) throws UntrustedThreadException {
        asked.add("thread " + threadName + " " + text);
        throw new UntrustedThreadException("no");
      }
    });
    // Connects to port 9 on the loopback address with a one-second timeout; under connect
    // confirmation the refusal is expected before any connection is made.
    PrivilegedExceptionAction<Object> connect = () -> {
      try (java.net.Socket socket = new java.net.Socket()) {
        socket.connect(new java.net.InetSocketAddress("127.0.0.1", 9), 1000);
      }
      return null;
    };
    System.out.println("blocked: " + outcome(() -> Sandbox.runWithConnectConfirmation("<<Blocked>>", connect)) + " asked=" + asked);
    System.out.println("ask connect: " + outcome(() -> Sandbox.runWithConnectConfirmation("Connect?", connect)) + " asked=" + asked);
    asked.clear();
    File other = new File(folder, "w.txt");
    // FileOutputStream on w.txt runs under write confirmation, so the checker is asked before the
    // file can be created.
    System.out.println("ask write: " + outcome(() -> Sandbox.runWithWriteConfirmation("Write?",
        (PrivilegedExceptionAction<Object>) () -> new FileOutputStream(other))) + " asked=" + asked);
    asked.clear();
    // sleeper is never started; only the interrupt call on it is checked.
    Thread sleeper = new Thread(() -> { });
    System.out.println("ask thread: " + outcome(() -> Sandbox.runWithThreadConfirmation("Interrupt?",
        (PrivilegedExceptionAction<Object>) () -> { sleeper.interrupt(); return null; })) + " asked=" + asked);
    // Restoring at the end prints disabled=true, which testSecurityManagerInstalled looks for.
    SandboxSecurityManagerInstaller.restoreSecurityManager();
    System.out.println("restored disabled=" + SandboxSecurityManagerInstaller.isSecurityDisabled());
  }

  /**
   * @return The result, or the simple name of the exception and its message.
   */
  private static String outcome(PrivilegedExceptionAction<Object> action) {
    // String.valueOf turns a null result into "null" and a Boolean into true or false.
    try {
      return String.valueOf(action.run());
    } catch (Exception e) {
      // An AccessControlException whose message starts with "The permission" collapses to its
      // simple name, so the tests need not match permission text. Any other AccessControlException
      // prints only its message, e.g. "Blocked" or "no". Any other exception prints its simple
      // name followed by its message.
      return e instanceof ro.dalvetec.security.AccessControlException
          ? (e.getMessage().startsWith("The permission") ? "AccessControlException" : e.getMessage())
          : e.getClass().getSimpleName() + " " + e.getMessage();
    }
  }
}
