/*
 * Renders a paged table of cursor objects whose header and rows come from subclass hooks, and
 * exports those rows as a string grid, CSV bytes or a PDF. buildTable drives rendering: it reads a
 * saved page size once, rebuilds the header, walks the cursor's current page, and adds the next
 * and previous navigation actions. Each row is reused from its cursor entry or from storedEntrys,
 * or else created by createTableRow_impl and cached back on the entry. setCursor keeps the old
 * cursor's entries in storedEntrys, and getCursorEntrys merges them by key with the new cursor's
 * entries, so selection queries and exports still see rows from earlier cursors. Selection lives
 * on the TableRow objects themselves.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.reporting.DataModel;
import nl.quarara.esp.reporting.itext.PDFListing;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.util.AbstractCursor;
import nl.quarara.esp.util.AbstractCursorManager;
import nl.quarara.esp.util.Cursor;
import nl.quarara.esp.util.CursorEntry;
import nl.quarara.esp.util.ODBCursor;
import nl.quarara.esp.util.TableRowModifier;

public abstract class AbstractTable extends Table 
{
	/**
	 * Action names for the context menu items; appendTableSettingsContextActions looks the first
	 * three up with getAction so a repeated call does not add an item twice, and NUMBER_OF_ROWS
	 * also names the page-size field.
	 */
	private static final String NUMBER_OF_ROWS = "esp-number-of-rows";
	private static final String SELECT_ALL = "esp-select-all";
	private static final String SELECT_NONE = "esp-select-none";
	private static final String REFRESH = "esp-refresh";

	/**
	 * Layout constants repeated here so subclasses can refer to them without naming
	 * ESPGridLayoutConstraints.
	 */
	protected static final String GRID_FILL_NONE = ESPGridLayoutConstraints.GRID_FILL_NONE;
	protected static final String GRID_ANCHOR_WEST = ESPGridLayoutConstraints.GRID_ANCHOR_WEST;
	protected static final String GRID_FILL_HORIZONTAL = ESPGridLayoutConstraints.GRID_FILL_HORIZONTAL;

    /**
     * Supplies the objects page by page and holds the page pointer; each of its CursorEntry
     * objects pairs an object with the TableRow cached for it, or null if no row has been built
     * yet.
     */
    protected Cursor cursor = null;

    /**
     * Entries kept from earlier cursors by addContents; getTableRow reattaches them and
     * getCursorEntrys merges them, matching by hasSameKey; null until the first setCursor call
     * that keeps contents.
     */
    protected ArrayList storedEntrys = null;

    /**
     * Created on the first addTableRowModifier call; createTableRow_impl applies the modifiers, in
     * the order they were added, to each newly created row.
     */
    protected ArrayList rowModifiers = null;

    /**
     * Header cached by buildTable on its first call through getTableHeader; clear and resetHeader
     * set it back to null so the next build asks the subclass again.
     */
    protected TableHeader _header = null;

    protected ContextMenu _menu = null;

    /**
     * Used by the navigation actions in single-select mode to carry the one selected row across a
     * page change.
     */
    protected TableRow singleSelectedRow = null;
    /**
     * Preselected objects; createTableRow_impl selects a new row whose object equals one of them.
     * Starts empty, so no row is preselected until setSelectedObject is called.
     */
    protected Object[] selectedObjects = new Object[0];

    /**
     * Set once a preselected object has matched a row; in single-select mode createTableRow_impl
     * then skips matching, so only the first matching row is selected.
     */
    private boolean already_selected = false;
    /**
     * Makes buildTable read the saved page size only once, on the first build where a name, a
     * settings store and an AbstractCursor are all present.
     */
    private boolean settingsRetrieved;

	/**
	 * Switches read by appendTableSettingsContextActions; by default only the number-of-rows item
	 * is added.
	 */
	private boolean addSelectAllRowsContextMenuItem = false;
	private boolean addUnSelectAllRowsContextMenuItem = false;
	private boolean addNumberOfRowsContextMenuItem = true;

    /**
     * Upper limit offered in the number-of-rows dialog; a value of zero or less removes the limit
     * there.
     */
    private int maxRows = 250;

    /**
     * Builds no rows; the table stays empty until setCursor, reloadPage or a page move calls
     * buildTable.
     */
    public AbstractTable(Cursor cursor) 
    {
    	super();
        this.cursor = cursor;
    }

    /**
     * Raises maxRows so the dialog accepts the cursor's current page size, e.g. a page size of 500
     * lifts the limit from 250 to 500.
     */
    public AbstractTable(Cursor cursor, boolean multipleSelect)
    {
    	super();
    	setMultipleSelect(multipleSelect);
    	this.cursor = cursor;
    	if(cursor instanceof AbstractCursorManager
    			&& ((AbstractCursorManager)cursor).getPageSize() > maxRows)
    	{
    		maxRows = ((AbstractCursorManager)cursor).getPageSize();
    	}

    }

    /**
     * buildTable runs inside this constructor, so subclass overrides of getTableHeader and
     * createTableRow are called before the subclass's own fields are initialised.
     */
    public AbstractTable(boolean buildTable, Cursor cursor) throws Exception
    {
    	super();
        this.cursor = cursor;
        if (buildTable) 
		{
            buildTable();
        }
    }

    /**
     * Selection mode is set before buildTable so that the rows it creates see it; unlike the other
     * multipleSelect constructor, maxRows is not adjusted here.
     */
    public AbstractTable(boolean buildTable, Cursor cursor,boolean multipleSelect) throws Exception
    {
    	super();
    	setMultipleSelect(multipleSelect);
    	this.cursor = cursor;
    	if (buildTable) 
    		buildTable();
    }

    protected abstract TableHeader getTableHeader() throws Exception;
    
    protected abstract TableRow createTableRow(Object object) throws Exception;
    
    /**
     * Wraps the subclass factory: it marks the row selectable, applies preselection, runs the
     * postprocesCreatedRow hook, then applies the row modifiers, so modifiers see the
     * post-processed row.
     */
    private TableRow createTableRow_impl(Object object) throws Exception
    {
        TableRow row = createTableRow(object);
        if (isSelectable()) 
		{
            row.setSelectable(true);
            // In multi-select mode every new row is checked; in single-select mode checking stops
            // after the first match.
            if (!already_selected  || !isSingleSelect()) 
			{
                boolean found = false;
                // The loop ends at the first element equal to the object.
                for (int i = 0; i < selectedObjects.length && !found; i++) 
				{
                    found = selectedObjects[i].equals(object);
                    // The if guards only the flag; setSelected runs on every pass, so a row ends
                    // selected exactly when a match was found, and is left untouched when
                    // selectedObjects is empty.
                    if (found) 
						already_selected = true;
                        row.setSelected(found);
                }

            }

        }
        postprocesCreatedRow(row);
        if (rowModifiers != null)
		{
            for (int i = 0; i < rowModifiers.size(); i++) 
			{
                ((TableRowModifier) rowModifiers.get(i)).modify(row);
            }
        }
        return row;
    }
    
   /**
    * Hook for subclasses, run on every new row before the row modifiers; the default does nothing.
    */
   protected void postprocesCreatedRow(TableRow row) throws Exception
	{
	}

    /**
     * Only an AbstractCursorManager can compare keys; for any other cursor this returns false, so
     * stored entries are never matched, merged away or reattached.
     */
    protected boolean hasSameKey(Object a,Object b)
    {
    	if(cursor instanceof AbstractCursorManager)
    	{
    		return ((AbstractCursorManager)cursor).sameKey(a,b);
    	}
    	return false;
    }

    /**
     * The menu is kept here as well because buildTable removes all child objects and must reattach
     * it afterwards.
     */
    public void setContextMenu(ContextMenu menu) 
    {
        _menu = menu;
        super.setContextMenu(menu);
    }

    public ContextMenu getContextMenu() 
    {
        return _menu;
    }

    public void addTableRowModifier(TableRowModifier tableRowModifier) 
    {
        if (rowModifiers == null) 
		{
            rowModifiers = new ArrayList(1);
        }
        rowModifiers.add(tableRowModifier);
    }

    /**
     * Hook for rows reused from a cursor entry or from storedEntrys rather than created; the
     * returned row replaces the reused one, and the default returns it unchanged.
     */
    protected TableRow preprocesRestoreRowFromMemory(Object object, TableRow row) throws Exception 
	{
        return row;
    }

    public void setCursor(Cursor cursor) throws Exception 
	{
        setCursor(cursor, false);
    }

    /**
     * Unless clear is true, the old cursor's entries are handed to addContents before the switch
     * so their rows and selections survive; the table is then rebuilt from the new cursor's
     * current page.
     */
    public void setCursor(Cursor newCursor, boolean clear) throws Exception 
    {
        if (!clear && cursor != null) 
		{
            addContents(cursor.getContents());
        }
        this.cursor = newCursor;
        buildTable();
    }

    public Cursor getCursor()
	{
        return this.cursor;
    }

    /**
     * On the last page the pointer is rewound to the start of the same page, so buildTable renders
     * that page again rather than nothing.
     */
    public void nextPage() throws Exception 
	{
        if (cursor == null) 
		{
            return;
        }
        if (cursor.hasNextPage()) 
		{
            cursor.setPointerToStartPage(cursor.getNextPageNumber().intValue());
        } 
		else 
		{
            cursor.setPointerToStartCurrentPage();
        }
        buildTable();
        setScrollTop(null);
    }

    /**
     * Mirrors nextPage: on the first page the same page is rendered again.
     */
    public void previousPage() throws Exception 
    {
        if (cursor == null) 
		{
            return;
        }
        if (cursor.hasPreviousPage()) 
		{
            cursor.setPointerToStartPage(cursor.getPreviousPageNumber().intValue());
        } 
		else 
		{
            cursor.setPointerToStartCurrentPage();
        }
        buildTable();
        setScrollTop("10000000");
    }

    /**
     * buildTable consumes the page through nextEntry, so the pointer must be rewound to the page
     * start before rendering again.
     */
    public void reloadPage() throws Exception 
    {
        if (cursor != null)
		{
            cursor.setPointerToStartCurrentPage();
        }
        buildTable();
    }

    /**
     * Only the cursor is changed; the rendered rows stay until the next buildTable.
     */
    public void removeObject(Object object) 
	{
        if (cursor == null || object == null)
		{
			return;
		}
        cursor.removeObject(object);
    }

    public Collection getCursorEntrys()
	{
        return getCursorEntrys(true);
    }

    /**
     * Starts from the cursor's contents and appends the stored entries that no cursor entry with a
     * row shares a key with. Example: cursor A (with row) and B (no row), stored A' and C give A,
     * B, C; A' is dropped because A has a row.
     */
    public Collection getCursorEntrys(boolean includingStoredEntrys) 
	{
        ArrayList cursorEntrys = cursor.getContents();
        if (!includingStoredEntrys)
		{
            return cursorEntrys;
        }
        if (storedEntrys != null) 
		{
            ArrayList stored = new ArrayList(storedEntrys);
            for (int x = 0; x < cursorEntrys.size(); x++) 
			{
                for (int y = 0; y < stored.size(); y++) 
				{
                    CursorEntry ceX = (CursorEntry) cursorEntrys.get(x);
                    CursorEntry ceY = (CursorEntry) stored.get(y);
                    if (ceX.getRow() != null && hasSameKey(ceX.getObject(), ceY.getObject())) 
					{
                        // Stepping y back after the removal keeps the loop from skipping the entry
                        // that moved into slot y.
                        stored.remove(y--);
                    }
                }
            }
            cursorEntrys.addAll(stored);
        }
        return cursorEntrys;
    }

    /**
     * Empties the cursor and the stored entries and drops the cached header, so the next build
     * starts fresh.
     */
    public void clear()
	{
        cursor.clear();
        if (storedEntrys != null) 
		{
            storedEntrys.clear();
        }
        _header = null;
    }

    /**
     * Only entries that have been rendered, or reattached from storage, carry a row; entries never
     * built are skipped.
     */
    public ArrayList getRows() 
	{
        return getRowsFromCursorEntrys(getCursorEntrys(true));
    }

    public ArrayList getCurrentCursorRows() 
	{
        return getRowsFromCursorEntrys(getCursorEntrys(false));
    }

    private ArrayList getRowsFromCursorEntrys(Collection cursorEntrys) 
	{
        ArrayList list = new ArrayList();
        TableRow row = null;
        for (Iterator rows = cursorEntrys.iterator(); rows.hasNext();) 
		{
            row = (TableRow) ((CursorEntry)rows.next()).getRow();
            if (row != null) 
			{
                list.add(row);
            }
        }
        return list;
    }

    /**
     * Matches by equals, so the object passed in must equal the one already on the row; only the
     * first matching row is updated.
     */
    public void updateRow(Object object) 
	{
        for (Iterator iter = getRows().iterator(); iter.hasNext();) 
		{
            TableRow row = (TableRow) iter.next();
            Object obj = row.getObject();
            if (obj.equals(object)) 
			{
                row.setObject(object);
                break;
            }

        }

    }

    /**
     * Looks at rows from both the cursor and the stored entries. In single-select mode a second
     * selected row raises an exception instead of returning a list.
     */
    public ArrayList getSelectedObjects() throws Exception 
	{
        if (!isSelectable()) 
		{
            throw new Exception("Table is not selectable!");
        }
        ArrayList selectedObjects = new ArrayList();
        CursorEntry entry = null;
        TableRow row = null;
        boolean allowMultipleSelect = getMultipleSelect();
        for (Iterator rows = getCursorEntrys().iterator(); rows.hasNext();) 
		{
            entry = (CursorEntry) rows.next();
            row = (TableRow) entry.getRow();
            if (row != null && row.isSelected()) 
			{
                if (!allowMultipleSelect && selectedObjects.size() > 0)
				{
                    throw new Exception("Multiple selection not allowed");
                }
                selectedObjects.add(entry.getObject());
            }
        }
        return selectedObjects;
    }

    /**
     * Cursor entries come before stored ones, so a selected row in the current cursor wins.
     */
    public Object getFirstSelectedObject() throws Exception
	{
        if (!isSelectable()) 
		{
            throw new Exception("Table is not selectable!");
        }
        CursorEntry entry = null;
        TableRow row = null;
        for (Iterator rows = getCursorEntrys().iterator(); rows.hasNext();) 
		{
            entry = (CursorEntry) rows.next();
            row = (TableRow) entry.getRow();
            if (row != null && row.isSelected()) 
			{
                return entry.getObject();
            }
        }
        return null;
    }

	public void undoSelections() throws Exception
	{
		// The inherited select-all flag is cleared before the selectable check, so it is cleared
		// even when the exception is thrown.
		this.selectAll = false;
		if (!isSelectable())
		{
			throw new Exception("Table is not selectable!");
		}
		TableRow row = null;
		CursorEntry entry = null;
		for (Iterator rows = getCursorEntrys().iterator(); rows.hasNext();)
		{
			entry = (CursorEntry) rows.next();
			row = (TableRow) entry.getRow();
			if (row != null && row.isSelected())
			{
				row.setSelected(false);
			}
		}
	}



    /**
     * Matches entries by equals; a null argument is ignored before the selectable check.
     */
    public void unSelect(Object o) throws Exception 
	{
        if (o == null) 
		{
            return;
        }
        if (!isSelectable())
		{
            throw new Exception("Table is not selectable!");
        }
        TableRow row = null;
        CursorEntry entry = null;
        for (Iterator rows = getCursorEntrys().iterator(); rows.hasNext();)
		{
            entry = (CursorEntry) rows.next();
            if (o.equals(entry.getObject())) 
			{
                row = (TableRow) entry.getRow();
                if (row != null && row.isSelected())
				{
                    row.setSelected(false);
                }
            }
        }
    }

	/**
	 * Each step runs previousPage, which renders a full page, so this costs one build per page
	 * passed.
	 */
	public void setFirstPage() throws Exception
	{
		Cursor cursor = getCursor();
		while (cursor.hasPreviousPage())
		{
			previousPage();
		}
	}

	public void setLastPage() throws Exception
	{
		Cursor cursor = getCursor();
		while (cursor.hasNextPage())
		{
			nextPage();
		}
	}

    public String[][] getTableData(boolean includeHeader, boolean includeSelect, boolean fromStart, boolean toEnd) throws Exception
    {
        return getData(includeHeader, includeSelect, getCursorContents(fromStart,toEnd));
    }

    public String[][] getTableDataCurrentPage(boolean includeHeader, boolean includeSelect) throws Exception
	{
        return getData(includeHeader, includeSelect, cursor.getContentsCurrentPage());
    }

    /**
     * When the table is selectable, column 0 is taken to be the select column and is dropped
     * unless includeSelect is set. Example: 5 header fields, selectable, includeSelect false gives
     * width 4, taken from columns 1 to 4.
     */
    private String[][] getData(boolean includeHeader, boolean includeSelect, ArrayList cursorEntrys) throws Exception
	{
		ArrayList headerFieldList = getTableHeaderFieldsAccordingToColumnSequence();
		TableHeaderField[] headerFields = (TableHeaderField[]) headerFieldList.toArray(new TableHeaderField[headerFieldList.size()]);
			
		int headerRows = includeHeader ? 1 : 0;
		int skippedColumns = !includeSelect && isSelectable() ? 1 : 0;
		int height = cursorEntrys.size() + headerRows;
		int width = headerFields.length - skippedColumns;
		String[][] result = new String[height][width];
		if (includeHeader) 
		{
		    for (int i = skippedColumns; i < headerFields.length; i++) 
			{
		        result[0][i - skippedColumns] = getHeader(headerFields[i]);
		    }
		}
		for (int i = 0; i < cursorEntrys.size(); i++) 
		{
		    CursorEntry entry = (CursorEntry) cursorEntrys.get(i);
		    TableRow row = (TableRow) entry.getRow();
		    // Entries that were never rendered get a row built here; it is used only for this
		    // export and is not stored on the entry.
		    if (row == null) 
			{
		        row = createTableRow_impl(entry.getObject());
		        if (isSelectable())
				{
		            row.setSelectable(true);
		        }
		    }

			ArrayList data = getTableRowUIObjectsAccordingToColumnSequence(row);
		    int n = 0;
		    // n < width stops rows that have more UI objects than there are header fields; a row
		    // with fewer leaves null cells.
		    for (int j = skippedColumns; j < data.size() && n < width; j++) 
			{
		        result[i + headerRows][n++] = getColumnData(data.get(j));
		    }
		}
		return result;
    }

    public byte[] getCSV(boolean includeHeader, boolean includeSelect, boolean fromStart, boolean toEnd) throws Exception
	{
        return getCSV(includeHeader, includeSelect, getCursorContents(fromStart,toEnd));
    }

    public byte[] getCSVCurrentPage(boolean includeHeader, boolean includeSelect) throws Exception
	{
        return getCSV(includeHeader, includeSelect, cursor.getContentsCurrentPage());
    }

    /**
     * Writes each cell followed by ';', including the last, and ends each line with a newline. The
     * header line is followed by a line made only of separators.
     */
    private byte[] getCSV(boolean includeHeader, boolean includeSelect,	ArrayList cursorEntrys) throws Exception
	{
		ArrayList headerFieldList = getTableHeaderFieldsAccordingToColumnSequence();
		TableHeaderField[] headerFields = (TableHeaderField[]) headerFieldList.toArray(new TableHeaderField[headerFieldList.size()]);
		
		int skippedColumns = !includeSelect && isSelectable() ? 1 : 0;
		int width = headerFields.length - skippedColumns;
		StringBuffer result = new StringBuffer(256);
		if (includeHeader) 
		{
		    for (int i = skippedColumns; i < headerFields.length; i++) 
			{
		        String header = getHeader(headerFields[i]);
		        // A header that starts with '-' or '+' gets a leading apostrophe.
		        if (header.startsWith("-") || header.startsWith("+") )
		        {
		        	result.append("'");
		        }
		        result.append(header);
		        result.append(";");
		    }
		    result.append("\n");
		    for (int i = skippedColumns; i < headerFields.length; i++) 
		    {
		    	result.append(";");
		    }
		    
		    result.append("\n");
		}
		for (int i = 0; i < cursorEntrys.size(); i++) 
		{
		    CursorEntry entry = (CursorEntry) cursorEntrys.get(i);
		    TableRow row = (TableRow) entry.getRow();
		    if (row == null) 
			{
		        row = createTableRow_impl(entry.getObject());
		        if (isSelectable())
				{
		            row.setSelectable(true);
		        }
		    }
		    
		    ArrayList data = getTableRowUIObjectsAccordingToColumnSequence(row);
		    
		    int n = 0;
		    // n++ compares the old value before incrementing; with width 3, n values 0, 1 and 2
		    // pass and the fourth test fails, so at most width cells are written.
		    for (int j = skippedColumns; j < data.size() && n++ < width; j++)
			{
				appendCSVData(getColumnData(data.get(j)), result);
		        result.append(";");
		    }
		    result.append("\n");
		}
		// getBytes without an argument encodes with the platform's default charset.
		return result.toString().getBytes();
    }

    /**
     * Quotes a value only when it contains ';', and then doubles each embedded double quote.
     * Example: a;"b" becomes "a;""b""", while a value with quotes but no semicolon is written
     * unchanged.
     */
    private static void appendCSVData(String value, StringBuffer sb)
    {
		if (value.indexOf(";") != -1)
		{
			sb.append('\"');
			if (value.indexOf("\"") != -1)
			{
				// The -1 limit keeps trailing empty pieces, so a quote at the end of the value is
				// still doubled.
				String[] split = value.split("\"", -1);
				for (int i = 0; i < split.length; i++)
				{
					sb.append(split[i]);
					if (i != split.length - 1)
					{
						sb.append("\"\"");
					}
				}
			}
			else
			{
				sb.append(value);
			}
			sb.append('\"');
		}
		else
		{
			sb.append(value);
		}
	}

	public byte[] getCurrentPageAsPDF(String title) throws Exception
	{
		return getPDF(true, false, cursor.getContentsCurrentPage(), title, null);
	}

	public byte[] getCurrentPageAsPDF(boolean includeHeader, boolean includeSelect, String title) throws Exception
	{
		return getPDF(includeHeader, includeSelect, cursor.getContentsCurrentPage(), title, null);
	}

    public byte[] getPDF(String title) throws Exception
	{
		return getPDF(true, false, true, true, title, null);
	}

	public byte[] getPDF(boolean includeHeader, boolean includeSelect, boolean fromStart, boolean toEnd, String title, String selectionStringForDisplay) throws Exception
	{
    	return getPDF(includeHeader, includeSelect, getCursorContents(fromStart, toEnd), title, selectionStringForDisplay);
	}

	/**
	 * Builds the column alignments, widths and labels from the header fields, then streams the
	 * rows to PDFListing through a DataModel. Unlike the grid and CSV exports, it appends the
	 * getTableRowAsLast row after the entries.
	 */
	private byte[] getPDF(boolean includeHeader, boolean includeSelect, ArrayList cursorEntrys, String title, String selectionStringForDisplay) throws Exception
	{
		ArrayList headerFieldList = getTableHeaderFieldsAccordingToColumnSequence();
		TableHeaderField[] headerFields = (TableHeaderField[]) headerFieldList.toArray(new TableHeaderField[headerFieldList.size()]);
		
		int skippedColumns = !includeSelect && isSelectable() ? 1 : 0;
		int numberOfColumns = headerFields.length - skippedColumns;
		int[] columnWidths = new int[numberOfColumns];
		String[] headerLabels = includeHeader ? new String[numberOfColumns] : null;
		int[] columnAlignments = new int[numberOfColumns];
		
		for (int i = skippedColumns; i < headerFields.length; i++)
		{
			String type = headerFields[i].getType();
			// alignment: booleans centred, numbers and dates right, text left
			if("boolean".equals(type)) columnAlignments[i-skippedColumns] = PDFListing.ALIGN_CENTER;
			else if("number".equals(type) || "decimal".equals(type)) columnAlignments[i-skippedColumns] = PDFListing.ALIGN_RIGHT;
			else if("date".equals(type) || "time".equals(type) || "timestamp".equals(type)) columnAlignments[i-skippedColumns] = PDFListing.ALIGN_RIGHT;
			else columnAlignments[i-skippedColumns] = PDFListing.ALIGN_LEFT;
				
			String width = headerFields[i].getLength();
			// A width that is missing or not an integer falls back to 70; for example "abc" gives
			// 70.
			try { columnWidths[i - skippedColumns] = width == null ? 70 : Integer.parseInt(width); } catch (Exception e) { columnWidths[i - skippedColumns] = 70; }
			if(headerLabels != null) headerLabels[i - skippedColumns] = getHeader(headerFields[i]);
		}

		final ArrayList entrys = cursorEntrys;
		DataModel model = new DataModel()
		{
			// Starts at -1 so that the first ++row in nextRow selects entry 0.
			int row = -1;
			ArrayList data;
			boolean totalRowDone = false;

			// Yields the entries in order, then the extra last row once if there is one;
			// getColumnValue reads data, so it relies on nextRow having returned true first.
			public boolean nextRow() throws Exception
			{
				if (++row < entrys.size()) 
				{
					CursorEntry entry = (CursorEntry) entrys.get(row);
					// This local TableRow shadows the int counter; only the ++row in the condition
					// changes the counter.
					TableRow row = (TableRow) entry.getRow();
					if (row == null)
					{
						row = createTableRow_impl(entry.getObject());
						if (isSelectable())
						{
							row.setSelectable(true);
						}
					}
					data = getTableRowUIObjectsAccordingToColumnSequence(row);
					return true;
				}
				TableRow row = getTableRowAsLast();
				// totalRowDone stops the extra row from being returned on every call after the
				// entries run out.
				if(row != null && !totalRowDone)
				{
					data = getTableRowUIObjectsAccordingToColumnSequence(row);
					totalRowDone = true;
					return true;
				}
				return false;
			}

			public Object getColumnValue(int i)
			{
				// The column index is shifted by skippedColumns so that it lines up with
				// headerLabels when the select column is dropped.
				Object item = data.get(i + skippedColumns);
				if (item instanceof Field)
				{
					Field field = ((Field) item);
					// A boolean Field is turned into a Boolean from its text, which is true only
					// when the text is exactly "true".
					if ("boolean".equals(field.getType())) return "true".equals(field.getValue()) ? Boolean.TRUE : Boolean.FALSE;
					return ((Field) item).getValue();
				}
				if (item instanceof CheckBox)
				{
					return ((CheckBox) item).isChecked();
				}
				if (item instanceof UIObject)
				{
					return ((UIObject) item).getLabel();
				}
				return String.valueOf(item);
			}

		};
		PDFListing listing = new PDFListing(numberOfColumns, model, headerLabels, columnWidths, columnAlignments);
		listing.setTitle(title);
		listing.setSelectionString(selectionStringForDisplay);
		return listing.getPDF();
	}

	/**
	 * The order of steps matters: page size first, then removal of old children, header, page
	 * correction, rows, and finally the navigation actions.
	 */
	protected void buildTable() throws Exception
    {
        if(!settingsRetrieved && getName() != null && ESPSessionContext.getSettingsStore() != null && getCursor() instanceof AbstractCursor)
        {
        	// The page size saved under prefix plus name (key "NR") by the number-of-rows dialog
        	// is restored here; a non-numeric saved value makes parseInt throw.
        	String settings = ESPSessionContext.getSettingsStore().getValue(prefix + getName(), "NR");
        	if(settings != null && settings.length() > 0)
        	{
	        	((AbstractCursor)cursor).setPageSize(Integer.parseInt(settings));
        	}
        	settingsRetrieved = true;
        }
        
        removeAllChildUIObjects();
        even = false;
        // removeAllChildUIObjects also removed the context menu, so it is attached again.
        if (_menu != null) super.setContextMenu(_menu);
        if (_header == null) _header = getTableHeader();
        setTableHeader(_header);
        
        // If the current page has nothing left, for example after its last object was removed, the
        // previous page is shown instead.
        if(!cursor.currentPageHasMoreObjects() &&  cursor.hasPreviousPage())
        {
            cursor.setPointerToStartPage(cursor.getPreviousPageNumber().intValue());
        }
        
        TableRow tableRow;
        tableRow = getTableRowForFirst();
        if(tableRow != null) add(tableRow);
        while (cursor.currentPageHasMoreObjects())
        {
            // nextEntry moves the pointer first, because getTableRow works on cursor.getEntry(),
            // the entry just reached.
            Object object = cursor.nextEntry().getObject();
            tableRow = getTableRow(object);
            add(tableRow);
        }

        tableRow = getTableRowAsLast();
        if(tableRow != null) add(tableRow);
        
        // Disabled placeholders are added when there is no page in that direction.
        if (cursor.hasNextPage())
        {
            addNavNext(new NextAction());
        }
        else 
        {
            addNavNextDisabled(new Action());
        }
        if (cursor.hasPreviousPage()) 
        {
            addNavPrev(new PreviousAction());
        }    
        else 
        {
            addNavPrevDisabled(new Action());
        }
    }

	/**
	 * Hook for a fixed row rendered before the page rows; the default adds none.
	 */
	public TableRow getTableRowForFirst()
	{
		return null;
	}

	/**
	 * Hook for a fixed row rendered after the page rows and also appended to the PDF; the default
	 * adds none.
	 */
	public TableRow getTableRowAsLast()
	{
		return null;
	}

	/**
	 * Walks the cursor to the first page, the last page, or both, then returns to the starting
	 * page and returns the cursor's contents. With neither flag set, the contents are returned
	 * without moving.
	 */
	private ArrayList getCursorContents(boolean fromStart, boolean toEnd) throws Exception
	{
		if (fromStart || toEnd) 
		{
		    int page = cursor.getCurrentPageNumber().intValue();
            // The budget is shared by both walks and checked before each move: from 250, the 250th
            // move takes it to 0 and throws, so at most 249 page moves are allowed.
            int count = 250;
			int initialLoadFactor = 0;
			if(cursor instanceof ODBCursor)
			{
				// The ODBCursor load factor is raised to page size times 250 for the walk (500 for
				// a page size of 2) and restored in the finally block, even when the walk throws.
				initialLoadFactor = ((ODBCursor)cursor).getLoadFactor();
			    ((ODBCursor)cursor).setLoadFactor(((ODBCursor)cursor).getPageSize() * count);
			}
			try
			{
		    if (fromStart) 
			{
		        while (cursor.hasPreviousPage()) 
				{
                    if(--count <= 0) throw new UserMessageException("msg-selection-to-large");
		            cursor.setPointerToStartPage(cursor.getPreviousPageNumber().intValue());
		        }
		    }
		    if (toEnd) 
			{
		        while (cursor.hasNextPage())
				{
                    if(--count <= 0) throw new UserMessageException("msg-selection-to-large");
		            cursor.setPointerToStartPage(cursor.getNextPageNumber().intValue());
		        }
		    }
			}
			finally
			{
			if(cursor instanceof ODBCursor)
			{
			    ((ODBCursor)cursor).setLoadFactor(initialLoadFactor);
			}
			
		    // The pointer is put back on the original page even if the walk failed.
		    cursor.setPointerToStartPage(page);
			}
		}
		return cursor.getContents();
	}

    /**
     * Uses the first non-null of label, language code and name, and falls back to an empty string.
     */
    private final String getHeader(TableHeaderField header) 
    {
        String value = header.getLabel();
        if (value == null) 
		{
           value = header.getLanguageCode();
        }
        if (value == null) 
		{
            value = header.getName();
        }
        if (value == null) 
		{
            value = "";
        }
        return value;
    }

    /**
     * Export supports only Field, Label, CheckBox and OutputAction cells; any other cell type in a
     * row makes every export throw.
     */
    private final String getColumnData(Object data) throws Exception
	{
		String value;
        if (data instanceof Field) 
		{
            value = ((Field) data).getValue();
        } 
		else if (data instanceof Label) 
        {
            value = ((Label) data).getLabel();
        } 
		else if (data instanceof CheckBox)
        {
            value = String.valueOf(((CheckBox) data).isChecked());
        } 
		else if (data instanceof OutputAction) 
		{
			value = ((OutputAction) data).getLabel();
		} 
		else 
		{
			throw new RuntimeException("Unknown TableRow data type: " + data.getClass().getName());
		}
		return value;
	}

    /**
     * Must be called right after cursor.nextEntry(), since it reads and writes the current entry.
     * It tries the row cached on the entry, then a stored entry with the same key, and otherwise
     * creates a new row.
     */
    private TableRow getTableRow(Object object) throws Exception
	{
        TableRow tableRow = (TableRow) cursor.getEntry().getRow();
        if (tableRow == null) 
		{
            CursorEntry entry = getStoredEntry(object);
            if (entry != null) 
			{
                // The stored entry replaces the cursor's current entry, so its row and selection
                // come back.
                cursor.setEntry(entry);
                tableRow = (TableRow) entry.getRow();
            }
        }
        if (tableRow != null) 
		{
            tableRow = preprocesRestoreRowFromMemory(object, tableRow);
        } 
		else {
            tableRow = createTableRow_impl(object);
            if (tableRow != null) 
		    {
                tableRow.setObject(object);
            }
        }
        if (tableRow != null) 
	    {
            // Caching the row on the entry lets a later visit to this page reuse it, and keeps its
            // selection.
            cursor.getEntry().setRow(tableRow);
        }
        return tableRow;
    }

    /**
     * The first call copies every entry, including those without rows. Later calls drop row-less
     * entries and replace stored entries that have the same key. Example: stored [A1, B1] plus new
     * [A2 with row, C2 without] gives [B1, A2].
     */
    protected final void addContents(ArrayList contents) 
    {
        if (storedEntrys == null) 
	    {
            storedEntrys = new ArrayList(contents);
        } 
		else 
		{
            ArrayList newEntrys = new ArrayList(contents);
            for (int x = 0; x < newEntrys.size(); x++) 
			{
                CursorEntry newEntry = (CursorEntry) newEntrys.get(x);
                if (newEntry.getRow() == null) 
				{
                    newEntrys.remove(x--);
                } 
				else 
				{
                    for (int y = 0; y < storedEntrys.size(); y++) 
				    {
                        CursorEntry storedEntry = (CursorEntry) storedEntrys.get(y);
                        if (hasSameKey(newEntry.getObject(), storedEntry.getObject())) 
			            {
                            storedEntrys.remove(y--);
                        }
                    }

                }
            }

            storedEntrys.addAll(newEntrys);
        }
    }

    /**
     * Removes the match, so each stored entry is reattached to at most one cursor entry.
     */
    private CursorEntry getStoredEntry(Object object)
	{
        if (storedEntrys == null) 
		{
            return null;
        }
        for (int x = 0; x < storedEntrys.size(); x++) 
		{
            CursorEntry storedEntry = (CursorEntry) storedEntrys.get(x);
            if (hasSameKey(storedEntry.getObject(), object))
			{
                storedEntrys.remove(x);
                return storedEntry;
            }
        }
        return null;
    }

    /**
     * Drops the cached header so that the next buildTable asks getTableHeader again.
     */
    protected void resetHeader() throws Exception 
    {
        this._header = null;
        super.resetHeader();
    }

    /**
     * In single-select mode, before paging: if exactly one row is selected, the no-argument
     * unSelect is called and that row is remembered; otherwise a remembered row is selected again.
     */
    private class NextAction extends Action 
	{
		private static final long serialVersionUID = 1736164609407921570L;

		public NextAction()
        {
            setAdapter("Dummy");
            setMethod("dummy");
        }

        public boolean execute(DataObject dataObj) throws Exception
		{
            if (AbstractTable.this.isSelectable() && !AbstractTable.this.getMultipleSelect())
			{
                ArrayList rows = AbstractTable.this.getSelectedRows();
                if (rows.size() == 1) 
				{
                    AbstractTable.this.unSelect();
                    AbstractTable.this.singleSelectedRow = (TableRow) rows.get(0);
                } 
				else if (AbstractTable.this.singleSelectedRow != null) 
				{
                    AbstractTable.this.singleSelectedRow.setSelected(true);
                }
            }
            AbstractTable.this.nextPage();
            return true;
        }
    }

    /**
     * Same selection handling as NextAction, then moves back one page.
     */
    private class PreviousAction extends Action 
    {
		private static final long serialVersionUID = 1684161387038009060L;

		public PreviousAction() 
		{
            setAdapter("Dummy");
            setMethod("dummy");
        }

        public boolean execute(DataObject dataObj) throws Exception 
		{
            if (AbstractTable.this.isSelectable() && !AbstractTable.this.getMultipleSelect()) 
			{
                ArrayList rows = AbstractTable.this.getSelectedRows();
                if (rows.size() == 1) 
				{
                    AbstractTable.this.unSelect();
                    AbstractTable.this.singleSelectedRow = (TableRow) rows.get(0);
                }
                else if (AbstractTable.this.singleSelectedRow != null)
				{
                    AbstractTable.this.singleSelectedRow.setSelected(true);
                }
            }
            AbstractTable.this.previousPage();
            return true;
        }
    }

    /**
     * Affects only rows created afterwards through createTableRow_impl; rows that already exist
     * keep their state.
     */
    public void setSelectedObject(Object[] obj)
	{
        this.selectedObjects = obj;
    }

   	/**
   	 * Adds items only after the inherited menus are initialised and only for an AbstractCursor.
   	 * Select-all needs multi-select mode; the number-of-rows item needs a name and a settings
   	 * store, because the chosen size is saved under prefix plus name.
   	 */
   	protected void appendTableSettingsContextActions(ContextMenu contextMenu) throws Exception
	{
		super.appendTableSettingsContextActions(contextMenu);

		if(!initializedContextMenus || !(getCursor() instanceof AbstractCursor))
		{
			return;
		}

		if (isSelectable())
		{
			if(addSelectAllRowsContextMenuItem && !isSingleSelect())
			{
				if(contextMenu.getAction(SELECT_ALL, false) == null)
				{
					contextMenu.addContextMenuItem(0, getSelectAllContextAction());
				}
			}
			if(addUnSelectAllRowsContextMenuItem)
			{
				if(contextMenu.getAction(SELECT_NONE, false) == null)
				{
					contextMenu.addContextMenuItem(1, getSelectNoneContextAction());
				}
			}
		}
		// The number-of-rows item goes between two separators at positions 3 to 5.
		if(addNumberOfRowsContextMenuItem && contextMenu.getAction(NUMBER_OF_ROWS, false) == null && getName() != null && ESPSessionContext.getSettingsStore() != null)
		{
			contextMenu.addContextMenuItem(3, new Separator());
			contextMenu.addContextMenuItem(4, getContextActionForNumberOfRows());
			contextMenu.addContextMenuItem(5, new Separator());
		}
	}


    /**
     * Builds a menu item that runs refresh.
     */
    private ContextAction getRefreshTableContextAction() throws Exception
    {
    	ContextAction menuItem = (ContextAction) 
    	new ContextAction(REFRESH, 2)
		{
    		private static final long serialVersionUID = 1483489082474621185L;

			public boolean execute(DataObject dataObject) throws Exception
			{
				AbstractTable.this.refresh();
				return true;
			}
		}.setIcon("table_refresh.png");
		return menuItem;
    }
    
	private ContextAction getSelectNoneContextAction() throws Exception
	{
		ContextAction menuItem = (ContextAction) 
		new ContextAction(SELECT_NONE, 2)
		{
			private static final long serialVersionUID = 1483489082474621184L;

			public boolean execute(DataObject dataObject) throws Exception
			{
				AbstractTable.this.unselectAllRows();
				return true;
            }
		}.setIcon("arrow_undo.png");
		return menuItem;
	}

	private ContextAction getSelectAllContextAction() throws Exception
	{
		ContextAction menuItem = (ContextAction) 
		new ContextAction(SELECT_ALL, 2)
		{
			private static final long serialVersionUID = 1483489082474621183L;

			public boolean execute(DataObject dataObject) throws Exception
			{
				AbstractTable.this.selectAllRows();
				return true;
			}
		}.setIcon("table_multiple.png");
		return menuItem;
	}

	private ContextAction getContextActionForNumberOfRows() throws Exception
	{
		ContextAction menuItem = (ContextAction) 
		new ContextAction(NUMBER_OF_ROWS, 2)
		{
			private static final long serialVersionUID = 1L;
			public boolean execute(DataObject dataObject) throws Exception
			{
	    		dataObject.addUIObject(getNumberOfRowsWindow());
	    	    return true;
		    }
	    }.setIcon("table.png");
		return menuItem;
	}
	
	/**
	 * The dialog edits the page size with a mandatory number field that must be at least 1 and at
	 * most maxRows when maxRows is positive.
	 */
	private UIObject getNumberOfRowsWindow() throws Exception
	{
    	Window window = new Window();
    	window.setLabel("");

    	Panel panel = new Panel();
    	
    	final AbstractCursor cursor = (AbstractCursor)getCursor();
    	final NumberField field = new NumberField(NUMBER_OF_ROWS, cursor.getPageSize(), 3);
		field.setMandatory(true);
		field.setMinValue(1L, false);
		field.setHelpId(null);
		if(maxRows > 0) field.setMaxValue(maxRows, true);
    	panel.addUIObject(field);
    	window.add(panel);

    	FloatBar bar = new FloatBar();
    	bar.addAction(new Action("ok")
    	{
			private static final long serialVersionUID = 1L;

			public boolean execute(DataObject dataObject) throws Exception
			{
		    	// Only a changed size is saved, under the key buildTable reads, and applied; the
		    	// page is then reloaded. Both buttons close the window.
		    	if(field.getIntValue() != cursor.getPageSize())
		    	{
	    	    	ESPSessionContext.getSettingsStore().setValue(field.getValue(), AbstractTable.this.prefix + AbstractTable.this.getName(), "NR");
	    	    	cursor.setPageSize(field.getIntValue());
	    	    	
	    	    	AbstractTable.this.reloadPage();
		    	}
	    	    window.closeWindow(dataObject);
		    	return true;
			}
    	}.setDefault(true).setValidationEnabled(true));
    	bar.addAction(new Action("cancel")
    	{
			private static final long serialVersionUID = 1L;

			public boolean execute(DataObject dataObject) throws Exception
			{
	    	    window.closeWindow(dataObject);
		    	return true;
			}
    	});
    	window.addUIObject(bar);
		return window;
	}
	
	/**
	 * maxRows bounds the dialog only; getCursorContents uses its own fixed budget.
	 */
	public int getMaxRows()
	{
		return maxRows;
	}

	public void setMaxRows(int maxRows)
	{
		this.maxRows = maxRows;
	}

	public void setAddSelectAllRowsContextMenuItem(boolean addSelectAllRowsContextMenuItem)
	{
		this.addSelectAllRowsContextMenuItem = addSelectAllRowsContextMenuItem;
	}

	public void setAddUnSelectAllRowsContextMenuItem(boolean addUnSelectAllRowsContextMenuItem)
	{
		this.addUnSelectAllRowsContextMenuItem = addUnSelectAllRowsContextMenuItem;
	}

	public void setAddNumberOfRowsContextMenuItem(boolean addNumberOfRowsContextMenuItem)
	{
		this.addNumberOfRowsContextMenuItem = addNumberOfRowsContextMenuItem;
	}

	/**
	 * The page number is read before clear, and the pointer is set back to it after clear, so the
	 * same page is shown again with freshly loaded content.
	 */
	public void refresh() throws Exception
	{
		int currentPage = getCursor().getCurrentPageNumber().intValue();
		clear();
		getCursor().setPointerToStartPage(currentPage);
		reloadPage();
	}

	/**
	 * With the inherited select-all state switched on by selectAll(), setFirstPage and setLastPage
	 * render every page, so rows are built for all entries. The pointer then returns to the
	 * original page, which is rendered again before undoSelectAll.
	 */
	protected void selectAllRows() throws Exception
	{
		int currentPageNumber = getCursor().getCurrentPageNumber().intValue();
		selectAll();
		setFirstPage();
		setLastPage();
		getCursor().setPointerToStartPage(currentPageNumber);
		reloadPage();
		undoSelectAll();
	}

 	/**
 	 * Clears the selection on rows from both the cursor and the stored entries, then renders the
 	 * current page again.
 	 */
 	protected void unselectAllRows() throws Exception
 	{
		undoSelections();
		reloadPage();
	}

}
