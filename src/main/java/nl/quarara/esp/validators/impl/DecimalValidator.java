/*
 * Accepts a string only if it is entirely a number in the configured locale, or the current user's
 * locale when none is set. The format is rebuilt on every call, so a locale set later takes effect
 * at once. Any failure becomes a translated user message listing the label, the input and the
 * expected number pattern.
 */
package nl.quarara.esp.validators.impl;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Locale;

import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.vegas.input.Validator;

public class DecimalValidator implements Validator, Serializable {
  private static final long serialVersionUID = 1L;
  Locale locale;
  public DecimalValidator() {
    super();
  }

  public void validate(String toBeValidated, String label) throws Exception {
    DecimalFormat format= (locale == null)
        ? (DecimalFormat)DecimalFormat.getInstance(ESPUserContext.getLocale())
        : (DecimalFormat)DecimalFormat.getInstance(locale);
    format.setParseIntegerOnly(false);
    try {
      // This parse throws when no number can be read from the start, e.g. for an empty string; the
      // second parse checks that the whole input was consumed.
      format.parse(toBeValidated);
      ParsePosition position = new ParsePosition(0);
      format.parse(toBeValidated, position);
      // For example, with en-US, "12abc" stops at index 2, not 5, so it is rejected, while
      // "1,234.5" consumes all 7 characters and passes.
      if (position.getIndex() != toBeValidated.length()) {
        throw new Exception();
      }
    } catch (Exception e) {
      // Unlike the character encoding check, the label is passed untranslated.
      throw new UserErrorMessage(
          ESPTranslationContext
            .getTranslationHelper()
            .translate(
                "tmp-number-not-valid",
                new String[] { label, toBeValidated, format.toPattern()},
                false
            )
        );
    }
  }


  public Locale getLocale() {
    return locale;
  }


  public void setLocale(Locale locale) {
    this.locale = locale;
  }
}
