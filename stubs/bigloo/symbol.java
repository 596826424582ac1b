// Stand-in for the Scheme runtime's bigloo.symbol: interned, so one name is one object.
package bigloo;

import java.util.HashMap;

public final class symbol {
  private static final HashMap<String, symbol> table = new HashMap<>();
  private final String name;

  private symbol(String name) {
    this.name = name;
  }

  public static synchronized symbol make(String name) {
    return table.computeIfAbsent(name, symbol::new);
  }

  public String toString() {
    return name;
  }
}
