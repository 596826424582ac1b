// Stand-in for the Scheme runtime's bigloo.foreign: the primitives that compiled modules call.
package bigloo;

import java.nio.charset.StandardCharsets;

/**
 * Supplies the primitives as one-line field reads, field writes or constructors over the other
 * stub types.
 */
public final class foreign {
  public static final bbool BFALSE = bbool.faux;
  // the class number of the first registered class
  public static final int OBJECT_TYPE = 100;

  public static byte[] jstring_to_bstring(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  public static bint BINT(int value) {
    return new bint(value);
  }

  public static pair MAKE_PAIR(Object car, Object cdr) {
    return new pair(car, cdr);
  }

  public static boolean CBOOL(Object o) {
    return o != bbool.faux;
  }

  public static boolean EQ(Object a, Object b) {
    return a == b;
  }

  public static input_port bgl_open_input_string(byte[] s, int start) {
    return new input_port(s, start);
  }

  // The error to throw: its message shows those of its arguments that are not #f.
  public static RuntimeException fail(Object proc, Object message, Object obj) {
    StringBuilder b = new StringBuilder();
    for (Object o : new Object[] {proc, message, obj})
      if (o != bbool.faux)
        b.append(b.length() == 0 ? "" : " ").append(o instanceof byte[] ? new String((byte[])o, StandardCharsets.UTF_8) : o);
    return new RuntimeException(b.toString());
  }

  public static int BGL_OBJECT_CLASS_NUM(object o) {
    return o.header;
  }

  public static void BGL_OBJECT_CLASS_NUM_SET(object o, int num) {
    o.header = num;
  }

  public static void BGL_OBJECT_WIDENING_SET(object o, Object widening) {
    o.widening = widening;
  }

  public static boolean PROCEDURE_CORRECT_ARITYP(procedure p, int arity) {
    // This checks for an exact match only, unlike Bigloo, where a negative arity marks a variadic
    // procedure that accepts at least -arity-1 arguments.
    return p.arity == arity;
  }

  public static struct make_struct(Object key, int length, Object fill) {
    return new struct(key, length, fill);
  }

  public static void STRUCT_SET(struct s, int i, Object value) {
    s.values[i] = value;
  }

  public static Object STRUCT_KEY(struct s) {
    return s.key;
  }

  public static void STRUCT_KEY_SET(struct s, Object key) {
    s.key = key;
  }
}
