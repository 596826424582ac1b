// Stand-in for the Scheme runtime's error module (bigloo.runtime.Llib.error).
package bigloo.runtime.Llib;

import bigloo.bint;
import bigloo.foreign;
import bigloo.unspecified;

import java.nio.charset.StandardCharsets;

public final class error {
  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    return unspecified.unspecified;
  }

  // type-error: the message, for foreign.fail, of a procedure given an object of the wrong type
  public static Object BgL_typezd2errorzd2(byte[] file, bint pos, byte[] proc, byte[] type, Object obj) {
    return text(proc) + ": type `" + text(type) + "' expected, `" + obj + "' provided (" + text(file) + ":" + pos + ")";
  }

  public static Object BgL_modulezd2initzd2errorz00(byte[] module, byte[] from) {
    throw foreign.fail(foreign.jstring_to_bstring("inconsistent module initialization of"), module, from);
  }

  private static String text(byte[] s) {
    return new String(s, StandardCharsets.UTF_8);
  }
}
