/*
 * Holds a call: operator, operand list, call/cc flag, and the check-point index the passes write.
 */
package indes.inria.scheme2js;

public class _KBGl_Callz00zznodesz00 extends _KBGl_Nodez00zznodesz00 {
  public _KBGl_Nodez00zznodesz00 BgL_operatorz00;
  // list of Node
  public Object BgL_operandsz00;
  public boolean BgL_callzf2cczf3z01;
  public Object BgL_callzf2cczd2indexz20;
}
