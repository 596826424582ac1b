package indes.inria.scheme2js;

import bigloo.foreign;
import bigloo.unspecified;
import bigloo.runtime.Ieee.fixnum;
import bigloo.runtime.Llib.bit;

import java.util.HashMap;

/**
 * The compiler's settings, each under a key (a symbol): `suspend/resume', `verbose', ...
 */
public class config {
  public static String __the_module_name__ = "config";

  private static final HashMap<Object, Object> settings = new HashMap<>();

  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    if (!fixnum.BgL_zd3fxzd3(foreign.BINT(bit.BgL_bitzd2andzd2(checksum, 49114284)).value, checksum))
      return bigloo.runtime.Llib.error.BgL_modulezd2initzd2errorz00(foreign.jstring_to_bstring("config"), from);
    return unspecified.unspecified;
  }

  // the value set for the key, #f when none
  public static Object config(Object key) {
    return settings.getOrDefault(key, foreign.BFALSE);
  }

  // config-set!
  public static Object BgL_configzd2setz12zc0(Object key, Object value) {
    settings.put(key, value);
    return unspecified.unspecified;
  }
}
