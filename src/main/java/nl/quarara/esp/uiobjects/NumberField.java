/*
 * Holds a whole number as text and converts it to and from Java integer types. Values enter
 * through the constructors or the setValue overloads, pass through a locale-specific DecimalFormat
 * unless formatting is suppressed, and are stored as a string by Field; the getters parse that
 * string back. The format is cached and rebuilt when the user's locale or the digit limit changes.
 * validate checks that the text parses, then the optional minimum and maximum, then the digit
 * limit, and throws a translated UserErrorMessage on the first failure. updateField raises
 * inUpdate so setValue can skip reformatting when key listeners are attached.
 */
package nl.quarara.esp.uiobjects;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.util.TranslationHelper;
import nl.quarara.vegas.meta.FieldMeta;

public class NumberField extends Field {

   private static final long serialVersionUID = 7835288073020969290L;

   /**
    * Used in validate to build 10^maxIntegerDigits and its negative.
    */
   private static final BigInteger BIGINTEGER_TEN = new BigInteger("10");
   private static final BigInteger BIGINTEGER_MINUS_ONE = new BigInteger("-1");

   /**
    * When true, null, blank or "0" input empties the field instead of storing "0".
    */
   private boolean nullable;
   /**
    * When true, values are written with String.valueOf and both separator getters return "". It is
    * assigned only here and in the FieldMeta constructor.
    */
   private boolean supressFormat = true;

   /**
    * Cached format and the locale it was built for; a null format forces a rebuild on the next
    * getFormat call.
    */
   private DecimalFormat format;
   private Locale formatLocale;
   /**
    * A null bound is not checked; each include flag decides whether a value equal to the bound is
    * accepted.
    */
   private BigInteger maxValue;
   private boolean includeValueUpperBoundery;
   private BigInteger minValue;
   private boolean includeValueLowerBoundery;

   /**
   * Constructs a NumberField using the meta data.
   * The property {@link #supressFormat} is set to the property {@link FieldMeta#isSupressFormat()} of the meta data.
   * The length of the field is based on {@link FieldMeta#getFieldLength()}: fieldlength + 1 + (fieldlength - 1) / 3, but max 50.
   * @param     meta the field meta data.
   */
   public NumberField(FieldMeta meta) {
      super(meta.getTextKey(), "number", meta.getName());
      super.setCommonMetaProperties(meta);
      // One extra character plus a slot for each group separator. For example, fieldLength 9 gives
      // 9 + 1 + 8/3 = 12, and the result is capped at 50.
      final int displayLength = Math.min(50, meta.getFieldLength() + 1 + (meta.getFieldLength() - 1) / 3);
      setLength(displayLength);
      setMaxLength(displayLength);
      // The digit limit uses the raw field length, not the display length.
      setMaxIntegerDigits(meta.getFieldLength());
      final String defaultV = meta.getDefaultValue();
      // supressFormat still has its default of true here, because it is assigned only after the
      // default value and the validators are applied.
      if (defaultV != null && defaultV.trim().length() > 0) {
         setValueAsString(defaultV);
      }
      addValidators(meta.getInputValidators());
      supressFormat = meta.isSupressFormat();
   }

   /**
    * Applies until a constructor or setMaxIntegerDigits changes it. A value of zero or less
    * disables both the digit check in validate and the format's integer-digit limit.
    */
   private int maxIntegerDigits = 309;
   /**
    * True only while updateField runs.
    */
   private boolean inUpdate;

   /**
    * supressFormat is still true at this point, so the initial value is written with
    * String.valueOf. maxLength sets the display length, the input length and the digit limit.
    */
   public NumberField(final String labelcode, final long value, final int maxLength) {
      super(labelcode, "number");
      setValue(format(value));
      setLength(maxLength);
      setMaxLength(maxLength);
      setMaxIntegerDigits(maxLength);
   }

   /**
    * No value is set here, and this is the only constructor that sets nullable.
    */
   public NumberField(final String labelcode, final int maxLength, final boolean nullable) {
      super(labelcode, "number");
      setLength(maxLength);
      setMaxLength(maxLength);
      setMaxIntegerDigits(maxLength);
      this.nullable = nullable;
   }

   public NumberField(final String labelcode, final Object value, final int maxLength) {
      super(labelcode, "number");
      setValue(format(value));
      setLength(maxLength);
      setMaxLength(maxLength);
      setMaxIntegerDigits(maxLength);
   }

   public NumberField(final String labelcode, long value, String name, final int maxLength) {
      super(labelcode, "number", name);
      setValue(format(value));
      setLength(maxLength);
      setMaxLength(maxLength);
      setMaxIntegerDigits(maxLength);
   }

   public NumberField(final String labelcode, Object value, String name, final int maxLength) {
      super(labelcode, "number", name);
      setValue(format(value));
      setLength(maxLength);
      setMaxLength(maxLength);
      setMaxIntegerDigits(maxLength);
   }

   /**
    * No length is set, so the digit limit stays at 309.
    */
   public NumberField(final String labelcode, long value, String name) {
      super(labelcode, "number", name);
      setValue(format(value));
   }

