/*
 * Computes a size for each function node in a program tree. A generic size operation walks every
 * node, and each node met inside a function adds one to that function's size counter. A nested
 * function is measured on its own, and its total is then added to the enclosing one. The entry
 * point takes a Module node and starts the walk with no environment and no enclosing function.
 * Four instances of this class act as callable procedures, told apart by their index field, which
 * funcall and apply route to the matching implementation. Module initialization must run before
 * the generic is used, because it registers the default method and the Lambda method.
 */
package indes.inria.scheme2js;

import bigloo.bbool;
import bigloo.foreign;
import bigloo.input_port;
import bigloo.nil;
import bigloo.pair;
import bigloo.procedure;
import bigloo.runtime.Ieee.fixnum;
import bigloo.runtime.Llib.bit;
import bigloo.runtime.Llib.object;
import bigloo.runtime.Read.reader;
import bigloo.unspecified;

import java.io.Serializable;

public class fun_size extends procedure implements Serializable
{
  public static String __the_module_name__ = "fun-size";
  /**
   * Holds the single constant read from envExpression during initialization; size passes it to the
   * arity failure.
   */
  private static Object[] constants = new Object[1];

  /**
   * Starts as null and is set to false by the first initialization, so later calls return at once.
   */
  private static Object requireInitialization = null;
  private static procedure sizeDefaultEnv;
  public static procedure BgL_funzd2siza7ezd2envza7;
  /**
   * The generic procedure itself: its env array is allocated in the static block, and size reads
   * the method table from slot 1.
   */
  private static procedure sizeEnv;
  private static procedure sizeLambdaProc;
  private static byte[] envExpression;
  private static byte[] sizeDefaultName;
  private static byte[] nodeClassName;
  private static byte[] sizeName;
  private static byte[] sourceFile;
  private static byte[] funSizeName;
  private static byte[] moduleClassName = foreign.jstring_to_bstring("Module");

  private static byte[] wrongArgumentsMessage;
  private static byte[] funSizeModuleName;
  private static byte[] verboseMessage;

  /**
   * Only index 1, the fun-size entry, takes one argument; other indexes fall through to the
   * inherited behaviour.
   */
  public Object funcall1(Object arg0)
  {
    switch (this.index) {
    case 1:
      return funSizeImpl(this, arg0);
    }
    return super.funcall1(arg0);
  }

  public Object funcall3(Object arg0, Object arg1, Object arg2)
  {
    switch (this.index) {
    case 0:
      return sizeDefaultImpl(this, arg0, arg1, arg2);
    case 2:
      return sizeDispatch(this, arg0, arg1, arg2);
    case 3:
      return sizeLambda(this, arg0, arg1, arg2);
    }
    return super.funcall3(arg0, arg1, arg2);
  }

  public Object apply(Object args)
  {
    switch (this.index) {
    case 0:
      // The argument list is expected to hold at least three pairs; each three-argument case
      // unpacks car, cadr and caddr before delegating.
      pair list = (pair)args; pair rest = (pair)list.cdr; pair tail = (pair)rest.cdr; return sizeDefaultImpl(this, list.car, rest.car, tail.car);
    case 1:
      return funSizeImpl(this, ((pair)args).car);
    case 2:
      list = (pair)args; rest = (pair)list.cdr; tail = (pair)rest.cdr; return sizeDispatch(this, list.car, rest.car, tail.car);
    case 3:
      list = (pair)args; rest = (pair)list.cdr; tail = (pair)rest.cdr; return sizeLambda(this, list.car, rest.car, tail.car);
    }
    return super.apply(args);
  }

  public static void bigloo_dlopen_init()
  {
    BgL_modulezd2initializa7ationz75(0, null);
  }

  public static Object BgL_modulezd2initializa7ationz75(int module_number, byte[] module_name)
  {
    // Fails with a module-init error unless module_number survives the bitwise and with the fixed
    // mask unchanged, that is unless all its set bits are also set in the mask.
    if (!fixnum.BgL_zd3fxzd3(foreign.BINT(bit.BgL_bitzd2andzd2(module_number, 5359010)).value, module_number))
    {
      return bigloo.runtime.Llib.error.BgL_modulezd2initzd2errorz00(
        foreign.jstring_to_bstring("fun-size"), module_name);
    }

    if (requireInitialization == bbool.faux)
    {
      return unspecified.unspecified;
    }

    // Marked done before the steps below run, so a recursive initialization reached through an
    // imported module returns early instead of repeating the work.
    requireInitialization = bbool.faux;

    initLibraryModules();

    initConstants();

    initImportedModules();

    initGenerics();

    // Methods are added after initGenerics has registered the generic with its default, so the
    // Lambda method goes into a table that already exists.
    initMethods();

    initToplevel();

    return unspecified.unspecified;
  }

