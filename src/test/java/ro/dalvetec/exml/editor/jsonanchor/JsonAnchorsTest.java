/*
 * Covers JSON pointer token escaping and the conversion of a pointer to an Author path. It also
 * locates an Author path in a parsed JSONObject and compares the result with a direct pointer
 * lookup.
 */
package ro.dalvetec.exml.editor.jsonanchor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * JSON pointers, Author paths and locations in a parsed JSON document.
 */
public class JsonAnchorsTest {

  @Test
  public void pointerToPathAndLocation() {
    // As JSON Pointer requires, a slash inside a token is written ~1.
    assertEquals("a~1b", JsonPointerUtil.escapeToken("a/b"));
    assertEquals("a/b", JsonPointerUtil.unescapeToken("a~1b"));
    // The zero-based pointer index 0 becomes the one-based step a[1] under the JSON root.
    assertEquals("/JSON/a[1]/b", JsonAnchors.buildPathWithoutModel("#/a/0/b", true, false));

    JSONObject doc = new JSONObject("{\n  \"a\": [1, {\"b\": true}]\n}");
    // The Author path of a[2]/b is turned back into the pointer /a/1/b and located in the source.
    int[] bounds = JsonAnchors.locateInDocument("/JSON[1]/a/array[2]/b", doc);
    int[] direct = JsonAnchors.getLocationBounds("/a/1/b", doc);
    // Both routes must give the same bounds array.
    assertArrayEquals(direct, bounds);
    assertEquals(2, bounds[0]);
    // An index past the end of the array is dropped from the pointer: the array itself is found.
    assertArrayEquals(JsonAnchors.getLocationBounds("/a", doc),
        JsonAnchors.locateInDocument("/JSON[1]/a/array[5]", doc));
  }
}
