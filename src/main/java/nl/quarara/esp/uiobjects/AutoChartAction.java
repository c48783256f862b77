/*
 * Builds and shows a column chart of a total table's numeric columns. On execute, it turns each
 * displayed column that is a totals column or an extra query column into a one-option series combo
 * box. A single series becomes the y field of a plain "column" chart; several series become an
 * "ms-column" chart. Number separators come from the user's locale before showChart renders it.
 */
package nl.quarara.esp.uiobjects;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESPUserContext;

public class AutoChartAction extends ChartAction
{
	private static final long serialVersionUID = -6172073161411501824L;
	public static final String LABEL = "auto-chart";
	
	private String chartName;
	private ODBTotalTable table;
	private ODBQueryInfo queryInfo;

	/**
	 * The super call gets the table and query info; the chart name and x field are kept here for
	 * execute.
	 */
	public AutoChartAction(String chartName, ODBTotalTable table, ODBQueryInfo queryInfo, String xField, Action details)
	{
		super(table,null,null, queryInfo, details, true);
		setLabel(LABEL);
		setName(LABEL);
		this.chartName = chartName;
		this.xField = xField;
		this.table = table;
		this.queryInfo = queryInfo;
	}

    @SuppressWarnings("unchecked")
	public boolean execute(DataObject dataObject) throws Exception
    {
		String[] columnsToDisplay = table.getColumnsToDisplay();
		String[] columnNames = table.getColumnNames();
		// Each run replaces any earlier series list, so repeated executions don't add the same
		// columns again.
		series = new ArrayList(1);
		for (int i = 0; i < columnsToDisplay.length; i++)
		{
			// Columns are matched only when the table has at least one totals index; with an empty
			// totals array, extra query columns are skipped as well.
			for (int j = 0; j < table.getTotals().length; j++)
				if (columnsToDisplay[i].equals(columnNames[table.getTotals()[j]]))
				{
					ComboBox c = new ComboBox();
					c.addOption(columnsToDisplay[i], columnsToDisplay[i]);
					series.add(c);
					break;
				}
				else if(queryInfo.getExtraColumns().containsKey(columnsToDisplay[i]))
				{
					ComboBox c = new ComboBox();
					c.addOption(columnsToDisplay[i], columnsToDisplay[i]);
					series.add(c);
					break;
				}
		}
		// Without a numeric column there is nothing to plot, so the user gets a translated message
		// instead of an empty chart.
		if (series.isEmpty())
			throw new UserMessageException("msg-no-total-column-error");
		
		this.yField = "";
		
		//at this time, only column-charts
		this.chartType = new ComboBox();
		if(series.size() == 1)
		{
			// A single series is moved into yField and the list is set to null, which selects the
			// single-series "column" chart type.
			this.yField = ((ComboBox)series.get(0)).getSelectedOptionValue();
			this.series = null;
			chartType.addOption("", "column");
		}
		else
		{
			chartType.addOption("", "ms-column");
		}
		
		chart = new Chart();
		chart.setWidth(950);
		chart.setHeight(510);
		// Grouping and decimal separators follow the locale of the current user, for example "."
		// and "," for a Dutch locale.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(ESPUserContext.getLocale());
		chart.setThousandSeparator("" + symbols.getGroupingSeparator());
		chart.setDecimalSeparator("" + symbols.getDecimalSeparator());
		chart.setDecimalPrecision(2);
 		chart.setFormatNumber(true);
		chart.setCaption(this.chartName);
		chart.setShowValues(false);
		
        showChart(dataObject, null);
		
        return true;
    }
}
