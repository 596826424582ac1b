// Stand-in for the Scheme runtime's bigloo.object: the base class of every instance of a registered
// class, holding its class number and its widening (#f when it has none).
package bigloo;

public class object {
  public int header;
  public Object widening = bbool.faux;
}
