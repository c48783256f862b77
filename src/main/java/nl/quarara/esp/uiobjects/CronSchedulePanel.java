/*
 * Edits a seven-part cron expression (seconds, minutes, hours, day-of-month, month, day-of-week,
 * year) through a panel of per-field editors. Each CronField pairs a definition-type combo box
 * with value controls that its change listener rebuilds whenever the type changes.
 * MultiReferenceField opens a checkbox window for picking several values and stores them as a
 * comma list. setCronString splits an expression on spaces and hands each token to the matching
 * field, and getCronString joins the fields' tokens back together. The shared day-type combo box
 * in DayField decides which of day-of-month and day-of-week carries a value; the other is written
 * as "?".
 */
package nl.quarara.esp.uiobjects;

import java.util.Calendar;
import java.util.StringTokenizer;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;

@SuppressWarnings({"incomplete-switch", "null", "unchecked", "UseSpecificCatch", "static-access"})
public class CronSchedulePanel extends Panel
{
	private static final long serialVersionUID = 1L;
	
	// Length given to the multi-value reference field whenever a field switches to the "M" type.
	private static final short COLUMNLENGTH  = 20;
    // Width of every value column and of every combo box created here; COLUMN_WIDTH_STRING is the
    // same value in the string form that setWidth takes.
    private static final short COLUMN_WIDTH  = 138;
    private static final String COLUMN_WIDTH_STRING  = String.valueOf(COLUMN_WIDTH);
    // Five equal value columns with no label column, used by the two day sub-fields that sit
    // inside DayField.
    private static final short[] COLUMN_WIDTHS = new short[]{
            COLUMN_WIDTH,
            COLUMN_WIDTH,
            COLUMN_WIDTH,
            COLUMN_WIDTH,
            COLUMN_WIDTH
    };
    // Index is the month number minus one, so index 0 "january" pairs with cron value "1". Also
    // used as row labels in the month picker.
    private static final String[] MONTH_LABELS =
    {
            "january",
            "february",
            "march",
            "april",
            "may",
            "june",
            "july",
            "august",
            "september",
            "october",
            "november",
            "december"
    };

    // Index is the cron day-of-week number minus one, so value 1 is shown as "sunday" and value 7
    // as "saturday".
    private static final String[] DAY_LABELS =
    {
            "sunday",
            "monday",
            "tuesday",
            "wednesday",
            "thursday",
            "friday",
            "saturday"
    };

    private static final String WEST = ESPGridLayoutConstraints.GRID_ANCHOR_WEST;
    private static final String FILL_NONE = ESPGridLayoutConstraints.GRID_FILL_NONE;
    private static final String CENTER = ESPGridLayoutConstraints.GRID_ANCHOR_CENTER;
    private static final String EAST = ESPGridLayoutConstraints.GRID_ANCHOR_EAST;

    // Option values of the day-type combo box; getCronString compares the selection against them
    // to choose which day token is real and which becomes "?".
    private static final String OPTION_DAY_OF_MONTH = "DOM";
    private static final String OPTION_DAY_OF_WEEK = "DOW";

    // Width of the first grid column of each field; DayField reads it when it is constructed.
    private short labelWidth;
    // Label column followed by six value columns; the CronField constructor reads this array, so
    // it must be filled before any field is created.
    private short[] labelWidthAndColumnWidths;
    // Assigned by DayField's constructor and read by getCronString and setCronString; it stays
    // null until DayField has been built.
    private DayTypeComboBox dayTypeComboBox;

    // With no cron string, setCronString falls back to its default expression, and the label
    // column gets the same width as the value columns, 138.
    public CronSchedulePanel()
        throws Exception
    {
        this(null, COLUMN_WIDTH);
    }

    public CronSchedulePanel(int labelWidth)
        throws Exception
    {
        this(null, labelWidth);
    }

    public CronSchedulePanel(String cronString)
        throws Exception
    {
        this(cronString, COLUMN_WIDTH);
    }

    // Shared by every other constructor; builds the six editors and then loads the given
    // expression into them.
    public CronSchedulePanel(String cronString, int labelWidth)
        throws Exception
    {
        // Narrowed to short, so a width above Short.MAX_VALUE wraps.
        this.labelWidth = (short)labelWidth;
        // Built before the fields below, because each CronField constructor passes this array to
        // setColumnWidths.
        labelWidthAndColumnWidths =
            new short[]
            {
                this.labelWidth,
                COLUMN_WIDTH,
                COLUMN_WIDTH,
                COLUMN_WIDTH,
                COLUMN_WIDTH,
                COLUMN_WIDTH,
                COLUMN_WIDTH
            };
        // Editors are added year first and seconds last, the reverse of the token order used by
        // getCronString and setCronString.
        addUIObject(new YearField());
        addUIObject(new MonthField());
        addUIObject(new DayField());
        addUIObject(new HoureField());
        addUIObject(new MinuteField());
        addUIObject(new SecondField());

        // Has to run after DayField is added, since it uses the dayTypeComboBox that DayField
        // creates.
        setCronString(cronString);
    }

