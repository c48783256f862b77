/*
 * A UI object describing a validation rule for a field, written under the XML tag "validator". Its
 * constructors pass label, type and name on to UIObject, and the longest one also stores an
 * expression as a child element.
 */
package nl.quarara.esp.uiobjects;

/**
 * Validator for a field.
 */
public class FieldValidator extends UIObject
{

  /**
	 * Generated
	 */
	private static final long serialVersionUID = 3922145508145504401L;

/** Indicate this UIObject's XML Tag */
  protected static final String tag = "validator";
  /**
   * Intended values for the type argument, though the constructors accept any string.
   */
  public final static String TYPE_LOGICAL = "logical";
  public final static String TYPE_REGULAR = "regular";
  public final static String TYPE_LIST = "list";

   public FieldValidator()
  {
    super();
  }
   public FieldValidator(String label)
  {
    super(label);
  }
  public FieldValidator(String label, String type)
  {
      super(label,type);
  }
  public FieldValidator(String label, String type, String name)
  {
    super(label, type, name);
  }
  public FieldValidator(String label, String type, String name, String expression)
  {
    super(label, type, name);
    // The expression is kept as a child element named expression, not as an attribute.
    this.setChildElement("expression",expression);
  }

    /**
   * Indicate this graph object's XML tag.
   */
  public String getTag()
  {
    // A static field cannot be overridden, so a subclass changes its tag only by overriding
    // getTag.
    return tag;
  }

}
