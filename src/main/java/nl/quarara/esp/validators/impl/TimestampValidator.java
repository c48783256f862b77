/*
 * Accepts text only when it has at least six characters and the internationalisation helper
 * converts it to a timestamp; otherwise it throws a translated error naming the label.
 */
package nl.quarara.esp.validators.impl;

import java.io.Serializable;

import nl.quarara.esp.helpers.InternationalisationHelper;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.vegas.input.Validator;

public class TimestampValidator implements Validator, Serializable {
  private static final long serialVersionUID = 1L;

  public void validate(String toBeValidated, String label) throws Exception {
    // The length check runs first, so a five-character text is rejected without any conversion
    // attempt.
    if  (!(toBeValidated.length() >= 6 
        && InternationalisationHelper.convertToTimeStamp(toBeValidated) != null)) {
      throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("tmp-invalid-timestamp", label, false));
    }
  }
}
