/*
 * Removes variables that a module never uses from Let scopes and drops the assignments to them,
 * keeping the assigned value expressions. The public entry recounts uses on the module node, then
 * runs the rm! generic from the root. The default method of rm! hands each node to walk0! with rm!
 * itself as the walker. The Let method filters out zero-use vars by retyping them in place as
 * Rm-Var, a Var subclass registered here, and the Set! method replaces an assignment to an Rm-Var
 * with its rewritten value. Every function is reached through instances of this procedure class,
 * whose index picks the target in funcall0, funcall1, funcall2 and apply. Module initialization
 * must run first, in the fixed order shown, to read the constants and register the class, the
 * generic and its methods.
 */
package indes.inria.scheme2js;

import bigloo.bbool;
import bigloo.bint;
import bigloo.foreign;
import bigloo.input_port;
import bigloo.nil;
import bigloo.pair;
import bigloo.procedure;
import bigloo.runtime.Ieee.control;
import bigloo.runtime.Ieee.fixnum;
import bigloo.runtime.Ieee.number;
import bigloo.runtime.Ieee.vector;
import bigloo.runtime.Llib.bit;
import bigloo.runtime.Llib.object;
import bigloo.runtime.Read.reader;
import bigloo.struct;
import bigloo.unspecified;

import java.io.Serializable;

/**
 * Each instance stands for one function of this module: the index set in the static block selects
 * the case in the funcall and apply switches, and arity states how many arguments that function
 * takes.
 */
public class rm_unused_vars extends procedure implements Serializable {
  public static String __the_module_name__ = "rm-unused-vars";

  /**
   * Procedures installed as the rm! methods for Set! and Let nodes.
   */
  private static procedure setNodeMethod;
  private static procedure letNodeMethod;
  /**
   * Procedures installed as Rm-Var's struct->object and object->struct conversions.
   */
  private static procedure structToObjectMethod;
  private static procedure objectToStructMethod;
  /**
   * Predicate passed to filter! over a Let's scope vars; it also retypes the vars it rejects.
   */
  private static procedure filterUnusedVar;
  /**
   * Body of rm! for any node class without its own method.
   */
  private static procedure rmDefaultEnv;

  /**
   * Constructor, allocator, nil and predicate procedures handed to register-class! for Rm-Var.
   */
  private static procedure makeRmVarEnv;
  private static procedure allocateRmVarEnv;
  private static procedure rmVarPredEnv;
  private static procedure rmVarNilEnv;
  /**
   * The rm! generic itself; rm reads slot 1 of its env array as the per-class method table.
   */
  private static procedure rmEnv;
  /**
   * Public procedure value of the entry point, taking one Module node.
   */
  public static procedure BgL_rmzd2unusedzd2varsz12zd2envzc0;

  /**
   * Class descriptor returned by register-class!; its class number is what marks a Var as removed.
   */
  private static Object rmVarClass;
  /**
   * Holds unspecified until rmVarNil first builds the shared nil instance.
   */
  private static Object theRmVarNil;
  /**
   * Null until the first initialization call, then faux so later calls return early.
   */
  private static Object requireInitialized;

  /**
   * Message and type-name strings used in verbose output and in the type errors below.
   */
  private static byte[] verboseMessage;
  private static byte[] sourceFile;
  private static byte[] unusedVarsName;
  private static byte[] moduleTypeName;
  private static byte[] makeRmVarName;
  private static byte[] symbolTypeName;
  private static byte[] exportDescTypeName;
  private static byte[] bintTypeName;
  private static byte[] rmArityMessage;
  private static byte[] nodeTypeName;
  private static byte[] rmName;
  private static byte[] rmDefaultName;
  private static byte[] callNextArityMessage;
  private static byte[] moduleName;
  private static byte[] readerSource;
  /**
   * Filled by initConstants from readerSource; slot 0 is the class name and struct key.
   */
  private static Object[] constants = new Object[5];

  /**
   * Index 5 yields the shared nil Rm-Var and index 9 a bare allocation; other indexes go to the
   * superclass.
   */
  public Object funcall0() {
    switch(index) {
    case 5 : return rmVarNilChecked(this);
    case 9 : return allocateRmVarChecked(this);
    default : return super.funcall0();
    }
  }

