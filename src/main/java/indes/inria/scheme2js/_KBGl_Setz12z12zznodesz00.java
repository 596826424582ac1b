/*
 * Assigns the value of val to the Var that the lvalue Ref names.
 */
package indes.inria.scheme2js;

public class _KBGl_Setz12z12zznodesz00 extends _KBGl_Nodez00zznodesz00 {
  // a Ref
  public _KBGl_Nodez00zznodesz00 BgL_lvaluez00;
  public _KBGl_Nodez00zznodesz00 BgL_valz00;
}
