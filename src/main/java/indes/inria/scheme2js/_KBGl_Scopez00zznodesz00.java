package indes.inria.scheme2js;

public class _KBGl_Scopez00zznodesz00 extends _KBGl_Nodez00zznodesz00 {
  // list of Var
  public Object BgL_scopezd2varszd2;
}
