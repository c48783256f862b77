/*
 * Rejects a null or whitespace-only field value with a translated mandatory-field error naming the
 * label.
 */
package nl.quarara.esp.validators.impl;

import java.io.Serializable;

import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.vegas.input.Validator;

public class NotEmptyValidator implements Validator, Serializable {
  private static final long serialVersionUID = 1L;

  public void validate(String toBeValidated, String label) throws Exception {
    // Trimming makes "   " count as empty, just like "".
    if (toBeValidated == null || toBeValidated.trim().length() == 0) {
      throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("tmp-empty-mandatory-field", label, false));
    }
  }
}
