/*
 * Runs the three passes on small trees built with the nodes make-functions and checks the fields
 * the passes write. The modules are initialised once for the whole class. The helpers build
 * symbols, Vars with a chosen use count, lists, and calls whose operator is always a fresh Ref to
 * a new f. The config map is global, so each call/cc test sets suspend/resume itself instead of
 * relying on test order. The two rm-unused-vars tests rebuild the shared let through
 * removeUnusedVars.
 */
package indes.inria.scheme2js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import bigloo.bbool;
import bigloo.bint;
import bigloo.foreign;
import bigloo.nil;
import bigloo.pair;
import bigloo.procedure;
import bigloo.struct;
import bigloo.symbol;
import bigloo.unspecified;
import bigloo.runtime.Llib.object;
import bigloo.runtime.Read.reader;
import java.util.function.IntFunction;
import org.junit.BeforeClass;
import org.junit.Test;

// The three passes as the compiler's driver joins them: module init, a tree built with the nodes
// make-functions, the pass's env procedure.
public class PassesTest {
  @BeforeClass
  public static void initModules() {
    fun_size.bigloo_dlopen_init();
    callcc_checkpoint.bigloo_dlopen_init();
    rm_unused_vars.bigloo_dlopen_init();
  }

  static symbol sym(String name) {
    // The reader interns symbols, so assertSame on two sym calls with the same name holds.
    return (symbol)reader.read(foreign.bgl_open_input_string(foreign.jstring_to_bstring(name), 0), bbool.faux);
  }

  static _KBGl_Varz00zznodesz00 var(String name, int uses) {
    return nodes.BgL_makezd2Varzd2(sym(name), sym("test"), export.BgL_Exportzd2Desczd2nilz00(), true,
      unspecified.unspecified, foreign.BINT(uses), false, false, false, false, false, false, false, false, false);
  }

  static Object list(Object... items) {
    Object l = nil.nil;
    for (int i = items.length - 1; i >= 0; i--)
      l = foreign.MAKE_PAIR(items[i], l);
    return l;
  }

  static _KBGl_Refz00zznodesz00 ref(_KBGl_Varz00zznodesz00 v) {
    return nodes.BgL_makezd2Refzd2(v);
  }

  static _KBGl_Callz00zznodesz00 call(boolean callcc, Object... operands) {
    // The index starts at 0, so a test can tell whether a pass wrote #f or left the field alone.
    return nodes.BgL_makezd2Callzd2(ref(var("f", 0)), list(operands), callcc, foreign.BINT(0));
  }

  static _KBGl_Lambdaz00zznodesz00 lambda(_KBGl_Nodez00zznodesz00 body) {
    return nodes.BgL_makezd2Lambdazd2(nil.nil, body, foreign.BINT(0), foreign.BFALSE);
  }

  static Object nth(Object list, int i) {
    // Zero-based: nth(l, 0) is the car, and going past the end makes the pair cast fail.
    return i == 0 ? ((pair)list).car : nth(((pair)list).cdr, i - 1);
  }

  static int size(_KBGl_Lambdaz00zznodesz00 l) {
    return l.BgL_siza7eza7.value;
  }

  @Test
  public void funSizeFoldsNestedLambdasAndCountsNothingAtTopLevel() {
    // (f (lambda (a) (g (lambda (b) (h b)) a))): the top-level call is outside every lambda
    _KBGl_Varz00zznodesz00 a = var("a", 0), b = var("b", 0);
    _KBGl_Lambdaz00zznodesz00 inner = nodes.BgL_makezd2Lambdazd2(list(b), call(false, ref(b)), foreign.BINT(0), foreign.BFALSE);
    _KBGl_Lambdaz00zznodesz00 outer = nodes.BgL_makezd2Lambdazd2(list(a), call(false, inner, ref(a)), foreign.BINT(0), foreign.BFALSE);
    // The module body is a call outside every lambda, so that call must not be counted in either
    // size.
    fun_size.BgL_funzd2siza7ezd2envza7.funcall1(nodes.BgL_makezd2Modulezd2(call(false, outer)));
    assertEquals(6, size(outer));
    assertEquals(3, size(inner));
  }