  public Object funcall1(Object arg0) {
    switch(index) {
    case 2 : return objectToStructRmVar(this, arg0);
    case 4 : return filterUnusedVar(this, arg0);
    case 8 : return isRmVarChecked(this, arg0);
    case 10 : return rmUnusedVarsChecked(this, arg0);
    default : return super.funcall1(arg0);
    }
  }

  public Object funcall2(Object arg0, Object arg1) {
    switch(index) {
    case 0 : return rmSet(this, arg0, arg1);
    case 1 : return rmLet(this, arg0, arg1);
    case 3 : return structToObjectRmVar(this, arg0, arg1);
    case 7 : return rmDefaultChecked(this, arg0, arg1);
    case 6 : return rmChecked(this, arg0, arg1);
    default : return super.funcall2(arg0, arg1);
    }
  }

  /**
   * restArg is a Bigloo list whose cars are the arguments in order; each case peels pairs off it
   * and calls the same target as the matching funcallN, so a list shorter than the target's arity
   * fails on a pair cast.
   */
  public Object apply(Object restArg) {
    switch(index) {
    case 0 : { // rm::Set
      pair pairClass = (pair)restArg; restArg = pairClass.cdr;
      Object arg0 = pairClass.car;
      pair pairClass$1 = (pair)restArg;
      Object arg1 = pairClass$1.car;
      return rmSet(this, arg0, arg1);
    }
    case 1 : { // rm::Let
      pair pairClass = (pair)restArg; restArg = pairClass.cdr;
      Object arg0 = pairClass.car;
      pair pairClass$1 = (pair)restArg;
      Object arg1 = pairClass$1.car;
      return rmLet(this, arg0, arg1);
    }
    case 2 : return objectToStructRmVar(this, ((pair)restArg).car);
    case 3 : { // struct->object
      pair pairClass = (pair)restArg; restArg = pairClass.cdr;
      Object arg0 = pairClass.car;
      pair pairClass$1 = (pair)restArg;
      Object arg1 = pairClass$1.car;
      return structToObjectRmVar(this, arg0, arg1);
    }
    case 4 : return filterUnusedVar(this, ((pair)restArg).car);
    case 5 : return rmVarNilChecked(this);
    case 6 : { // rm!
      pair pairClass = (pair)restArg; restArg = pairClass.cdr;
      Object arg0 = pairClass.car;
      pair pairClass$1 = (pair)restArg;
      Object arg1 = pairClass$1.car;
      return rmChecked(this, arg0, arg1);
    }
    case 7 : { // rm!::default
      pair pairClass = (pair)restArg; restArg = pairClass.cdr;
      Object arg0 = pairClass.car;
      pair pairClass$1 = (pair)restArg;
      Object arg1 = pairClass$1.car;
      return rmDefaultChecked(this, arg0, arg1);
    }
    case 8 : return isRmVarChecked(this, ((pair)restArg).car);
    case 9 : return allocateRmVarChecked(this);
    case 10 : return rmUnusedVarsChecked(this, ((pair)restArg).car);
    // The 15 values are the Var fields, in the order makeRmVarChecked checks and forwards them.
    case 11 : { // make-Rm-Var
      pair pairClass = (pair)restArg; restArg = pairClass.cdr;
      Object arg0 = pairClass.car;
      pair pairClass$1 = (pair)restArg; restArg = pairClass$1.cdr;
      Object arg1 = pairClass$1.car;
      pair pairClass$2 = (pair)restArg; restArg = pairClass$2.cdr;
      Object arg2 = pairClass$2.car;
      pair pairClass$3 = (pair)restArg; restArg = pairClass$3.cdr;
      Object arg3 = pairClass$3.car;
      pair pairClass$4 = (pair)restArg; restArg = pairClass$4.cdr;
      Object arg4 = pairClass$4.car;
      pair pairClass$5 = (pair)restArg; restArg = pairClass$5.cdr;
      Object arg5 = pairClass$5.car;
      pair pairClass$6 = (pair)restArg; restArg = pairClass$6.cdr;
      Object arg6 = pairClass$6.car;
      pair pairClass$7 = (pair)restArg; restArg = pairClass$7.cdr;
      Object arg7 = pairClass$7.car;
      pair pairClass$8 = (pair)restArg; restArg = pairClass$8.cdr;
      Object arg8 = pairClass$8.car;
      pair pairClass$9 = (pair)restArg; restArg = pairClass$9.cdr;
      Object arg9 = pairClass$9.car;
      pair pairClass$10 = (pair)restArg; restArg = pairClass$10.cdr;
      Object arg10 = pairClass$10.car;
      pair pairClass$11 = (pair)restArg; restArg = pairClass$11.cdr;
      Object arg11 = pairClass$11.car;
      pair pairClass$12 = (pair)restArg; restArg = pairClass$12.cdr;
      Object arg12 = pairClass$12.car;
      pair pairClass$13 = (pair)restArg; restArg = pairClass$13.cdr;
      Object arg13 = pairClass$13.car;
      pair pairClass$14 = (pair)restArg;
      Object arg14 = pairClass$14.car;
      return makeRmVarChecked(this, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14);
    }
    default : return super.apply(restArg);
    }
  }

