/*
 * Counts the reads of each variable in two walks over the module with the countEnv procedure. The
 * first walk, with counting #f, zeroes the counts of lambda formals, scope variables and every
 * Ref's variable. The second walk, with #t, adds one per Ref. Because all the zeroing is done
 * first, a Ref walked before its binder is not reset after it has been counted.
 */
package indes.inria.scheme2js;

import bigloo.bbool;
import bigloo.foreign;
import bigloo.pair;
import bigloo.procedure;
import bigloo.unspecified;
import bigloo.runtime.Ieee.fixnum;
import bigloo.runtime.Llib.bit;
import bigloo.runtime.Llib.object;

/**
 * Sets each variable's use count to the number of Ref nodes that read it.
 */
public class use_count extends procedure {
  public static String __the_module_name__ = "use-count";

  private static procedure countEnv;
  private static Object requireInitialization = null;

  static {
    countEnv = new use_count();
    countEnv.index = 0;
    countEnv.arity = 3;
  }

  public Object funcall3(Object node, Object env, Object counting) {
    switch (index) {
    case 0: return count(node, env, counting);
    }
    return super.funcall3(node, env, counting);
  }

  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    if (!fixnum.BgL_zd3fxzd3(foreign.BINT(bit.BgL_bitzd2andzd2(checksum, 5359006)).value, checksum))
      return bigloo.runtime.Llib.error.BgL_modulezd2initzd2errorz00(foreign.jstring_to_bstring("use-count"), from);
    if (requireInitialization == bbool.faux)
      return unspecified.unspecified;
    requireInitialization = bbool.faux;
    nodes.BgL_modulezd2initializa7ationz75(456897964, foreign.jstring_to_bstring("use-count"));
    return walk.BgL_modulezd2initializa7ationz75(43660685, foreign.jstring_to_bstring("use-count"));
  }

  // use-count: a first walk sets every count to 0, a second one counts the reads
  public static Object BgL_usezd2countzd2(_KBGl_Modulez00zznodesz00 module) {
    walk.walk1(module, foreign.BFALSE, countEnv, foreign.BFALSE);
    return walk.walk1(module, foreign.BFALSE, countEnv, bbool.vrai);
  }

  private static Object count(Object node, Object env, Object counting) {
    if (counting == bbool.faux) {
      if (object.BgL_iszd2azf3z21(node, nodes.Lambda))
        clear(((_KBGl_Lambdaz00zznodesz00)node).BgL_formalsz00);
      if (object.BgL_iszd2azf3z21(node, nodes.Scope))
        clear(((_KBGl_Scopez00zznodesz00)node).BgL_scopezd2varszd2);
    } else if (object.BgL_iszd2azf3z21(node, nodes.BgL_Setz12z12)) {
      // the Ref that a Set! assigns is no use: only the value is counted
      return count(((_KBGl_Setz12z12zznodesz00)node).BgL_valz00, env, counting);
    }
    // Example: in (let ((x (g)) (y a)) y), the only Ref to x is a Set! lvalue, so x ends at 0 and
    // y ends at 1.
    if (object.BgL_iszd2azf3z21(node, nodes.Ref)) {
      _KBGl_Varz00zznodesz00 var = ((_KBGl_Refz00zznodesz00)node).BgL_varz00;
      // counting is #f only in the first walk, and any other value counts. The Var must already
      // hold a bint, or .value fails.
      var.BgL_usesz00 = foreign.BINT(counting == bbool.faux ? 0 : var.BgL_usesz00.value + 1);
    }
    return walk.walk1((_KBGl_Nodez00zznodesz00)node, env, countEnv, counting);
  }

  private static void clear(Object vars) {
    // Stops at the first non-pair, so nil or an improper tail ends the loop.
    for (Object l = vars; l instanceof pair; l = ((pair)l).cdr)
      ((_KBGl_Varz00zznodesz00)((pair)l).car).BgL_usesz00 = foreign.BINT(0);
  }
}