    // Order: seconds minutes hours day-of-month month day-of-week year
    public String getCronString()
    {
        // Trace: seconds single 0, minutes frequency start 0 step 15, hours single 8, day-of-week
        // range 2 to 6, month and year "all" give "0 0/15 8 ? * 2-6 *".
        StringBuffer buffer = new StringBuffer();
        buffer.append(getCronValue(SecondField.class));
        buffer.append(" ");
        buffer.append(getCronValue(MinuteField.class));
        buffer.append(" ");
        buffer.append(getCronValue(HoureField.class));
        buffer.append(" ");

        // Only the field for the selected day type exists inside DayField, so the other position
        // is written as "?" and its field is never looked up.
        if (OPTION_DAY_OF_MONTH.equals(dayTypeComboBox.getSelectedOptionValue()))
           buffer.append(getCronValue(DayOfMonthField.class));
        else
            buffer.append("?");

        buffer.append(" ");
        buffer.append(getCronValue(MonthField.class));
        buffer.append(" ");

        if (OPTION_DAY_OF_WEEK.equals(dayTypeComboBox.getSelectedOptionValue()))
            buffer.append(getCronValue(DayOfWeekField.class));
        else
            buffer.append("?");

        buffer.append(" ");
        buffer.append(getCronValue(YearField.class));

        return buffer.toString();
    }

    public void setCronString(String cronValue)
        throws Exception
    {
        // A null or blank string becomes the default. Traced: the three "0" tokens select single
        // 0, "?" leaves the day type as it is, month "*" selects all, day-of-week "*" switches
        // DayField to day-of-week with type all, and year "*" selects all.
        if ((cronValue == null) || (cronValue.trim().length() == 0))
        {
            cronValue = "0 0 0 ? * * *";
        }
        
        // StringTokenizer skips repeated spaces, so no empty tokens appear. With fewer than seven
        // tokens the remaining fields keep their state, and tokens after the seventh are ignored.
        StringTokenizer tokenizer = new StringTokenizer(cronValue, " ", false);

        if (tokenizer.hasMoreTokens())
        {
            setCronValue(SecondField.class, tokenizer.nextToken());
        }

        if (tokenizer.hasMoreTokens())
        {
            setCronValue(MinuteField.class, tokenizer.nextToken());
        }

        if (tokenizer.hasMoreTokens())
        {
            setCronValue(HoureField.class, tokenizer.nextToken());
        }

        if (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            // A "?" token leaves the day type and its sub-field untouched.
            if (!token.equals("?"))
            {
                dayTypeComboBox.setSelectedOptionValue(OPTION_DAY_OF_MONTH);
                // Firing the listener makes DayField replace its sub-field with a new
                // DayOfMonthField. That listener is the only place such a field is created, so
                // setCronValue can find one only after this call.
                dayTypeComboBox.invokeOnChangeListener();
                setCronValue(DayOfMonthField.class, token);
            }
        }

        if (tokenizer.hasMoreTokens())
        {
            setCronValue(MonthField.class, tokenizer.nextToken());
        }

        if (tokenizer.hasMoreTokens())
        {
            // When both day tokens are real values, this branch runs last, so day-of-week wins and
            // the day-of-month field built above is discarded.
            String token = tokenizer.nextToken();
            if (!token.equals("?"))
            {
                dayTypeComboBox.setSelectedOptionValue(OPTION_DAY_OF_WEEK);
                // As for day-of-month: the listener must build the DayOfWeekField before its value
                // can be set.
                dayTypeComboBox.invokeOnChangeListener();
                setCronValue(DayOfWeekField.class, token);
            }
        }

        if (tokenizer.hasMoreTokens())
        {
            setCronValue(YearField.class, tokenizer.nextToken());
        }
    }

    // Looks up the first child UI object of the given class, with the flags passed here, and casts
    // it, so the class must be a CronField subclass that is currently present in the panel.
    private String getCronValue(Class fieldClass)
    {
      return ((CronField)getFirstUIObject(fieldClass, null, true)).getCronValue();
    }

    // Uses the same lookup as getCronValue and forwards the token to that field's parser.
    private void setCronValue(Class fieldClass, String value)
        throws Exception
    {
       ((CronField)getFirstUIObject(fieldClass, null, true)).setCronValue(value);
    }

    // DayField and labelWidthAndColumnWidths read the width only while the panel is being
    // constructed, so a call made afterwards only stores the new value.
    public void setLabelWidth(short labelWidth)
    {
        this.labelWidth = labelWidth;
    }

  // Makes the protected notifyListeners("onChange") callable from CronField, so the rebuild
  // listener can be run after a selection is changed in code.
  private static class DefinitionTypeComboBox extends ComboBox
  {
 	  private static final long serialVersionUID = 1L;
 	
    public DefinitionTypeComboBox()
    {
        setWidth(COLUMN_WIDTH_STRING);
    }

    protected void invokeOnChangeListener()
        throws Exception
    {
        super.notifyListeners("onChange");
    }
  }

  // Same notifier for the day-type selector, used by setCronString after it picks a day type.
  private static class DayTypeComboBox extends ComboBox
  {
 	  private static final long serialVersionUID = 1L;
 	  
    public DayTypeComboBox()
    {
        setWidth(COLUMN_WIDTH_STRING);
    }

