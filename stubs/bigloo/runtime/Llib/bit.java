// Stand-in for the Scheme runtime's bit module (bigloo.runtime.Llib.bit).
package bigloo.runtime.Llib;

public final class bit {
  public static int BgL_bitzd2andzd2(int a, int b) {
    return a & b;
  }
}
