// Stand-in for the Scheme runtime's bigloo.bbool: the booleans #f and #t, one object each.
package bigloo;

public final class bbool {
  public static final bbool faux = new bbool();
  public static final bbool vrai = new bbool();

  public String toString() {
    return this == faux ? "#f" : "#t";
  }
}