    protected void invokeOnChangeListener()
        throws Exception
    {
        super.notifyListeners("onChange");
    }
  }

 	// Reference field for choosing several values between minValue and maxValue inclusive. Its
 	// action opens a grid of checkboxes, and "ok" stores the checked numbers as a comma-separated
 	// value.
 	private class MultiReferenceField extends ReferenceField
  {
 		private static final long serialVersionUID = 1L;
 		
    /**
     * Recreated each time the window opens. The checkbox at index k stands for value k + minValue.
     */
    CheckBox[] checkboxes;
    private int minValue;
    private int maxValue;
    /**
     * Checkbox cells per row: a row wraps once its column index passes this number.
     */
    private int numberOfColumns;
    /**
     * Optional header cells. When present, entry i goes to row 0, column i, and the checkbox rows
     * start at row 1.
     */
    private String[] columnHeadings;
    /**
     * Optional labels indexed by grid row and placed at column 0. The row-label arrays that start
     * with a blank pair that blank with the header row.
     */
    private String[] rowLabels;

    public MultiReferenceField(final String label, int minValue, int maxValue, int numberOfColumns)
    {
        this(label, minValue, maxValue, numberOfColumns, null, null);
    }

    /**
     * The single action adds a newly built selection window to whatever DataObject it is executed
     * on, and reports success.
     */
    public MultiReferenceField(final String label, int minValue, int maxValue, int numberOfColumns, String[] columnHeadings, String[] rowLabels)
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.numberOfColumns = numberOfColumns;
        this.columnHeadings = columnHeadings;
        this.rowLabels = rowLabels;
        addAction(new Action()
                  {
                 	  private static final long serialVersionUID = 1L;
                 	
                      public boolean execute(DataObject object)
                          throws Exception
                      {
                          object.addUIObject(getSelectionWindow(label));
                          return true;
                      }
                  }
                  );

    }

    /**
     * Trace for minutes 0..59 with ten columns: row 0 holds the headings; row 1 gets the label "0"
     * at column 0 and boxes 0..9 at columns 1..10. At value 10 the column is 11, which is greater
     * than 10, so row 2 starts with the label "10". This continues down to row 6 with boxes
     * 50..59, and the "ok" bar is placed on row 7.
     */
    private UIObject getSelectionWindow(String label)
    {
        final Window window = new Window();
        window.setLabel(label);
        ESPGridLayout layout = new ESPGridLayout();
        int row = 0;
        int column = 0;

        // Headings fill row 0, so the checkbox rows begin at row 1 and row labels are read from
        // index 1.
        if (columnHeadings != null)
        {
            for (int i = 0; i < columnHeadings.length; i++)
            {
                layout.add(new Label(columnHeadings[i]), 0, i);
            }
            row++;
            column = 0;
        }

        // One box per value, inclusive: seconds 0..59 give 60 and days of week 1..7 give 7.
        checkboxes = new CheckBox[maxValue - minValue + 1];

        for (int i = minValue; i <= maxValue; i++)
        {
            // A row wraps when the column passes numberOfColumns. When column 0 holds a row label,
            // this leaves numberOfColumns boxes per row; a row without a label holds
            // numberOfColumns + 1 boxes.
            if (column > numberOfColumns)
            {
                row++;
                column = 0;
            }
            // A label is placed only at the start of a row and only if the array has an entry for
            // that row. For the months (one column, no headings), each row gets its month name
            // followed by a single box.
            if ((column == 0) && (rowLabels != null) && (rowLabels.length > row))
            {
                layout.add(new Label(rowLabels[row]), row, column++);
            }
            checkboxes[i - minValue] = new CheckBox();
            layout.add(checkboxes[i - minValue], row, column++);
        }

        FloatBar floatBar = new FloatBar();
        // Closes the window first and then writes the checked values into this field.
        floatBar.addAction(new Action("ok")
            {
          	  private static final long serialVersionUID = 1L;
          	
                public boolean execute(DataObject object)
                    throws Exception
                {
                    window.closeWindow(object);
                    setSelectedValue();
                    return true;
                }
            }
            );

        // The button bar goes on the row after the last checkbox row.
        row++;
        layout.add(floatBar, row, 0, 1, maxValue - minValue, FILL_NONE);

        window.add(layout);

        // Runs after the checkboxes exist, so the current value can tick the matching boxes.
        init();
        return window;
    }

