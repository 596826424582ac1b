package indes.inria.scheme2js;

public class _KBGl_Letz00zznodesz00 extends _KBGl_Scopez00zznodesz00 {
  // list of Node, each a Set! of one of the scope's variables
  public Object BgL_bindingsz00;
  public _KBGl_Nodez00zznodesz00 BgL_bodyz00;
}
