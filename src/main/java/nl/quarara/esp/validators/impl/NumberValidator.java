/*
 * Accepts a string only if it is entirely a whole number in the configured locale, falling back to
 * the current user's locale. Integer-only parsing stops at the decimal separator, so the
 * end-position check rejects any fractional part. Failures become a translated user message with
 * label, input and pattern.
 */
package nl.quarara.esp.validators.impl;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.vegas.input.Validator;

public class NumberValidator implements Validator, Serializable {
  private static final long serialVersionUID = 1L;
  Locale locale;
  public NumberValidator() {
    super();
  }

  public void validate(String toBeValidated, String label) throws Exception {
    DecimalFormat format = (locale == null)
        ? (DecimalFormat)DecimalFormat.getInstance(ESPUserContext.getLocale())
        : (DecimalFormat)DecimalFormat.getInstance(locale);
    // With this on, "0.9458493" stops at index 1 instead of 9, which fails the length check below.
    format.setParseIntegerOnly(true);
    try {
      ParsePosition pos = new ParsePosition(0);
      // parse returns null when nothing at the start is numeric, e.g. for "" or letters; otherwise
      // the index must reach the end of the input.
      if (format.parse(toBeValidated, pos) == null || pos.getIndex() != toBeValidated.length()) {
        throw new ParseException(toBeValidated, pos.getIndex());
      }
    } catch (Exception e) {
      throw new UserErrorMessage(
          ESPTranslationContext
            .getTranslationHelper()
              .translate(
                  "tmp-integer-not-valid",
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
