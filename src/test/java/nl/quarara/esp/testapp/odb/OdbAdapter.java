/*
 * Builds a screen over the settings rows chosen by context. main shows the context field and a
 * show button. show reads the context and rebuilds the screen with four parts: a plain ODBTable
 * paged two rows at a time, an ODBTotalTable that totals sequenceNumber, a FilterTable over user
 * and key1, and a bar of filter, calculated-column and chart actions. The table names are prefixed
 * to the context, so state saved per user stays separate for each context. store saves the filter
 * table built by the latest show, so show must run before it. totals builds a separate total table
 * on which no columns are chosen.
 */
package nl.quarara.esp.testapp.odb;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CalculatedColumnAction;
import nl.quarara.esp.uiobjects.ChartAction;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FilterTable;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.uiobjects.ODBTotalTable;
import nl.quarara.esp.util.Transformer;

/**
 * A screen over the settings rows of the context entered: a plain database table with its filter, a total table with
 * the advanced filter, calculated columns and charts, and a filter table kept per user.
 */
public class OdbAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    /**
     * The column order that both tables use; index 3 is sequenceNumber, the totalled column.
     */
    static final String[] COLUMNS = { "user", "type", "key1", "sequenceNumber" };

    private final Field context = new Field("context");

    private FilterTable filterTable;

    public OdbAdapter(DataObject dataObject) {
        super(dataObject);
    }

    public DataObject main(DataObject dataObject) throws Exception {
        dataObject.clearScreen();
        dataObject.addUIObject(context);
        FloatBar bar = new FloatBar();
        bar.addAction(new Action("show", this, "show"));
        dataObject.addUIObject(bar);
        return dataObject;
    }

    public DataObject show(DataObject dataObject) throws Exception {
        String run = context.getValue();
        dataObject.clearScreen();
        SettingsInfo info = new SettingsInfo("context == '" + run + "'");

        // The table is keyed on key1 and shows two rows per page, as OdbIT's first page shows k1
        // and k2.
        ODBTable plain = new ODBTable(info.getReader(), info, new String[] { "key1" }, 2);
        plain.setName("p" + run);
        plain.setColumnNames(COLUMNS);
        plain.reload();

        // The int array totals column index 3, sequenceNumber. OdbIT sees all five rows plus the
        // total 15 on one page.
        ODBTotalTable totals = new ODBTotalTable("t" + run, info, new String[] { "key1" }, 5, new int[] { 3 }, COLUMNS,
                new Transformer[COLUMNS.length], null);
        totals.setColumnsToDisplay(COLUMNS);
        // The total table is given to info only after the table is built, because info was needed
        // to build it.
        info.table = totals;
        totals.reload();

        filterTable = new FilterTable(new String[] { "user", "key1" }, true, true);
        filterTable.setName("f" + run);
        // Row 0 filters user and row 1 filters key1, in the order of the names passed above.
        filterTable.addRow(0, new Field("user"), new Field("user"));
        filterTable.addRow(1, new Field("key1"), new Field("key1"));
        filterTable.reload();

        FloatBar bar = new FloatBar();
        bar.addAction(plain.createFilterAction(COLUMNS, false, true));
        bar.addAction(totals.createFilterAction(COLUMNS, ODBTable.TYPE_ADVANCED_FILTER, false, true));
        bar.addAction(new CalculatedColumnAction(totals, false));
        // The chart action offers user and type as the chart's grouping columns.
        bar.addAction(new ChartAction(totals, new String[] { "user", "type" }, null, info, null, false));
        bar.addAction(new Action("store", this, "store"));
        bar.addAction(new Action("totals", this, "totals"));
        dataObject.addUIObject(plain);
        dataObject.addUIObject(totals);
        dataObject.addUIObject(filterTable);
        dataObject.addUIObject(bar);
        return dataObject;
    }

    /** A total table on which no columns were chosen: all are shown, with the total row. */
    public DataObject totals(DataObject dataObject) throws Exception {
        dataObject.clearScreen();
        // The name prefix "a" keeps this table apart from show's "t" table, and
        // setColumnsToDisplay is not called on it.
        ODBTotalTable totals = new ODBTotalTable("a" + context.getValue(), new SettingsInfo("context == '" + context.getValue() + "'"),
                new String[] { "key1" }, 5, new int[] { 3 }, COLUMNS, new Transformer[COLUMNS.length], null);
        totals.reload();
        dataObject.addUIObject(totals);
        return dataObject;
    }

    public DataObject store(DataObject dataObject) throws Exception {
        filterTable.save();
        return dataObject;
    }
}
