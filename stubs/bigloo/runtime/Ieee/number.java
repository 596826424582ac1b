// Stand-in for the Scheme runtime's number module (bigloo.runtime.Ieee.number).
package bigloo.runtime.Ieee;

import bigloo.bint;
import bigloo.unspecified;

public final class number {
  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    return unspecified.unspecified;
  }

  // zero?
  public static boolean BgL_za7erozf3z54(Object n) {
    return ((bint)n).value == 0;
  }
}
