/*
 * Numbers the call/cc check-points of a compiled AST, when the configuration value under the key
 * read into constants[0] is not false. Each procedure object here is an instance of this same
 * class, and its index field picks which static method funcall1, funcall3 or apply runs. Module
 * and Lambda nodes each start a fresh one-element counter list at 1. Call nodes flagged as holding
 * a call/cc take the current counter as their index and bump it, while tail calls end with their
 * index cleared. BgL_modulezd2initializa7ationz75 must run first, because it fills the constants
 * and registers the generic function and its methods.
 */
package indes.inria.scheme2js;

import bigloo.bbool;
import bigloo.bint;
import bigloo.foreign;
import bigloo.input_port;
import bigloo.nil;
import bigloo.pair;
import bigloo.procedure;
import bigloo.runtime.Ieee.fixnum;
import bigloo.runtime.Llib.bit;
import bigloo.runtime.Llib.error;
import bigloo.runtime.Llib.object;
import bigloo.runtime.Read.reader;
import bigloo.unspecified;

import java.io.Serializable;

public class callcc_checkpoint extends procedure implements Serializable {

	public static String __the_module_name__ = "callcc-check-point";
	/**
	 * Filled by initConstants from walkSpec: slot 0 is the configuration key and slot 1 is the
	 * object reported when the arity check in checkPoint fails.
	 */
	private static Object[] constants = new Object[2];
	private static byte[] checkPointMessage;
	private static byte[] sourceFile;
	private static byte[] callCcCheckPointSymbol;
	private static byte[] moduleTypeName;
	private static byte[] wrongArgumentsMessage;
	private static byte[] checkPointSymbol;
	private static byte[] nodeTypeName;
	private static byte[] checkPointDefaultSymbol;
	private static byte[] moduleName;
	private static byte[] walkSpec;
	/**
	 * Starts as null, so the first module initialization proceeds; it is then set to false so any
	 * later call returns at once.
	 */
	private static Object moduleInitFlag;
	private static procedure checkPointDefaultEnv;
	/**
	 * The generic check-point function: its env array holds the dispatch table that checkPoint
	 * reads, and it serves as the walk callback so each child node is dispatched again by class.
	 */
	private static procedure checkPointEnv;
	private static procedure procModule;
	private static procedure procLambda;
	private static procedure procCall;
	private static procedure procTailCall;
	public static procedure BgL_callzf2cczd2checkzd2pointzd2envz20;

	static {
		// call/cc-check-point entry
		procedure callCcEntry = new callcc_checkpoint();
		// The index values 0 to 6 must match the switch cases in funcall1, funcall3 and apply;
		// arity 1 or 3 decides which funcall entry callers use.
		callCcEntry.index = 6;
		callCcEntry.arity = 1;
		BgL_callzf2cczd2checkzd2pointzd2envz20 = callCcEntry;
		// Tail call checkpoint
		procedure tailCallProc = new callcc_checkpoint();
		tailCallProc.index = 5;
		tailCallProc.arity = 3;
		procTailCall = tailCallProc;
		// Call checkpoint
		procedure callProc = new callcc_checkpoint();
		callProc.index = 4;
		callProc.arity = 3;
		procCall = callProc;
		// Lambda checkpoint
		procedure lambdaProc = new callcc_checkpoint();
		lambdaProc.index = 3;
		lambdaProc.arity = 3;
		procLambda = lambdaProc;
		// Module checkpoint
		procedure moduleProc = new callcc_checkpoint();
		moduleProc.index = 2;
		moduleProc.arity = 3;
		procModule = moduleProc;
		// Generic check-point
		procedure checkEntry = new callcc_checkpoint();
		checkEntry.index = 1;
		checkEntry.arity = 3;
		// Three empty slots for the generic function's state; checkPoint later reads slot 1 as the
		// per-class method table.
		checkEntry.env = new Object[3];
		checkPointEnv = checkEntry;
		// Default check-point method
		procedure defaultEntry = new callcc_checkpoint();
		defaultEntry.index = 0;
		defaultEntry.arity = 3;
		checkPointDefaultEnv = defaultEntry;
		// Source text for the reader: initConstants reads two datums from it, first the list and
		// then the symbol after it.
		walkSpec = foreign
				.jstring_to_bstring("(funcall method2268 method2268 this env index) suspend/resume ");
		moduleName = foreign.jstring_to_bstring("callcc-check-point");
		checkPointDefaultSymbol = foreign
				.jstring_to_bstring("_check-point-default2267");
		nodeTypeName = foreign.jstring_to_bstring("Node");
		wrongArgumentsMessage = foreign
				.jstring_to_bstring("check-point:Wrong number of arguments");
		checkPointSymbol = foreign.jstring_to_bstring("_check-point");
		moduleTypeName = foreign.jstring_to_bstring("Module");
		callCcCheckPointSymbol = foreign
				.jstring_to_bstring("_call/cc-check-point");
		sourceFile = foreign
				.jstring_to_bstring("/home/user/programming/scheme2js/compiler/callcc_checkpoint.scm");
		checkPointMessage = foreign.jstring_to_bstring(" call/cc check-point!");
	}

