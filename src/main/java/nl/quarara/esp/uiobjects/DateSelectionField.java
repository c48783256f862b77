package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.helpers.CalendarHelper;
import nl.quarara.esp.helpers.InternationalisationHelper;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.vegas.input.Validator;
import nl.quarara.vegas.meta.FieldMeta;

/**
* Datefield, with a calendar lookup component.
* Defines a textfield for manual date entry
* and a lookup button to the ESP datepicker popup.
*
* When no date format mask is given, the mask of the internationalisation helper class is used.
*/

public class DateSelectionField
    extends ReferenceField {
	private static final long serialVersionUID = -7500039524978733040L;
	private SelectionWindow selectionWindow;
    /**
     * 2 equals Calendar.MONDAY; build compares it with DAY_OF_WEEK.
     */
    private int firstDisplayDay = 2; // java.util.Calendar.MONDAY
    private DateFormat dateFormat = null;
    private Calendar calendar = null;

    /**
     * Makes DateSelectionField from FieldMeta object
     */
    public DateSelectionField(FieldMeta fieldMeta)
	{	
		// init has already run with the default mask before the meta properties and name are
		// applied.
		this(fieldMeta.getTextKey());
		super.setCommonMetaProperties(fieldMeta);
		setName(fieldMeta.getName());
		addValidators(fieldMeta.getInputValidators());
	}
    
    /**
     * Constuctor; creates a date selection field
     * @param textKey the text key text that is displayed in front of the input field
     * @param calendar - start value
     * @param dateFormatMask - the mask to specify time and date fields
     * E.g. "dd-MM-yyyy HH:mm" - for both date and time, "dd/MM/yyyy" - for only date, "HH:mm" for only time
     */
    public DateSelectionField(String textKey, Calendar calendar, String dateFormatMask) {
        super(textKey, "date");
        init(calendar, dateFormatMask);
    }

    /**
     * Constuctor; creates a date selection field
     * @param textKey the text key text that is displayed in front of the input field
     * @param date - start value
     * @param dateFormatMask - the mask to specify time and date fields
     * E.g. "dd-MM-yyyy HH:mm" - for both date and time, "dd/MM/yyyy" - for only date, "HH:mm" for only time
     */
    public DateSelectionField(String textKey, Date date, String dateFormatMask ) {
        super(textKey, "date");
        init(date, dateFormatMask);
    }

    /**
     * Constuctor; creates a date selection field
     * @param textKey the text key text that is displayed in front of the input field
     * @param calendar - start value
     */
    public DateSelectionField(String textKey, Calendar calendar) {
        super(textKey, "date");
        init(calendar, null);
    }

    /**
     * Constuctor; creates a date selection field
     * @param textKey the text key text that is displayed in front of the input field
     * @param date - the value that is initially set
     */
    public DateSelectionField(String textKey, Date date) {
        super(textKey, "date");
        init(date, null);
    }

    /**
     * Constuctor; creates a date selection field
     * @param calendar - start value
     */
    public DateSelectionField(Calendar calendar) {
        super("date", "date");
        init(calendar, null);
    }
    
    /**
     * Constuctor; creates a date selection field
     * @param date - the value that is initially set
     */
    public DateSelectionField(Date date) {
        super("date", "date");
        init(date, null);
    }

    /**
     * Constuctor; creates a date selection field
     */
    public DateSelectionField() {
        super("date", "date");
        init((Calendar)null, null);
    }

    /**
     * Constuctor; creates a date selection field
     * @param textKey the text key text that is displayed in front of the input field
     */
    public DateSelectionField(String textKey) {
        super(textKey, "date");
        init((Calendar)null, null);
    }

    private void init(Date d, String dateFormatMask)
    {
        if (d == null)
        {
            init((Calendar)null, dateFormatMask);
        } else
        {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(d);
            init(calendar, dateFormatMask);
        }
    }

    private void init(Calendar calendar, String dateFormatMask) 
    {
        setInternalHelpId("field."+this.getName());
		showDescription(false);
		// A null or blank mask falls back to the internationalisation helper's mask.
		if ((dateFormatMask == null) || (dateFormatMask.trim().length() == 0))
        {
			dateFormatMask = InternationalisationHelper.getDateFormatMask();
        }
		dateFormat = new DateFormat(dateFormatMask);
		// Non-lenient parsing turns a day such as 31 in month 2 into a ParseException, so
		// getValueAsDate returns null and DateValidator rejects it.
		dateFormat.setLenient(false);
        if (calendar != null)
        {
            // A given start value is formatted into the field; without one the field stays empty
            // and the calendar only positions the picker.
            setValue(dateFormat.format(calendar.getTime()));
        }
        else
        {
            calendar = Calendar.getInstance();
        }
        // The caller's Calendar object is kept as is and is later changed by setValue(Date), the
        // picker's month and year controls and SetAction.
        this.calendar = calendar;
        setAction(new Action("...")
	    {
			private static final long serialVersionUID = -2178139703978159610L;

			public boolean execute(DataObject dataObject) throws Exception
	        {
	            // The picker opens at the entered date, or at the current date when the field is
	            // empty or unparsable.
	            Date date = getValueAsDate();
	            if (date == null)
	            {
	                date = new java.util.Date();
	            }
	            DateSelectionField.this.calendar.setTime(date);
	            // A new window is built each time; the reference lets SetAction close it.
	            selectionWindow = new SelectionWindow();
	            dataObject.addUIObject(selectionWindow);
	            return true;
	        }
	    });
	    addValidator(new DateValidator());
        // One extra character for the lookup button: the mask "dd-MM-yyyy" gives 11.
        setLength(dateFormatMask.length() + 1); // width DateField + button
    }

    /** Sets helpId, used in the ESP to provide extended help texts.
     *  If not set, the helpId will correspond to the field's name */
    public void setHelpId(String helpId) {
    	super.setInternalHelpId("field."+helpId);
    }

    /**
     * Sets the value of the field.
     */
    public void setValueForField(String value)
    {
        this.setValue(value);
    }

    /**
     * Sets the first day of the week in the SelectionWindow.
     * @param firstDisplayDay The first day (Sunday = Calendar.SUNDAY etc.)
     */
    public void setFirstDisplayDay(int firstDisplayDay)
    {
        this.firstDisplayDay = firstDisplayDay;
    }

    /**
	 * Gets the value of the datefield as java.util.Date.
	 * When the value cannot be parsed, the return value is null.
	 */
    public Date getValueAsDate() {
        try
        {
            // Parsing starts at the beginning of the value; text after a complete date is ignored
            // by DateFormat.parse.
            return dateFormat.parse(getValue());
        } catch (ParseException e)
        {
            return null;
        }
    }

    public void setMarkup(String markup)
    {
        dateFormat = new DateFormat(markup);
        dateFormat.setLenient(false);
        // Length becomes the markup length without the button character; the current value is not
        // reformatted, and DateValidator reports the new pattern.
        setLength(markup.length());
    }

    /**
     * Sets the value of this field to a date.
     * @param date The desired date to set.
     */
    public void setValue(Date date)
    {
        if (date == null)
        {
            setValue("");
            return;
        }
        calendar.setTime(date);
        setValue(dateFormat.format(calendar.getTime()));
    }

    private class SelectionWindow extends Window
    {
		private static final long serialVersionUID = 3201780994401341065L;
		/**
		 * Holds GRID_FILL_NONE, so every cell added with this constant uses no fill.
		 */
		private final String FILL_HORIZONTAL = ESPGridLayoutConstraints.GRID_FILL_NONE;
        private final String ANCHOR_NORTH = ESPGridLayoutConstraints.GRID_ANCHOR_NORTH;
        private final String ANCHOR_CENTER = ESPGridLayoutConstraints.GRID_ANCHOR_CENTER;
        private nl.quarara.esp.uiobjects.Field year = null;
        private Option[] month = null;
		private ComboBox months = null;
        private int selectMonth;

        public SelectionWindow()
        {
            super();
            setLabel("esp-select-date");
            // selectMonth is the month whose days are enabled in the grid; the month combo and its
            // action keep it in step.
            selectMonth = calendar.get(Calendar.MONTH);
            year = new nl.quarara.esp.uiobjects.Field(null, "number");
            year.setReadonly(true);
			year.setDiscardLabel(true);
            month = new Option[]
            {
            	new Option("esp-jan", "0"), new Option("esp-feb", "1"), new Option("esp-mrt", "2"), new Option("esp-apr", "3"),
            	new Option("esp-may", "4"), new Option("esp-jun", "5"), new Option("esp-jul", "6"), new Option("esp-aug", "7"),
            	new Option("esp-sep", "8"), new Option("esp-okt", "9"), new Option("esp-nov", "10"), new Option("esp-dec", "11")
            };
            months = new ComboBox("", month);
			months.setDiscardLabel(true);
            // Option values 0 to 11 match Calendar.MONTH, so the current month indexes the array
            // directly.
            months.setSelectedOption(month[calendar.get(Calendar.MONTH)]);
            months.add(new Action()
            {
				private static final long serialVersionUID = 1L;

				public boolean execute(DataObject dataObject) throws Exception
                {
                    // Resetting to day 1 before changing the month keeps the lenient Calendar from
                    // rolling over: from day 31, choosing option "3" would give 31 April, which
                    // becomes 1 May.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, Integer.parseInt(months.getSelectedOptionValue()));
                    selectMonth = calendar.get(Calendar.MONTH);
                    SelectionWindow.this.build();
                    return true;
                }           
            });
            build();
        }

        private void build()
        {
        	// Remove the previously built panel before rebuilding
        	removeUIObjects(Panel.class, false);
            Panel panel = new Panel();
            panel.setCSSClass("dataSelectionFieldPanel");
        	Panel headerPanel = new Panel();
			headerPanel.setCSSClass("dataSelectionFieldHeaderPanel");
            // cal keeps the current time of day on every grid date, so day.equals(today) below
            // matches exactly the current date's cell.
            Calendar cal = Calendar.getInstance();
            Date today = cal.getTime();
            // The year is set before the feast days are fetched, so they belong to the shown year
            // rather than the current one.
            cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            Map feastDays = CalendarHelper.getFeastDays(cal);
            cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH, 1);
            while (cal.get(Calendar.DAY_OF_WEEK) != firstDisplayDay) cal.add(Calendar.DAY_OF_YEAR, -1);
            year.setLength(5);
            year.setValue(""+calendar.get(Calendar.YEAR));
            months.setWidth("150");
            ESPGridLayout header = new ESPGridLayout();
            header.add(months                                              , 0, 0, 1, 1, ESPGridLayoutConstraints.GRID_FILL_NONE, ANCHOR_CENTER);
            header.add(new Action("<")
            {
				private static final long serialVersionUID = 1015136578221724748L;

				public boolean execute(DataObject dataObject) throws Exception
                {
                    calendar.add(Calendar.YEAR, -1);
                    SelectionWindow.this.build();
                    return true;
                }
            }.setWidth(30)                                                 , 0, 1, 1, 1, ESPGridLayoutConstraints.GRID_FILL_NONE, ANCHOR_CENTER);
            header.add(year                                                , 0, 2, 1, 1, ESPGridLayoutConstraints.GRID_FILL_NONE, ANCHOR_CENTER);
            header.add(new Action(">")
            {
				private static final long serialVersionUID = -5406595217039161296L;

				public boolean execute(DataObject dataObject) throws Exception
                {
                    calendar.add(Calendar.YEAR, 1);
                    SelectionWindow.this.build();
                    return true;
                }
            }.setWidth(30)                                                 , 0, 3, 1, 1, ESPGridLayoutConstraints.GRID_FILL_NONE, ANCHOR_CENTER);
            headerPanel.addUIObject(header);
			panel.addUIObject(headerPanel);
			Panel bodyPanel = new Panel();
			bodyPanel.setCSSClass("dataSelectioinFieldBodyPanel");
            ESPGridLayout gridLayout = new ESPGridLayout();
            gridLayout.add(new CustumLabel("esp-wk"), 2, 0, 1, 1, FILL_HORIZONTAL, ANCHOR_NORTH);
            for (int i = 1; i <= 7; i++)
            {
                // Labels the seven columns in order, starting from firstDisplayDay.
                switch (cal.get(Calendar.DAY_OF_WEEK))
                {
                    case Calendar.SUNDAY   : gridLayout.add(new CustumLabel("esp-sun"), 2, i, 1, 1, FILL_HORIZONTAL, ANCHOR_NORTH); break;
                    case Calendar.MONDAY   : gridLayout.add(new CustumLabel("esp-mon"), 2, i, 1, 1, FILL_HORIZONTAL, ANCHOR_NORTH); break;
                    case Calendar.TUESDAY  : gridLayout.add(new CustumLabel("esp-tue"), 2, i, 1, 1, FILL_HORIZONTAL, ANCHOR_NORTH); break;
                    case Calendar.WEDNESDAY: gridLayout.add(new CustumLabel("esp-wed"), 2, i, 1, 1, FILL_HORIZONTAL, ANCHOR_NORTH); break;
                    case Calendar.THURSDAY : gridLayout.add(new CustumLabel("esp-thu"), 2, i, 1, 1, FILL_HORIZONTAL, ANCHOR_NORTH); break;
                    case Calendar.FRIDAY   : gridLayout.add(new CustumLabel("esp-fri"), 2, i, 1, 1, FILL_HORIZONTAL, ANCHOR_NORTH); break;
                    case Calendar.SATURDAY : gridLayout.add(new CustumLabel("esp-sat"), 2, i, 1, 1, FILL_HORIZONTAL, ANCHOR_NORTH); break;
                }
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
            // The header loop moved cal forward one week; this returns it to the first grid date.
            cal.add(Calendar.DAY_OF_YEAR, -7);
            int row = 2;
            // 42 cells give six week rows, enough for a 31-day month that starts in the last
            // column (day 1 plus 30 more days span six rows).
            for (int i = 0; i < 42; i++)
            {
                if (i % 7 == 0)
                {
                    // The first week lands in row 3; row 2 holds the weekday header. Week numbers
                    // follow the default locale's week rules, not firstDisplayDay.
                    gridLayout.add(new CustumLabel(""+cal.get(Calendar.WEEK_OF_YEAR)), ++row, 0, 1, 1, FILL_HORIZONTAL, ANCHOR_CENTER);
                }
                SetAction action = new SetAction(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
                // Only days of the displayed month can be picked; leading and trailing days of
                // neighbouring months are shown disabled.
                action.setEnabled(cal.get(Calendar.MONTH) == selectMonth);
                Date day = cal.getTime();

                if (day.equals(today))
                {
                    action.setDefault(true);
                    action.requestFocus(true);
					action.setTooltip(LanguageHelper.getString("esp-today"));
                }

                // Runs after the today check, so on a feast day its tooltip replaces the today
                // tooltip; the map value is used as a text key.
                if (feastDays.containsKey(day))
                {
                    action.setBackGroundImage("");
                    action.setCSSClass("tbbutton_blank");
                    action.setTooltip(LanguageHelper.getString((String) feastDays.get(day)));
                }

                gridLayout.add(action, row, i % 7 + 1, 1, 1, FILL_HORIZONTAL, ANCHOR_NORTH);
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
			bodyPanel.addUIObject(gridLayout);
			panel.addUIObject(bodyPanel);
            add(panel);
        }
    }

    protected class SetAction extends Action
    {
		private static final long serialVersionUID = 3368607717495762302L;
		int   day       = 0;
        int   month     = 0;
        int   year      = 0;

        public SetAction(int day, int month, int year)
        {
            super(String.valueOf(day));
            this.day       = day;
            this.month     = month;
            this.year      = year;
            setWidth(30);
            setHeight(20);
        }

        public boolean execute(DataObject dataObject) throws Exception
        {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            // Only year, month and day are set, so the calendar's time-of-day fields remain and
            // appear when the mask has a time part.
            calendar.set(year, month, day);
            DateSelectionField.this.setValue(dateFormat.format(calendar.getTime()));
		    selectionWindow.closeWindow(dataObject);
		    DateSelectionField.this.requestFocus(true);
		    selectionWindow = null;
            return true;
        }
    }

    /**
     * Keeps the mask given at construction so DateValidator can show it in the error message.
     */
    private static final class DateFormat extends SimpleDateFormat implements Serializable {
		private static final long serialVersionUID = 1L;
		/** The date format mask pattern */
    	private String pattern;
    	
    	/**
    	 * Creates new DateFormat
    	 * @param pattern
    	 */
    	public DateFormat(String pattern) {
    		super(pattern);
    		this.pattern = pattern;    		
    	}
    	
    	/**
    	 * This gets the pattern of the format
    	 * @return Pattern 
    	 */
		String getPattern() {
			return pattern;
		}
    }
    
    private class DateValidator
		extends Object
		implements Validator, Serializable
	{
		private static final long serialVersionUID = 1L;

		public void validate(String value, String name)
			throws Exception
		{
			if( value != null && value.trim().length() > 0 && getValueAsDate() == null )
			{
				// Same rule as DateField: blank input passes. The message shows the current
				// pattern, so it follows setMarkup.
				String errMsg = ESPTranslationContext.getTranslationHelper().translate("tmp-invalid-date", new String[] { getTranslatedAndQuotedLabel(), dateFormat.getPattern() }, false);
				throw new UserErrorMessage(errMsg);			
			}
		}
	}
    
    private class CustumLabel extends Label
    {
		private static final long serialVersionUID = 1L;

		public CustumLabel(String textKey)
        {
            super(textKey);
            setHelpId(null);
        }
    }

}