  /**
   * Uses checksum 0, which passes the subset test in the initializer for any constant.
   */
  public static void bigloo_dlopen_init() {
    BgL_modulezd2initializa7ationz75(0, null);
  }
  public static Object BgL_modulezd2initializa7ationz75(int mod, byte[] dl) {
    // Accepts mod only when every bit set in it is also set in the constant, that is (mod & K) ==
    // mod; 0 always passes, and any other bit raises a module-init error naming this module.
    if (!(fixnum.BgL_zd3fxzd3(foreign.BINT(bit.BgL_bitzd2andzd2(mod, 74178229)).value, mod))) return bigloo.runtime.Llib.error.BgL_modulezd2initzd2errorz00(foreign.jstring_to_bstring("rm-unused-vars"), dl);

    // The flag is set to faux before the init steps run, so a recursive initialization reached
    // through an imported module returns here instead of repeating them.
    if (requireInitialized == bbool.faux)
      return unspecified.unspecified;

    requireInitialized = bbool.faux;
    // The order matters: initObjects needs constants[0] and the imported nodes module, and
    // initMethods needs both the Rm-Var class and the rm! generic.
    initLibraryModules();
    initConstants();
    initImportedModules();
    initObjects();
    initGenerics();
    initMethods();
    initToplevel();

    return unspecified.unspecified;
  }
  