   public NumberField(final String labelcode, Object value, String name) {
      super(labelcode, "number", name);
      setValue(format(value));
   }

   /**
    * Set the number of maximum integer digits.
    * Also resets the format, so it is rebuilt with the new maximum.
    * @param maxDigits maximum number of integer digits
    */
   public void setMaxIntegerDigits(int maxDigits) {
      this.maxIntegerDigits = maxDigits;
      // Cleared so that the next getFormat call rebuilds the format with the new limit.
      format = null;
   }

   /**
    * Get the maximum number of integers digits for this number.
    * @return the maximum number of integers digits for this number.
    */
   public int getMaxIntegerDigits() {
      return maxIntegerDigits;
   }

   public void setValue(long value) {
      setValue(format(value));
   }

   public void setValue(Byte value) {
      setValue(format(value));
   }

   public void setValue(Short value) {
      setValue(format(value));
   }

   public void setValue(Integer value) {
      setValue(format(value));
   }

   public void setValue(Long value) {
      setValue(format(value));
   }

   public void setValue(BigInteger value) {
      setValue(format(value));
   }

   public byte getByteValue() throws Exception {
      // An empty field gives 0. Narrowing follows Number.byteValue, so a stored 300 comes back as
      // 44.
      return isEmpty() ? 0 : parse(getValue()).byteValue();
   }

   public short getShortValue() throws Exception {
      return isEmpty() ? 0 : parse(getValue()).shortValue();
   }

   public int getIntValue() throws Exception {
      return isEmpty() ? 0 : parse(getValue()).intValue();
   }

   public long getLongValue() throws Exception {
      return isEmpty() ? 0 : parse(getValue()).longValue();
   }

   public Byte getByte() throws Exception {
      // An empty field gives null rather than 0.
      return isEmpty() ? null : new Byte(parse(getValue()).byteValue());
   }

   public Short getShort() throws Exception {
      return isEmpty() ? null : new Short(parse(getValue()).shortValue());
   }

   public Integer getInteger() throws Exception {
      return isEmpty() ? null : new Integer(parse(getValue()).intValue());
   }

   public Long getLong() throws Exception {
      return isEmpty() ? null : new Long(parse(getValue()).longValue());
   }

   public BigInteger getBigInteger() throws Exception {
      if (isEmpty()) {
         return null;
      }
      // A clone is used so that setParseBigDecimal does not change the cached format that parse
      // and format share. Because the format parses integers only, parsing stops at the decimal
      // separator: "12.7" gives 12 in an English locale.
      final DecimalFormat f = (DecimalFormat) getFormat().clone();
      f.setParseBigDecimal(true);
      return new BigDecimal(f.parse(getValue()).toString()).toBigInteger();
   }

   public void setMaxValue(BigInteger maxValue, boolean includeValueUpperBoundery) {
      this.maxValue = maxValue;
      this.includeValueUpperBoundery = includeValueUpperBoundery;
   }

   public void setMaxValue(long maxValue, boolean includeValueUpperBoundery) {
      this.maxValue = new BigInteger(String.valueOf(maxValue));
      this.includeValueUpperBoundery = includeValueUpperBoundery;
   }

   public void setMinValue(BigInteger minValue, boolean includeValueLowerBoundery) {
      this.minValue = minValue;
      this.includeValueLowerBoundery = includeValueLowerBoundery;
   }

   public void setMinValue(long minValue, boolean includeValueLowerBoundery) {
      this.minValue = new BigInteger(String.valueOf(minValue));
      this.includeValueLowerBoundery = includeValueLowerBoundery;
   }

