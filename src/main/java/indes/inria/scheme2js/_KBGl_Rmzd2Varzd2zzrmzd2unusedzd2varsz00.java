package indes.inria.scheme2js;

// The wide part of an Rm-Var: it adds no fields to the Var it widens.
public class _KBGl_Rmzd2Varzd2zzrmzd2unusedzd2varsz00 {
}
