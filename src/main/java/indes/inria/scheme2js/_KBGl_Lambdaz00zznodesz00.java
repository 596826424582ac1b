/*
 * Holds a lambda: its formals and body, plus the size and call/cc index count the passes write.
 */
package indes.inria.scheme2js;

import bigloo.bint;

public class _KBGl_Lambdaz00zznodesz00 extends _KBGl_Nodez00zznodesz00 {
  // list of Var
  public Object BgL_formalsz00;
  public _KBGl_Nodez00zznodesz00 BgL_bodyz00;
  public bint BgL_siza7eza7;
  public Object BgL_callzf2cczd2nbzd2indiceszf2;
}
