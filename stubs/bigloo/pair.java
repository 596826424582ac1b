// Stand-in for the Scheme runtime's bigloo.pair: a cons cell, printed as a list.
package bigloo;

public final class pair {
  public Object car;
  public Object cdr;

  public pair(Object car, Object cdr) {
    this.car = car;
    this.cdr = cdr;
  }

  public String toString() {
    StringBuilder b = new StringBuilder("(");
    for (Object l = this; l instanceof pair; l = ((pair)l).cdr)
      b.append(l == this ? "" : " ").append(((pair)l).car);
    return b.append(")").toString();
  }
}
