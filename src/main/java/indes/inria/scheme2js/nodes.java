/*
 * Registers the syntax tree's classes during module initialisation and gives callers one
 * make-function per node kind. Initialisation checks the checksum and sets its once-only flag. It
 * then initialises object, reader and export, reads the class names from one string and registers
 * each under its parent. Every make-function allocates the Java object, stamps it with the
 * registered class number through instance, and stores its arguments as given. So the class
 * handles must be set by module initialisation before any tree is built. make-Var goes through
 * %allocate-Var and fill-Var!, and fill-Var! can also refill a Var that already exists.
 */
package indes.inria.scheme2js;

import bigloo.bbool;
import bigloo.bint;
import bigloo.foreign;
import bigloo.input_port;
import bigloo.nil;
import bigloo.symbol;
import bigloo.unspecified;
import bigloo.runtime.Ieee.fixnum;
import bigloo.runtime.Ieee.vector;
import bigloo.runtime.Llib.bit;
import bigloo.runtime.Llib.object;
import bigloo.runtime.Read.reader;

/**
 * The syntax tree: its classes, registered at init, and the functions with which a caller builds
 * a tree.
 */
public class nodes {
  public static String __the_module_name__ = "nodes";

  /**
   * These class handles stay null until initObjects runs. Var has superclass #f, so it is a root
   * class beside Node, not under it; Let sits under Scope.
   */
  public static Object Node;
  public static Object Module;
  public static Object Lambda;
  public static Object Call;
  public static Object Scope;
  public static Object Let;
  public static Object BgL_Setz12z12;
  public static Object Ref;
  public static Object Var;

