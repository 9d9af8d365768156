/*
 * Stands in for the patched org.json's JSONTokener: reads JSON text from a Reader or String
 * (leniently, as org.json does: single-quoted and unquoted strings are accepted) and records the
 * line and column of every character, so parsed objects and arrays keep the JSONLocation of their
 * members and syntax errors carry the location of the offending character.
 */
package org.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * JSON text reader.
 */
public class JSONTokener {

  /**
   * The source.
   */
  private final Reader reader;

  /**
   * Whether the parsed objects and arrays record the location of their members.
   */
  boolean recordLocations = true;

  /**
   * Last character read, 0 at the start, -1 at the end.
   */
  private int current;
  /** Line of the last character read. */
  private int line = 1;
  /** Column of the last character read. */
  private int column;
  /** The state before the last read, for back(). */
  private int prevChar;
  private int prevLine;
  private int prevColumn;
  /** True when the last character must be given again. */
  private boolean usePrevious;
  /** True when the source is exhausted. */
  private boolean eof;

  /**
   * @param reader The JSON text.
   */
  public JSONTokener(Reader reader) {
    this.reader = reader;
  }

  /**
   * @param text The JSON text.
   */
  public JSONTokener(String text) {
    this(new StringReader(text));
  }

  /**
   * @param recordLocations <code>true</code> if the parsed objects and arrays keep the location of
   *        their members.
   */
  public void setRecordLocations(boolean recordLocations) {
    this.recordLocations = recordLocations;
  }

  /**
   * @return The next character, 0 at the end of the text.
   */
  public char next() {
    if (usePrevious) {
      // Move again onto the character given back.
      usePrevious = false;
      swap();
      return current <= 0 ? 0 : (char) current;
    }
    int c;
    try {
      c = reader.read();
    } catch (IOException e) {
      throw new JSONException(e);
    }
    prevChar = current;
    prevLine = line;
    prevColumn = column;
    if (c < 0) {
      eof = true;
      current = -1;
      return 0;
    }
    if (current == '\n' || (current == '\r' && c != '\n')) {
      line++;
      column = 1;
    } else {
      column++;
    }
    current = c;
    return (char) c;
  }

  private void swap() {
    int c = current;
    current = prevChar;
    prevChar = c;
    int l = line;
    line = prevLine;
    prevLine = l;
    int col = column;
    column = prevColumn;
    prevColumn = col;
  }

  /**
   * Gives back the last character read, so the next call of next() returns it again.
   */
  public void back() {
    // Before any character has been read this does not throw, unlike org.json, which refuses to
    // step back at the start of the text; and eof stays set here, where org.json's back() clears
    // it.
    if (usePrevious) {
      throw new JSONException("Stepping back two steps is not supported");
    }
    swap();
    usePrevious = true;
  }

  /**
   * @return <code>true</code> if more characters follow.
   */
  public boolean more() {
    if (usePrevious) {
      return true;
    }
    if (eof) {
      return false;
    }
    next();
    if (eof) {
      return false;
    }
    back();
    return true;
  }

  /**
   * @return The next character that is not white space, 0 at the end.
   */
  public char nextClean() {
    while (true) {
      char c = next();
      if (c == 0 || c > ' ') {
        return c;
      }
    }
  }

  /**
   * @return The line of the last character read.
   */
  int getLine() {
    return line;
  }

  /**
   * @return The column of the last character read.
   */
  int getColumn() {
    return column;
  }

