/*
 * Loads a JDK-style policy text into a list of grants and answers whether a code source holds a
 * permission. refreshInstance finds and opens the policy text. parse walks its tokens through
 * parseGrant and parsePermission, and createPermission builds each permission by reflection from
 * the permission package. The result is published in a volatile static field that getPolicyFile
 * reads without locking, while refreshInstance and clearInstance replace it under the class lock.
 * A grant that names signers or principals is kept, but it is never consulted.
 */
package ro.dalvetec.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.io.InputStreamReader;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.security.permission.AllPermission;
import ro.dalvetec.security.permission.Permission;
import ro.dalvetec.security.permission.Permissions;

/**
 * The security policy of the application, read from a policy file in the format of the JDK
 * policy files:
 *
 * <pre>
 * grant [codeBase "URL"] {
 *   permission ClassName ["name"] [, "actions"];
 *   ...
 * };
 * </pre>
 *
 * A grant without a code base is for all code. Strings may hold <code>${property}</code>
 * (<code>${/}</code> is the file separator). The permission classes are those of
 * <code>ro.dalvetec.security.permission</code>; a JDK permission class names the class of the
 * same simple name there. Signers, principals and key stores are not supported: such entries grant
 * nothing. The file is named by the system property <code>oxygen.security.policy</code>.
 */
public final class PolicyFile {

  private static final Logger logger = LoggerFactory.getLogger(PolicyFile.class.getName());

  /**
   * The system property naming the policy file.
   */
  public static final String POLICY_PROPERTY = "oxygen.security.policy";

  /**
   * The package of the permission classes.
   */
  private static final String PERMISSION_PACKAGE = Permission.class.getPackage().getName();

  /**
   * The policy of no file: it grants nothing.
   */
  private static final PolicyFile EMPTY = new PolicyFile(Collections.<Grant>emptyList());

  /**
   * The policy in force, <code>null</code> for none.
   */
  private static volatile PolicyFile instance;

  /**
   * The permissions granted to a code base.
   */
  private static final class Grant {
    /** The code base, <code>null</code> for all code. */
    final CodeSource codeBase;
    /** The permissions. */
    final Permissions permissions = new Permissions();
    /** <code>false</code> when the entry names signers or principals, which are not supported. */
    boolean usable = true;

    Grant(CodeSource codeBase) {
      this.codeBase = codeBase;
    }
  }

  /**
   * The grants of the file.
   */
  private final List<Grant> grants;

  /**
   * <code>true</code> if a grant for all code holds an AllPermission.
   */
  private final boolean grantsAll;

  private PolicyFile(List<Grant> grants) {
    this.grants = grants;
    boolean all = false;
    for (Grant g : grants) {
      // This is worked out once. Only a usable grant for all code counts, so an AllPermission
      // under a code base, or in a grant with signedBy, leaves the flag false.
      if (g.usable && g.codeBase == null && g.permissions.implies(new AllPermission())) {
        all = true;
      }
    }
    this.grantsAll = all;
  }

  /**
   * @return The policy in force; a policy that grants nothing when none is loaded.
   */
  public static PolicyFile getPolicyFile() {
    // The volatile field is read once, so the null test and the return see the same value. With no
    // policy loaded, callers get EMPTY, which implies nothing.
    PolicyFile p = instance;
    return p != null ? p : EMPTY;
  }

  /**
   * Reads the policy again.
   *
   * @param policyUrl The policy file, <code>null</code> for the one named by the system property
   *                  {@value #POLICY_PROPERTY} (when the property is not set, no policy is in force).
   * @throws IOException When the file cannot be read or is not a policy file.
   */
  public static synchronized void refreshInstance(URL policyUrl) throws IOException {
    // A null argument falls back to the system property. An unset property drops the policy in
    // force rather than keeping the old one.
    URL url = policyUrl;
    if (url == null) {
      String property = System.getProperty(POLICY_PROPERTY);
      if (property == null) {
        instance = null;
        return;
      }
      try {
        // The property is tried first as a URL. A value that is not a URL, such as a plain path,
        // is turned into a file URL.
        url = new URL(property);
      } catch (MalformedURLException e) {
        url = new File(property).toURI().toURL();
      }
    }
    // If opening, reading or parsing throws, the assignment never runs, so the previous policy
    // stays in force. The stream is closed either way.
    try (InputStream in = url.openStream()) {
      instance = parse(new InputStreamReader(in, StandardCharsets.UTF_8), url);
    }
  }

  /**
   * Drops the policy in force.
   */
  public static synchronized void clearInstance() {
    instance = null;
  }

  /**
   * @return <code>true</code> if the policy grants all permissions to all code.
   */
  public boolean grantsAllPermissionUnconditionally() {
    return grantsAll;
  }

