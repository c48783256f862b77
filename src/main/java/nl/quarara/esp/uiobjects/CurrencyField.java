package nl.quarara.esp.uiobjects;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class CurrencyField 
extends DecimalField
{
	private static final long serialVersionUID = 3156937649938490265L;
	
	Locale currencyLocale;

	public CurrencyField(String textKey, double value, String size, Locale currencyLocale) {
		super(textKey);
		setLength(Integer.parseInt(size));
		this.currencyLocale = currencyLocale;
		// Set the value of the field
		setValue(getFormat().format(value));
	}
	
	public CurrencyField(String textKey, Object value, String size, Locale currencyLocale) {
		super(textKey);
		setLength(Integer.parseInt(size));
		this.currencyLocale = currencyLocale;
		// Set the value of the field
		setValue(getFormat().format(value));
	}

	protected DecimalFormat getFormat(Locale locale){
		DecimalFormat df = (DecimalFormat)DecimalFormat.getCurrencyInstance(currencyLocale);
		// If this is not the currencyLocale, we change the decimal separator.
		if(!locale.equals(currencyLocale)){
			// Get the decimal format symbols of the current locale.
			DecimalFormat df1 = (DecimalFormat)DecimalFormat.getInstance(locale);
			DecimalFormatSymbols dfs1 = df1.getDecimalFormatSymbols();
			DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
			// Set the symbols that can be different from the ones of the wanted currencyLocale.
			dfs.setDecimalSeparator(dfs1.getDecimalSeparator());
			dfs.setMonetaryDecimalSeparator(dfs1.getMonetaryDecimalSeparator());
			dfs.setGroupingSeparator(dfs1.getGroupingSeparator());
			dfs.setDigit(dfs1.getDigit());
			// Save changes to the DecimalFormat
			df.setDecimalFormatSymbols(dfs);
		}
		return df;
	}

	/** Also what a user types in the browser: the number without the currency sign, e.g. 12,50. */
	public Number parse(String string) throws Exception {
		try {
			return super.parse(string);
		} catch (ParseException e) {
			return new DecimalFormat("#,##0.#", getFormat().getDecimalFormatSymbols()).parse(string);
		}
	}
}
