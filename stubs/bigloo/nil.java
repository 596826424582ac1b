// Stand-in for the Scheme runtime's bigloo.nil: the empty list.
package bigloo;

public final class nil {
  public static final nil nil = new nil();

  public String toString() {
    return "()";
  }
}