  private static Object initLibraryModules()
  {
    reader.BgL_modulezd2initializa7ationz75(0, 
      foreign.jstring_to_bstring("fun-size"));
    object.BgL_modulezd2initializa7ationz75(0, 
      foreign.jstring_to_bstring("fun-size"));
    bigloo.runtime.Llib.error.BgL_modulezd2initializa7ationz75(0, 
      foreign.jstring_to_bstring("fun-size"));

    return unspecified.unspecified;
  }

  private static Object initConstants()
  {
    input_port port = (input_port)foreign.bgl_open_input_string(
      envExpression, 0);
    int i = 0;

    if (i == -1) {
      return unspecified.unspecified;
    }
    // With i starting at 0 the body runs exactly once: it reads one datum from envExpression into
    // constants[0], then i becomes -1 and the loop ends.
    do
    {
      constants[i] = reader.read(port, 
        bbool.faux);
      i--;
    }
    while (i != -1);

    return unspecified.unspecified;
  }

  private static Object initToplevel()
  {
    return unspecified.unspecified;
  }

  public static Object BgL_funzd2siza7ez75(_KBGl_Modulez00zznodesz00 module)
  {
    verbose.verbose(
      foreign.MAKE_PAIR(verboseMessage, 
      nil.nil));

    // Both the walk environment and the enclosing function start as false, so nodes outside any
    // lambda add to no counter.
    return size(module, 
      foreign.BFALSE, 
      foreign.BFALSE);
  }

  private static Object initGenerics()
  {
    return object.BgL_addzd2genericz12zc0(
      sizeEnv, 
      sizeDefaultEnv);
  }

  private static Object size(_KBGl_Nodez00zznodesz00 node, Object walkEnv, Object surroundingFun)
  {
    // pick the method registered for the node's class from the generic's method table
    int classNum = foreign.BGL_OBJECT_CLASS_NUM(node);
    Object[] methods = (Object[])sizeEnv.env[1];
    // The class number minus the base type number indexes a table of rows of eight; for example an
    // offset of 19 selects row 2, column 3.
    int offset = classNum - foreign.OBJECT_TYPE;
    int row = offset / 8;
    int column = offset % 8;
    procedure method = (procedure)((Object[])methods[row])[column];

    // Only a method that accepts three arguments is called; any other arity raises the
    // wrong-arguments failure.
    if (foreign.PROCEDURE_CORRECT_ARITYP(method, 
      3)) {
      return method.funcall3(node, walkEnv, surroundingFun);
    }

    throw foreign.fail(wrongArgumentsMessage, 
      constants[0], method);
  }

  private static Object sizeDefault(_KBGl_Nodez00zznodesz00 node, Object walkEnv, Object surroundingFun)
  {
    // Outside any function nothing is counted and the walk just continues into the children;
    // inside one, the enclosing lambda's counter goes up by one first.
    if (surroundingFun == bbool.faux) {
      return walk.walk1(node, walkEnv, 
        sizeEnv, 
        surroundingFun);
    }

    ((_KBGl_Lambdaz00zznodesz00)surroundingFun).BgL_siza7eza7 = foreign.BINT(((_KBGl_Lambdaz00zznodesz00)surroundingFun).BgL_siza7eza7.value + 1);

    // Children are walked with the same enclosing function, so each descendant node handled by
    // this default also adds one.
    return walk.walk1(node, walkEnv, 
      sizeEnv, 
      surroundingFun);
  }

  private static Object initMethods()
  {
    return object.BgL_addzd2methodz12zc0(
      sizeEnv, 
      nodes.Lambda, 
      sizeLambdaProc);
  }

  private static Object initImportedModules()
  {
    nodes.BgL_modulezd2initializa7ationz75(456897964, 
      funSizeModuleName);
    export.BgL_modulezd2initializa7ationz75(0, 
      funSizeModuleName);
    walk.BgL_modulezd2initializa7ationz75(43660685, 
      funSizeModuleName);

    return verbose.BgL_modulezd2initializa7ationz75(428244213, 
      funSizeModuleName);
  }

