// Stand-in for the Scheme runtime's reader (bigloo.runtime.Read.reader): reads the next datum of a
// string port: a parenthesised list, an integer or an interned symbol.
package bigloo.runtime.Read;

import bigloo.foreign;
import bigloo.input_port;
import bigloo.nil;
import bigloo.symbol;
import bigloo.unspecified;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Any token that is not an integer, such as #t or 1.5, becomes a symbol here, where Bigloo's
 * reader gives a boolean or a flonum.
 */
public final class reader {
  private static final Object eof = new Object();

  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    return unspecified.unspecified;
  }

  public static Object read(input_port port, Object flag) {
    byte[] s = port.buffer;
    skipBlanks(port);
    // At the end of input this returns a private marker, not Bigloo's eof-object.
    if (port.position == s.length)
      return eof;
    if (s[port.position] == '(') {
      port.position++;
      ArrayList<Object> items = new ArrayList<>();
      for (skipBlanks(port); port.position < s.length && s[port.position] != ')'; skipBlanks(port))
        items.add(read(port, flag));
      port.position++;
      Object list = nil.nil;
      for (int i = items.size() - 1; i >= 0; i--)
        list = foreign.MAKE_PAIR(items.get(i), list);
      return list;
    }
    int start = port.position;
    while (port.position < s.length && !Character.isWhitespace(s[port.position]) && s[port.position] != '(' && s[port.position] != ')')
      port.position++;
    String token = new String(s, start, port.position - start, StandardCharsets.UTF_8);
    return token.matches("-?[0-9]+") ? foreign.BINT(Integer.parseInt(token)) : symbol.make(token);
  }

  private static void skipBlanks(input_port port) {
    while (port.position < port.buffer.length && Character.isWhitespace(port.buffer[port.position]))
      port.position++;
  }
}