  /**
   * Null on first use. It is set to #f before the dependencies initialise, so a second call,
   * including one reached through them, returns at once.
   */
  private static Object requireInitialization = null;

  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    // Passes only when the checksum has no bit outside the mask: 0 always passes, and walk, tail
    // and use-count pass the mask itself.
    if (!fixnum.BgL_zd3fxzd3(foreign.BINT(bit.BgL_bitzd2andzd2(checksum, 456897964)).value, checksum))
      return bigloo.runtime.Llib.error.BgL_modulezd2initzd2errorz00(foreign.jstring_to_bstring("nodes"), from);
    if (requireInitialization == bbool.faux)
      return unspecified.unspecified;
    requireInitialization = bbool.faux;
    object.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("nodes"));
    reader.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("nodes"));
    // Checksum 0 is the only value that export's mask of 0 accepts.
    export.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("nodes"));
    return initObjects();
  }

  private static Object initObjects() {
    // One port is read nine times and each read returns the next symbol, so the assignments below
    // must keep this order, with each parent (Node, Scope) registered before its children.
    input_port port = (input_port)foreign.bgl_open_input_string(
      foreign.jstring_to_bstring("Node Module Lambda Call Scope Let Set! Ref Var"), 0);
    Node = registerClass(reader.read(port, bbool.faux), foreign.BFALSE);
    Module = registerClass(reader.read(port, bbool.faux), Node);
    Lambda = registerClass(reader.read(port, bbool.faux), Node);
    Call = registerClass(reader.read(port, bbool.faux), Node);
    Scope = registerClass(reader.read(port, bbool.faux), Node);
    Let = registerClass(reader.read(port, bbool.faux), Scope);
    BgL_Setz12z12 = registerClass(reader.read(port, bbool.faux), Node);
    Ref = registerClass(reader.read(port, bbool.faux), Node);
    Var = registerClass(reader.read(port, bbool.faux), foreign.BFALSE);
    return unspecified.unspecified;
  }

  // Registers a class with no allocator, field list or virtuals; superclass #f makes a root class.
  static Object registerClass(Object name, Object superclass) {
    return object.BgL_registerzd2classz12zc0(name, superclass, false, foreign.BFALSE, foreign.BFALSE,
      foreign.BFALSE, foreign.BFALSE, 0, nil.nil, foreign.BFALSE, vector.BgL_listzd2ze3vectorz31(nil.nil));
  }

  private static <T extends bigloo.object> T instance(T o, Object klass) {
    // klass must already be registered, so callers need nodes initialised first.
    foreign.BGL_OBJECT_CLASS_NUM_SET(o, object.BgL_classzd2numzd2(klass));
    return o;
  }

  public static _KBGl_Modulez00zznodesz00 BgL_makezd2Modulezd2(_KBGl_Nodez00zznodesz00 body) {
    _KBGl_Modulez00zznodesz00 m = instance(new _KBGl_Modulez00zznodesz00(), Module);
    m.BgL_bodyz00 = body;
    return m;
  }

  /**
   * Stores the formals list and body as passed, not copied, so a pass that rewrites them rewrites
   * the caller's own structures.
   */
  public static _KBGl_Lambdaz00zznodesz00 BgL_makezd2Lambdazd2(Object formals, _KBGl_Nodez00zznodesz00 body, bint size, Object nbIndices) {
    _KBGl_Lambdaz00zznodesz00 l = instance(new _KBGl_Lambdaz00zznodesz00(), Lambda);
    l.BgL_formalsz00 = formals;
    l.BgL_bodyz00 = body;
    l.BgL_siza7eza7 = size;
    l.BgL_callzf2cczd2nbzd2indiceszf2 = nbIndices;
    return l;
  }

  public static _KBGl_Callz00zznodesz00 BgL_makezd2Callzd2(_KBGl_Nodez00zznodesz00 operator, Object operands, boolean callcc, Object callccIndex) {
    _KBGl_Callz00zznodesz00 c = instance(new _KBGl_Callz00zznodesz00(), Call);
    c.BgL_operatorz00 = operator;
    c.BgL_operandsz00 = operands;
    c.BgL_callzf2cczf3z01 = callcc;
    c.BgL_callzf2cczd2indexz20 = callccIndex;
    return c;
  }

  public static _KBGl_Letz00zznodesz00 BgL_makezd2Letzd2(Object scopeVars, Object bindings, _KBGl_Nodez00zznodesz00 body) {
    _KBGl_Letz00zznodesz00 l = instance(new _KBGl_Letz00zznodesz00(), Let);
    l.BgL_scopezd2varszd2 = scopeVars;
    l.BgL_bindingsz00 = bindings;
    l.BgL_bodyz00 = body;
    return l;
  }

  public static _KBGl_Setz12z12zznodesz00 BgL_makezd2Setz12zd2(_KBGl_Nodez00zznodesz00 lvalue, _KBGl_Nodez00zznodesz00 val) {
    _KBGl_Setz12z12zznodesz00 s = instance(new _KBGl_Setz12z12zznodesz00(), BgL_Setz12z12);
    s.BgL_lvaluez00 = lvalue;
    s.BgL_valz00 = val;
    return s;
  }

  public static _KBGl_Refz00zznodesz00 BgL_makezd2Refzd2(_KBGl_Varz00zznodesz00 var) {
    _KBGl_Refz00zznodesz00 r = instance(new _KBGl_Refz00zznodesz00(), Ref);
    r.BgL_varz00 = var;
    return r;
  }

  public static _KBGl_Varz00zznodesz00 BgL_makezd2Varzd2(symbol id, symbol module, _KBGl_Exportzd2Desczd2zzexportzd2desczd2 exportDesc, boolean var, Object value, bint uses, boolean cell, boolean ref, boolean changed, boolean use, boolean beta, boolean betaArg, boolean lambdaArg, boolean maxUnrolling, boolean inlined) {
    // Same result as allocate then fill: the Var gets its class number first, then all fifteen
    // fields.
    return BgL_fillzd2Varz12zc0(BgL_z52allocatezd2Varz80(), id, module, exportDesc, var, value, uses, cell, ref, changed, use, beta, betaArg, lambdaArg, maxUnrolling, inlined);
  }

  // %allocate-Var: a Var with its class number, widening #f and its fields unset
  public static _KBGl_Varz00zznodesz00 BgL_z52allocatezd2Varz80() {
    return instance(new _KBGl_Varz00zznodesz00(), Var);
  }

  /**
   * Overwrites every field of v, whatever it held, and returns v itself; the class number and
   * widening are left as they are.
   */
  public static _KBGl_Varz00zznodesz00 BgL_fillzd2Varz12zc0(_KBGl_Varz00zznodesz00 v, symbol id, symbol module, _KBGl_Exportzd2Desczd2zzexportzd2desczd2 exportDesc, boolean var, Object value, bint uses, boolean cell, boolean ref, boolean changed, boolean use, boolean beta, boolean betaArg, boolean lambdaArg, boolean maxUnrolling, boolean inlined) {
    v.BgL_idz00 = id;
    v.BgL_modulez00 = module;
    v.BgL_exportzd2descz00 = exportDesc;
    v.BgL_varz00 = var;
    v.BgL_valuez00 = value;
    v.BgL_usesz00 = uses;
    v.BgL_cellz00 = cell;
    v.BgL_refz00 = ref;
    v.BgL_changedz00 = changed;
    v.BgL_usez00 = use;
    v.BgL_betaz00 = beta;
    v.BgL_betazd2argz00 = betaArg;
    v.BgL_lambdazd2argz00 = lambdaArg;
    v.BgL_maxzd2unrollingz00 = maxUnrolling;
    v.BgL_inlinedz00 = inlined;
    return v;
  }
}
