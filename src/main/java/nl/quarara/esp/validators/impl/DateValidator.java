/*
 * Accepts text only when it is longer than four characters and the internationalisation helper
 * converts it to a date; otherwise it throws a translated error naming the field's label.
 */
package nl.quarara.esp.validators.impl;

import java.io.Serializable;

import nl.quarara.esp.helpers.InternationalisationHelper;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.vegas.input.Validator;

public class DateValidator implements Validator, Serializable {
  private static final long serialVersionUID = 1L;

  public void validate(String toBeValidated, String label) throws Exception {
    if  (!(toBeValidated.length() > 4 && InternationalisationHelper.convertToDate(toBeValidated) != null)) {
      throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("tmp-invalid-date", label, false));
    }
  }
}