  //////////////////////////////////////////////////////////////////////////
  private static Object initLibraryModules() {
    // Brings up the runtime library modules whose functions this module calls.
    object.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("rm-unused-vars"));
    vector.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("rm-unused-vars"));
    reader.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("rm-unused-vars"));
    number.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("rm-unused-vars"));
    bigloo.runtime.Llib.error.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("rm-unused-vars"));
    control.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("rm-unused-vars"));
    return unspecified.unspecified;
  }

  static {
    // Procedure objects are created at class load so the init steps can hand them to the runtime;
    // each index must match a case in the switches above.
    rmVarNilEnv = new rm_unused_vars();
    rmVarNilEnv.index = 5;
    rmVarNilEnv.arity = 0;
    rmEnv = new rm_unused_vars();
    rmEnv.index = 6;
    rmEnv.arity = 2;
    // Three slots of generic state; rm reads slot 1 as its method table.
    rmEnv.env = new Object[3];
    rmDefaultEnv = new rm_unused_vars();
    rmDefaultEnv.index = 7;
    rmDefaultEnv.arity = 2;
    rmVarPredEnv = new rm_unused_vars();
    rmVarPredEnv.index = 8;
    rmVarPredEnv.arity = 1;
    allocateRmVarEnv = new rm_unused_vars();
    allocateRmVarEnv.index = 9;
    allocateRmVarEnv.arity = 0;
    BgL_rmzd2unusedzd2varsz12zd2envzc0 = new rm_unused_vars();
    BgL_rmzd2unusedzd2varsz12zd2envzc0.index = 10;
    BgL_rmzd2unusedzd2varsz12zd2envzc0.arity = 1;
    makeRmVarEnv = new rm_unused_vars();
    makeRmVarEnv.index = 11;
    makeRmVarEnv.arity = 15;
    // Text of the five constants, read back datum by datum by initConstants.
    readerSource = foreign.jstring_to_bstring("(funcall next-method2318 next-method2318 obj2242) (funcall next-method2320 next-method2320 o s) (funcall method2313 method2313 this env) _ Rm-Var ");
    moduleName = foreign.jstring_to_bstring("rm-unused-vars");
    callNextArityMessage = foreign.jstring_to_bstring("call-next-method:Wrong number of arguments");
    rmDefaultName = foreign.jstring_to_bstring("_rm!-default2312");
    rmName = foreign.jstring_to_bstring("_rm!");
    nodeTypeName = foreign.jstring_to_bstring("Node");
    rmArityMessage = foreign.jstring_to_bstring("rm!:Wrong number of arguments");
    bintTypeName = foreign.jstring_to_bstring("bint");
    exportDescTypeName = foreign.jstring_to_bstring("Export-Desc");
    symbolTypeName = foreign.jstring_to_bstring("symbol");
    makeRmVarName = foreign.jstring_to_bstring("_make-Rm-Var");
    moduleTypeName = foreign.jstring_to_bstring("Module");
    unusedVarsName = foreign.jstring_to_bstring("_rm-unused-vars!");
    sourceFile = foreign.jstring_to_bstring("/home/user/programming/scheme2js/compiler/rm-unused-vars.scm");
    verboseMessage = foreign.jstring_to_bstring(" removing unused vars");
    filterUnusedVar = new rm_unused_vars();
    filterUnusedVar.index = 4;
    filterUnusedVar.arity = 1;
    structToObjectMethod = new rm_unused_vars();
    structToObjectMethod.index = 3;
    structToObjectMethod.arity = 2;
    objectToStructMethod = new rm_unused_vars();
    objectToStructMethod.index = 2;
    objectToStructMethod.arity = 1;
    letNodeMethod = new rm_unused_vars();
    letNodeMethod.index = 1;
    letNodeMethod.arity = 2;
    setNodeMethod = new rm_unused_vars();
    setNodeMethod.index = 0;
    setNodeMethod.arity = 2;
  }

  private static Object initConstants() {
    // Reads five data, filling constants from slot 4 down to 0, so the last datum, Rm-Var, lands
    // in slot 0 and the symbol _ in slot 1; slot 2 feeds rm's arity error, and slots 3 and 4 feed
    // the next-method arity errors.
    input_port port = (input_port)foreign.bgl_open_input_string(readerSource, 0);
    int i = 4;
    if (i == -1) return unspecified.unspecified;
    do {
      constants[i] = reader.read(port, bbool.faux);
    } while (--i != -1);
    return unspecified.unspecified;
  }

  private static Object initToplevel() {
    return unspecified.unspecified;
  }

  //////////////////////////////////////////////////////////////////////////

  public static Object BgL_rmzd2unusedzd2varsz12z12(_KBGl_Modulez00zznodesz00 modnode) {
    // Prints the progress message through the verbose module.
    verbose.verbose(foreign.MAKE_PAIR(verboseMessage, nil.nil));
    // Refreshes every Var's uses count first, because filterUnusedVar decides removal from that
    // count alone and stale counts would drop live vars or keep dead ones.
    use_count.BgL_usezd2countzd2(modnode);
    // Starts the rewrite at the module node; env is false, and the methods here only pass it
    // along.
    return rm(modnode, foreign.BFALSE);
  }

  private static Object initObjects() {
    // Registers Rm-Var under the name in constants[0] as a subclass of Var with no fields of its
    // own (empty field vector), wiring in the four procedures built in the static block.
    rmVarClass = object.BgL_registerzd2classz12zc0(constants[0], nodes.Var, false, makeRmVarEnv, allocateRmVarEnv, rmVarNilEnv, rmVarPredEnv, 5597926, nil.nil, foreign.BFALSE, vector.BgL_listzd2ze3vectorz31(nil.nil));
    // Marks the nil instance as not yet built.
    theRmVarNil = unspecified.unspecified;
    return unspecified.unspecified;
  }

  private static _KBGl_Rmzd2Varzd2zzrmzd2unusedzd2varsz00 newRmVarWidening() {
    return new _KBGl_Rmzd2Varzd2zzrmzd2unusedzd2varsz00();
  }
  /**
   * Builds an ordinary Var with all 15 fields, then turns it into an Rm-Var by stamping the Rm-Var
   * class number and attaching a fresh, empty widening object.
   */
  private static _KBGl_Varz00zznodesz00 makeRmVar(bigloo.symbol id, bigloo.symbol module, _KBGl_Exportzd2Desczd2zzexportzd2desczd2 ed, boolean var, Object value, bint uses, boolean cell, boolean ref, boolean changed, boolean use, boolean beta, boolean beta_arg, boolean lambda_arg, boolean max_unrolling, boolean inlined) {
    _KBGl_Varz00zznodesz00 plain_res = nodes.BgL_makezd2Varzd2(id, module, ed, var, value, uses, cell, ref, changed, use, beta, beta_arg, lambda_arg, max_unrolling, inlined);
    // The class number is what is-a? and rm's dispatch read, so this alone changes how the object
    // is treated.
    foreign.BGL_OBJECT_CLASS_NUM_SET(plain_res, object.BgL_classzd2numzd2(rmVarClass));
    _KBGl_Rmzd2Varzd2zzrmzd2unusedzd2varsz00 widening = newRmVarWidening();
    foreign.BGL_OBJECT_WIDENING_SET(plain_res, widening);
    return plain_res;
  }

  private static _KBGl_Varz00zznodesz00 rmVarNil() {
    // Built once on first call and shared afterwards.
    if(!(foreign.EQ(theRmVarNil, unspecified.unspecified))) return (_KBGl_Varz00zznodesz00)theRmVarNil;
    theRmVarNil = nodes.BgL_z52allocatezd2Varz80();
    bigloo.symbol id = (bigloo.symbol)constants[1];
    bigloo.symbol module = (bigloo.symbol)constants[1];
    _KBGl_Exportzd2Desczd2zzexportzd2desczd2 exportDesc = export.BgL_Exportzd2Desczd2nilz00();
    // Nil fields: id and module are the symbol _, Export-Desc's nil, value unspecified, uses 0,
    // and every flag false.
    nodes.BgL_fillzd2Varz12zc0((_KBGl_Varz00zznodesz00)theRmVarNil, id, module, exportDesc, false, unspecified.unspecified, foreign.BINT(0), false, false, false, false, false, false, false, false, false);
    int classNum = object.BgL_classzd2numzd2(rmVarClass);
    foreign.BGL_OBJECT_CLASS_NUM_SET(((bigloo.object)theRmVarNil), classNum);
    _KBGl_Rmzd2Varzd2zzrmzd2unusedzd2varsz00 widening = newRmVarWidening();
    foreign.BGL_OBJECT_WIDENING_SET(((bigloo.object)theRmVarNil), widening);
    return (_KBGl_Varz00zznodesz00)theRmVarNil;
  }

  //////////////////////////////////////////////////////////////////////////

  private static Object initGenerics() {
    // Registers rm! with rmDefaultEnv as the body for classes that have no method of their own.
    return object.BgL_addzd2genericz12zc0(rmEnv, rmDefaultEnv);
  }

  // dispatch of the rm! generic on the node's class
  private static Object rm(_KBGl_Nodez00zznodesz00 node, Object env) {
    // Looks the method up in a table of rows of 8; for example, a class number 19 above
    // OBJECT_TYPE gives row 19/8 = 2 and column 19%8 = 3.
    int node_class = foreign.BGL_OBJECT_CLASS_NUM(node);
    Object[] node_vec = (Object[])rmEnv.env[1];
    int node_offset = (node_class - foreign.OBJECT_TYPE);
    int node_row = (node_offset / 8);
    int node_col = (node_offset % 8);
    Object node_row_vec = node_vec[node_row];
    procedure rm_node = (procedure)((Object[])node_row_vec)[node_col];
    // The found procedure must accept two arguments; otherwise an rm! arity error is raised with
    // constants[2] and the procedure.
    if(foreign.PROCEDURE_CORRECT_ARITYP(rm_node, 2))
      return rm_node.funcall2(node, env);
    else
      throw foreign.fail(rmArityMessage, constants[2], rm_node);
  }

  private static Object rmDefault(_KBGl_Nodez00zznodesz00 node, Object env) {
    // Passes rmEnv as the walker so subnodes are dispatched through rm! again.
    return walk.BgL_walk0z12z12(node, env, rmEnv);
  }

  private static Object initMethods() {
    // Only Set! and Let get their own rm! body; every other node class uses rmDefault.
    object.BgL_addzd2methodz12zc0(rmEnv, nodes.BgL_Setz12z12, setNodeMethod);
    object.BgL_addzd2methodz12zc0(rmEnv, nodes.Let, letNodeMethod);
    // Rm-Var gets its own conversions so that the Rm-Var marking is kept through struct round
    // trips.
    object.BgL_addzd2methodz12zc0(object.BgL_objectzd2ze3structzd2envze3, rmVarClass, objectToStructMethod);
    return object.BgL_addzd2methodz12zc0(object.BgL_structzb2objectzd2ze3objectzd2envz51, rmVarClass, structToObjectMethod);
  }

  private static Object initImportedModules() {
    // Initializes the compiler modules this one calls, each with the checksum this module expects
    // of it.
    nodes.BgL_modulezd2initializa7ationz75(456897964, moduleName);
    export.BgL_modulezd2initializa7ationz75(0, moduleName);
    tools.BgL_modulezd2initializa7ationz75(474195811, moduleName);
    walk.BgL_modulezd2initializa7ationz75(43660685, moduleName);
    use_count.BgL_modulezd2initializa7ationz75(5359006, moduleName);
    return verbose.BgL_modulezd2initializa7ationz75(428244213, moduleName);
  }



  ///////////////////////////////////////////////////////////////////////////
  // type-checked entry points of the functions
 private static Object makeRmVarChecked(procedure proc, Object id, Object module, Object ed, Object var, Object value, Object uses, Object cell, Object ref, Object changed, Object use, Object beta, Object beta_arg, Object lambda_arg, Object max_unrolling, Object inlined) {
   // Arguments are checked in the order id, module, ed, uses, and the first one with the wrong type
   // raises the error. Value is not checked, and the boolean fields are converted with CBOOL.
   if(id instanceof bigloo.symbol) {
     bigloo.symbol id1 = (bigloo.symbol)id;
     if(module instanceof bigloo.symbol) {
       bigloo.symbol module1 = (bigloo.symbol)module;
       if(object.BgL_iszd2azf3z21(ed, export.BgL_Exportzd2Desczd2)) {
	 _KBGl_Exportzd2Desczd2zzexportzd2desczd2 ed1 = (_KBGl_Exportzd2Desczd2zzexportzd2desczd2)ed;
	 boolean var1 = foreign.CBOOL(var);
	 if(uses instanceof bint) {
	   bint uses1 = (bint)uses;
	   return makeRmVar(id1, module1, ed1, var1, value, uses1, foreign.CBOOL(cell), foreign.CBOOL(ref), foreign.CBOOL(changed), foreign.CBOOL(use), foreign.CBOOL(beta), foreign.CBOOL(beta_arg), foreign.CBOOL(lambda_arg), foreign.CBOOL(max_unrolling), foreign.CBOOL(inlined));
	 } else {
	   // Each branch throws a type error that names _make-Rm-Var, the expected type and the
	   // offending value.
	   throw foreign.fail(bigloo.runtime.Llib.error.BgL_typezd2errorzd2(sourceFile, foreign.BINT(928), makeRmVarName, bintTypeName, uses), foreign.BFALSE, foreign.BFALSE);
	 }
       } else {
	 throw foreign.fail(bigloo.runtime.Llib.error.BgL_typezd2errorzd2(sourceFile, foreign.BINT(928), makeRmVarName, exportDescTypeName, ed), foreign.BFALSE, foreign.BFALSE);
       }
     } else {
       throw foreign.fail(bigloo.runtime.Llib.error.BgL_typezd2errorzd2(sourceFile, foreign.BINT(928), makeRmVarName, symbolTypeName, module), foreign.BFALSE, foreign.BFALSE);
     }
   } else {
     throw foreign.fail(bigloo.runtime.Llib.error.BgL_typezd2errorzd2(sourceFile, foreign.BINT(928), makeRmVarName, symbolTypeName, id), foreign.BFALSE, foreign.BFALSE);
   }
 }

  private static Object rmUnusedVarsChecked(procedure proc, Object modnode) {
    // Rejects anything that is not a Module node with a type error naming _rm-unused-vars!.
    if(object.BgL_iszd2azf3z21(modnode, nodes.Module)) {
      return BgL_rmzd2unusedzd2varsz12z12((_KBGl_Modulez00zznodesz00)modnode);
    } else {
      throw foreign.fail(bigloo.runtime.Llib.error.BgL_typezd2errorzd2(sourceFile, foreign.BINT(1229), unusedVarsName, moduleTypeName, modnode), foreign.BFALSE, foreign.BFALSE);
    }
  }

  private static Object allocateRmVarChecked(procedure proc) {
    // Unlike makeRmVar, it leaves all fields unset and stores false as the widening instead of a
    // widening object.
    _KBGl_Varz00zznodesz00 newVar = new _KBGl_Varz00zznodesz00();
    foreign.BGL_OBJECT_CLASS_NUM_SET(newVar, object.BgL_classzd2numzd2(rmVarClass));
    foreign.BGL_OBJECT_WIDENING_SET(newVar, foreign.BFALSE);
    return newVar;
  }

  private static Object isRmVarChecked(procedure proc, Object o) {
    // Maps is-a? against Rm-Var to Bigloo booleans; subclasses of Rm-Var also count.
    if(object.BgL_iszd2azf3z21(o, rmVarClass)) return bbool.vrai;
    return bbool.faux;
  }

  private static Object rmDefaultChecked(procedure proc, Object node, Object env) {
    // Same Node check as rmChecked, but the error names the default method.
    if(object.BgL_iszd2azf3z21(node, nodes.Node)) return rmDefault((_KBGl_Nodez00zznodesz00)node, env);
    throw foreign.fail(bigloo.runtime.Llib.error.BgL_typezd2errorzd2(sourceFile, foreign.BINT(1233), rmDefaultName, nodeTypeName, node), foreign.BFALSE, foreign.BFALSE);
  }

  private static Object rmChecked(procedure proc, Object node, Object env) {
    // Type-checked entry of the generic, used both by external calls and by walk0! through rmEnv.
    if(object.BgL_iszd2azf3z21(node, nodes.Node)) return rm((_KBGl_Nodez00zznodesz00)node, env);
    throw foreign.fail(bigloo.runtime.Llib.error.BgL_typezd2errorzd2(sourceFile, foreign.BINT(1233), rmName, nodeTypeName, node), foreign.BFALSE, foreign.BFALSE);
  }

  private static Object rmVarNilChecked(procedure proc) {
    // No checks are needed, as the nil instance takes no arguments.
    return rmVarNil();
  }


  ///////////////////////////////////////////////////////////////////////////
  // skip unused var declarations

  private static Object filterUnusedVar(procedure proc, Object obj) {
    // A nonzero uses count keeps the var by returning true; a zero count retypes it below and
    // returns false, so filter! drops it from the scope list.
    if(!(number.BgL_za7erozf3z54(((_KBGl_Varz00zznodesz00)obj).BgL_usesz00)))
      return bbool.vrai;
    else {
      // unused vars are turned into Rm-Vars so that their assignments get dropped
      _KBGl_Varz00zznodesz00 o1 = (_KBGl_Varz00zznodesz00)obj;
      Object widening = newRmVarWidening();
      foreign.BGL_OBJECT_WIDENING_SET(o1, widening);
      // The object is changed in place, so every Ref that points at this var now sees an Rm-Var,
      // which is the test rmSet makes.
      foreign.BGL_OBJECT_CLASS_NUM_SET(o1, object.BgL_classzd2numzd2(rmVarClass));
    }
    return bbool.faux;
  }

  ///////////////////////////////////////////////////////////////////////////
  // some object conversions
  private static Object structToObjectRmVar(procedure proc, Object obj, Object storage) {
    // storage is the struct form that is being turned back into an object.
    struct o = (struct)storage;
    _KBGl_Varz00zznodesz00 varNode = (_KBGl_Varz00zznodesz00)obj;
    Object result;
    Object method;
    // Runs the Var-level struct->object conversion when one exists, otherwise the generic default,
    // and then restores the Rm-Var marking that the conversion does not know about.
    method = object.BgL_findzd2superzd2classzd2methodzd2(varNode, object.BgL_structzb2objectzd2ze3objectzd2envz51, rmVarClass);
    if(!(method instanceof procedure)) {
      result = object.BgL_structzb2objectzd2ze3objectz83(varNode, o);
    } else {
      procedure proc1 = (procedure)method;
      if(foreign.PROCEDURE_CORRECT_ARITYP(proc1, 2))
	result = proc1.funcall2(varNode, o);
      else
	throw foreign.fail(callNextArityMessage, constants[3], proc1);
    }
    // The class number and widening are set again so that the result tests as an Rm-Var.
    _KBGl_Varz00zznodesz00 resultVar = (_KBGl_Varz00zznodesz00)result;
    foreign.BGL_OBJECT_CLASS_NUM_SET(resultVar, object.BgL_classzd2numzd2(rmVarClass));
    Object widening = newRmVarWidening();
    foreign.BGL_OBJECT_WIDENING_SET(resultVar, widening);
    return resultVar;
  }

  /**
   * Converts through the Var-level method when one exists, or the generic default, then records
   * the Rm-Var layer in the struct.
   */
  private static Object objectToStructRmVar(procedure proc, Object obj) {
    _KBGl_Varz00zznodesz00 varNode = (_KBGl_Varz00zznodesz00)obj;
    Object result;
    Object method;
    method = object.BgL_findzd2superzd2classzd2methodzd2(varNode, object.BgL_objectzd2ze3structzd2envze3, rmVarClass);
    if(!(method instanceof procedure)) {
      result = object.BgL_objectzd2ze3structz31(varNode);
    } else {
      procedure proc1 = (procedure)method;
      if(foreign.PROCEDURE_CORRECT_ARITYP(proc1, 1))
	result = proc1.funcall1(varNode);
      else
	throw foreign.fail(callNextArityMessage, constants[4], proc1);
    }
    struct storage = (struct)result;
    // An empty struct keyed by Rm-Var, which holds the widening layer.
    struct wideStorage = foreign.make_struct((bigloo.symbol)constants[0], 0, unspecified.unspecified);
    // Example: storage keyed K comes out keyed Rm-Var, and its slot 0 holds the empty struct,
    // which now carries the key K.
    foreign.STRUCT_SET(storage, 0, wideStorage);
    foreign.STRUCT_KEY_SET(wideStorage, foreign.STRUCT_KEY(storage));
    foreign.STRUCT_KEY_SET(storage, constants[0]);
    return storage;
  }

  ///////////////////////////////////////////////////////////////////////////
  // the walk functions

 private static Object rmLet(procedure proc, Object node, Object env) {
   _KBGl_Letz00zznodesz00 l = (_KBGl_Letz00zznodesz00)node;
    // filter! runs before the walk, so by the time the body's Set! nodes are visited the unused
    // vars are already Rm-Vars; the scope list is replaced by the filtered one.
    l.BgL_scopezd2varszd2 = control.BgL_filterz12z12(filterUnusedVar, l.BgL_scopezd2varszd2);
    // Returns what walk0! returns, after rewriting the Let's subnodes through rm!.
    return walk.BgL_walk0z12z12(l, env, rmEnv);
  }

  // an assignment to a removed var is replaced by its value
  private static Object rmSet(procedure proc, Object nod, Object env) {
    // The lvalue of a Set! is read as a Ref, and its var is tested for the Rm-Var class.
    _KBGl_Setz12z12zznodesz00 s = ((_KBGl_Setz12z12zznodesz00)nod);
    // Assignments to kept vars are walked normally, so that their subnodes are still processed.
    if(!(object.BgL_iszd2azf3z21(((_KBGl_Refz00zznodesz00)s.BgL_lvaluez00).BgL_varz00, rmVarClass)))
      return walk.BgL_walk0z12z12(s, env, rmEnv);
    // Returns the rewritten value in place of the Set! node, so the assignment disappears while
    // the value expression, and any effect it has, is kept.
    return rm(s.BgL_valz00, env);
  }

}