	@Override
	public Object funcall1(final Object obj) {
		// Only the module-level entry (index 6) takes one argument; every other index falls
		// through to the inherited behaviour.
		switch (index) {
		case 6:
			return callCcCheckPointChecked(this, obj);
		default:
			return super.funcall1(obj);
		}
	}

	@Override
	public Object funcall3(final Object obj, final Object arg1,
			final Object arg2) {
		// Routes each three-argument check-point procedure to its static implementation by the
		// index set in the static block.
		switch (index) {
		case 0:
			return checkPointDefaultChecked(this, obj, arg1, arg2);
		case 1:
			return checkPointChecked(this, obj, arg1, arg2);
		case 2:
			return checkPointModule(this, obj, arg1, arg2);
		case 3:
			return checkPointLambda(this, obj, arg1, arg2);
		case 4:
			return checkPointCall(this, obj, arg1, arg2);
		case 5:
			return checkPointTailCall(this, obj, arg1, arg2);
		default:
			return super.funcall3(obj, arg1, arg2);
		}
	}

	@Override
	public Object apply(final Object obj) {
		pair p, q;
		Object obj0, obj1, obj2, cdr;
		switch (index) {
		case 0:
			p = (pair) obj;
			obj0 = p.car;
			cdr = p.cdr;
			q = (pair) cdr;
			obj1 = q.car;
			cdr = q.cdr;
			q = (pair) cdr;
			obj2 = q.car;
			return checkPointDefaultChecked(this, obj0, obj1, obj2);
		case 1:
			p = (pair) obj;
			obj0 = p.car;
			cdr = p.cdr;
			q = (pair) cdr;
			obj1 = q.car;
			cdr = q.cdr;
			q = (pair) cdr;
			obj2 = q.car;
			return checkPointChecked(this, obj0, obj1, obj2);
		case 2:
			p = (pair) obj;
			obj0 = p.car;
			cdr = p.cdr;
			q = (pair) cdr;
			obj1 = q.car;
			cdr = q.cdr;
			q = (pair) cdr;
			obj2 = q.car;
			return checkPointModule(this, obj0, obj1, obj2);
		case 3:
			p = (pair) obj;
			obj0 = p.car;
			cdr = p.cdr;
			q = (pair) cdr;
			obj1 = q.car;
			cdr = q.cdr;
			q = (pair) cdr;
			obj2 = q.car;
			return checkPointLambda(this, obj0, obj1, obj2);
		case 4:
			p = (pair) obj;
			obj0 = p.car;
			cdr = p.cdr;
			q = (pair) cdr;
			obj1 = q.car;
			cdr = q.cdr;
			q = (pair) cdr;
			obj2 = q.car;
			return checkPointCall(this, obj0, obj1, obj2);
		case 5:
			p = (pair) obj;
			obj0 = p.car;
			cdr = p.cdr;
			q = (pair) cdr;
			obj1 = q.car;
			cdr = q.cdr;
			q = (pair) cdr;
			obj2 = q.car;
			return checkPointTailCall(this, obj0, obj1, obj2);
		case 6:
			return callCcCheckPointChecked(this, ((pair) obj).car);
		default:
			return super.apply(obj);
		}
	}

	public static void bigloo_dlopen_init() {
		BgL_modulezd2initializa7ationz75(0, null);
	}

	public static Object BgL_modulezd2initializa7ationz75(final int checksum,
			final byte[] from) {
		// The check passes only when every set bit of checksum is also set in the mask, so
		// checksum 0, as passed by bigloo_dlopen_init, always passes.
		if (!fixnum.BgL_zd3fxzd3(foreign.BINT(bit.BgL_bitzd2andzd2(checksum,
				528491785)).value, checksum)) {
			return error.BgL_modulezd2initzd2errorz00(
					foreign.jstring_to_bstring("callcc-check-point"), from);
		}
		if (moduleInitFlag == bbool.faux) {
			return unspecified.unspecified;
		} else {
			moduleInitFlag = bbool.faux;
		}
		// Order matters: library modules and constants come before the imported modules, and the
		// generic must exist before initMethods adds methods to it.
		initLibraryModules();
		initConstants();
		initImportedModules();
		initGeneric();
		initMethods();
		return initToplevel();
	}

