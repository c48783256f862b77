/*
 * A boolean UI field that keeps its state as the string "true" or "false" in the inherited value.
 * Constructors take field metadata, a text key, or a plain or boxed boolean. Readonly and
 * orientation are held as string attributes rather than fields. updateField copies a submitted
 * request parameter into the value unless the box is readonly.
 */
package nl.quarara.esp.uiobjects;

import java.util.Map;

import nl.quarara.vegas.meta.FieldMeta;

public class CheckBox extends MnemonicCompoment {

  private static final long serialVersionUID = 5952457368888152867L;

  public static final String CHECK_FIRST = "checkfirst";

  protected static final String tag = "check-box";

  public final static String TYPE_BOOLEAN = "boolean";

  public CheckBox(FieldMeta m) {
    // Only a default value of exactly "true" starts the box checked, so a null or any other
    // default leaves it unchecked; the metadata properties and name are applied after the
    // delegated constructor has run.
    this(m.getTextKey(), "true".equals(m.getDefaultValue()));
    super.setCommonMetaProperties(m);
    setName(m.getName());
  }

  /**
   * Constructor voor enkele tekst.
   * 
   * @param key
   *            Text.
   */
  public CheckBox(String key) {
    super(key);
    setType(TYPE_BOOLEAN);
    setValue(false);
    setAttribute(ATTRIBUTE_ORIENTATION, "");

  }

  public CheckBox(String key, boolean aValue) {
    super(key);
    setType(TYPE_BOOLEAN);
    setValue(aValue);
    setAttribute(ATTRIBUTE_ORIENTATION, "");

  }

  public CheckBox() {
    setType(TYPE_BOOLEAN);
    setValue(false);
    setAttribute(ATTRIBUTE_ORIENTATION, "");
  }

  public CheckBox(Boolean aBoolean) {
    // A null Boolean is treated as unchecked.
    this(aBoolean == null ? false : aBoolean.booleanValue());
  }

  public CheckBox(boolean aBoolean) {
    setType(TYPE_BOOLEAN);
    setValue(aBoolean);
    setAttribute(ATTRIBUTE_ORIENTATION, "");
  }

  public CheckBox setValue(boolean aBoolean) {
    // Goes to the superclass string setter directly, so the overriding setValueAsString below is
    // not re-entered.
    super.setValueAsString(String.valueOf(aBoolean));
    return this;
  }

  public boolean getValueAsBoolean() {
    String value = super.getValue();
    // Only the exact string "true" counts as checked, and a missing value reads as unchecked.
    if (value == null) return false;
    return value.equals(String.valueOf(true));
  }

  public Boolean getBoolean() {
    return getValueAsBoolean() ? Boolean.TRUE : Boolean.FALSE;
  }

  public final static String ATTRIBUTE_READONLY = "readonly";

  public void setReadonly(boolean readonly) {
    setAttribute(ATTRIBUTE_READONLY, String.valueOf(readonly));
  }

  public boolean getReadonly() {
    String value = getAttribute(ATTRIBUTE_READONLY);
    if (value == null) return false;
    return value.equals(String.valueOf(true));
  }

  public String getTag() {
    return tag;
  }

  public void updateField(Map requestParameters) {
    // A readonly box ignores submitted values.
    if (getReadonly()) return;
    // With an "updates" parameter present only the id key is read, and a missing or empty array
    // leaves the value as it was; "true" or "on" checks the box and any other text unchecks it.
    if (requestParameters.get("updates") != null) {
      String[] valueArray = (String[]) requestParameters.get(getId());
      if (valueArray != null && valueArray.length > 0) {
        setValue("true".equals(valueArray[0]) || "on".equals(valueArray[0]));
      }
    } else {
      String[] valueArray = (String[]) requestParameters.get(getId());
      if (valueArray == null) {
        // fall back to the parameter with the "n" prefix
        valueArray = (String[]) requestParameters.get("n" + getId());
      }
      if (valueArray != null && valueArray.length != 0)
        setValue("true".equals(valueArray[0]) || "on".equals(valueArray[0]));
      // The array that was found, or null if neither key matched, is also put into the map under
      // the field name.
      String name = getName();
      if (name != null) requestParameters.put(name, valueArray);
    }
  }

  public boolean isChecked() {
    return getValueAsBoolean();
  }

  public final static String ATTRIBUTE_ORIENTATION = "orientation";

  public void setOrientationCheckBFirst() {
    setAttribute(ATTRIBUTE_ORIENTATION, CHECK_FIRST);
  }

  public boolean getOrientationCheckBFirst() {
    return CHECK_FIRST.equals(getAttribute(ATTRIBUTE_ORIENTATION));
  }

  public void setAction(Action anAction) {
    setUIObject(anAction, true, true);
  }

  public void setValueAsString(String aValue) {
    // Case-insensitive, so "TRUE" checks the box, while null or any other text unchecks it.
    setValue("true".equalsIgnoreCase(aValue));
  }
}
