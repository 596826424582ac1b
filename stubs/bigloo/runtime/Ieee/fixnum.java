// Stand-in for the Scheme runtime's fixnum module (bigloo.runtime.Ieee.fixnum).
package bigloo.runtime.Ieee;

public final class fixnum {
  // =fx
  public static boolean BgL_zd3fxzd3(int a, int b) {
    return a == b;
  }
}
