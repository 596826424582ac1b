// Stand-in for the Scheme runtime's bigloo.unspecified: the value of a form that returns nothing.
package bigloo;

public final class unspecified {
  public static final unspecified unspecified = new unspecified();

  public String toString() {
    return "#unspecified";
  }
}
