package nl.quarara.esp.util;

import java.io.Serializable;

/**
 * A key with its value (a child element of a UIObject's data).
 */
public class KeyValueSet implements Serializable {

  private static final long serialVersionUID = 1L;

  public String key;

  public String value;

  public KeyValueSet(String key, String value) {
    this.key = key;
    this.value = value;
  }
}
