// Stand-in for the Scheme runtime's bigloo.struct: a key and n slots.
package bigloo;

import java.util.Arrays;

public final class struct {
  public Object key;
  public final Object[] values;

  public struct(Object key, int length, Object fill) {
    this.key = key;
    values = new Object[length];
    Arrays.fill(values, fill);
  }
}
