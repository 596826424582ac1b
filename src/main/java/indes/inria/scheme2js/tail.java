/*
 * Marks tail calls. tail-calls walks the module's children with the tailEnv procedure, whose
 * funcall3 sends index 0 to markLambdas. markLambdas marks a Lambda's body through markTail, then
 * walks on into the node's children with the same procedure, so lambdas at any depth are reached.
 * markTail follows Let bodies and turns a Call into a Tail-Call by giving it Tail-Call's class
 * number and a widening object; other nodes stay as they are. Module initialisation must run
 * first, since Tail-Call is registered as a subclass of nodes.Call.
 */
package indes.inria.scheme2js;

import bigloo.bbool;
import bigloo.foreign;
import bigloo.input_port;
import bigloo.procedure;
import bigloo.unspecified;
import bigloo.runtime.Ieee.fixnum;
import bigloo.runtime.Llib.bit;
import bigloo.runtime.Llib.object;
import bigloo.runtime.Read.reader;

/**
 * Marks the calls in tail position in a lambda by widening them into Tail-Calls. Tail position: a
 * lambda's body, and the body of a let in tail position.
 */
public class tail extends procedure {
  public static String __the_module_name__ = "tail";

  public static Object BgL_Tailzd2Callzd2;
  private static procedure tailEnv;
  private static Object requireInitialization = null;

  static {
    // The single procedure object that both tail-calls and markLambdas pass to walk1; index 0
    // routes funcall3 to markLambdas.
    tailEnv = new tail();
    tailEnv.index = 0;
    tailEnv.arity = 3;
  }

  public Object funcall3(Object node, Object env, Object arg) {
    switch (index) {
    case 0: return markLambdas(node, env, arg);
    }
    return super.funcall3(node, env, arg);
  }

  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    if (!fixnum.BgL_zd3fxzd3(foreign.BINT(bit.BgL_bitzd2andzd2(checksum, 403417170)).value, checksum))
      return bigloo.runtime.Llib.error.BgL_modulezd2initzd2errorz00(foreign.jstring_to_bstring("tail"), from);
    if (requireInitialization == bbool.faux)
      return unspecified.unspecified;
    requireInitialization = bbool.faux;
    reader.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("tail"));
    nodes.BgL_modulezd2initializa7ationz75(456897964, foreign.jstring_to_bstring("tail"));
    walk.BgL_modulezd2initializa7ationz75(43660685, foreign.jstring_to_bstring("tail"));
    input_port port = (input_port)foreign.bgl_open_input_string(foreign.jstring_to_bstring("Tail-Call"), 0);
    BgL_Tailzd2Callzd2 = nodes.registerClass(reader.read(port, bbool.faux), nodes.Call);
    return unspecified.unspecified;
  }

  // tail-calls
  public static Object BgL_tailzd2callszd2(_KBGl_Modulez00zznodesz00 module) {
    return walk.walk1(module, foreign.BFALSE, tailEnv, foreign.BFALSE);
  }

  private static Object markLambdas(Object node, Object env, Object arg) {
    if (object.BgL_iszd2azf3z21(node, nodes.Lambda))
      markTail(((_KBGl_Lambdaz00zznodesz00)node).BgL_bodyz00);
    return walk.walk1((_KBGl_Nodez00zznodesz00)node, env, tailEnv, arg);
  }

  private static void markTail(_KBGl_Nodez00zznodesz00 node) {
    // In (lambda () (let (...) (g x))), the call (g x) is marked. In (lambda () (f (g))), only the
    // f call is marked, since operands are never followed.
    if (object.BgL_iszd2azf3z21(node, nodes.Let)) {
      markTail(((_KBGl_Letz00zznodesz00)node).BgL_bodyz00);
    } else if (object.BgL_iszd2azf3z21(node, nodes.Call)) {
      foreign.BGL_OBJECT_CLASS_NUM_SET(node, object.BgL_classzd2numzd2(BgL_Tailzd2Callzd2));
      foreign.BGL_OBJECT_WIDENING_SET(node, new _KBGl_Tailzd2Callzd2zztailz00());
    }
  }
}
