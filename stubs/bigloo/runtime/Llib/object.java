// Stand-in for the Scheme runtime's class system (bigloo.runtime.Llib.object): class registration,
// generic functions with their per-class method tables, and the conversions between objects and
// structs.
package bigloo.runtime.Llib;

import bigloo.bbool;
import bigloo.foreign;
import bigloo.procedure;
import bigloo.struct;
import bigloo.unspecified;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class object extends procedure {
  private record klass(int num, Object name, Object superclass, boolean isAbstract, Object creator, Object allocator,
                       Object nil, Object predicate, int hash, Object fields, Object constructor, Object virtuals) {
  }

  private static final ArrayList<klass> classes = new ArrayList<>();
  private static final ArrayList<procedure> generics = new ArrayList<>();

  // A generic keeps its default in env[0], its table in env[1] and the classes' own methods in env[2].
  public static final procedure BgL_objectzd2ze3structzd2envze3 = make(0, 1, new Object[3]);
  public static final procedure BgL_structzb2objectzd2ze3objectzd2envz51 = make(1, 2, new Object[3]);

  static {
    BgL_addzd2genericz12zc0(BgL_objectzd2ze3structzd2envze3, make(2, 1, null));
    BgL_addzd2genericz12zc0(BgL_structzb2objectzd2ze3objectzd2envz51, make(3, 2, null));
  }

  private static procedure make(int index, int arity, Object[] env) {
    procedure p = new object();
    p.index = index;
    p.arity = arity;
    p.env = env;
    return p;
  }

  public Object funcall1(Object a) {
    switch (index) {
    case 0: return method(this, a).funcall1(a);
    case 2: return BgL_objectzd2ze3structz31((bigloo.object)a);
    }
    return super.funcall1(a);
  }

  public Object funcall2(Object a, Object b) {
    switch (index) {
    case 1: return method(this, a).funcall2(a, b);
    case 3: return BgL_structzb2objectzd2ze3objectz83((bigloo.object)a, (struct)b);
    }
    return super.funcall2(a, b);
  }

  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    return unspecified.unspecified;
  }

  public static Object BgL_registerzd2classz12zc0(Object name, Object superclass, boolean isAbstract, Object creator,
      Object allocator, Object nil, Object predicate, int hash, Object fields, Object constructor, Object virtuals) {
    classes.add(new klass(foreign.OBJECT_TYPE + classes.size(), name, superclass, isAbstract, creator, allocator, nil,
        predicate, hash, fields, constructor, virtuals));
    generics.forEach(object::fill);
    return classes.get(classes.size() - 1);
  }

  public static int BgL_classzd2numzd2(Object c) {
    return ((klass)c).num();
  }

  private static klass classOf(bigloo.object o) {
    int i = foreign.BGL_OBJECT_CLASS_NUM(o) - foreign.OBJECT_TYPE;
    return i >= 0 && i < classes.size() ? classes.get(i) : null;
  }

  // is-a?: by the class number, so that a widened object counts as its new class
  public static boolean BgL_iszd2azf3z21(Object o, Object c) {
    if (o instanceof bigloo.object)
      for (Object k = classOf((bigloo.object)o); k instanceof klass; k = ((klass)k).superclass())
        if (k == c)
          return true;
    return false;
  }

  public static Object BgL_addzd2genericz12zc0(procedure generic, procedure dflt) {
    generic.env[0] = dflt;
    generic.env[2] = new HashMap<Object, Object>();
    generics.add(generic);
    fill(generic);
    return unspecified.unspecified;
  }

  @SuppressWarnings("unchecked")
  public static Object BgL_addzd2methodz12zc0(procedure generic, Object c, procedure method) {
    ((HashMap<Object, Object>)generic.env[2]).put(c, method);
    fill(generic);
    return method;
  }

  public static Object BgL_findzd2superzd2classzd2methodzd2(Object o, procedure generic, Object c) {
    return inherited(generic, ((klass)c).superclass());
  }

  // the own method of the class or of its nearest superclass that has one, else #f
  private static Object inherited(procedure generic, Object c) {
    for (; c instanceof klass; c = ((klass)c).superclass()) {
      Object m = ((HashMap<?, ?>)generic.env[2]).get(c);
      if (m != null)
        return m;
    }
    return bbool.faux;
  }

  // Rebuilds the table of a generic: rows of 8 entries, one a class, from OBJECT_TYPE on.
  private static void fill(procedure generic) {
    Object[] rows = new Object[(classes.size() + 7) / 8];
    for (int i = 0; i < classes.size(); i++) {
      if (i % 8 == 0)
        rows[i / 8] = new Object[8];
      Object m = inherited(generic, classes.get(i));
      ((Object[])rows[i / 8])[i % 8] = m == bbool.faux ? generic.env[0] : m;
    }
    generic.env[1] = rows;
  }

  private static procedure method(procedure generic, Object o) {
    int offset = foreign.BGL_OBJECT_CLASS_NUM((bigloo.object)o) - foreign.OBJECT_TYPE;
    return (procedure)((Object[])((Object[])generic.env[1])[offset / 8])[offset % 8];
  }

  // the object's fields, superclass first
  private static List<Field> fields(bigloo.object o) {
    List<Field> fields = new ArrayList<>();
    for (Class<?> c = o.getClass(); c != bigloo.object.class; c = c.getSuperclass()) {
      List<Field> own = new ArrayList<>();
      for (Field f : c.getDeclaredFields())
        if (!Modifier.isStatic(f.getModifiers()))
          own.add(f);
      fields.addAll(0, own);
    }
    return fields;
  }

  // object->struct: keyed by the class's name (the widened class's, for a widened object), slot 0
  // the wide part, then the fields
  public static Object BgL_objectzd2ze3structz31(bigloo.object o) {
    klass c = classOf(o);
    List<Field> fields = fields(o);
    struct s = foreign.make_struct(o.widening == bbool.faux ? c.name() : ((klass)c.superclass()).name(), fields.size() + 1, o.widening);
    try {
      for (int i = 0; i < fields.size(); i++)
        s.values[i + 1] = fields.get(i).get(o);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    return s;
  }

  // struct+object->object: the object's fields from slots 1 on
  public static Object BgL_structzb2objectzd2ze3objectz83(bigloo.object o, struct s) {
    List<Field> fields = fields(o);
    try {
      for (int i = 0; i < fields.size(); i++)
        fields.get(i).set(o, s.values[i + 1]);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    return o;
  }

  // struct->object: the class named by the key allocates, struct+object->object fills the object
  public static Object BgL_structzd2ze3objectz31(struct s) {
    for (klass c : classes)
      if (c.name() == s.key)
        return BgL_structzb2objectzd2ze3objectzd2envz51.funcall2(((procedure)c.allocator()).funcall0(), s);
    throw foreign.fail(foreign.jstring_to_bstring("struct->object: no class named"), s.key, bbool.faux);
  }
}