  @Test
  public void callccCheckPointNumbersInnerCallsFirstRestartsInNestedLambdasAndSkipsTailCalls() {
    config.BgL_configzd2setz12zc0(sym("suspend/resume"), bbool.vrai);
    // (lambda () (f (call/cc) (call/cc (call/cc)) (lambda () (f (call/cc))))): the outer f is a tail call
    _KBGl_Callz00zznodesz00 first = call(true), innermost = call(true), second = call(true, innermost), nested = call(true);
    _KBGl_Lambdaz00zznodesz00 nestedFun = lambda(call(false, nested));
    _KBGl_Callz00zznodesz00 tailCall = call(true, first, second, nestedFun);
    _KBGl_Lambdaz00zznodesz00 fun = lambda(tailCall);
    callcc_checkpoint.BgL_callzf2cczd2checkzd2pointzd2envz20.funcall1(nodes.BgL_makezd2Modulezd2(fun));
    // Expected: innermost gets 2 before second gets 3, the tail call's 0 becomes #f, and the
    // lambda's count is 3; the nested lambda starts again at 1.
    assertEquals("1 2 3 #f 3", first.BgL_callzf2cczd2indexz20 + " " + innermost.BgL_callzf2cczd2indexz20 + " "
      + second.BgL_callzf2cczd2indexz20 + " " + tailCall.BgL_callzf2cczd2indexz20 + " " + fun.BgL_callzf2cczd2nbzd2indiceszf2);
    assertEquals("1 1", nested.BgL_callzf2cczd2indexz20 + " " + nestedFun.BgL_callzf2cczd2nbzd2indiceszf2);
  }

  @Test
  public void callccCheckPointWithoutSuspendResumeReturnsFalseAndChangesNothing() {
    // Turns the global flag off, since the on value from the other test would otherwise remain.
    config.BgL_configzd2setz12zc0(sym("suspend/resume"), bbool.faux);
    _KBGl_Callz00zznodesz00 c = call(true);
    _KBGl_Lambdaz00zznodesz00 fun = lambda(c);
    Object result = callcc_checkpoint.BgL_callzf2cczd2checkzd2pointzd2envz20.funcall1(nodes.BgL_makezd2Modulezd2(fun));
    assertSame(bbool.faux, result);
    assertEquals(0, ((bint)c.BgL_callzf2cczd2indexz20).value);
    assertSame(bbool.faux, fun.BgL_callzf2cczd2nbzd2indiceszf2);
    // is-a also holds for a subclass, so the exact class number is compared to show the call was
    // not widened.
    assertTrue(object.BgL_iszd2azf3z21(c, nodes.Call) && foreign.BGL_OBJECT_CLASS_NUM(c) == object.BgL_classzd2numzd2(nodes.Call));
  }

  // (lambda () (let ((x (g)) (y a)) y)), with stale use counts that use-count must replace
  static _KBGl_Varz00zznodesz00 x, y;
  static _KBGl_Letz00zznodesz00 let;
  static _KBGl_Callz00zznodesz00 xValue;

  static void removeUnusedVars() {
    // 5 is a stale count; the tests expect it to be replaced, not kept.
    x = var("x", 5);
    y = var("y", 0);
    xValue = call(false);
    let = nodes.BgL_makezd2Letzd2(list(x, y), list(nodes.BgL_makezd2Setz12zd2(ref(x), xValue),
      nodes.BgL_makezd2Setz12zd2(ref(y), ref(var("a", 0)))), ref(y));
    rm_unused_vars.BgL_rmzd2unusedzd2varsz12zd2envzc0.funcall1(nodes.BgL_makezd2Modulezd2(lambda(let)));
  }

