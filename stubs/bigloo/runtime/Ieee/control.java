// Stand-in for the Scheme runtime's control module (bigloo.runtime.Ieee.control).
package bigloo.runtime.Ieee;

import bigloo.bbool;
import bigloo.nil;
import bigloo.pair;
import bigloo.procedure;
import bigloo.unspecified;

public final class control {
  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    return unspecified.unspecified;
  }

  // filter!: relinks the list's own pairs, keeping in order the elements for which pred is not #f.
  public static Object BgL_filterz12z12(procedure pred, Object list) {
    Object head = nil.nil;
    pair last = null;
    for (Object l = list; l instanceof pair; l = ((pair)l).cdr) {
      if (pred.funcall1(((pair)l).car) != bbool.faux) {
        if (last == null)
          head = l;
        else
          last.cdr = l;
        last = (pair)l;
      }
    }
    if (last != null)
      last.cdr = nil.nil;
    return head;
  }
}
