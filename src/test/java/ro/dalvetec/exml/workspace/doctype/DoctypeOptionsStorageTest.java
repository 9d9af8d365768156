/*
 * Checks that the InvocationHandler from DoctypeOptionsStorage.createProxy hands out a storage
 * that sets the document type prefix on the backend only while each call runs, then clears it. The
 * backend is a dynamic proxy that records the prefix it is given and notes, at each getOption,
 * which prefix was set at that moment.
 */
package ro.dalvetec.exml.workspace.doctype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The options of a framework, kept under the prefix of its document type.
 */
class DoctypeOptionsStorageTest {

  /**
   * Gives the backend of the options storage.
   */
  public interface Target {
    /**
     * @return The backend.
     */
    Object getOptionsStorage();
  }

  /**
   * The proxy hands out a storage that sets the document type prefix on the backend for the
   * length of each call only.
   */
  @Test
  void prefixIsSetForTheLengthOfACall() {
    // prefixes[0] is the prefix currently set on the backend. seen[0] keeps its value at the
    // moment getOption ran.
    String[] prefixes = new String[1];
    String[] seen = new String[1];
    OptionsBackend backend = (OptionsBackend) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {OptionsBackend.class}, (p, m, args) -> {
          if ("setDoctypePrefix".equals(m.getName())) {
            prefixes[0] = (String) args[0];
          } else if ("getOption".equals(m.getName())) {
            seen[0] = prefixes[0];
            return "v";
          }
          // Every other method, setDoctypePrefix included, answers null.
          return null;
        });
    Target target = () -> backend;
    // The handler from createProxy serves every call on this proxy; it gets the backend from
    // target.
    Target proxy = (Target) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Target.class},
        DoctypeOptionsStorage.createProxy(target, getClass().getClassLoader()));

    // The cast proves the proxy returns a DoctypeOptionsStorage wrapper rather than the raw
    // backend.
    DoctypeOptionsStorage storage = (DoctypeOptionsStorage) proxy.getOptionsStorage();
    storage.setOptionsDoctypePrefix("dita");
    assertEquals("v", storage.getOption("k", "d"));
    // During the call the backend saw the prefix "dita".
    assertEquals("dita", seen[0]);
    // After the call the prefix is back to null, so it held only for the call's length.
    assertNull(prefixes[0]);
  }
}