	private static Object initLibraryModules() {
		reader.BgL_modulezd2initializa7ationz75(0,
				foreign.jstring_to_bstring("callcc-check-point"));
		object.BgL_modulezd2initializa7ationz75(0,
				foreign.jstring_to_bstring("callcc-check-point"));
		error.BgL_modulezd2initializa7ationz75(0,
				foreign.jstring_to_bstring("callcc-check-point"));
		return unspecified.unspecified;
	};

	private static Object initConstants() {
		final input_port port = (input_port) foreign.bgl_open_input_string(
				walkSpec, 0);
		// Reads back to front, from slot 1 down to slot 0, so the first datum in walkSpec lands in
		// constants[1] and the second in constants[0].
		int until = 1;
		if (until == -1) {
			return unspecified.unspecified;
		} else {
			// constants are read back to front
			int def = until;
			do {
				constants[def] = reader.read(port, bbool.faux);
			} while (--def != -1);
			return unspecified.unspecified;
		}
	}

	private static Object initToplevel() {
		return unspecified.unspecified;
	};

	/**
	 * Fallback for node classes without their own method: it walks the children with the generic,
	 * passing the same environment and counter box through unchanged.
	 */
	private static Object checkPointDefault(final _KBGl_Nodez00zznodesz00 obj,
			final Object arg1, final Object arg2) {
		return walk.walk1(obj, arg1, checkPointEnv, arg2);
	}

	private static Object initGeneric() {
		return object.BgL_addzd2genericz12zc0(checkPointEnv,
				checkPointDefaultEnv);
	}

	private static Object initMethods() {
		// Registers one method per node class; any class not listed here, including plain Node,
		// resolves to checkPointDefault.
		object.BgL_addzd2methodz12zc0(checkPointEnv, nodes.Module,
				procModule);
		object.BgL_addzd2methodz12zc0(checkPointEnv, nodes.Lambda,
				procLambda);
		object.BgL_addzd2methodz12zc0(checkPointEnv, nodes.Call, procCall);
		return object.BgL_addzd2methodz12zc0(checkPointEnv,
				tail.BgL_Tailzd2Callzd2, procTailCall);
	}

	private static Object initImportedModules() {
		config.BgL_modulezd2initializa7ationz75(49114284, moduleName);
		nodes.BgL_modulezd2initializa7ationz75(456897964, moduleName);
		export.BgL_modulezd2initializa7ationz75(0, moduleName);
		walk.BgL_modulezd2initializa7ationz75(43660685, moduleName);
		tail.BgL_modulezd2initializa7ationz75(403417170, moduleName);
		callcc_locations.BgL_modulezd2initializa7ationz75(85239983,
				moduleName);
		verbose.BgL_modulezd2initializa7ationz75(428244213, moduleName);
		return tools.BgL_modulezd2initializa7ationz75(474195811, moduleName);
	};

	/**
	 * Public pass entry: it returns false when the feature is off, and otherwise the result of the
	 * Module walk.
	 */
	public static Object BgL_callzf2cczd2checkzd2pointzf2(final _KBGl_Modulez00zznodesz00 ast) {
		{
			if (config.config(constants[0]) == bbool.faux) {
				return foreign.BFALSE;
			} else {
				verbose.verbose(foreign.MAKE_PAIR(checkPointMessage,
						nil.nil));
				// Tail calls are marked before the walk, so the later dispatch can send Tail-Call
				// nodes to checkPointTailCall.
				tail.BgL_tailzd2callszd2(ast);
				return checkPoint(ast,
						foreign.BFALSE, foreign.BFALSE);
			}
		}
	}

	private static Object checkPoint(final _KBGl_Nodez00zznodesz00 node,
			final Object arg1, final Object arg2) {
		// Dispatch by class number: the offset from OBJECT_TYPE indexes a table of rows of 8, so
		// offset 19 gives row 2, column 3.
		final int classNum = foreign.BGL_OBJECT_CLASS_NUM(node);
		final Object[] methods = (Object[]) checkPointEnv.env[1];
		final int offset = classNum - foreign.OBJECT_TYPE;
		final int row = offset / 8;
		final int col = offset % 8;
		final procedure proc = (procedure) (((Object[]) methods[row])[col]);
		// The chosen method must accept three arguments; otherwise the call fails with the
		// wrong-arguments message and constants[1].
		if (foreign.PROCEDURE_CORRECT_ARITYP(proc, 3)) {
			return proc.funcall3(node, arg1, arg2);
		} else {
			throw foreign
					.fail(wrongArgumentsMessage, constants[1], proc);
		}
	}

