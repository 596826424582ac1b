/*
 * Checks only the initialisation checksum against its mask, with no once-only flag, so each call
 * repeats the check; checksum 0 always passes.
 */
package indes.inria.scheme2js;

import bigloo.foreign;
import bigloo.unspecified;
import bigloo.runtime.Ieee.fixnum;
import bigloo.runtime.Llib.bit;

/**
 * The passes here use only this module's initialization.
 */
public class callcc_locations {
  public static String __the_module_name__ = "callcc-locations";

  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    if (!fixnum.BgL_zd3fxzd3(foreign.BINT(bit.BgL_bitzd2andzd2(checksum, 85239983)).value, checksum))
      return bigloo.runtime.Llib.error.BgL_modulezd2initzd2errorz00(foreign.jstring_to_bstring("callcc-locations"), from);
    return unspecified.unspecified;
  }
}
