// Stand-in for the Scheme runtime's bigloo.procedure: a closure whose subclasses pick their body by
// index; the calls that a subclass does not override fail with a wrong-number-of-arguments error.
package bigloo;

public class procedure {
  public int index;
  public int arity;
  public Object[] env;

  public procedure() {
  }

  public Object funcall0() {
    throw wrongArity();
  }

  public Object funcall1(Object a) {
    throw wrongArity();
  }

  public Object funcall2(Object a, Object b) {
    throw wrongArity();
  }

  public Object funcall3(Object a, Object b, Object c) {
    throw wrongArity();
  }

  public Object apply(Object args) {
    throw wrongArity();
  }

  private RuntimeException wrongArity() {
    return foreign.fail(foreign.jstring_to_bstring("wrong number of arguments:"), this, bbool.faux);
  }
}
