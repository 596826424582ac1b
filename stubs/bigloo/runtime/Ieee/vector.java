// Stand-in for the Scheme runtime's vector module (bigloo.runtime.Ieee.vector).
package bigloo.runtime.Ieee;

import bigloo.pair;
import bigloo.unspecified;

import java.util.ArrayList;

/**
 * Copies the cars into an array, ending at the first non-pair.
 */
public final class vector {
  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    return unspecified.unspecified;
  }

  // list->vector
  public static Object[] BgL_listzd2ze3vectorz31(Object list) {
    ArrayList<Object> items = new ArrayList<>();
    for (Object l = list; l instanceof pair; l = ((pair)l).cdr)
      items.add(((pair)l).car);
    return items.toArray();
  }
}
