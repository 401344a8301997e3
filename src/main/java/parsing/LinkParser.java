package parsing;

import org.commonmark.internal.util.Parsing;

/**
 * Helper class containing a range of methods to parse the various parts of links.
 */
public abstract class LinkParser {
  /**
   * Finds the end of a link destination, either enclosed in angle brackets or plain.
   *
   * @return Destination end offset, or -1 if invalid.
   */
  public static int findDestinationEnd(CharSequence input, int offset) {
    if (offset >= input.length()) {
      return -1;
    }

    char first = input.charAt(offset);
    if (first == '<') {
      while (++offset < input.length()) {
        char c = input.charAt(offset);
        if (c == '\n' || c == '<') {
          return -1;
        }
        if (c == '>') {
          return ++offset;
        }
        if (c == '\\') {
          if (Parsing.isEscapable(input, offset + 1)) {
            offset++;
          }
        }
      }
      return -1;
    } else {
      return findPlainDestinationEnd(input, offset);
    }
  }

  /**
   * Finds the end of a destination that is not enclosed in angle brackets. Parentheses must be balanced
   * and may be nested at most 32 deep.
   *
   * @return Destination end offset, or -1 if invalid.
   */
  private static int findPlainDestinationEnd(CharSequence input, int offset) {
    int parens = 0;
    for (int i = offset; i < input.length(); i++) {
      char c = input.charAt(i);
      if (c == '\0' || c == ' ') {
        return i == offset ? -1 : i;
      } else if (c == '\\') {
        if (Parsing.isEscapable(input, i + 1)) {
          i++;
        }
      } else if (c == '(') {
        parens++;
        if (parens > 32) {
          return -1;
        }
      } else if (c == ')') {
        if (parens == 0) {
          return i;
        }
        parens--;
      } else if (Character.isISOControl(c)) {
        return i == offset ? -1 : i;
      }
    }
    return input.length();
  }

  /**
   * Finds the first right bracket ] that is not backslash-escaped. An unescaped [ makes the label invalid.
   *
   * @return Label end offset, or -1 if invalid.
   */
  public static int findLabelEnd(CharSequence input, int offset) {
    while (offset < input.length()) {
      char c = input.charAt(offset);
      if (c == '\\') {
        if (Parsing.isEscapable(input, offset + 1)) {
          offset++;
        }
      } else {
        if (c == '[') {
          return -1;
        } else if (c == ']') {
          return offset;
        }
      }
      offset++;
    }
    return input.length();
  }

  /**
   * A link title may occur within single quotes, double quotes, or parentheses:
   * <pre>
   * [foo]: /url 'title'
   * </pre>
   *
   * @return Link title end offset, or -1 if invalid.
   */
  public static int findTitleEnd(CharSequence input, int offset) {
    if (offset >= input.length()) {
      return -1;
    }
    char first = input.charAt(offset);
    char last = '"';
    if (first == '\'') {
      last = '\'';
    } else if (first == '(') {
      last = ')';
    } else if (first != '"') {
      return -1;
    }

    offset = findClosingChar(input, offset + 1, last);
    if (offset == -1) {
      return -1;
    }

    if (offset < input.length() && input.charAt(offset) == last) {
      return ++offset;
    }
    return -1;
  }

  /**
   * Helper method. Find a (non backslash-escaped) closing character, with support for escaped chars.
   *
   * @return Closing character offset, or -1 if invalid.
   */
  public static int findClosingChar(CharSequence input, int offset, char last) {
    while (offset < input.length()) {
      char c = input.charAt(offset);
      if (c == '\\' && Parsing.isEscapable(input, offset + 1)) {
        offset++;
      } else {
        if (c == last) {
          return offset;
        } else if (last == ')' && c == '(') {
          return -1;
        }
      }
      offset++;
    }
    return input.length();
  }
}
