/*
 * Rejects the validated value, read as the upper bound of a range, when the lower bound held in
 * the given input component is greater; on failure the lower-bound component is tagged invalid and
 * a user error is thrown.
 */
package nl.quarara.esp.validators;

import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.UserErrorMessage;

public class RangeValidator implements nl.quarara.vegas.input.Validator {
  private static final long serialVersionUID = -4766144414972873668L;
  private InputComponent from;

  public RangeValidator(InputComponent from) {
    this.from = from;
  }

  public void validate(String value, String label) throws Exception {
    // Nothing is checked when either side is blank after trimming.
    if (value.trim().length() > 0 && from.getValue().trim().length() > 0) {
      if ("number".equals(from.getType())) {
        // Non-integer text on either side makes parseInt throw NumberFormatException instead of
        // the user error.
        if (Integer.parseInt(from.getValue().trim()) > Integer.parseInt(value.trim())) {
          from.setInvalidTag();
          throw new UserErrorMessage("msg-from-is-greater-than-to");
        }
      } else {
        // Plain String.compareTo on untrimmed text: a from value of "b" against a value of "a"
        // fails.
        if (from.getValue().compareTo(value) > 0) {
          from.setInvalidTag();
          throw new UserErrorMessage("msg-from-is-greater-than-to");
        }
      }
    }
  }
}