    /**
     * Walks the boxes in index order, so the result is ascending. In the month picker, ticking the
     * first and sixth boxes gives "1,6"; with nothing ticked the value becomes the empty string.
     */
    private void setSelectedValue()
    {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < checkboxes.length; i++)
        {
            if (checkboxes[i].isChecked())
            {
                if (stringBuffer.length() > 0)
                {
                    stringBuffer.append(",");
                }
                stringBuffer.append(i + minValue);
            }
        }
        setValue(stringBuffer.toString());
    }

    /**
     * Ticks a box for each comma-separated token. For minutes, "5,10" ticks indexes 5 and 10.
     * Tokens must parse as integers, otherwise Integer.parseInt throws NumberFormatException. A
     * value whose index would reach the array length is skipped.
     */
    private void init()
    {
        String value = getValue();
        if ((value != null) && (value.trim().length() != 0))
        {
            StringTokenizer tokenizer = new StringTokenizer(value, ",", false);
            while (tokenizer.hasMoreTokens())
            {
                String singleValueString = tokenizer.nextToken();
                int singleValue = Integer.parseInt(singleValueString);
                int index = singleValue - minValue;
                if (index < checkboxes.length)
                {
                    checkboxes[index].setValue(true);
                }
            }
        }
    }
  }
    
  // The single, range and frequency lists run from the current calendar year to 2099, while the
  // multi picker always covers 2001..2099. " " is returned when no type matches.
  private class YearField extends CronField
  {
	  private static final long serialVersionUID = 1L;
    public YearField()
    {
      super("year", ",-*/", Calendar.getInstance().get(Calendar.YEAR), 2099, " ", null);
    }
    ReferenceField getMultiValueReferenceField()
    {
        // Ten boxes per row with row labels 2001..2091 give ten rows: 2001-2010 and so on, up to
        // 2091-2099.
        return new MultiReferenceField("year",
            2001, 2099, 10, new String[]
            {
                "",
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10"
            }, new String[]
            {
                "",
                "2001",
                "2011",
                "2021",
                "2031",
                "2041",
                "2051",
                "2061",
                "2071",
                "2081",
                "2091"
            }
            );
      }
  }
  
	// Values 1..12. Single-value options show the month names, and the default is "1".
	private class MonthField extends CronField
	{
		private static final long serialVersionUID = 1L;
		
	  public MonthField()
	  {
	      super("month", ",-*/", 1, 12, "1", MONTH_LABELS);
	  }
	  ReferenceField getMultiValueReferenceField()
	  {
	      // One column, no headings: each row shows one month name and its box.
	      return new MultiReferenceField("month",
	          1, 12, 1, null, MONTH_LABELS
	          );
	      }
	  }
	
	// Grid row holding the "day" label, the shared day-type selector and, in column 2, whichever
	// day sub-field the selector currently asks for. It has only two column widths, for the label
	// and the selector.
	private class DayField extends ESPGridLayout
	{
		private static final long serialVersionUID = 1L;
	  public DayField()
	  {
	      setColumnWidths(new short[]
	          {
	              labelWidth,
	              COLUMN_WIDTH
	          });

	      // Stored in the outer panel's field so getCronString and setCronString can read and
	      // change the day type.
	      dayTypeComboBox = new DayTypeComboBox();
	      dayTypeComboBox.setDiscardLabel(true);
	      dayTypeComboBox.addOption("day-of-week", OPTION_DAY_OF_WEEK, false);
	      dayTypeComboBox.addOption("day-of-month", OPTION_DAY_OF_MONTH, false);

	      add(new Label("day"), 0, 0, 1, 1, FILL_NONE, WEST);
	      add(dayTypeComboBox, 0, 1, 1, 1, CENTER, WEST);
	      
	      
	      // Each change clears the grid, re-adds the label and selector, and adds a new sub-field,
	      // so anything set in the previous sub-field is lost. setModified then marks the panel as
	      // changed.
	      dayTypeComboBox.addOnChangeListener(new EventListener()
	          {
	        	  private static final long serialVersionUID = 1L;
	        	  
	              @Override
				public void event(UIObject object, String type)
	                  throws Exception
	              {
	                  if (dayTypeComboBox.getSelectedOptionValue().equals(OPTION_DAY_OF_WEEK))
	                  {
	                      removeAllChildUIObjects();
	                      add(new Label("day"), 0, 0, 1, 1, FILL_NONE, WEST);
	                      add(dayTypeComboBox, 0, 1, 1, 1, FILL_NONE, WEST);
	                      add(new DayOfWeekField(), 0, 2, 1, 1, FILL_NONE, WEST);
	                  }
	                  if (dayTypeComboBox.getSelectedOptionValue().equals(OPTION_DAY_OF_MONTH))
	                  {
	                      removeAllChildUIObjects();
	                      add(new Label("day"), 0, 0, 1, 1, FILL_NONE, WEST);
	                      add(dayTypeComboBox, 0, 1, 1, 1, FILL_NONE, WEST);
	                      add(new DayOfMonthField(), 0, 2, 1, 1, FILL_NONE, WEST);
	                  }
	                  setModified();
	              }
	          }
	         );
	      }
	  }
	
	// Has no label of its own because DayField already shows "day". Its definition string yields
	// single, multi, range, all, frequency, n/a, last, workday and last-workday, with no last-day
	// or nth options.
	private class DayOfMonthField extends CronField
	{
		private static final long serialVersionUID = 1L;
	  public DayOfMonthField()
	  {
	      super(null, ",-*?/LW", 1, 31, "1", null);
	      // Replaces the label-plus-six widths set by the CronField constructor, because this
	      // field has no label column.
	      setColumnWidths(COLUMN_WIDTHS);
	  }
	  ReferenceField getMultiValueReferenceField()
	  {
	      // Rows of ten: 1-10, 11-20, 21-30, then 31 alone, each led by its row label.
	      return new MultiReferenceField("day-of-month",
	          1, 31, 10, new String[]
	          {
	              "",
	              "1",
	              "2",
	              "3",
	              "4",
	              "5",
	              "6",
	              "7",
	              "8",
	              "9",
	              "10"
	          }, new String[]
	          {
	              "",
	              "1",
	              "11",
	              "21",
	              "31"
	          }
	          );
	  }
	}

	// Its definition string yields single, multi, range, all, frequency, n/a, last, last-day and
	// the five nth options. It has no "W", so workday and last-workday are not offered.
	private class DayOfWeekField extends CronField
	{
		private static final long serialVersionUID = 1L;
	  public DayOfWeekField()
	  {
	      super(null, ",-*?/LD#", 1, 7, "1", DAY_LABELS);
	      setColumnWidths(COLUMN_WIDTHS);
	  }
	  ReferenceField getMultiValueReferenceField()
	  {
	   // One day per row, labelled sunday through saturday.
	   return new MultiReferenceField("day-of-week", 1, 7, 1, null, DAY_LABELS);
	  }
	}
	// Values 0..23 with default "0".
	private class HoureField extends CronField
	{
		private static final long serialVersionUID = 1L;
		public HoureField()
	  {
	      super("houres", ",-*/", 0, 23, "0", null);
	  }
	  ReferenceField getMultiValueReferenceField()
	  {
	   // Rows of ten: 0-9, 10-19, then 20-23.
	   return new MultiReferenceField("houres", 0, 23, 10, new String[]
	          {
	              "",
	              "0",
	              "1",
	              "2",
	              "3",
	              "4",
	              "5",
	              "6",
	              "7",
	              "8",
	              "9"
	          }, new String[]
	          {
	              " ",
	              "0",
	              "10",
	              "20"
	          }
	          );
	  }
	}
	// Values 0..59 with default "0". Its picker lays out six rows of ten, led by the labels 0
	// through 50.
	private class MinuteField extends CronField
	{
		private static final long serialVersionUID = 1L;
	  public MinuteField()
	  {
	      super("minutes", ",-*/", 0, 59, "0", null);
	  }
	  ReferenceField getMultiValueReferenceField()
	  {
	   return new MultiReferenceField("minutes", 0, 59, 10, new String[]
	          {
	              "",
	              "0",
	              "1",
	              "2",
	              "3",
	              "4",
	              "5",
	              "6",
	              "7",
	              "8",
	              "9"
	          }, new String[]
	          {
	              "",
	              "0",
	              "10",
	              "20",
	              "30",
	              "40",
	              "50"
	          }
	          );
	  }
	}
	// Same range, default and picker layout as MinuteField.
	private class SecondField extends CronField
	{
		private static final long serialVersionUID = 1L;
	  public SecondField()
	  {
	      super("seconds", ",-*/", 0, 59, "0", null);
	  }
	  ReferenceField getMultiValueReferenceField()
	  {
	   return new MultiReferenceField("seconds", 0, 59, 10, new String[]
	          {
	              "",
	              "0",
	              "1",
	              "2",
	              "3",
	              "4",
	              "5",
	              "6",
	              "7",
	              "8",
	              "9"
	          }, new String[]
	          {
	              "",
	              "0",
	              "10",
	              "20",
	              "30",
	              "40",
	              "50"
	          }
	          );
	  }
	}
	
	// One editor row: an optional label, the definition-type selector, then controls that depend
	// on the selected type. Subclasses supply the value range, the definition string that decides
	// which types are offered, the default token, the display labels and the multi-value picker.
	private abstract class CronField
  extends ESPGridLayout
  {
		/**
		 * Inclusive value range that fills the single, range and frequency lists.
		 */
		private int minValue;
		
    private int maxValue;
    private Label label;
    /**
     * The value controls below are recreated by the change listener each time the type changes;
     * only the ones for the current type belong to the visible layout.
     */
    private DefinitionTypeComboBox definitionTypeComboBox;
    private ComboBox singleValueComboBox;
    private ReferenceField multiValueReferenceField;
    private ComboBox rangeFromValueComboBox;
    private ComboBox rangeToValueComboBox;
    private ComboBox frequencyStartValueComboBox;
    private ComboBox frequencyStepValueComboBox;
    private ComboBox dayOfWeekValueComboBox;
    private ComboBox dayLastValueComboBox;
    /**
     * Token returned by getCronValue when the selected type matches none of its branches.
     */
    private String defaultValue;
    
    public CronField(final String languageCode, String cronDefinition, int _minValue, int _maxValue, String defaultValue, final String[] labels)
    {
        // Uses the panel's label width plus six value columns. The day sub-fields replace this
        // afterwards.
        setColumnWidths(labelWidthAndColumnWidths);
        if (languageCode != null)
            label = new Label(languageCode);
        minValue = _minValue;
        maxValue = _maxValue;
        this.defaultValue = defaultValue;
        definitionTypeComboBox = new DefinitionTypeComboBox();
        definitionTypeComboBox.setDiscardLabel(true);
        definitionTypeComboBox.addOption("single", "S", false);
        if (cronDefinition.indexOf(",") >= 0)
            definitionTypeComboBox.addOption("multi", "M", false);
        if (cronDefinition.indexOf("-") >= 0)
            definitionTypeComboBox.addOption("range", "R", false);
        if (cronDefinition.indexOf("*") >= 0)
            definitionTypeComboBox.addOption("all", "A", false);
        if (cronDefinition.indexOf("/") >= 0)
            definitionTypeComboBox.addOption("frequency", "F", false);
        if (cronDefinition.indexOf("?") >= 0)
            definitionTypeComboBox.addOption("n/a", "N", true);
        if (cronDefinition.indexOf("L") >= 0)
            definitionTypeComboBox.addOption("last", "L", false);
        if (cronDefinition.indexOf("D") >= 0)
            definitionTypeComboBox.addOption("last-day", "D", false);
        if (cronDefinition.indexOf("W") >= 0)
            definitionTypeComboBox.addOption("workday", "W", false);
        // last-workday needs both "L" and "W" in the definition string.
        if ((cronDefinition.indexOf("L") >= 0) && (cronDefinition.indexOf("W") >= 0))
            definitionTypeComboBox.addOption("last-workday", "LW", false);
        // "#" adds five nth options whose values "#1".."#5" become the suffix of tokens such as
        // "2#3".
        if (cronDefinition.indexOf("#") >= 0)
        {
            definitionTypeComboBox.addOption("first", "#1", false);
            definitionTypeComboBox.addOption("second", "#2", false);
            definitionTypeComboBox.addOption("third", "#3", false);
            definitionTypeComboBox.addOption("fourth", "#4", false);
            definitionTypeComboBox.addOption("fifth", "#5", false);
        }

        // At first only the label and selector are placed; value controls appear once the change
        // listener runs.
        int column = 0;
        if (label != null)
            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, WEST);
        
        // Rebuilds the input controls that match the selected definition type
        definitionTypeComboBox.addOnChangeListener(new EventListener()
            {
        	    private static final long serialVersionUID = 1L;
        	    
                @Override
				public void event(UIObject object, String type)
                    throws Exception
                {
                    // Every branch clears the grid and re-adds the label and selector at the same
                    // columns, so only the trailing controls differ between types.
                    if (definitionTypeComboBox.getSelectedOptionValue().equals("S"))
                    {
                        removeAllChildUIObjects();
                        int column = 0;
                        if (label != null)
                            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
                        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, WEST);
                        singleValueComboBox = new ComboBox();
                        singleValueComboBox.setWidth(COLUMN_WIDTH_STRING);
                        singleValueComboBox.setDiscardLabel(true);
                        // Shows labels[j] where j counts from 0, so for months value 1 appears as
                        // "january". With no labels, as for the year and the time fields, the
                        // number itself is shown.
                        int i = CronField.this.minValue;
                        int j = 0;
                        for (; i <= CronField.this.maxValue;)
                        {
                            String step = String.valueOf(i);
                            singleValueComboBox.addOption((labels != null && labels.length > j ? labels[j] : step),  step);                           
                            i++;
                            j++;
                        }
                        add(singleValueComboBox, 0, column++, 1, 1, CENTER, WEST);
                    }
                    if (definitionTypeComboBox.getSelectedOptionValue().equals("M"))
                    {
                        removeAllChildUIObjects();
                        int column = 0;
                        if (label != null)
                            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
                        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, WEST);
                        // Each switch to "M" asks the subclass for a new picker, so any earlier
                        // selection lives only in the discarded instance.
                        multiValueReferenceField = getMultiValueReferenceField();
                        multiValueReferenceField.showDescription(false);
                        multiValueReferenceField.setDiscardLabel(true);
                        multiValueReferenceField.setSelectableOnly(true);
                        multiValueReferenceField.setLength(COLUMNLENGTH);
                        add(multiValueReferenceField, 0, column++, 1, 1, CENTER, WEST);
                    }
                    if (definitionTypeComboBox.getSelectedOptionValue().equals("R"))
                    {
                        removeAllChildUIObjects();
                        int column = 0;
                        if (label != null)
                            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
                        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, WEST);
                        add(new Label("from"), 0, column++, 1, 1, CENTER, EAST);
                        rangeFromValueComboBox = new ComboBox();
                        rangeFromValueComboBox.setWidth(COLUMN_WIDTH_STRING);
                        rangeFromValueComboBox.setDiscardLabel(true);
                        for (int i = minValue; i <= maxValue; i++)
                        {
                        
                          String s = String.valueOf(i);
                                                
                          // Display names are chosen by maxValue: 12 gives month names and 7 gives
                          // day names, at index i - 1, which depends on those fields starting at
                          // 1. Any other field shows plain numbers.
                          rangeFromValueComboBox.addOption( maxValue == 12 ? MONTH_LABELS[i - 1] : maxValue == 7 ? DAY_LABELS[i - 1] : s, s);
                        }
                        add(rangeFromValueComboBox, 0, column++, 1, 1, CENTER, WEST);
                        add(new Label("to"), 0, column++, 1, 1, CENTER, EAST);
                        rangeToValueComboBox = new ComboBox();
                        rangeToValueComboBox.setWidth(COLUMN_WIDTH_STRING);
                        rangeToValueComboBox.setDiscardLabel(true);
                        
                        for (int i = minValue; i <= maxValue; i++)
                        {
                          String s = String.valueOf(i);                       
                          rangeToValueComboBox.addOption( maxValue == 12 ? MONTH_LABELS[i - 1] : maxValue == 7 ? DAY_LABELS[i - 1] : s, s);
                        }
                        add(rangeToValueComboBox, 0, column++, 1, 1, CENTER, WEST);
                    }
                    if (definitionTypeComboBox.getSelectedOptionValue().equals("A"))
                    {
                        removeAllChildUIObjects();
                        int column = 0;
                        if (label != null)
                            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
                        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, WEST);
                    }
                    if (definitionTypeComboBox.getSelectedOptionValue().equals("F"))
                    {
                        removeAllChildUIObjects();
                        int column = 0;
                        if (label != null)
                            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
                        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, WEST);
                        add(new Label("start"), 0, column++, 1, 1, CENTER, EAST);
                        frequencyStartValueComboBox = new ComboBox();
                        frequencyStartValueComboBox.setWidth(COLUMN_WIDTH_STRING);
                        frequencyStartValueComboBox.setDiscardLabel(true);
                        for (int i = minValue; i <= maxValue; i++)
                        {
                               
                          String s = String.valueOf(i);                           
                          frequencyStartValueComboBox.addOption( maxValue == 12 ? MONTH_LABELS[i - 1] : maxValue == 7 ? DAY_LABELS[i - 1] : s, s);
                           
                               
                        }
                        add(frequencyStartValueComboBox, 0, column++, 1, 1, CENTER, WEST);
                        add(new Label("steps"), 0, column++, 1, 1, CENTER, EAST);
                        frequencyStepValueComboBox = new ComboBox();
                        frequencyStepValueComboBox.setWidth(COLUMN_WIDTH_STRING);
                        frequencyStepValueComboBox.setDiscardLabel(true);
                        // Offers steps from 1 up to the number of values in the range: 60 for
                        // minutes, 24 for hours and 12 for months.
                        int i = minValue;
                        int j = 1;
                        for (; i <= maxValue; )
                        {
                           String step = String.valueOf(j);
                           frequencyStepValueComboBox.addOption(step,step);
                           i++;
                           j++;
                        }
                        add(frequencyStepValueComboBox, 0, column++, 1, 1, CENTER, WEST);
                    }
                    if (definitionTypeComboBox.getSelectedOptionValue().equals("N"))
                    {
                        removeAllChildUIObjects();
                        int column = 0;
                        if (label != null)
                            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
                        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, WEST);
                    }
                    if (definitionTypeComboBox.getSelectedOptionValue().equals("L"))
                    {
                        removeAllChildUIObjects();
                        int column = 0;
                        if (label != null)
                            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
                        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, WEST);
                    }
                    if (definitionTypeComboBox.getSelectedOptionValue().equals("D"))
                    {
                        removeAllChildUIObjects();
                        int column = 0;
                        if (label != null)
                            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
                        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, WEST);
                        add(new Label("last"), 0, column++, 1, 1, CENTER, EAST);
                        dayLastValueComboBox = new ComboBox();
                        dayLastValueComboBox.setWidth(COLUMN_WIDTH_STRING);
                        dayLastValueComboBox.setDiscardLabel(true);
                        // Seven options valued "1".."7", labelled sunday..saturday.
                        int i = 1;
                        int j = 0;
                        for (; i <= 7;)
                        {
                            String day = String.valueOf(i);
                            dayLastValueComboBox.addOption(DAY_LABELS[j],day);
                            i++;
                            j++;
                        }
                        add(dayLastValueComboBox, 0, column++, 1, 1, CENTER, WEST);
                        add(new Label("every-month"), 0, column++, 1, 1, CENTER, EAST);
                    }
                    if (definitionTypeComboBox.getSelectedOptionValue().equals("W"))
                    {
                        removeAllChildUIObjects();
                        int column = 0;
                        if (label != null)
                            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
                        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, WEST);
                    }
                    if (definitionTypeComboBox.getSelectedOptionValue().equals("LW"))
                    {
                        removeAllChildUIObjects();
                        int column = 0;
                        if (label != null)
                            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
                        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, WEST);
                    }
                    // The prefix test catches all five nth options "#1" to "#5" at once.
                    if (definitionTypeComboBox.getSelectedOptionValue().startsWith("#"))
                    {
                        removeAllChildUIObjects();
                        int column = 0;
                        if (label != null)
                            add(label, 0, column++, 1, 1, FILL_NONE, WEST);
                        add(definitionTypeComboBox, 0, column++, 1, 1, CENTER, EAST);
                        dayOfWeekValueComboBox = new ComboBox();
                        dayOfWeekValueComboBox.setWidth(COLUMN_WIDTH_STRING);
                        dayOfWeekValueComboBox.setDiscardLabel(true);
                        int i = 1;
                        int j = 0;
                        for (; i <= 7;)
                        {
                            String dayOfWeek = String.valueOf(i);
                            dayOfWeekValueComboBox.addOption(DAY_LABELS[j],dayOfWeek);
                            i++;
                            j++;
                        }
                        add(dayOfWeekValueComboBox, 0, column++, 1, 1, CENTER, WEST);
                        add(new Label("every-month"), 0, column++, 1, 1, CENTER, EAST);
                    }
                    
                    // Runs for every selection, including types that add no extra controls.
                    setModified();
                }
            }
           );
    }
    /**
     * Each call returns a new picker configured with the subclass's range, columns and labels.
     */
    abstract ReferenceField getMultiValueReferenceField();

    public void setCronValue(String value)
        throws Exception
    {
        if (value.indexOf(",") >= 0)
        {
            definitionTypeComboBox.setValueAsString("M");
            multiValueReferenceField.setValueAsString(value);
        }
        else if (value.indexOf("-") >= 0)
        {
            definitionTypeComboBox.setValueAsString("R");
            int i = value.indexOf("-");
            rangeFromValueComboBox.setValueAsString(value.substring(0, i));
            rangeToValueComboBox.setValueAsString(value.substring(i + 1));
        }
        else if ((value.indexOf("*") >= 0) && (value.indexOf("/") < 0))
        {
            definitionTypeComboBox.setValueAsString("A");
        }
        else if (value.indexOf("?") >= 0)
        {
            definitionTypeComboBox.setValueAsString("N");
        }
        else if (value.indexOf("/") >= 0)
        {
            definitionTypeComboBox.setValueAsString("F");
            int i = value.indexOf("/");
            String start = value.substring(0, i);
            frequencyStartValueComboBox.setValueAsString(start.equals("*") ? String.valueOf(minValue) : start);
            frequencyStepValueComboBox.setValueAsString(value.substring(i + 1));
        }
        else if (value.indexOf("L") >= 0)
        {
            // "L" alone selects last and "LW" selects last-workday. Any other token, such as "6L",
            // selects last-day with its first character as the day, here "6", which is friday.
            if (value.trim().length() > 1)
            {
                if (value.substring(1, 2).equalsIgnoreCase("W"))
                {
                    definitionTypeComboBox.setValueAsString("LW");
                }
                else
                {
                    definitionTypeComboBox.setValueAsString("D");
                    dayLastValueComboBox.setValueAsString(value.substring(0, 1));
                }
            }
            else
            {
                definitionTypeComboBox.setValueAsString("L");
            }
        }
        else if (value.indexOf("W") >= 0)
        {
            definitionTypeComboBox.setValueAsString("W");
        }
        else if (value.indexOf("#") >= 0)
        {
            // For "2#3" the '#' is at index 1, so substring(1, 3) is "#3" (third) and the first
            // character "2" picks the day. The day must be a single digit.
            int i = value.indexOf("#");
            definitionTypeComboBox.setValueAsString(value.substring(i, 3));
            dayOfWeekValueComboBox.setValueAsString(value.substring(0, 1));
        }
        else
        {
            definitionTypeComboBox.setValueAsString("S");
            // Fires the listener so singleValueComboBox is built before its value is assigned.
            definitionTypeComboBox.invokeOnChangeListener();
            singleValueComboBox.setValueAsString(value);
        }
    }

    /**
     * Maps the selected type back to a cron token. For example, range 3 to 7 gives "3-7", last-day
     * with day 6 gives "6L", and "#2" with day 2 gives "2#2".
     */
    public String getCronValue()
    {
        if (definitionTypeComboBox.getSelectedOptionValue().equals("S"))
        { 
            return singleValueComboBox.getValue();
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equals("M"))
        {
            return multiValueReferenceField.getValue();
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equals("R"))
        {
            return new StringBuffer()
                .append(rangeFromValueComboBox.getValue())
                .append("-")
                .append(rangeToValueComboBox.getValue())
                .toString();
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equals("LW"))
        {
            return "LW";
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equals("W"))
        {
            return "W";
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equals("A"))
            return "*";
        if (definitionTypeComboBox.getSelectedOptionValue().equals("N"))
        {
            return "?";
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equals("F"))
        {
            return new StringBuffer()
                .append(frequencyStartValueComboBox.getValue())
                .append("/")
                .append(frequencyStepValueComboBox.getValue())
                .toString();
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equals("L"))
        {
            return "L";
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equals("D"))
        {
            return new StringBuffer()
                .append(dayLastValueComboBox.getSelectedOptionValue())
                .append("L")
                .toString();
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equalsIgnoreCase("#1"))
        {
            return new StringBuffer()
                .append(dayOfWeekValueComboBox.getSelectedOptionValue())
                .append("#1")
                .toString();
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equalsIgnoreCase("#2"))
        {
            return new StringBuffer()
                .append(dayOfWeekValueComboBox.getSelectedOptionValue())
                .append("#2")
                .toString();
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equalsIgnoreCase("#3"))
        {
            return new StringBuffer()
                .append(dayOfWeekValueComboBox.getSelectedOptionValue())
                .append("#3")
                .toString();
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equalsIgnoreCase("#4"))
        {
            return new StringBuffer()
                .append(dayOfWeekValueComboBox.getSelectedOptionValue())
                .append("#4")
                .toString();
        }
        if (definitionTypeComboBox.getSelectedOptionValue().equalsIgnoreCase("#5"))
        {
            return new StringBuffer()
                .append(dayOfWeekValueComboBox.getSelectedOptionValue())
                .append("#5")
                .toString();
        }
        else
        {
          // Reached only when no branch above matched the selected type.
          return defaultValue;
        }
    }
  }
}