  private static Object sizeLambda(procedure env, Object node, Object walkEnv, Object surroundingFun)
  {
    _KBGl_Lambdaz00zznodesz00 lambda = (_KBGl_Lambdaz00zznodesz00)node;

    // The counter is reset before walking, so repeated runs do not accumulate.
    lambda.BgL_siza7eza7 = foreign.BINT(0);

    // The lambda passes itself as the enclosing function, so nodes in its body count toward it
    // rather than toward the outer one.
    walk.walk1(lambda, walkEnv, 
      sizeEnv, 
      lambda);

    // A top-level lambda has no enclosing function to update and returns false.
    if (surroundingFun == bbool.faux) {
      return foreign.BFALSE;
    }

    // the enclosing function's size includes the nested lambda's size
    ((_KBGl_Lambdaz00zznodesz00)surroundingFun).BgL_siza7eza7 = foreign.BINT(((_KBGl_Lambdaz00zznodesz00)surroundingFun).BgL_siza7eza7.value + lambda.BgL_siza7eza7.value);

    // After that addition, an inner lambda that counted 4 nodes raises an outer count of 10 to 14;
    // the lambda node itself adds nothing to the outer count.
    return unspecified.unspecified;
  }

  private static Object sizeDispatch(procedure env, Object node, Object walkEnv, Object surroundingFun)
  {
    // Guards the generic's entry: a non-Node argument raises a type error naming size and Node
    // instead of reaching the table lookup.
    if (object.BgL_iszd2azf3z21(node, 
      nodes.Node))
      return size((_KBGl_Nodez00zznodesz00)node, walkEnv, surroundingFun);
    else
      throw foreign.fail(bigloo.runtime.Llib.error.BgL_typezd2errorzd2(sourceFile, 
        foreign.BINT(1103), 
        sizeName, 
        nodeClassName, 
        node), 
        foreign.BFALSE, 
        foreign.BFALSE);
  }

  private static Object funSizeImpl(procedure env, Object module)
  {
    // The exported entry applies the same check but requires a Module node.
    if (object.BgL_iszd2azf3z21(module, 
      nodes.Module))
      return BgL_funzd2siza7ez75((_KBGl_Modulez00zznodesz00)module);
    else
      throw foreign.fail(bigloo.runtime.Llib.error.BgL_typezd2errorzd2(sourceFile, 
        foreign.BINT(1099), 
        funSizeName, 
        moduleClassName, 
        module), 
        foreign.BFALSE, 
        foreign.BFALSE);
  }

  private static Object sizeDefaultImpl(procedure env, Object node, Object walkEnv, Object surroundingFun)
  {
    // The default method checks for a Node too, so the type error names the default method rather
    // than size.
    if (object.BgL_iszd2azf3z21(node, 
      nodes.Node))
      return sizeDefault((_KBGl_Nodez00zznodesz00)node, walkEnv, surroundingFun);
    else
      throw foreign.fail(bigloo.runtime.Llib.error.BgL_typezd2errorzd2(sourceFile, 
        foreign.BINT(1103), 
        sizeDefaultName, 
        nodeClassName, 
        node), 
        foreign.BFALSE, 
        foreign.BFALSE);
  }

  static
  {
    funSizeName = foreign.jstring_to_bstring("_fun-size");

    sourceFile = foreign.jstring_to_bstring("/home/jdoe/programming/scheme2js/compiler/fun-size.scm");

    verboseMessage = foreign.jstring_to_bstring(" fun-size");

    procedure dispatchProc;
    envExpression = foreign.jstring_to_bstring(
      "(funcall method2231 method2231 this env surrounding-fun) ");

    sizeDefaultName = foreign.jstring_to_bstring("_size-default2230");

    nodeClassName = foreign.jstring_to_bstring("Node");

    sizeName = foreign.jstring_to_bstring("_size");

    wrongArgumentsMessage = foreign.jstring_to_bstring("size:Wrong number of arguments");

    // Each procedure object gets an index that funcall and apply switch on and an arity that
    // callers check; index 3 is the Lambda method.
    procedure lambdaProc = new fun_size();

    lambdaProc.index = 3;
    lambdaProc.arity = 3;

    sizeLambdaProc = lambdaProc;

    dispatchProc = new fun_size();

    dispatchProc.index = 2;
    dispatchProc.arity = 3;

    // Three slots are allocated for the generic; size expects the method table in slot 1.
    dispatchProc.env = new Object[3];

    sizeEnv = dispatchProc;

    procedure funSizeProc = new fun_size();

    funSizeProc.index = 1;
    funSizeProc.arity = 1;

    // The exported one-argument procedure, index 1.
    BgL_funzd2siza7ezd2envza7 = funSizeProc;

    procedure defaultProc = new fun_size();

    defaultProc.index = 0;
    defaultProc.arity = 3;

    // Index 0 is the fallback for node classes without a method of their own.
    sizeDefaultEnv = defaultProc;

    funSizeModuleName = foreign.jstring_to_bstring("fun-size");
  }
}
