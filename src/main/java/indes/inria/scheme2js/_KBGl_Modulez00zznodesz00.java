/*
 * Wraps the tree's top node; the passes take a Module and walk its body.
 */
package indes.inria.scheme2js;

public class _KBGl_Modulez00zznodesz00 extends _KBGl_Nodez00zznodesz00 {
  public _KBGl_Nodez00zznodesz00 BgL_bodyz00;
}