  /**
   * Reads the rest of a quoted string.
   *
   * @param quote The opening quote.
   * @return The string value.
   */
  public String nextString(char quote) {
    StringBuilder sb = new StringBuilder();
    while (true) {
      char c = next();
      // A NUL character inside a string is kept here as long as the text has not ended, unlike
      // org.json, which reports any character 0 in a string as an unterminated string.
      if (c == 0 && eof || c == '\n' || c == '\r') {
        throw syntaxError("Unterminated string");
      }
      if (c == quote) {
        return sb.toString();
      }
      if (c == '\\') {
        c = next();
        switch (c) {
          case 'b': sb.append('\b'); break;
          case 't': sb.append('\t'); break;
          case 'n': sb.append('\n'); break;
          case 'f': sb.append('\f'); break;
          case 'r': sb.append('\r'); break;
          case 'u':
            StringBuilder hex = new StringBuilder(4);
            for (int i = 0; i < 4; i++) {
              hex.append(next());
            }
            try {
              sb.append((char) Integer.parseInt(hex.toString(), 16));
            } catch (NumberFormatException e) {
              throw syntaxError("Illegal escape.");
            }
            break;
          case '"':
          case '\'':
          case '\\':
          case '/':
            sb.append(c);
            break;
          default:
            throw syntaxError("Illegal escape.");
        }
      } else {
        sb.append(c);
      }
    }
  }

  /**
   * Reads the next value: a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL.
   *
   * @return The value.
   */
  public Object nextValue() {
    return nextValue(null);
  }

  /**
   * Reads the next value and gives its location.
   *
   * @param location Receives the start line, start column, end line and end column, may be
   *        <code>null</code>.
   * @return The value.
   */
  Object nextValue(int[] location) {
    char c = nextClean();
    int startLine = line;
    int startColumn = column;
    Object value;
    switch (c) {
      case '"':
      case '\'':
        value = nextString(c);
        break;
      case '{':
        back();
        value = new JSONObject(this);
        break;
      case '[':
        back();
        value = new JSONArray(this);
        break;
      default:
        StringBuilder sb = new StringBuilder();
        int endLine = startLine;
        int endColumn = startColumn;
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
          sb.append(c);
          endLine = line;
          endColumn = column;
          c = next();
        }
        if (!eof) {
          back();
        }
        String string = sb.toString().trim();
        if (string.isEmpty()) {
          // Located at the character where the value should start.
          throw new JSONException("Missing value at " + startLine + ":" + startColumn,
              new JSONLocation(startLine, startColumn, startLine, startColumn));
        }
        if (location != null) {
          location[0] = startLine;
          location[1] = startColumn;
          location[2] = endLine;
          location[3] = endColumn;
        }
        return stringToValue(string);
    }
    if (location != null) {
      location[0] = startLine;
      location[1] = startColumn;
      location[2] = line;
      location[3] = column;
    }
    return value;
  }

  /**
   * Converts an unquoted token to a Boolean, NULL, Number or String.
   *
   * @param string The token.
   * @return The value.
   */
  static Object stringToValue(String string) {
    if ("true".equalsIgnoreCase(string)) {
      return Boolean.TRUE;
    }
    if ("false".equalsIgnoreCase(string)) {
      return Boolean.FALSE;
    }
    if ("null".equalsIgnoreCase(string)) {
      return JSONObject.NULL;
    }
    char first = string.charAt(0);
    if ((first >= '0' && first <= '9') || first == '-') {
      try {
        if (string.indexOf('.') >= 0 || string.indexOf('e') >= 0 || string.indexOf('E') >= 0) {
          BigDecimal decimal = new BigDecimal(string);
          double d = decimal.doubleValue();
          if (!Double.isInfinite(d) && new BigDecimal(Double.toString(d)).compareTo(decimal) == 0) {
            return d;
          }
          return decimal;
        }
        BigInteger big = new BigInteger(string);
        if (big.bitLength() < 32) {
          return big.intValue();
        }
        if (big.bitLength() < 64) {
          return big.longValue();
        }
        return big;
      } catch (NumberFormatException e) {
        // Not a number, kept as string.
      }
    }
    return string;
  }

  /**
   * @param message The message.
   * @return A JSONException located at the last character read.
   */
  public JSONException syntaxError(String message) {
    return new JSONException(message + " at " + line + ":" + column,
        new JSONLocation(line, column, line, column));
  }

  @Override
  public String toString() {
    return " at " + line + ":" + column;
  }
}