  @Test
  public void rmUnusedVarsDropsAnUnreadVariableAndKeepsItsAssignedValue() {
    removeUnusedVars();
    // After the pass, the scope is just (y). The first binding is the Call that was x's value, so
    // its evaluation is kept, and the second binding is still y's Set!.
    assertSame(y, nth(let.BgL_scopezd2varszd2, 0));
    assertSame(nil.nil, ((pair)let.BgL_scopezd2varszd2).cdr);
    assertSame(xValue, nth(let.BgL_bindingsz00, 0));
    assertTrue(object.BgL_iszd2azf3z21(nth(let.BgL_bindingsz00, 1), nodes.BgL_Setz12z12));
    // x now has another class number, Rm-Var's according to the next test, while y keeps Var's and
    // a count of 1 from the body Ref.
    assertNotEquals(object.BgL_classzd2numzd2(nodes.Var), foreign.BGL_OBJECT_CLASS_NUM(x));
    assertEquals(object.BgL_classzd2numzd2(nodes.Var), foreign.BGL_OBJECT_CLASS_NUM(y));
    assertEquals(1, y.BgL_usesz00.value);
  }

  @Test
  public void rmVarGoesThroughAStructAndBack() {
    removeUnusedVars();
    // The struct's key is the class name, and its first slot holds a struct keyed Var.
    struct s = (struct)object.BgL_objectzd2ze3structzd2envze3.funcall1(x);
    assertSame(sym("Rm-Var"), s.key);
    assertSame(sym("Var"), ((struct)s.values[0]).key);
    _KBGl_Varz00zznodesz00 back = (_KBGl_Varz00zznodesz00)object.BgL_structzd2ze3objectz31(s);
    // The round trip keeps the class number and the very same id symbol and Export-Desc, and the
    // count is 0, not the stale 5.
    assertEquals(foreign.BGL_OBJECT_CLASS_NUM(x), foreign.BGL_OBJECT_CLASS_NUM(back));
    assertSame(x.BgL_idz00, back.BgL_idz00);
    assertSame(x.BgL_exportzd2descz00, back.BgL_exportzd2descz00);
    assertEquals(0, back.BgL_usesz00.value);
  }

  @Test
  public void moduleInitRefusesAChecksumOutsideItsMask() {
    IntFunction<?>[] inits = {n -> fun_size.BgL_modulezd2initializa7ationz75(n, foreign.jstring_to_bstring("test")),
      n -> callcc_checkpoint.BgL_modulezd2initializa7ationz75(n, foreign.jstring_to_bstring("test")),
      n -> rm_unused_vars.BgL_modulezd2initializa7ationz75(n, foreign.jstring_to_bstring("test"))};
    for (IntFunction<?> init : inits) {
      // Checksum 0 passes every mask. Integer.MIN_VALUE, which has only the sign bit set, must be
      // refused with the module-init error.
      assertSame(unspecified.unspecified, init.apply(0));
      assertTrue(assertThrows(RuntimeException.class, () -> init.apply(Integer.MIN_VALUE)).getMessage().contains("inconsistent module initialization"));
    }
  }

  @Test
  public void passGivenANonModuleRaisesATypeErrorNamingIt() {
    procedure[] passes = {fun_size.BgL_funzd2siza7ezd2envza7, callcc_checkpoint.BgL_callzf2cczd2checkzd2pointzd2envz20,
      rm_unused_vars.BgL_rmzd2unusedzd2varsz12zd2envzc0};
    String[] names = {"_fun-size", "_call/cc-check-point", "_rm-unused-vars!"};
    for (int i = 0; i < passes.length; i++) {
      procedure pass = passes[i];
      // Passes a Lambda where a Module is needed; the error message must start with the pass name
      // prefixed by an underscore.
      String message = assertThrows(RuntimeException.class, () -> pass.funcall1(lambda(call(false)))).getMessage();
      assertTrue(message, message.startsWith(names[i] + ": type `Module' expected"));
    }
  }
}
