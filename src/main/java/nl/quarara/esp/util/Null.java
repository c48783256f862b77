package nl.quarara.esp.util;

import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.Option;

/**
 * Column type of a column that is only searched on presence of a value: a data
 * reader returns Null.class for it, and the search input is a choice between
 * "IS NULL" and "IS NOT NULL" (ODBCursor and ODBTable build the filter from it).
 */
public class Null {

  public static ComboBox createComboBox(String label) {
    ComboBox combo = new ComboBox(label);
    combo.addOption(new Option("", ""));
    combo.addOption(new Option("IS NULL", "IS NULL"));
    combo.addOption(new Option("IS NOT NULL", "IS NOT NULL"));
    return combo;
  }
}
