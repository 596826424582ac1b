// A caller of the three passes, as the compiler's driver joins them: it initialises the modules,
// builds small trees with the nodes make-functions, runs each pass and prints what it computed.
// Run after the build: java -cp target/classes example/Example.java
import bigloo.*;
import bigloo.runtime.Llib.object;
import bigloo.runtime.Read.reader;
import indes.inria.scheme2js.*;

/**
 * Reads the name through the reader, so the result is an interned symbol: two calls with one name
 * give the same object, and the key comparisons below rely on that.
 */
public class Example {
  static symbol sym(String name) {
    return (symbol)reader.read(foreign.bgl_open_input_string(foreign.jstring_to_bstring(name), 0), bbool.faux);
  }

  /**
   * Each call makes a fresh Var with use count 0 and the one shared nil Export-Desc, so export
   * must already be initialised.
   */
  static _KBGl_Varz00zznodesz00 var(String name) {
    return nodes.BgL_makezd2Varzd2(sym(name), sym("example"), export.BgL_Exportzd2Desczd2nilz00(), true,
      unspecified.unspecified, foreign.BINT(0), false, false, false, false, false, false, false, false, false);
  }

  /**
   * Conses from the last item back to the first, so list(a, b) gives (a b) and no arguments give
   * nil.
   */
  static Object list(Object... items) {
    Object l = nil.nil;
    for (int i = items.length - 1; i >= 0; i--)
      l = foreign.MAKE_PAIR(items[i], l);
    return l;
  }

  static _KBGl_Refz00zznodesz00 ref(_KBGl_Varz00zznodesz00 v) {
    return nodes.BgL_makezd2Refzd2(v);
  }

  /**
   * The operator is always a new Ref to f, and the check-point index starts as #f; callcc marks a
   * call/cc call.
   */
  static _KBGl_Callz00zznodesz00 call(boolean callcc, _KBGl_Varz00zznodesz00 f, Object... operands) {
    return nodes.BgL_makezd2Callzd2(ref(f), list(operands), callcc, foreign.BFALSE);
  }

  /**
   * Starts with size 0 and index count #f; fun-size and call/cc-check-point write these fields.
   */
  static _KBGl_Lambdaz00zznodesz00 lambda(Object formals, _KBGl_Nodez00zznodesz00 body) {
    return nodes.BgL_makezd2Lambdazd2(formals, body, foreign.BINT(0), foreign.BFALSE);
  }

  public static void main(String[] args) {
    // These must come first: the make-functions stamp class numbers from handles that nodes sets
    // during its initialisation.
    fun_size.bigloo_dlopen_init();
    callcc_checkpoint.bigloo_dlopen_init();
    rm_unused_vars.bigloo_dlopen_init();
    // Settings live in one static map keyed by symbol, so both stay on for every pass run below.
    config.BgL_configzd2setz12zc0(sym("verbose"), bbool.vrai);
    config.BgL_configzd2setz12zc0(sym("suspend/resume"), bbool.vrai);
    _KBGl_Varz00zznodesz00 a = var("a"), b = var("b"), f = var("f"), g = var("g"), h = var("h");

    // (lambda (a) (g (lambda (b) (h b)) a))
    _KBGl_Lambdaz00zznodesz00 inner = lambda(list(b), call(false, h, ref(b)));
    _KBGl_Lambdaz00zznodesz00 outer = lambda(list(a), call(false, g, inner, ref(a)));
    // The module wraps outer directly, so outer is the tree's top node and inner sits inside its
    // body.
    fun_size.BgL_funzd2siza7ezd2envza7.funcall1(nodes.BgL_makezd2Modulezd2(outer));
    System.out.println("fun-size: outer lambda " + outer.BgL_siza7eza7 + ", inner lambda " + inner.BgL_siza7eza7);

    // (lambda () (f (call/cc g) (call/cc h (call/cc g)) (lambda () (h (call/cc g))))), where the call of f,
    // a call/cc call in tail position, takes no index
    _KBGl_Callz00zznodesz00 first = call(true, g), innermost = call(true, g), second = call(true, h, innermost);
    // The lambda is tailCall's third operand; it is read back out below to get its own index
    // count.
    _KBGl_Callz00zznodesz00 nested = call(true, g), tailCall = call(true, f, first, second, lambda(nil.nil, call(false, h, nested)));
    _KBGl_Lambdaz00zznodesz00 fun = lambda(nil.nil, tailCall);
    // The car of the cdr of the cdr is the third operand, the lambda built on the line above.
    _KBGl_Lambdaz00zznodesz00 nestedFun = (_KBGl_Lambdaz00zznodesz00)((pair)((pair)((pair)tailCall.BgL_operandsz00).cdr).cdr).car;
    callcc_checkpoint.BgL_callzf2cczd2checkzd2pointzd2envz20.funcall1(nodes.BgL_makezd2Modulezd2(fun));
    System.out.println("call/cc-check-point: indices " + first.BgL_callzf2cczd2indexz20 + " " + innermost.BgL_callzf2cczd2indexz20
      + " " + second.BgL_callzf2cczd2indexz20 + ", tail call " + tailCall.BgL_callzf2cczd2indexz20 + ", lambda count "
      + fun.BgL_callzf2cczd2nbzd2indiceszf2 + "; nested lambda: index " + nested.BgL_callzf2cczd2indexz20 + ", count "
      + nestedFun.BgL_callzf2cczd2nbzd2indiceszf2);

    // (lambda () (let ((x (g)) (y a)) y)): x is never read
    _KBGl_Varz00zznodesz00 x = var("x"), y = var("y");
    // Each binding is a Set! of one scope variable, in the same order as the scope list.
    _KBGl_Letz00zznodesz00 let = nodes.BgL_makezd2Letzd2(list(x, y), list(nodes.BgL_makezd2Setz12zd2(ref(x), call(false, g)),
      nodes.BgL_makezd2Setz12zd2(ref(y), ref(a))), ref(y));
    rm_unused_vars.BgL_rmzd2unusedzd2varsz12zd2envzc0.funcall1(nodes.BgL_makezd2Modulezd2(lambda(nil.nil, let)));
    Object bindings = let.BgL_bindingsz00;
    // object->struct through its env procedure; the struct's key names the class x has after the
    // pass.
    struct s = (struct)object.BgL_objectzd2ze3structzd2envze3.funcall1(x);
    System.out.println("rm-unused-vars!: scope (" + ((_KBGl_Varz00zznodesz00)((pair)let.BgL_scopezd2varszd2).car).BgL_idz00
      + (((pair)let.BgL_scopezd2varszd2).cdr == nil.nil ? ")" : " ...)") + "; bindings: "
      + (object.BgL_iszd2azf3z21(((pair)bindings).car, nodes.Call) ? "the call (g)" : "an assignment") + ", then "
      + (object.BgL_iszd2azf3z21(((pair)((pair)bindings).cdr).car, nodes.BgL_Setz12z12) ? "the assignment of y" : "a value")
      + "; x is an Rm-Var: " + (s.key == sym("Rm-Var")));

    // struct->object rebuilds an object from s; the check below compares its class number with
    // x's.
    _KBGl_Varz00zznodesz00 back = (_KBGl_Varz00zznodesz00)object.BgL_structzd2ze3objectz31(s);
    System.out.println("object->struct of x: key " + s.key + ", wide part keyed " + ((struct)s.values[0]).key
      + "; struct->object: " + back.BgL_idz00 + ", an Rm-Var again: "
      + (foreign.BGL_OBJECT_CLASS_NUM(back) == foreign.BGL_OBJECT_CLASS_NUM(x)));
  }
}
