/*
 * Prints a progress line on stderr when the config value under verbose is not #f. Initialisation
 * sets up reader and config, then reads the verbose symbol once. verbose needs that key, so it
 * works only after initialisation.
 */
package indes.inria.scheme2js;

import bigloo.bbool;
import bigloo.foreign;
import bigloo.input_port;
import bigloo.pair;
import bigloo.unspecified;
import bigloo.runtime.Ieee.fixnum;
import bigloo.runtime.Llib.bit;
import bigloo.runtime.Read.reader;

import java.nio.charset.StandardCharsets;

/**
 * Progress messages on stderr, shown when config `verbose' is on.
 */
public class verbose {
  public static String __the_module_name__ = "verbose";

  private static Object verboseKey;
  private static Object requireInitialization = null;

  public static Object BgL_modulezd2initializa7ationz75(int checksum, byte[] from) {
    if (!fixnum.BgL_zd3fxzd3(foreign.BINT(bit.BgL_bitzd2andzd2(checksum, 428244213)).value, checksum))
      return bigloo.runtime.Llib.error.BgL_modulezd2initzd2errorz00(foreign.jstring_to_bstring("verbose"), from);
    if (requireInitialization == bbool.faux)
      return unspecified.unspecified;
    requireInitialization = bbool.faux;
    reader.BgL_modulezd2initializa7ationz75(0, foreign.jstring_to_bstring("verbose"));
    config.BgL_modulezd2initializa7ationz75(49114284, foreign.jstring_to_bstring("verbose"));
    verboseKey = reader.read((input_port)foreign.bgl_open_input_string(foreign.jstring_to_bstring("verbose"), 0), bbool.faux);
    return unspecified.unspecified;
  }

  // prints the list's elements, then a newline
  public static Object verbose(Object list) {
    // Only #f turns output off; any other stored value turns it on.
    if (config.config(verboseKey) == bbool.faux)
      return unspecified.unspecified;
    StringBuilder line = new StringBuilder();
    // An empty list prints an empty line, and the loop stops at the first non-pair.
    for (Object l = list; l instanceof pair; l = ((pair)l).cdr) {
      Object o = ((pair)l).car;
      // Byte arrays, the form strings take here, print as UTF-8 text; other objects print through
      // toString.
      line.append(o instanceof byte[] ? new String((byte[])o, StandardCharsets.UTF_8) : o);
    }
    System.err.println(line);
    return unspecified.unspecified;
  }
}
