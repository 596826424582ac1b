/*
 * Holds one variable's data; it extends bigloo.object, not Node, so walk never visits it, and
 * passes reach it only through Refs, formals and scope lists.
 */
package indes.inria.scheme2js;

import bigloo.bint;
import bigloo.symbol;

// Var: a variable; not a Node. BgL_usesz00 is its use count.
public class _KBGl_Varz00zznodesz00 extends bigloo.object {
  public symbol BgL_idz00;
  public symbol BgL_modulez00;
  public _KBGl_Exportzd2Desczd2zzexportzd2desczd2 BgL_exportzd2descz00;
  public boolean BgL_varz00;
  public Object BgL_valuez00;
  /**
   * Reset and recounted by use-count.
   */
  public bint BgL_usesz00;
  public boolean BgL_cellz00;
  public boolean BgL_refz00;
  public boolean BgL_changedz00;
  public boolean BgL_usez00;
  public boolean BgL_betaz00;
  public boolean BgL_betazd2argz00;
  public boolean BgL_lambdazd2argz00;
  public boolean BgL_maxzd2unrollingz00;
  public boolean BgL_inlinedz00;
}
