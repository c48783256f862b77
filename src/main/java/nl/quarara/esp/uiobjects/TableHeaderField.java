package nl.quarara.esp.uiobjects;

import java.util.Map;

public class TableHeaderField extends UIObject {


  private static final long serialVersionUID = 1L;
  protected static final String tag = "table-header-field";

  public static final String TYPE_TEXT = "text";
  public static final String TYPE_NUMBER = "number";
  public static final String TYPE_DECIMAL = "decimal";
  public static final String TYPE_DATE = "date";
  public static final String TYPE_TIME = "time";
  public static final String TYPE_TIMESTAMP = "timestamp";
  public static final String TYPE_BOOLEAN = "boolean";


  public static final String ATTRIBUTE_LENGTH = "length";
  public static final String ORG_ATTRIBUTE_LENGTH = "org_length";


  /**
   * Constructor
   */
  public TableHeaderField() {
    super();
  }


  /**
   * Constructor
   * 
   * @param label Label
   */
  public TableHeaderField(String label) {
    super(label);
  }


  /**
   * Constructs and initializes a UIObject with specified label, type and length attributes
   * 
   * @param label String representing label.
   * @param length int representing length.
   */
  public TableHeaderField(String label, int length) {
    super(label, TYPE_TEXT);
    setLength(String.valueOf(length));
  }


  /**
   * Constructs and initializes a UIObject with specified label, type and length attributes
   * 
   * @param type String representing type.
   * @param label String representing label.
   * @param length int representing length.
   */
  public TableHeaderField(String label, String type, int length) {
    super(label, type);
    setLength(String.valueOf(length));
  }


  /**
   * Constructs and initializes a UIObject with specified label and type attributes
   * 
   * @param type String representing type.
   * @param label String representing label.
   */
  public TableHeaderField(String label, String type) {
    super(label, type);
  }


  /**
   * Constructs and initializes a UIObject with specified label, type and length attributes
   * 
   * @param type String representing type.
   * @param label String representing label.
   * @param length String representing length.
   */
  public TableHeaderField(String label, String type, String length) {
    super(label, type);
    setLength(length);
  }


  public TableHeaderField setAction(Action action) {
    addUIObject(action);
    return this;
  }


  public TableHeaderField setLength(String length) {
    setAttribute(ORG_ATTRIBUTE_LENGTH, length);
    setAttribute(ATTRIBUTE_LENGTH, length);
    return this;
  }


  /**
   * Returns the total number of characters which fits in the field
   * 
   * @return String;
   */
  public String getLength() {
    return getAttribute(ATTRIBUTE_LENGTH);
  }


  public String getTag() {
    return tag;
  }


  /**
   * Returns the CSS Class
   * 
   * @return String css class
   */
  public String getCSSClass() {
    return getAttribute("class");
  }


  /**
   * Sets the CSSClass to the the tableheaderfield
   * 
   * @param cssClass String css class
   */
  public void setCSSClass(String cssClass) {
    setAttribute("class", cssClass);
  }


  /**
   * update the tableheaderfield
   * 
   * @param parameterMap Map containing the HTTP parameters of a request
   */
  public void updateField(Map parameterMap) {
    String[] values = (String[])parameterMap.get(getId() + "_" + "width");
    if ( values != null && values.length > 0 ) {
      String columnWidthString = values[0];
      if ( columnWidthString.endsWith("px") ) {
        columnWidthString = columnWidthString.substring(0, columnWidthString.length() - 2);
      }
      setAttribute(ATTRIBUTE_LENGTH, columnWidthString);
    }
  }


  /**
   * Resets length to the original length.
   */
  public void resetLength() {
    String orgLength = getAttribute(ORG_ATTRIBUTE_LENGTH);
    if ( orgLength != null ) {
      setAttribute(ATTRIBUTE_LENGTH, orgLength);
    }
  }


  /**
   * Read the length for this field from string settings. Settings are like: <field1>=<length1>|<field2>=<length2>|..
   * 
   * @param settings
   *          Settings for table header fields.
   */
  public void readSetting(String settings) {
    String name = getName();
    if ( name == null || name.length() == 0 ) {
      return;
    }

    int x = 0;
    while ( ( x = settings.indexOf(name, x) ) >= 0 ) {
      if ( ( x == 0 || ( x > 0 && settings.charAt(x - 1) == '|' ) ) && x + name.length() < settings.length() && settings.charAt(x + name.length()) == '=' ) {
        int end = settings.indexOf("|", x + name.length() + 1);
        if ( end < 0 ) {
          end = settings.length();
        }
        setAttribute(ATTRIBUTE_LENGTH, settings.substring(x + name.length() + 1, end));
        // no need to continue
        return;
      }
      x++;
    }
  }
}
