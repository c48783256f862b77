/*
 * Exposes fixed version and build constants. getBuild widens the int build to long.
 */
package nl.quarara.version;

public class ESPVersion {

  private final static int BUILD = 4;
  private final static String VERSION = "1.8";


  public static String getVersion() {
    return VERSION;
  }

  public static long getBuild() {
    return BUILD;
  }
}
