/*
 * Registers the Export-Desc class once during initialisation and hands out a single shared nil
 * Export-Desc. Initialisation checks the checksum, sets its once-only flag, initialises object and
 * reader, then reads the class name from a string and registers it as a root class.
 */
package indes.inria.scheme2js;

import bigloo.bbool;
import bigloo.foreign;
import bigloo.input_port;
import bigloo.unspecified;
import bigloo.runtime.Ieee.fixnum;
import bigloo.runtime.Llib.bit;
import bigloo.runtime.Llib.object;
import bigloo.runtime.Read.reader;

/**
 * The Export-Desc class and its nil instance.
 */
public class export {
  public static String __the_module_name__ = "export-desc";

  public static Object BgL_Exportzd2Desczd2;
  private static _KBGl_Exportzd2Desczd2zzexportzd2desczd2 theExportDescNil;
  /**
   * Starts as null and becomes #f after the first call, so any repeated call returns at once.
   */
  private static Object requireInitialization = null;

  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    // A mask of 0 accepts only checksum 0, which is the value nodes passes.
    if (!fixnum.BgL_zd3fxzd3(foreign.BINT(bit.BgL_bitzd2andzd2(checksum, 0)).value, checksum))
      return bigloo.runtime.Llib.error.BgL_modulezd2initzd2errorz00(foreign.jstring_to_bstring("export-desc"), from);
    if (requireInitialization == bbool.faux)
      return unspecified.unspecified;
    requireInitialization = bbool.faux;
    object.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("export-desc"));
    reader.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("export-desc"));
    input_port port = (input_port)foreign.bgl_open_input_string(foreign.jstring_to_bstring("Export-Desc"), 0);
    BgL_Exportzd2Desczd2 = nodes.registerClass(reader.read(port, bbool.faux), foreign.BFALSE);
    return unspecified.unspecified;
  }

  // The nil Export-Desc is made once; every later call returns the same object.
  public static _KBGl_Exportzd2Desczd2zzexportzd2desczd2 BgL_Exportzd2Desczd2nilz00() {
    // Built on the first call, which must come after initialisation: the class number comes from
    // BgL_Exportzd2Desczd2, and that field is null until then.
    if (theExportDescNil == null) {
      theExportDescNil = new _KBGl_Exportzd2Desczd2zzexportzd2desczd2();
      foreign.BGL_OBJECT_CLASS_NUM_SET(theExportDescNil, object.BgL_classzd2numzd2(BgL_Exportzd2Desczd2));
    }
    return theExportDescNil;
  }
}