	private static Object callCcCheckPointChecked(procedure me, Object obj) {
		// Only Module objects are accepted here; anything else raises a type error that names the
		// call/cc check-point symbol.
		if (object.BgL_iszd2azf3z21(obj, nodes.Module)) {
			return BgL_callzf2cczd2checkzd2pointzf2((_KBGl_Modulez00zznodesz00) obj);
		} else {
			throw foreign.fail(error.BgL_typezd2errorzd2(sourceFile,
					foreign.BINT(1442), callCcCheckPointSymbol, moduleTypeName,
					obj), foreign.BFALSE, foreign.BFALSE);
		}
	}

	private static Object checkPointTailCall(procedure me,
			Object tailCall, Object env, Object indexBox) {
		_KBGl_Callz00zznodesz00 call = (_KBGl_Callz00zznodesz00) tailCall;
		// Children are walked with the caller's counter box, so call/cc calls inside the arguments
		// are still numbered, but the tail call itself never takes a number.
		walk.walk1(call, env, checkPointEnv, indexBox);
		call.BgL_callzf2cczd2indexz20 = foreign.BFALSE;
		return unspecified.unspecified;
	}

	private static Object checkPointCall(procedure me, Object callObj,
			Object env, Object indexBox) {
		_KBGl_Callz00zznodesz00 call = (_KBGl_Callz00zznodesz00) callObj;
		// The children are walked first, so the indices are handed out in post-order: an inner
		// call/cc call gets a smaller number than the call that encloses it.
		walk.walk1(call, env, checkPointEnv, indexBox);
		// Has this call a call/cc?
		if (call.BgL_callzf2cczf3z01) {
			// The index is the current car of the shared counter, which is then incremented in
			// place. With the counter at 1, two flagged calls get 1 and 2 and leave the counter at
			// 3.
			call.BgL_callzf2cczd2indexz20 = ((pair) indexBox).car;
			((pair) indexBox).car = foreign
					.BINT(((bint) call.BgL_callzf2cczd2indexz20).value + 1);
		} else {
			// Unflagged calls keep their index untouched and leave the counter unchanged.
			return foreign.BFALSE;
		}
		return unspecified.unspecified;
	}

	private static Object checkPointLambda(procedure me, Object lambdaObj,
			Object env, Object indexBox) {
		_KBGl_Lambdaz00zznodesz00 lambda = (_KBGl_Lambdaz00zznodesz00) lambdaObj;
		// The incoming box is ignored, so a nested lambda numbers its own calls from 1 without
		// advancing the outer counter.
		pair counter = foreign.MAKE_PAIR(foreign.BINT(1), nil.nil);
		walk.walk1(lambda, env, checkPointEnv, counter);
		// The counter ends one past the last index handed out, so the count is counter-1: it is 2
		// after indices 1 and 2, and 0 if there were none.
		lambda.BgL_callzf2cczd2nbzd2indiceszf2 = foreign
				.BINT(((bint) counter.car).value - 1);
		return unspecified.unspecified;
	}

	private static Object checkPointModule(procedure me, Object mod,
			Object env, Object indexBox) {
		_KBGl_Nodez00zznodesz00 node = (_KBGl_Modulez00zznodesz00) mod;
		// The module body gets its own counter starting at 1, like a lambda, but no count is
		// stored for it.
		return walk.walk1(node, env, checkPointEnv, foreign.MAKE_PAIR(
				foreign.BINT(1), nil.nil));
	}

	private static Object checkPointChecked(procedure me, Object obj,
			Object arg1, Object arg2) {
		{
			// Type-checked entry for the generic: non-Node arguments raise a type error, and Node
			// arguments go to the table dispatch in checkPoint.
			if (object.BgL_iszd2azf3z21(obj, nodes.Node)) {
				return checkPoint((_KBGl_Nodez00zznodesz00) obj, arg1,
						arg2);
			} else {
				throw foreign.fail(error.BgL_typezd2errorzd2(
						sourceFile, foreign.BINT(1571), checkPointSymbol,
						nodeTypeName, obj), foreign.BFALSE, foreign.BFALSE);
			}
		}

	}

	private static Object checkPointDefaultChecked(procedure me, Object obj,
			Object arg1, Object arg2) {
		{
			// Same Node check as checkPointChecked, but the error names the default method's
			// symbol and a valid node goes to the child walk.
			if (object.BgL_iszd2azf3z21(obj, nodes.Node)) {
				return checkPointDefault((_KBGl_Nodez00zznodesz00) obj, arg1, arg2);
			} else {
				throw foreign.fail(error.BgL_typezd2errorzd2(
						sourceFile, foreign.BINT(1571),
						checkPointDefaultSymbol, nodeTypeName, obj),
						foreign.BFALSE, foreign.BFALSE);
			}
		}
	}

}
