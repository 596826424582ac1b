package indes.inria.scheme2js;

// Export-Desc: how a variable is exported.
public class _KBGl_Exportzd2Desczd2zzexportzd2desczd2 extends bigloo.object {
}