  /**
   * @param codeSource The code source of the code, <code>null</code> when unknown (then only the
   *                   grants for all code apply).
   * @param permission The permission.
   * @return <code>true</code> if a grant that applies to the code implies the permission.
   */
  public boolean implies(CodeSource codeSource, Permission permission) {
    // Grants are tried in file order, and the first one that applies and implies the permission
    // decides. A grant with a code base never applies when codeSource is null.
    for (Grant g : grants) {
      if (!g.usable) {
        continue;
      }
      boolean applies = g.codeBase == null || (codeSource != null && g.codeBase.implies(codeSource));
      if (applies && g.permissions.implies(permission)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Parses a policy.
   *
   * @param reader The policy text.
   * @param source Where it comes from, for the messages.
   * @return The policy.
   * @throws IOException When the text is not a policy.
   */
  static PolicyFile parse(java.io.Reader reader, Object source) throws IOException {
    // The syntax is reset so that only the characters set below form tokens. Letters, digits, '.',
    // '_' and '$' make words, which keeps a class name such as java.io.FilePermission in one
    // token. After the reset, braces, ';' and ',' come back as their own character codes in ttype.
    StreamTokenizer st = new StreamTokenizer(reader);
    st.resetSyntax();
    st.wordChars('a', 'z');
    st.wordChars('A', 'Z');
    st.wordChars('.', '.');
    st.wordChars('0', '9');
    st.wordChars('_', '_');
    st.wordChars('$', '$');
    st.wordChars(128 + 32, 255);
    // Everything up to and including the space counts as whitespace, so line ends only separate
    // tokens.
    st.whitespaceChars(0, ' ');
    st.commentChar('/');
    // Both quote kinds give a string token whose text is in sval and whose ttype is the quote
    // character; parseGrant and parsePermission recognise names and actions this way.
    st.quoteChar('\'');
    st.quoteChar('"');
    st.lowerCaseMode(false);
    st.ordinaryChar('/');
    st.slashSlashComments(true);
    st.slashStarComments(true);

    List<Grant> grants = new ArrayList<Grant>();
    st.nextToken();
    // Each pass starts on the first token of an entry. parseGrant leaves the tokenizer after its
    // entry, and any other entry is skipped through its ';'.
    while (st.ttype != StreamTokenizer.TT_EOF) {
      if (isWord(st, "grant")) {
        grants.add(parseGrant(st, source));
      } else {
        // keystore and other entries: skipped up to their end.
        while (st.ttype != ';' && st.ttype != StreamTokenizer.TT_EOF) {
          st.nextToken();
        }
        st.nextToken();
      }
    }
    return new PolicyFile(grants);
  }

  private static boolean isWord(StreamTokenizer st, String word) {
    // Keywords match without regard to case, so GRANT or Permission are accepted too.
    return st.ttype == StreamTokenizer.TT_WORD && word.equalsIgnoreCase(st.sval);
  }

  private static IOException error(StreamTokenizer st, Object source, String what) {
    // The line number comes from the tokenizer, so it points at the token being read when the
    // error was found.
    return new IOException("Invalid policy " + source + ", line " + st.lineno() + ": " + what);
  }

  /**
   * Parses a grant entry; the tokenizer is on the word "grant".
   */
  private static Grant parseGrant(StreamTokenizer st, Object source) throws IOException {
    // The header loop reads tokens up to '{'. codeBase takes the next quoted string. signedBy or
    // principal marks the grant unusable and skips the token after it. Any other token is passed
    // over.
    String codeBase = null;
    boolean usable = true;
    st.nextToken();
    while (st.ttype != '{') {
      if (isWord(st, "codeBase")) {
        st.nextToken();
        codeBase = expand(quoted(st, source));
      } else if (isWord(st, "signedBy") || isWord(st, "principal")) {
        usable = false;
        st.nextToken();
      } else if (st.ttype == StreamTokenizer.TT_EOF) {
        throw error(st, source, "missing {");
      }
      st.nextToken();
    }
    CodeSource cs = null;
    if (codeBase != null) {
      // A code base that is not a valid URL throws MalformedURLException, which is an IOException,
      // so the whole policy fails to load.
      cs = new CodeSource(new URL(codeBase), (Certificate[]) null);
    }
    Grant grant = new Grant(cs);
    grant.usable = usable;
    st.nextToken();
    // parsePermission consumes the entry through its ';', so each pass starts on the next entry. A
    // permission that cannot be built is left out, and the grant still loads.
    while (st.ttype != '}') {
      if (isWord(st, "permission")) {
        Permission p = parsePermission(st, source);
        if (p != null) {
          grant.permissions.add(p);
        }
      } else if (st.ttype == StreamTokenizer.TT_EOF) {
        throw error(st, source, "missing }");
      } else {
        throw error(st, source, "expected permission");
      }
    }
    // The ';' after '}' is optional.
    st.nextToken();
    if (st.ttype == ';') {
      st.nextToken();
    }
    return grant;
  }

  /**
   * Parses a permission entry; the tokenizer is on the word "permission". Leaves the tokenizer
   * after the closing ";".
   */
  private static Permission parsePermission(StreamTokenizer st, Object source) throws IOException {
    // Accepted shapes are: class; class "name"; class "name", "actions". Anything left before ';',
    // such as a signedBy part, is skipped. For example, permission java.io.FilePermission
    // "${user.home}${/}-", "read"; gives the class java.io.FilePermission, the expanded name and
    // the actions read.
    st.nextToken();
    if (st.ttype != StreamTokenizer.TT_WORD) {
      throw error(st, source, "expected a permission class");
    }
    String className = st.sval;
    String name = null;
    String actions = null;
    st.nextToken();
    if (st.ttype == '"' || st.ttype == '\'') {
      name = expand(st.sval);
      st.nextToken();
      if (st.ttype == ',') {
        st.nextToken();
        if (st.ttype == '"' || st.ttype == '\'') {
          actions = expand(st.sval);
          st.nextToken();
        }
      }
    }
    // Optional signedBy part, not supported.
    while (st.ttype != ';' && st.ttype != StreamTokenizer.TT_EOF) {
      st.nextToken();
    }
    // Reaching the end of the text without ';' is an error rather than a quiet end of the grant.
    if (st.ttype != ';') {
      throw error(st, source, "missing ;");
    }
    st.nextToken();
    // A null result tells parseGrant to drop the entry.
    return createPermission(className, name, actions);
  }

  private static String quoted(StreamTokenizer st, Object source) throws IOException {
    // The text comes back unexpanded, and the caller runs expand on it.
    if (st.ttype != '"' && st.ttype != '\'') {
      throw error(st, source, "expected a quoted string");
    }
    return st.sval;
  }

  /**
   * Replaces <code>${property}</code> with the value of the system property (<code>${/}</code>
   * with the file separator); an unknown property stays as it is.
   */
  static String expand(String text) {
    // Text without "${", null included, comes back as the same object.
    if (text == null || text.indexOf("${") == -1) {
      return text;
    }
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      int start = text.indexOf("${", i);
      // Each pass copies the text before "${", then the value of the key up to the first '}'. With
      // property a set to b, "x${a}y" gives "xby". "${zz}" with zz unset stays "${zz}", and an
      // unclosed "${a" is copied as it is. ${/} is handled before the properties and gives the
      // platform file separator.
      int end = start != -1 ? text.indexOf('}', start) : -1;
      if (start == -1 || end == -1) {
        sb.append(text.substring(i));
        break;
      }
      sb.append(text, i, start);
      String key = text.substring(start + 2, end);
      String value = "/".equals(key) ? File.separator : System.getProperty(key);
      sb.append(value != null ? value : text.substring(start, end + 1));
      i = end + 1;
    }
    return sb.toString();
  }

  /**
   * Creates a permission by its class name.
   *
   * @return The permission, <code>null</code> when the class is not a known permission.
   */
  private static Permission createPermission(String className, String name, String actions) {
    // The class is loaded without being initialised. A JDK class of the same name, such as
    // java.io.FilePermission, loads but is not a Permission of this package, so its simple name
    // FilePermission is looked up here instead.
    Class<?> c = null;
    try {
      c = Class.forName(className, false, PolicyFile.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      // Tried below by simple name.
    }
    if (c == null || !Permission.class.isAssignableFrom(c)) {
      String simple = className.substring(className.lastIndexOf('.') + 1);
      try {
        c = Class.forName(PERMISSION_PACKAGE + "." + simple, false, PolicyFile.class.getClassLoader());
      } catch (ClassNotFoundException e) {
        logger.warn("Unknown permission class in the security policy: " + className);
        return null;
      }
    }
    try {
      // With a name, the two-string constructor is tried first and then a one-string one. With no
      // name, the no-argument constructor is used; AllPermission has one, so "permission
      // java.security.AllPermission;" works.
      if (name != null) {
        try {
          Constructor<?> two = c.getConstructor(String.class, String.class);
          return (Permission) two.newInstance(name, actions);
        } catch (NoSuchMethodException e) {
          Constructor<?> one = c.getConstructor(String.class);
          return (Permission) one.newInstance(name);
        }
      }
      return (Permission) c.getConstructor().newInstance();
    } catch (ReflectiveOperationException | RuntimeException e) {
      logger.warn("Cannot create the permission " + className + " \"" + name + "\" of the security policy: " + e);
      return null;
    }
  }
}
