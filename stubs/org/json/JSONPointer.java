/*
 * Stands in for the patched org.json's JSONPointer (RFC 6901): builds a pointer from "/a/0" or
 * URI-fragment "#/a/0" text or from unescaped tokens, writes it back, offers the token escaping
 * publicly, and finds the source JSONLocation of the value a pointer designates in a parsed
 * document (queryLocationFrom).
 */
package org.json;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON pointer.
 */
public class JSONPointer {

  /**
   * The unescaped reference tokens.
   */
  private final List<String> refTokens;

  /**
   * @param pointer "" for the whole document, "/a/0" or "#/a/0".
   * @throws IllegalArgumentException if the text is not a pointer.
   */
  public JSONPointer(String pointer) {
    if (pointer == null) {
      throw new NullPointerException("pointer cannot be null");
    }
    refTokens = new ArrayList<>();
    if (pointer.isEmpty() || "#".equals(pointer)) {
      return;
    }
    String refs;
    if (pointer.startsWith("#/")) {
      try {
        refs = URLDecoder.decode(pointer.substring(2), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
    } else if (pointer.startsWith("/")) {
      refs = pointer.substring(1);
    } else {
      throw new IllegalArgumentException("a JSON pointer should start with '/' or '#/'");
    }
    int from = 0;
    while (true) {
      int slash = refs.indexOf('/', from);
      if (slash == -1) {
        refTokens.add(unescape(refs.substring(from)));
        break;
      }
      refTokens.add(unescape(refs.substring(from, slash)));
      from = slash + 1;
    }
  }

  /**
   * @param refTokens The unescaped tokens.
   */
  public JSONPointer(List<String> refTokens) {
    this.refTokens = new ArrayList<>(refTokens);
  }

  /**
   * Escapes a token: "~" becomes "~0" and "/" becomes "~1".
   *
   * @param token The token.
   * @return The escaped token.
   */
  public static String escape(String token) {
    return token.replace("~", "~0").replace("/", "~1");
  }

  /**
   * Reverses {@link #escape(String)}.
   *
   * @param token The escaped token.
   * @return The token.
   */
  public static String unescape(String token) {
    return token.replace("~1", "/").replace("~0", "~");
  }

  /**
   * Finds where the value this pointer designates stands in the parsed text.
   *
   * @param document A JSONObject or JSONArray parsed from text.
   * @return The location; its coordinates are -1 when the value was not parsed from text.
   * @throws JSONPointerException if the pointer does not resolve in the document.
   */
  public JSONLocation queryLocationFrom(Object document) {
    JSONLocation location = null;
    if (document instanceof JSONObject) {
      location = ((JSONObject) document).getLocation();
    } else if (document instanceof JSONArray) {
      location = ((JSONArray) document).getLocation();
    }
    Object current = document;
    for (String token : refTokens) {
      if (current instanceof JSONObject) {
        JSONObject object = (JSONObject) current;
        if (!object.has(token)) {
          throw new JSONPointerException("Key \"" + token + "\" not found");
        }
        location = object.getLocation(token);
        current = object.opt(token);
      } else if (current instanceof JSONArray) {
        JSONArray array = (JSONArray) current;
        int index;
        try {
          index = Integer.parseInt(token);
        } catch (NumberFormatException e) {
          throw new JSONPointerException(token + " is not an array index");
        }
        if (index < 0 || index >= array.length()) {
          throw new JSONPointerException("index " + index + " is out of bounds - the array has "
              + array.length() + " elements");
        }
        location = array.getLocation(index);
        current = array.opt(index);
      } else {
        throw new JSONPointerException("value [" + current + "] is not an array or object therefore its key "
            + token + " cannot be resolved");
      }
    }
    return location != null ? location : JSONLocation.UNKNOWN;
  }

  /**
   * @param document A JSONObject or JSONArray.
   * @return The value the pointer designates in the document.
   * @throws JSONPointerException if the pointer does not resolve in the document.
   */
  public Object queryFrom(Object document) {
    Object current = document;
    for (String token : refTokens) {
      if (current instanceof JSONObject) {
        JSONObject object = (JSONObject) current;
        // A key that is not present throws here (and in queryLocationFrom), unlike org.json's
        // JSONPointer, whose queryFrom reads object members with opt and so gives null for a
        // missing key; only a step into a value that is neither object nor array throws there.
        if (!object.has(token)) {
          throw new JSONPointerException("Key \"" + token + "\" not found");
        }
        current = object.opt(token);
      } else if (current instanceof JSONArray) {
        JSONArray array = (JSONArray) current;
        int index;
        try {
          index = Integer.parseInt(token);
        } catch (NumberFormatException e) {
          throw new JSONPointerException(token + " is not an array index");
        }
        if (index < 0 || index >= array.length()) {
          throw new JSONPointerException("index " + index + " is out of bounds - the array has "
              + array.length() + " elements");
        }
        current = array.opt(index);
      } else {
        throw new JSONPointerException("value [" + current + "] is not an array or object therefore its key "
            + token + " cannot be resolved");
      }
    }
    return current;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (String token : refTokens) {
      sb.append('/').append(escape(token));
    }
    return sb.toString();
  }
}
