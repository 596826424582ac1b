// Stand-in for the Scheme runtime's bigloo.input_port: a string read from a position on.
package bigloo;

public final class input_port {
  public final byte[] buffer;
  public int position;

  public input_port(byte[] buffer, int position) {
    this.buffer = buffer;
    this.position = position;
  }
}
