// Stand-in for the Scheme runtime's bigloo.bint: a boxed fixnum.
package bigloo;

public final class bint {
  public int value;

  public bint(int value) {
    this.value = value;
  }

  public String toString() {
    return Integer.toString(value);
  }
}
