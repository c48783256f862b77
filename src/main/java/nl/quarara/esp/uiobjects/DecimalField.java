package nl.quarara.esp.uiobjects;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.Locale;

import nl.quarara.vegas.meta.FieldMeta;

/**
 * A NumberField of type "decimal": parses and formats numbers with fraction digits in the locale of the user.
 */
public class DecimalField extends NumberField {

   private static final long serialVersionUID = -4417658230870158522L;

   private int fractionDigits = 2;

   public DecimalField(FieldMeta meta) {
      super(meta);
      fractionDigits = meta.getFractionalDigits();
      setMaxIntegerDigits(meta.getFieldLength() - fractionDigits);
      setType(TYPE_DECIMAL);
   }

   /**
    * Does not use the format: subclasses (CurrencyField) set up their format after this constructor.
    */
   public DecimalField(String label) {
      super(label, 0, false);
      setMaxIntegerDigits(309);
      setAttribute(ATTRIBUTE_MAXCHAR, null);
      setType(TYPE_DECIMAL);
   }

   public DecimalField(String label, int length, int fractionDigits, boolean nullable) {
      super(label, length + 1 + (length - 1) / 3, nullable);
      this.fractionDigits = fractionDigits;
      setMaxIntegerDigits(length - fractionDigits);
      setType(TYPE_DECIMAL);
   }

   protected DecimalFormat getFormat(Locale locale) {
      DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance(locale);
      f.setParseBigDecimal(true);
      f.setMinimumFractionDigits(fractionDigits);
      f.setMaximumFractionDigits(fractionDigits);
      if (getMaxIntegerDigits() > 0) {
         f.setMaximumIntegerDigits(getMaxIntegerDigits());
      }
      return f;
   }

   public int getMaxFractionDigits() {
      return getFormat().getMaximumFractionDigits();
   }

   /** A decimal field always needs its decimal separator, also when formatting is suppressed. */
   public String getDecimalSeperator() {
      return String.valueOf(getFormat().getDecimalFormatSymbols().getDecimalSeparator());
   }

   public void setValue(Double value) {
      setNumber(value);
   }

   public void setValue(BigDecimal value) {
      setNumber(value);
   }

   private void setNumber(Number value) {
      if (value == null) {
         setValue();
      } else {
         setValue(getFormat().format(value));
      }
   }

   public BigDecimal getBigDecimal() throws Exception {
      return isEmpty() ? null : new BigDecimal(parse(getValue()).toString());
   }

   public Double getDouble() throws Exception {
      return isEmpty() ? null : Double.valueOf(parse(getValue()).doubleValue());
   }

   public Float getFloat() throws Exception {
      return isEmpty() ? null : Float.valueOf(parse(getValue()).floatValue());
   }

   /** The integer part, so that the range checks of NumberField.validate work on decimals. */
   public BigInteger getBigInteger() throws Exception {
      return isEmpty() ? null : getBigDecimal().toBigInteger();
   }
}
