/*
 * A read of one Var; use-count counts these, except Set! targets.
 */
package indes.inria.scheme2js;

public class _KBGl_Refz00zznodesz00 extends _KBGl_Nodez00zznodesz00 {
  public _KBGl_Varz00zznodesz00 BgL_varz00;
}
