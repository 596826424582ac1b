package indes.inria.scheme2js;

// Node: the root class of the syntax tree's nodes.
public class _KBGl_Nodez00zznodesz00 extends bigloo.object {
}
