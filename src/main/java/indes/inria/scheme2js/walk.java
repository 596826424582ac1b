/*
 * Visits a node's direct children in one of two modes that share children. walk1 calls proc with
 * funcall3 and an extra argument and keeps each child. walk0! calls funcall2 and stores each
 * result in the child's place, in fields and list cars alike. The child kind is chosen by the
 * node's Java class, so a widened Call still counts as a Call. Kinds not listed, such as Ref, have
 * no children, and formals and scope variables are never visited.
 */
package indes.inria.scheme2js;

import bigloo.bbool;
import bigloo.foreign;
import bigloo.pair;
import bigloo.procedure;
import bigloo.unspecified;
import bigloo.runtime.Ieee.fixnum;
import bigloo.runtime.Llib.bit;

/**
 * Walks over the children of a node, in order: Module: body; Lambda: body; Call: operator,
 * operands; Let: bindings, body; Set!: lvalue, val; Ref: none.
 */
public class walk {
  public static String __the_module_name__ = "walk";

  private static Object requireInitialization = null;

  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    if (!fixnum.BgL_zd3fxzd3(foreign.BINT(bit.BgL_bitzd2andzd2(checksum, 43660685)).value, checksum))
      return bigloo.runtime.Llib.error.BgL_modulezd2initzd2errorz00(foreign.jstring_to_bstring("walk"), from);
    if (requireInitialization == bbool.faux)
      return unspecified.unspecified;
    requireInitialization = bbool.faux;
    // Returns whatever the initialisation of nodes returns; that is the only module walk
    // initialises.
    return nodes.BgL_modulezd2initializa7ationz75(456897964, foreign.jstring_to_bstring("walk"));
  }

  // calls (proc child env arg) on each child
  public static Object walk1(_KBGl_Nodez00zznodesz00 node, Object env, procedure proc, Object arg) {
    children(node, env, proc, arg, false);
    return unspecified.unspecified;
  }

  // walk0!: puts (proc child env) in each child's place
  public static Object BgL_walk0z12z12(_KBGl_Nodez00zznodesz00 node, Object env, procedure proc) {
    children(node, env, proc, foreign.BFALSE, true);
    return node;
  }

  private static void children(_KBGl_Nodez00zznodesz00 node, Object env, procedure proc, Object arg, boolean replace) {
    if (node instanceof _KBGl_Modulez00zznodesz00 m) {
      // In walk1 mode the assignment writes back the same child, so nothing changes. In walk0!
      // mode, proc must return a Node, or the cast fails.
      m.BgL_bodyz00 = (_KBGl_Nodez00zznodesz00)visit(m.BgL_bodyz00, env, proc, arg, replace);
    } else if (node instanceof _KBGl_Lambdaz00zznodesz00 l) {
      l.BgL_bodyz00 = (_KBGl_Nodez00zznodesz00)visit(l.BgL_bodyz00, env, proc, arg, replace);
    } else if (node instanceof _KBGl_Callz00zznodesz00 c) {
      c.BgL_operatorz00 = (_KBGl_Nodez00zznodesz00)visit(c.BgL_operatorz00, env, proc, arg, replace);
      visitList(c.BgL_operandsz00, env, proc, arg, replace);
    } else if (node instanceof _KBGl_Letz00zznodesz00 l) {
      visitList(l.BgL_bindingsz00, env, proc, arg, replace);
      l.BgL_bodyz00 = (_KBGl_Nodez00zznodesz00)visit(l.BgL_bodyz00, env, proc, arg, replace);
    } else if (node instanceof _KBGl_Setz12z12zznodesz00 s) {
      s.BgL_lvaluez00 = (_KBGl_Nodez00zznodesz00)visit(s.BgL_lvaluez00, env, proc, arg, replace);
      s.BgL_valz00 = (_KBGl_Nodez00zznodesz00)visit(s.BgL_valz00, env, proc, arg, replace);
    }
  }

  private static Object visit(Object child, Object env, procedure proc, Object arg, boolean replace) {
    if (replace)
      return proc.funcall2(child, env);
    proc.funcall3(child, env, arg);
    return child;
  }

  private static void visitList(Object list, Object env, procedure proc, Object arg, boolean replace) {
    for (Object l = list; l instanceof pair; l = ((pair)l).cdr)
      ((pair)l).car = visit(((pair)l).car, env, proc, arg, replace);
  }
}
