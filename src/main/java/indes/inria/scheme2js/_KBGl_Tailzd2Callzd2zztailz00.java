package indes.inria.scheme2js;

// The wide part of a Tail-Call: it adds no fields to the Call it widens.
public class _KBGl_Tailzd2Callzd2zztailz00 {
}