   public void validate() throws Exception {
      super.validate();
      try {
         final BigInteger biv = getBigInteger();
         if (biv == null) {
            return;
         }
         int eq;
         TranslationHelper th;
         if (minValue != null) {
            eq = minValue.compareTo(biv);
            // Example: minValue 5 with the bound excluded and a value of 5 gives eq 0, which is
            // rejected.
            if (eq > 0 || (eq == 0 && !includeValueLowerBoundery)) {
               setInvalidTag();
               th = ESPTranslationContext.getTranslationHelper();
               if (includeValueLowerBoundery) {
                  throw new UserErrorMessage(th.translate("tmp-integer-not-greater-or-equal-then", new Object[] { getTranslatedAndQuotedLabel(), format(minValue) }, false));
               } else {
                  throw new UserErrorMessage(th.translate("tmp-integer-not-greater-then", new Object[] { getTranslatedAndQuotedLabel(), format(minValue) }, false));
               }
            }
         }
         if (maxValue != null) {
            eq = maxValue.compareTo(biv);
            if (eq < 0 || (eq == 0 && !includeValueUpperBoundery)) {
               setInvalidTag();
               th = ESPTranslationContext.getTranslationHelper();
               if (includeValueUpperBoundery) {
                  throw new UserErrorMessage(th.translate("tmp-integer-not-smaller-or-equal-then", new Object[] { getTranslatedAndQuotedLabel(), format(maxValue) }, false));
               } else {
                  throw new UserErrorMessage(th.translate("tmp-integer-not-smaller-then", new Object[] { getTranslatedAndQuotedLabel(), format(maxValue) }, false));
               }
            }
         }
         // special case: maximum number of digits
         if (maxIntegerDigits > 0) {
            // Example: 3 digits gives max 1000, so the range -999..999 is accepted and the
            // messages report 999 or -999.
            BigInteger max = BIGINTEGER_TEN.pow(maxIntegerDigits);
            eq = max.compareTo(biv);
            if (eq <= 0) {
               setInvalidTag();
               th = ESPTranslationContext.getTranslationHelper();
               throw new UserErrorMessage(th.translate("tmp-integer-not-smaller-or-equal-then", new Object[] { getTranslatedAndQuotedLabel(), format(max.subtract(BigInteger.ONE)) }, false));
            }
            BigInteger min = max.multiply(BIGINTEGER_MINUS_ONE);
            eq = min.compareTo(biv);
            if (eq >= 0) {
               setInvalidTag();
               th = ESPTranslationContext.getTranslationHelper();
               throw new UserErrorMessage(th.translate("tmp-integer-not-greater-or-equal-then", new Object[] { getTranslatedAndQuotedLabel(), format(min.add(BigInteger.ONE)) }, false));
            }
         }
      } catch (ParseException e) {
         setInvalidTag();
         throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("tmp-integer-not-valid", new String[] { getTranslatedAndQuotedLabel(), getValue() }, false));
      }
   }

   /**
    * This will convert a long to a String
    * @param   value               long
    * @return                  String value
    */
   private String format(long value) {
      return supressFormat ? String.valueOf(value) : getFormat().format(value);
   }

   private String format(Object value) {
      // uses String.valueOf when formatting is suppressed
      if (value == null) {
         return null;
      }
      return supressFormat ? String.valueOf(value) : getFormat().format(value);
   }

   public DecimalFormat getFormat() {
      // rebuild the format when the user's locale has changed
      if (format == null || formatLocale == null || !formatLocale.equals(ESPUserContext.getLocale())) {
         formatLocale = ESPUserContext.getLocale();
         format = getFormat(formatLocale);
      }
      return format;
   }

   protected DecimalFormat getFormat(Locale locale) {
      DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance(locale);
      // Parsing stops at the decimal separator and formatting prints no fraction digits.
      f.setParseIntegerOnly(true);
      f.setMaximumFractionDigits(0);
      if (maxIntegerDigits > 0) {
         // When formatting, DecimalFormat keeps only the lowest digits, so with a limit of 3 the
         // number 12345 prints as "345".
         f.setMaximumIntegerDigits(maxIntegerDigits);
      }
      return f;
   }

   public String getDecimalSeperator() {
      return supressFormat ? "" : String.valueOf(getFormat().getDecimalFormatSymbols().getDecimalSeparator());
   }

   public String getGroupingSeperator() {
      return supressFormat ? "" : String.valueOf(getFormat().getDecimalFormatSymbols().getGroupingSeparator());
   }

   public Number parse(String string) throws Exception {
      // Parsing always uses the locale format, even when supressFormat is true.
      return getFormat().parse(string);
   }

   public void updateField(Map parameterMap) {
      try {
         // The flag is set before the base update so that any setValue reached during it sees the
         // flag. The finally block clears it even if the update throws.
         inUpdate = true;
         super.updateField(parameterMap);
      } finally {
         inUpdate = false;
      }
   }

   public Field setValue(String v) {
      // Text equal to the current value returns early without touching the modification state.
      if (!equals(v, getValue())) {
         // Input is trimmed before the check, so "  0 " also empties a nullable field.
         if (nullable && (v == null || "0".equals(v.trim()) || v.trim().length() == 0)) {
            setValue();
         } else {
            // A non-nullable field stores "0" for null or blank input.
            if (v == null || v.trim().length() == 0) {
               v = "0";
            } else {
               v = v.trim();
            }
            // Reformatting is skipped only during updateField when the field has an onKeyDown,
            // onKeyUp or onKeyPress listener.
            boolean doFormat = !inUpdate || (!hasEventListeners() || (!hasListenersForEvent("onKeyDown") && !hasListenersForEvent("onKeyUp") && !hasListenersForEvent("onKeyPress")));
            if (doFormat) {
               if (!supressFormat && getFormat() != null) {
                  try {
                     // Example: "1234567" becomes "1,234,567" in an English locale. Text that
                     // cannot be parsed is stored trimmed but unchanged, and validate reports it
                     // later.
                     v = getFormat().format(this.parse(v));
                  } catch (Exception e) {
                     // ignore, set the original text,
                  }
               }
            }
            super.setValue(v);
            // The value is compared after storing, so resetModified runs only when the stored text
            // matches what was passed in.
            if (inUpdate && v.equals(getValue())) {
               resetModified();
            }
         }
      }
      return this;
   }

   public void setNullable(boolean nullable) {
      this.nullable = nullable;
   }

   private boolean equals(String a, String b) {
      // Equality check that also accepts null, where two nulls count as equal.
      return (a == null && b == null) || (a != null && a.equals(b));
   }

}
