package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.TranslationHelper;
import nl.quarara.jeelog.Log;
import nl.quarara.vegas.SettingsStore;

/**
 * A Table displays a set of rows and columns.
 * <br>Components:<ul>
 * <li>TableHeader
 * <li>TableRow(s)
 * </ul>
 * <p>
 * The Table can be configured for (multiple) row selection with <code>setSelectable</code>,
 * <code>setSingleSelectable</code> or <code>setMultipleSelectable</code>; a selection column
 * is then added to the table header.
 * <p>
 * Navigation actions are added with <code>addNavNext</code> and <code>addNavPrev</code> and
 * can be fetched with <code>getNavNext()</code> and <code>getNavPrev()</code>.
 */
public class Table extends UIObject {

	private static final long serialVersionUID = 1987289402696138607L;

	/** Name of the selection column. Used to achieve multiple element selection */
	public static final String SELECT_COLUMN = "selectColumn";

	protected static final String tag = "table";

	//Attributes for table
	/** If <code>true</code> more than 1 row can be selected*/
	public static final String ATTRIBUTE_MULTIPLE_SELECT = "multiple_select";

	public static final String ATTRIBUTE_SELECTABLE = "selectable";

	/** Forces the browser to resize columns to the specied column size. */
	public static final String ATTRIBUTE_FORCE_COLUMN_RESIZE = "forceColResize";
	public static final String ATTRIBUTE_SCROLL_LEFT = "scrollLeft";
	public static final String ATTRIBUTE_SCROLL_TOP = "scrollTop";
	private static final String ATTRIBUTE_HIDE_TABLE_HEADER = "hide-table-header";

	/**
	 * Hidden placeholder used to pad rows that have no selection checkbox of their own.
	 */
	private CheckBox dummySelectionField = new CheckBox();

	//Actions
	/** The <code>Action</code> which can navigate to the next part of a paged set of data */
	public static final String NAV_NEXT = "NavNext";
	/** Sigals that is not possible to use a Next Navigation action at this point */
	public static final String NAV_NEXT_DISABLED = "NavNextDisabled";
	/** The <code>Action</code> which can navigate to the previous part of a paged set of data */
	public static final String NAV_PREV = "NavPrev";
	/** Sigals that is not possible to use a Prev Navigation action at this point */
	public static final String NAV_PREV_DISABLED = "NavPrevDisabled";

	//Auto Resize
	public static final String ATTRIBUTE_AUTO_RESIZE = "auto_resize";
	public static final int AUTO_RESIZE_OFF = 0;
	public static final int AUTO_RESIZE_NEXT_COLUMN = 1;
	public static final int AUTO_RESIZE_SUBSEQUENT_COLUMNS = 2;
	public static final int AUTO_RESIZE_LAST_COLUMN = 3;
	public static final int AUTO_RESIZE_ALL_COLUMNS = 4;

	public static final String ATTRIBUTE_TABLE_WIDTH = "tableWidth";
	public static final String ATTRIBUTE_TABLE_HEIGHT = "tableHeigth";
	/** Table width at 'screen design'.   */
	public static final String ATTRIBUTE_ORG_TABLE_WIDTH = "currentTableWidth";
	/** Table height at 'screen design'.  */
	public static final String ATTRIBUTE_ORG_TABLE_HEIGHT = "currentTableHeight";
	private static final String SAVE_CURRENT_TABLE_SETTINGS = "save-current-table-settings";
	private static final String RESTORE_DEFAULT_TABLE_SETTINGS = "restore-default-table-settings";
	private static final String COLUMN_SELECTION = "column-selection";

	private static final String ATTRIBUTE_ACTIVE_ROW_ID = "active-row-id";

	protected boolean selectAll;
	protected boolean initializedContextMenus;
	private Action selectionFieldAction;
	private String selectColumnLabel = " ";
	private Action navNext;
	private Action navPrev;

	protected boolean even = false;
	private boolean headerInitialised;
	//Decides whether the table must use the context of the user and/or application.
	protected Boolean ignoreContext;
	protected String[] columnsToDisplay;
	protected String[] orgNamesOfColumnsToDisplay;
	private ColumnSelectionHelper columnSelectionHelper = null;
	/** Name of the filter. Used to build the keys for storing the table settings. */
	protected String filterName = null;
	protected String prefix = "";
	private String defaultSettings;


	/**
	 * Creates new Table
	 */
	public Table() {
		// The other constructors leave these attributes unset, which the getters also read as
		// false.
		dummySelectionField.setHidden(true);
		setAttribute(ATTRIBUTE_MULTIPLE_SELECT, String.valueOf(false));
		setAttribute(ATTRIBUTE_SELECTABLE, String.valueOf(false));
	}

	/**
	 * Creates new Table
	 * @param label - the label of this object
	 */
	public Table(String label) {
		super(label);
		dummySelectionField.setHidden(true);
	}

	/**
	 * Creates new Table
	 * @param label - the label of this object
	 * @param type - the type of this object
	 */
	public Table(String label, String type) {
		super(label, type);
		dummySelectionField.setHidden(true);
	}

	/**
	 * Creates new Table
	 * @param label - the label of this object
	 * @param type - the type of this object
	 * @param name - the name of this object
	 */
	public Table(String label, String type, String name) {
		super(label, type, name);
		dummySelectionField.setHidden(true);
	}

	/**
	 * Sets the TableHeader
	 * @param newHeader - TableHeader
	 */
	public void setTableHeader(TableHeader newHeader) {

		// The selection column is added only once, as the first header field with width 22. The
		// selection field action is taken at this moment, so setSelectionFieldAction must come
		// before setTableHeader.
		if (isSelectable()) {
			if (newHeader.getUIOBjectByName(TableHeaderField.class, SELECT_COLUMN) == null) {
				TableHeaderField selectionFieldHeader = new TableHeaderField(selectColumnLabel, "boolean", 22);
				selectionFieldHeader.setName(SELECT_COLUMN);
				newHeader.addAsFirst(selectionFieldHeader);
				if (selectionFieldAction != null)
					selectionFieldHeader.setAction(selectionFieldAction);
			}
		}

		// User settings are applied to the header before it becomes a child of this table.
		setUserSetting(newHeader);

		setUIObject(newHeader, true, false);
	}

	/**
	 * @param hideTableHeader - if <code>true</code> table header will be hidden
	 */
	public void setHideTableHeader(boolean hideTableHeader) {
		setAttribute(ATTRIBUTE_HIDE_TABLE_HEADER, String.valueOf(hideTableHeader));
	}//setHideTableHeader()

	/**
	 * Returns the tableHeader of this Table
	 * @return TableHeader - tableHeader where the table derives its table header from
	 */
	public TableHeader getHeader() {
		return (TableHeader) getFirstChildWithTag("table-header");
	}

	/**
	 * Returns <code>true</code> if the table header will be hidden
	 */
	public boolean getHideTableHeader() {
		return "true".equals(getAttribute(ATTRIBUTE_HIDE_TABLE_HEADER));
	}//getHideTableHeader()

	/**
	 * Sets a Table to multiple select (selectable = true). If <code>false</code> a subsequent
	 * TableRow added can be selected as the 1 and only selected row. If <code>true</code> multiple
	 * rows can be selected. Use <code>getSelectedRows()</code> together with this option to fetch
	 * selected rows.
	 * @param multiSelect - allows multiple selection of rows
	 */
	public void setMultipleSelect(boolean multiSelect) {
		setSelectable(true);
		setAttribute(ATTRIBUTE_MULTIPLE_SELECT, String.valueOf(multiSelect));
	}

	/**
	 * Returns <code>true</code> if the Table allows multiple selection of rows
	 */
	public boolean getMultipleSelect() {
		return "true".equals(getAttribute(ATTRIBUTE_MULTIPLE_SELECT));
	}

	/***
	 * Adds a row to the table
	 */
	public void add(TableRow row) {
		// Rows alternate between even and odd in the order they are added. Clearing the table does
		// not reset this.
		row.setAttribute("even", even ? "true" : "false");
		even = !even;

		addUIObject(row);
		// selectAll only affects rows added after it is set; rows already present are not changed.
		if (isSelectable() && selectAll)
			row.setSelected(true);
	}

	protected void clearTable() {
		removeAllChildUIObjects();
	}


	/**
	 * Returns all rows of the Table.
	 * @return - a list containing all rows added to the Table
	 */
	public ArrayList getRows() {
		return getUIObjects(TableRow.class, false);
	}

	/**
	 * Sets the selectable property of a table. If true, the browser will add a column with checkboxes at the beginning of the table. Setting this property before rows are added is necesarry.
	 * @param selectable
	 * <br> <code>true</code> denotes that the rows of the Table can be selectable
	 */
	public void setSelectable(boolean selectable) {
		// The selectable flag changes only while the table has no rows and no header; later calls
		// are ignored. Every selection setter goes through here, so configure selection before
		// adding the header or rows.
		if (getRows().size() == 0) {
			if (getUIObjects(TableHeader.class, false).size() == 0) {
				setAttribute(ATTRIBUTE_SELECTABLE, String.valueOf(selectable));
			}
		}
	}

	/**
	 * Returns whether this table is selectable.
	 * @return Returns <code>true</code> if the table is selectable
	 */
	public boolean isSelectable() {
		return "true".equals(getAttribute(ATTRIBUTE_SELECTABLE));
	}


	/**
	 * Convenience method, short for setMultipleSelect negated.
	 * @param _single - Specifies whether the Table can have at most one row selected. 
	 */
	public void setSingleSelect(boolean _single) {
		setSelectable(true);
		// setMultipleSelect(false) is overwritten on the next line; the result is multiple select
		// exactly when _single is false.
		setMultipleSelect(false);
		setAttribute(ATTRIBUTE_MULTIPLE_SELECT, String.valueOf(!_single));
	}

	/**
	 * Returns whether this table is single selectable.
	 * @return Returns <code>true</code> if table is single selectable.
	 */
	public boolean isSingleSelect() {
		return !getMultipleSelect();
	}

	/**
	 * Convenience method - shorthand method for setSingleSelect(true)
	 */
	public void setSingleSelectable() {
		setSelectable(true);
		setMultipleSelect(false);
	}

	/**
	 * Convenience method - shorthand method for setMultipleSelect(true)
	 */
	public void setMultipleSelectable() {
		setSelectable(true);
		setMultipleSelect(true);
	}

	/**
	 * Returns all rows which are selected and
	 * descend from this Table
	 * @return - a list containing all selected rows
	 */
	public ArrayList getSelectedRows() throws Exception {
		return getRows(true);
	}

	/**
	 * Returns all rows which are selected or focused and
	 * descend from this Table
	 * @return - a list containing all selected or focused rows
	 */
	public ArrayList getSelectedRowsIncludingActiveRow() throws Exception {
		return getRows(true, true);
	}

	/**
	 * Returns all rows, focused or not, which have the given selected state and descend from this Table
	 * @param selected
	 * <br> the selected state of the rows to return:<br>
	 * For example: If true is given, all selected rows will be returned.
	 * If false is given, all not selected rows will be returned
	 * @return - a list containing all rows
	 */
	public ArrayList getRows(boolean selected) throws Exception {
		return getRows(selected, false);
	}

	/**
	 * Returns all rows which have equivalent selected state as given in the parameter and
	 * descend from this Table
	 * <li>If true is given as the selected param, all selected rows will be returned. <li>
	 * if false is given as the selected param, all not selected rows will be returned
	 * @param selected - the selected state of the rows to return:<br>.
	 * @return - a list containing all rows
	 */
	public ArrayList getRows(boolean selected, boolean active) throws Exception {

		// Asking for selected rows on a non-selectable table throws; asking for unselected rows is
		// allowed.
		if (!isSelectable() && selected)
			throw new UserMessageException("msg-table-is-not-selectable!");

		ArrayList rows = getRows();
		ArrayList selectedRows = new ArrayList();

		String activeRowId = getActiveRowId();

		boolean allowMultipleSelect = getMultipleSelect();

		for (int i = 0; i < rows.size(); i++) {
			TableRow row = (TableRow) rows.get(i);
			// With active set, the row whose id equals the active row id is included whatever its
			// selected state.
			if ((row.isSelected() == selected) || (active && (row.getId().equals(activeRowId)))) {
				selectedRows.add(row);
				// In single select mode the first matching row is returned, so at most one row is
				// in the list.
				if (!allowMultipleSelect && selected)
					return selectedRows;
			}
		}

		return selectedRows;
	}

	/**
	 * Add an Action to this table.
	 * @param action
	 */
	public void addAction(Action action) {
		addUIObject(action);
	}

	/**
	 * Marks all rows belonging to the Table as unselected
	 */
	public void unSelect() throws Exception {
		selectAll = false;
		ArrayList rows = getRows();
		for (int i = 0; i < rows.size(); i++) {
			TableRow row = (TableRow) rows.get(i);
			row.setSelected(false);
		}
	}

	/**
	 * Selects all the underlying rows of the Table component.
	 */
	public void selectAll() throws Exception {
		// Sets only the flag that add() reads.
		selectAll = true;
	}

	/** Undo selectAll of all underlying rows.*/
	public void undoSelectAll() throws Exception {
		selectAll = false;
	}

	/**
	 * Add a NAV_NEXT Action to the Table. The NavNext Action is a navigtion button
	 * which makes it possible to load the next set of data in a table
	 */
	public void addNavNext(Action action) {
		action.setType(NAV_NEXT);
		action.setLabel("next");
		action.setRemoveScreenMessagesOnExecution(false);
		this.navNext = action;
		addUIObject(action);
	}

	/**
	 * Add a NAV_PREV Action to a Table. The NavPrev Action is a navigtion button
	 * which makes it possible to load the previous set of data in a table
	 */
	public void addNavPrev(Action action) {
		action.setType(NAV_PREV);
		action.setLabel("previous");
		action.setRemoveScreenMessagesOnExecution(false);
		this.navPrev = action;
		addUIObject(action);
	}

	/**
	 * Adds a NAV_NEXT Action which is disabled
	 */
	public void addNavNextDisabled(Action action) {
		action.setType(NAV_NEXT_DISABLED);
		action.setLabel("next");

		this.navNext = action;
		addUIObject(action);
	}

	/**
	 * Adds a NAV_PREV Action which is disabled
	 */
	public void addNavPrevDisabled(Action action) {
		action.setType(NAV_PREV_DISABLED);
		action.setLabel("previous");

		this.navPrev = action;
		addUIObject(action);
	}

	/**
	 * Returns the NAV_NEXT action to the Table. The NavNext Action is a navigtion 
	 * button which makes it possible to load the next set of data in a table
	 */
	public Action getNavNext() {
		return navNext;
	}

	/**
	 * Returns the NAV_Prev action to the Table. The NavPrev Action is a navigtion 
	 * button which makes it possible to load the previous set of data in a table
	 */
	public Action getNavPrev() {
		return navPrev;
	}

	/** Returns the tag of this UIOBject.
	 * @see UIObject#getTag()*/
	public String getTag() {
		return Table.tag;
	}

	/**
	 * Adds an image to the Table
	 * @param img - Specififes an object of kind Image
	 */
	public void addImage(Image img) {
		addUIObject(img);
	}

	/**
	 * Specifies the action of the header field of the selection column. The action
	 * is set on that header field when the table header is set on a selectable table.
	 * @param action - the action for the header of the selection column
	 */
	public void setSelectionFieldAction(Action action) {
		this.selectionFieldAction = action;
	}

	/**
	 * Sets the width of the table. The width is also kept as the original width,
	 * which is used when the default table settings are restored.
	 * @param width - The width of the table
	 */
	public void setWidth(int width) {
		setAttribute(ATTRIBUTE_ORG_TABLE_WIDTH, Integer.toString(width));
		setAttribute(ATTRIBUTE_TABLE_WIDTH, Integer.toString(width));
	}

	/**
	 * Returns the width of the Table
	 */
	public int getWidth() {
		String width = getAttribute(ATTRIBUTE_TABLE_WIDTH);
		// The attribute may hold a value from the request or the settings store; Integer.parseInt
		// throws NumberFormatException when it is not an integer.
		return width == null ? 0 : Integer.parseInt(width);
	}

	/**
	 * Sets the height of the Table. The height is also kept as the original height,
	 * which is used when the default table settings are restored.
	 * @param height - The height of the table
	 */
	public void setHeight(int height) {
		setAttribute(ATTRIBUTE_ORG_TABLE_HEIGHT, Integer.toString(height));
		setAttribute(ATTRIBUTE_TABLE_HEIGHT, Integer.toString(height));
	}

	/**
	 * Returns the height of the Table.
	 */
	public int getHeight() {
		String height = getAttribute(ATTRIBUTE_TABLE_HEIGHT);
		return height == null ? 0 : Integer.parseInt(height);
	}

	/**
	 * Sets the auto_resize property of a table.
	 * @param autoResize 
	 * <br> One of the AUTO_RESIZE_ values; other values are ignored */
	public void setAutoResize(int autoResize) {
		// Accepted values are AUTO_RESIZE_OFF through AUTO_RESIZE_ALL_COLUMNS, which are 0 to 4.
		if ((autoResize < 0) || (autoResize > 4))
			return;

		setAttribute(ATTRIBUTE_AUTO_RESIZE, Integer.toString(autoResize));
	}

	/**
	 * Forces the browser to resize fields of a table to fit the column size
	 * as defined in the table header field.
	 * @param forceColumnResize 
	 * <br><code>true</code> forces the table row fields to the column size. */
	public void setForceColumnResize(boolean forceColumnResize) {
		setAttribute(ATTRIBUTE_FORCE_COLUMN_RESIZE, String.valueOf(forceColumnResize));
	}

	/**
	 * Associates a context menu with this Table object. When the table has a name and a 
	 * settings store is available, context actions to save and restore the table settings
	 * and to select the columns are inserted at the top of the menu.
	 * <p>
	 * A table row can have its own context menu by invoking 
	 * <code>TableRow.setContextMenu(contextMenu)</code>.
	 * @param menu <code>ContextMenu</code> object.
	 * @see TableRow#setContextMenu(ContextMenu)
	 * 
	 */
	public void setContextMenu(ContextMenu menu) {
		try {
			// Checked exceptions from the settings lookup are rethrown unchecked because this
			// setter declares none.
			appendTableSettingsContextActions(menu);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		setUIObject(menu, true, false);
	}

	public ContextMenu getContextMenu() {
		return (ContextMenu) getFirstUIObject("context-menu", null, false);
	}

	/**
	 * Returns the label of the header of the selection column. 
	 * Only useful in combination with <code>setSelectable(true)</code>.
	 * @return the selectColumnLabel
	 */
	public String getSelectColumnLabel() {
		return selectColumnLabel;
	}

	/**
	 * Sets the label of the header of the selection column. Only useful in combination 
	 * with <code>setSelectable(true)</code>.
	 * @param selectColumnLabel the selectColumnLabel to set.
	 */
	public void setSelectColumnLabel(String selectColumnLabel) {
		this.selectColumnLabel = selectColumnLabel;
	}

	/** Determines whether this UIObject has to be considered modified.
	 * @see UIObject#isModified()
	 */
	@Override
	public boolean isModified() {
		if (super.isModified()) {
			return true;
		}

		// A change in any child, such as a row or header field, also counts as a change of the
		// table.
		if (uiObjects != null)
			for (int i = 0; i < uiObjects.size(); i++) {
				if (((UIObject) uiObjects.get(i)).isModified())
					return true;
			}
		return false;
	}

	/** Reads the scroll position, table size, active row and column sequence from the request.
	 * @throws Exception
	 * @see UIObject#updateField(Map)*/
	@Override
	protected void updateField(Map parameterMap) throws Exception {
		boolean modified = isModified();

		String[] parm = (String[]) parameterMap.get(getId() + "_scrollLeft");
		if (parm != null && parm.length > 0)
			setScrollLeft(parm[0]);

		parm = (String[]) parameterMap.get(getId() + "_scrollTop");
		if (parm != null && parm.length > 0)
			setScrollTop(parm[0]);

		parm = (String[]) parameterMap.get(getId() + "_tWidth");
		if (parm != null && parm.length > 0)
			setAttribute(ATTRIBUTE_TABLE_WIDTH, parm[0]);

		parm = (String[]) parameterMap.get(getId() + "_tHeight");
		if (parm != null && parm.length > 0)
			setAttribute(ATTRIBUTE_TABLE_HEIGHT, parm[0]);

		parm = (String[]) parameterMap.get(getId() + "_tActiveRowId");
		if (parm != null && parm.length > 0)
			setAttribute(ATTRIBUTE_ACTIVE_ROW_ID, parm[0]);

		// Scroll position, table size and active row are written back without counting as a
		// modification, so the flag read at the start is restored here. Only a new column sequence
		// below marks the table modified.
		this.modified = modified;

		parm = (String[]) parameterMap.get(getId() + "_tcseq");
		if (parm != null && parm.length > 0) {
			// A new column sequence from the request replaces the list, and the cached mapping is
			// dropped so it is rebuilt for the new order.
			columnsToDisplay = getColumnsToDisplay(parm[0]);
			setModified();
			columnSelectionHelper = null;
		}
		super.updateField(parameterMap);
	}

	private String[] getColumnsToDisplay(String columns) {
		// Empty tokens are skipped: "a;;b" gives [a, b] and an empty string gives an empty array.
		StringTokenizer tokenizer = new StringTokenizer(columns, ";", false);
		String[] tokens = new String[tokenizer.countTokens()];

		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			tokens[i++] = tokenizer.nextToken();
		}
		return tokens;
	}

	public void setScrollLeft(String sl) {
		setAttribute(ATTRIBUTE_SCROLL_LEFT, sl);
	}

	public void setScrollTop(String st) {
		setAttribute(ATTRIBUTE_SCROLL_TOP, st);
	}

	public String getScrollLeft() {
		return getAttribute(ATTRIBUTE_SCROLL_LEFT);
	}

	public String getScrollTop() {
		return getAttribute(ATTRIBUTE_SCROLL_TOP);
	}

	protected void appendTableSettingsContextActions(ContextMenu contextMenu) throws Exception {
		// Settings actions need a table name for the store key and an available store.
		if (getName() == null || ESPSessionContext.getSettingsStore() == null)
			return;

		//			- Only add context actions when ContextMenu is used or settings store is available.
		if (contextMenu == null || contextMenu.getAction(RESTORE_DEFAULT_TABLE_SETTINGS, false) != null)
			return;

		UIObject firstItem = contextMenu.getFirstUIObject((String) null, null, false);
		// Separates existing menu items from the settings actions inserted above them.
		if (firstItem != null && !(firstItem instanceof Separator)) {
			contextMenu.addContextMenuItem(0, new Separator());
		}

		// Each action is inserted at position 0, so the menu ends up as save, restore, column
		// selection, separator, then the existing items.
		if (contextMenu.getAction(COLUMN_SELECTION, false) == null)
			contextMenu.addContextMenuItem(0, (ContextAction) new ContextAction(COLUMN_SELECTION, 2) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean execute(DataObject dataObject) throws Exception {
					dataObject.addUIObject(getColumnSelectionWindow());
					return true;
				}
			}.setIcon("text_columns.png"));

		if (contextMenu.getAction(RESTORE_DEFAULT_TABLE_SETTINGS, false) == null)
			contextMenu.addContextMenuItem(0, (ContextAction) new ContextAction(RESTORE_DEFAULT_TABLE_SETTINGS, 2) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean execute(DataObject dataObject) throws Exception {
					dataObject.addUIObject(new ConfirmationWindow("confirmation", "question-are-you-sure-you-want-to-restore-to-defaults", new Action() {
						private static final long serialVersionUID = 1L;

						@Override
						public boolean execute(DataObject dataObject) throws Exception {
							restoreDefaultTableSettings();
							return true;
						}
					}));

					return true;
				}
			}.setIcon("arrow_undo.png"));

		if (contextMenu.getAction(SAVE_CURRENT_TABLE_SETTINGS, false) == null)
			contextMenu.addContextMenuItem(0, (ContextAction) new ContextAction(SAVE_CURRENT_TABLE_SETTINGS, 2) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean execute(DataObject dataObject) throws Exception {
					saveCurrentTableSettings();
					return true;
				}
			}.setIcon("disk.png"));

		// Stops getUIObjects from creating a second menu.
		initializedContextMenus = true;
	}

	@Override
	public ArrayList getUIObjects() {
		// A default context menu is attached the first time the children are listed. The flag is
		// set even when no menu is added, so the check runs once.
		if (!initializedContextMenus) {
			if (getName() != null && ESPSessionContext.getSettingsStore() != null) {
				setContextMenu(new ContextMenu());
			}
			initializedContextMenus = true;
		}
		return super.getUIObjects();
	}

	public void setUserSetting(TableHeader header) {
		// The header is read from the store only once, until resetHeader or a restore clears the
		// flag. A ConfirmationTable skips this guard.
		if ((headerInitialised || header == null || getName() == null) && !(this instanceof ConfirmationTable))
			return;

		// The flag is set before the store check, so a missing store is not looked up again for
		// this header.
		headerInitialised = true;

		SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
		if (settingsStore == null)
			return;

		String key1 = null;
		String key2 = null;
		if (filterName != null && filterName.trim().length() > 0) {
			String[] keys = FilterAction.splitNameInKey1AndKey2(filterName);
			key1 = keys[0];
			key2 = keys[1];
		}

		String settings;
		try {
			if (ignoreContext != null) {
				settings = settingsStore.getValue(prefix + getName(), "TS", key1, key2, ignoreContext.booleanValue());
			}
			else {
				settings = settingsStore.getValue(prefix + getName(), "TS", key1, key2);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		//Apply default settings when no user settings is found or user settings are empty.
		if (settings == null || settings.trim().length() == 0) {
			if (defaultSettings == null || defaultSettings.trim().length() == 0)
				return;
			else {
				settings = defaultSettings;
			}
		}

		//Init header fields after settings have been retrieved.
		ArrayList list = header.getUIObjects();
		// Header fields read their own lengths from the same string before the table-level keys
		// below.
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			if (obj instanceof TableHeaderField) {
				((TableHeaderField) obj).readSetting(settings);
			}
		}

		int x = 0;
		// Settings are "|"-separated name=value pairs, and a value runs to the next "|" or to the
		// end. Example: "colA=120|tableWidth=600|columnsToDisplay=colB;colA" sets width "600" and
		// columns [colB, colA]. The search only accepts a key after the first character.
		if ((x = settings.indexOf("|tableWidth=")) > 0) {
			int end = settings.indexOf("|", x + "|tableWidth=".length());
			if (end < 0) {
				end = settings.length();
			}
			setAttribute(ATTRIBUTE_TABLE_WIDTH, settings.substring(x + "|tableWidth=".length(), end));
		}
		if ((x = settings.indexOf("|tableHeight=")) > 0) {
			int end = settings.indexOf("|", x + "|tableHeight=".length());
			if (end < 0) {
				end = settings.length();
			}
			setAttribute(ATTRIBUTE_TABLE_HEIGHT, settings.substring(x + "|tableHeight=".length(), end));
		}
		if ((x = settings.indexOf("|columnsToDisplay=")) > 0) {
			int end = settings.indexOf("|", x + "|columnsToDisplay=".length());
			if (end < 0) {
				end = settings.length();
			}
			columnsToDisplay = getColumnsToDisplay(settings.substring(x + "|columnsToDisplay=".length(), end));
		}
	}

	public void saveCurrentTableSettings() throws Exception {
		SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
		// With debug logging on, the string is built and logged even when no settings store is
		// available.
		boolean printSettings = Log.debug();

		if (settingsStore == null && !printSettings)
			return;

		// Builds the string read back by setUserSetting: one name=length pair per header field
		// that has a length, then tableWidth and tableHeight when above 0, then columnsToDisplay
		// joined with ";".
		StringBuffer buffer = new StringBuffer();
		TableHeader header = (TableHeader) getFirstUIObject(TableHeader.class, null, false);

		ArrayList list = header.getUIObjects();
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			if (obj instanceof TableHeaderField) {
				TableHeaderField field = (TableHeaderField) obj;
				if (field.getLength() != null && field.getLength().trim().length() > 0) {
					if (buffer.length() > 0)
						buffer.append("|");
					buffer.append(field.getName());
					buffer.append("=");
					buffer.append(field.getLength());
				}
			}
		}

		if (getWidth() > 0) {
			buffer.append("|tableWidth=");
			buffer.append(getWidth());
		}
		if (getHeight() > 0) {
			buffer.append("|tableHeight=");
			buffer.append(getHeight());
		}
		if (columnsToDisplay != null && columnsToDisplay.length > 0) {
			buffer.append("|columnsToDisplay=");
			for (int i = 0; i < columnsToDisplay.length; i++) {
				if (i > 0)
					buffer.append(";");
				buffer.append(columnsToDisplay[i]);
			}
		}

		String key1 = null;
		String key2 = null;
		if (filterName != null && filterName.trim().length() > 0) {
			String[] keys = FilterAction.splitNameInKey1AndKey2(filterName);
			key1 = keys[0];
			key2 = keys[1];
		}

		// The store key is the prefix plus the table name, category "TS", plus the two parts of
		// the filter name. setUserSetting and restoreDefaultTableSettings must build the same key.
		String function = prefix + getName();
		String tableSettings = buffer.toString();

		if (settingsStore != null) {
			if (ignoreContext != null) {
				settingsStore.setValue(tableSettings, function, "TS", key1, key2, ignoreContext.booleanValue());
			}
			else
				settingsStore.setValue(tableSettings, function, "TS", key1, key2);
		}

		if (printSettings) {
			Log.debug("Table setting " + function + ":");
			Log.debug("\t" + tableSettings);
		}
	}

	/**
	 * Removes the stored settings and then brings lengths, columns and size back to their original
	 * values. The header is then re-read, which applies defaultSettings when set.
	 */
	public void restoreDefaultTableSettings() throws Exception {
		SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
		if (settingsStore != null) {
			String key1 = null;
			String key2 = null;
			if (filterName != null && filterName.trim().length() > 0) {
				String[] keys = FilterAction.splitNameInKey1AndKey2(filterName);
				key1 = keys[0];
				key2 = keys[1];
			}

			if (ignoreContext != null) {
				settingsStore.remove(prefix + getName(), "TS", key1, key2, ignoreContext.booleanValue());
			}
			else {
				settingsStore.remove(prefix + getName(), "TS", key1, key2);
			}
		}

		TableHeader header = (TableHeader) getFirstUIObject(TableHeader.class, null, false);

		ArrayList list = header.getUIObjects();
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			if (obj instanceof TableHeaderField) {
				((TableHeaderField) obj).resetLength();
			}
		}

		// The original columns are those last passed to setColumnsToDisplay.
		columnsToDisplay = orgNamesOfColumnsToDisplay;

		// The original size comes from setWidth and setHeight; without those calls the attributes
		// become null.
		setAttribute(ATTRIBUTE_TABLE_WIDTH, getAttribute(ATTRIBUTE_ORG_TABLE_WIDTH));
		setAttribute(ATTRIBUTE_TABLE_HEIGHT, getAttribute(ATTRIBUTE_ORG_TABLE_HEIGHT));

		// Both resets are needed so setUserSetting runs again and the column mapping is rebuilt
		// from the restored columns.
		headerInitialised = false;
		columnSelectionHelper = null;
		setUserSetting(header);

		setModified();
	}

	public void setIgnoreContext(Boolean ignoreContext) {
		this.ignoreContext = ignoreContext;
	}

	public String[] getColumnsToDisplay() {
		return columnsToDisplay;
	}

	public void setColumnsToDisplay(String[] displayColumns) {
		orgNamesOfColumnsToDisplay = displayColumns;
		columnsToDisplay = displayColumns;
	}

	/**
	 * Builds a dialog with one selectable row per column, in current display order. Selected rows
	 * and their order become the new columns to display.
	 */
	private UIObject getColumnSelectionWindow() throws Exception {
		//The column selection window determines which columns to display and in which order.

		Window window = new Window();
		window.setLabel(COLUMN_SELECTION);

		HashSet set = null;
		if (columnsToDisplay != null && columnsToDisplay.length > 0) {
			set = new HashSet();
			for (int i = 0; i < columnsToDisplay.length; i++) {
				set.add(columnsToDisplay[i]);
			}
		}
		final HashSet displayedColumnSet = set;

		ArrayList columnCollection = getColumnCollection();
		final Table table = new Table();
		table.setMultipleSelectable();

		TableHeader header = new TableHeader();
		// The width column is shown only with debug logging, as is the header below.
		header.add(new TableHeaderField("column-name", 250));
		if (Log.debug())
			header.add(new TableHeaderField("column-width", 50));
		table.setTableHeader(header);

		//Borrow some information from the real table header object.
		ArrayList tableHeaders = getTableHeaderFieldsAccordingToColumnSequence();
		for (Iterator iter = columnCollection.iterator(); iter.hasNext();) {
			final Column column = (Column) iter.next();

			final TableRow row = new TableRow();
			row.setObject(column);
			row.add(new OutputField(column.getLabel()));

			if (Log.debug()) {
				final Field width = new Field("", "decimal");
				width.setMaxLength(4);
				for (int i = 0; i < tableHeaders.size(); i++) {
					TableHeaderField tableHeaderField = (TableHeaderField) tableHeaders.get(i);
					// Copies the current header length into the column, so OK keeps it when the
					// width is left unchanged.
					if (column.getName().equals(tableHeaderField.getName())) {
						column.setLength(tableHeaderField.getLength());
						width.setValueAsString(tableHeaderField.getLength());
					}
				}

				width.addOnChangeListener(new EventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void event(UIObject uiObject, String event) throws Exception {
						column.setLength(width.getValue());
					}
				});
				row.add(width);
			}

			row.setSelectable(true);
			//add contextMenu with ContexActions to move this row to first/last position or any position in between.
			ContextMenu menu = new ContextMenu();
			menu.addContextMenuItem(new ContextAction("top", 1) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean execute(DataObject dataObject) throws Exception {
					TableRow row = (TableRow) getContextedUIObject();
					table.getUIObjects().remove(row);
					table.getUIObjects().add(0, row);
					updateContextMenusColumnSelectionTable(table);
					table.setModified();
					return true;
				}
			});
			menu.addContextMenuItem(new ContextAction("up", 1) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean execute(DataObject dataObject) throws Exception {
					TableRow row = (TableRow) getContextedUIObject();
					int x = table.getUIObjects().indexOf(row);
					table.getUIObjects().remove(row);
					table.getUIObjects().add(x - 1, row);
					updateContextMenusColumnSelectionTable(table);
					table.setModified();
					return true;
				}
			});
			menu.addContextMenuItem(new ContextAction("down", 1) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean execute(DataObject dataObject) throws Exception {
					TableRow row = (TableRow) getContextedUIObject();
					int x = table.getUIObjects().indexOf(row);
					table.getUIObjects().remove(row);
					table.getUIObjects().add(x + 1, row);
					updateContextMenusColumnSelectionTable(table);
					table.setModified();
					return true;
				}
			});
			menu.addContextMenuItem(new ContextAction("bottom", 1) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean execute(DataObject dataObject) throws Exception {
					TableRow row = (TableRow) getContextedUIObject();
					table.getUIObjects().remove(row);
					table.getUIObjects().add(row);
					updateContextMenusColumnSelectionTable(table);
					table.setModified();
					return true;
				}
			});
			row.setContextMenu(menu);

			// Without a column list every column counts as displayed.
			if (displayedColumnSet == null)
				row.setSelected(true);
			else {
				row.setSelected(displayedColumnSet.contains(((Column) row.getObject()).getName()));
			}
			table.add(row);
		}
		updateContextMenusColumnSelectionTable(table);
		// More than 18 columns get a fixed height of 350.
		if (columnCollection.size() > 18)
			table.setHeight(350);
		if (Log.debug())
			table.setHideTableHeader(false);
		else {
			table.setHideTableHeader(true);
		}

		window.add(table);

		FloatBar bar = new FloatBar();
		bar.addAction(new Action("ok") {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean execute(DataObject dataObject) throws Exception {
				ArrayList tableHeaderFields = Table.this.getTableHeaderFieldsAccordingToColumnSequence();
				ArrayList rows = table.getUIObjects(TableRow.class, false);
				ArrayList columns = new ArrayList(8);
				for (int i = 0; i < rows.size(); i++) {
					TableRow row = (TableRow) rows.get(i);
					if (row.isSelected()) {
						Column column = (Column) row.getObject();

						if (column != null) {
							columns.add(column.getName());
							for (int j = 0; j < tableHeaderFields.size(); j++) {
								TableHeaderField tableHeaderField = (TableHeaderField) tableHeaderFields.get(j);
								if (column.getName().equals(tableHeaderField.getName())) {
									// A header field keeps its length unless a width was entered
									// in the dialog.
									tableHeaderField.setLength(column.getLength() != null ? column.getLength() : tableHeaderField.getLength());
								}

							}
						}
					}
				}
				// The order of the selected rows in the dialog becomes the new column order.
				Table.this.columnsToDisplay = (String[]) columns.toArray(new String[columns.size()]);

				if (Table.this instanceof CommonTable)
					((CommonTable) Table.this).reloadPage();

				// The cached mapping belongs to the old column list and must be rebuilt.
				Table.this.columnSelectionHelper = null;
				Table.this.setModified();
				window.closeWindow(dataObject);
				return true;
			}
		}.setDefault(true));
		bar.addAction(new Action("cancel") {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean execute(DataObject dataObject) throws Exception {
				window.closeWindow(dataObject);
				return true;
			}
		});
		window.addUIObject(bar);

		return window;
	}

	/**
	 * Moving up or to the top is enabled only for rows after the first. Moving down or to the
	 * bottom is enabled only for rows before the last. This keeps the index arithmetic in the move
	 * actions in range.
	 */
	private void updateContextMenusColumnSelectionTable(Table table) {
		ArrayList rows = table.getUIObjects(TableRow.class, false);
		for (int i = 0; i < rows.size(); i++) {
			TableRow row = (TableRow) rows.get(i);
			ContextMenu menu = row.getContextMenu();
			if (menu != null) {
				ContextAction top = (ContextAction) menu.getFirstUIObject(ContextAction.class, "top", false);
				ContextAction up = (ContextAction) menu.getFirstUIObject(ContextAction.class, "up", false);
				ContextAction down = (ContextAction) menu.getFirstUIObject(ContextAction.class, "down", false);
				ContextAction bottom = (ContextAction) menu.getFirstUIObject(ContextAction.class, "bottom", false);
				if (top != null)
					top.setEnabled(i > 0);
				if (up != null)
					up.setEnabled(i > 0);
				if (down != null)
					down.setEnabled(i + 1 < rows.size());
				if (bottom != null)
					bottom.setEnabled(i + 1 < rows.size());
			}
		}
	}

	protected ArrayList getColumnCollection() {
		ArrayList list = new ArrayList();
		TableHeader tableHeader = (TableHeader) getFirstUIObject("table-header", null, false);
		ArrayList uiObjects = tableHeader.getUIObjects();
		TranslationHelper translationHelper = ESPTranslationContext.getTranslationHelper();
		for (Iterator iter = uiObjects.iterator(); iter.hasNext();) {
			TableHeaderField headerField = (TableHeaderField) iter.next();
			// The selection column is not offered in the column selection dialog.
			if (SELECT_COLUMN.equals(headerField.getName())) {
				continue;
			}
			Column column = new Column();
			column.setName(headerField.getName());
			String languageCode = headerField.getLanguageCode();
			// The label comes from the language code, otherwise the tooltip, otherwise the field
			// name in angle brackets.
			if (languageCode != null && languageCode.trim().length() > 0) {
				column.setLabel(translationHelper.translate(headerField.getLanguageCode()));
			} else if (headerField.getTooltip() != null && headerField.getTooltip().trim().length() > 0) {
				column.setLabel(translationHelper.translate(headerField.getTooltip()));
			} else {
				column.setLabel("<" + translationHelper.translate(headerField.getName()) + ">");
			}
			list.add(column);
		}
		if (columnsToDisplay != null && columnsToDisplay.length > 0) {
			// Walks the wanted order backwards and moves each match to the front, so the list ends
			// in columnsToDisplay order with unlisted columns after it. Example: a, b, c, d with
			// [c, a] gives c, a, b, d.
			for (int i = columnsToDisplay.length - 1; i >= 0; i--) {
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					Column column = (Column) iter.next();
					if (column.getName().equals(columnsToDisplay[i])) {
						list.remove(column);
						list.add(0, column);
						break;
					}
				}
			}
		}
		return list;
	}

	public ArrayList getTableHeaderFieldsAccordingToColumnSequence() {
		return getColumnSelectionHelper().getTableHeaderFieldsAccordingToColumnSequence();
	}

	public ArrayList getTableRowUIObjectsAccordingToColumnSequence(TableRow row) {
		return getColumnSelectionHelper().getTableRowUIObjectsAccordingToColumnSequence(row);
	}

	/**
	 * Built from the header and columnsToDisplay as they are now and cached. Any change to either
	 * must set the field to null.
	 */
	private ColumnSelectionHelper getColumnSelectionHelper() {
		if (columnSelectionHelper == null) {
			columnSelectionHelper = new ColumnSelectionHelper();
		}
		return columnSelectionHelper;
	}

	/**
	 * The filter name is part of the store key, so the header settings must be read again.
	 */
	public void setFilterName(String filterName) throws Exception {
		this.filterName = filterName;

		resetHeader();
	}

	public String getFilterName() {
		return filterName;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Forces the next setTableHeader to re-read the stored settings and the column mapping to be
	 * rebuilt.
	 */
	protected void resetHeader() throws Exception {
		columnSelectionHelper = null;
		headerInitialised = false;
	}

	public String getActiveRowId() {
		return getAttribute(ATTRIBUTE_ACTIVE_ROW_ID);
	}

	public void setDefaultSettings(String defaultSettings) {
		this.defaultSettings = defaultSettings;
	}

	public String getDefaultSettings() {
		return defaultSettings;
	}

	/**
	 * Keeps the header fields and the header-index mapping for the current column selection, and
	 * reorders row cells to match them.
	 */
	private class ColumnSelectionHelper implements Serializable {

		private static final long serialVersionUID = 1L;

		ArrayList helpList1 = new ArrayList();
		ArrayList helpList2 = new ArrayList();
		ArrayList selectedTableHeaderFields;
		int[] columNumberMappingArray;

		public ColumnSelectionHelper() {
			super();
			columNumberMappingArray = buildColumNumberMappingArray();

			selectedTableHeaderFields = buildSelectedTableHeaderFields();
		}

		/**
		 * Reorders the header fields to follow columnsToDisplay and drops the fields not listed.
		 * The selection column, when first, stays in front. Example: [selectColumn, a, b, c] with
		 * [c, a] becomes [selectColumn, c, a].
		 */
		private ArrayList buildSelectedTableHeaderFields() {
			if (getHeader() == null)
				return new ArrayList(0);

			ArrayList tableHeaderFields = getHeader().getUIObjects("table-header-field", false);

			String[] columnsToDisplay = getColumnsToDisplay();
			if (columnsToDisplay != null && columnsToDisplay.length > 0) {
				//Check whether table header has a selection field
				int x = 0;
				if (tableHeaderFields.size() > 0 && (SELECT_COLUMN.equals(((TableHeaderField) tableHeaderFields.get(0)).getName()))) {
					x = 1;
				}

				for (int i = 0; i < columnsToDisplay.length; i++) {
					String column = columnsToDisplay[i];
					for (int j = x; j < tableHeaderFields.size(); j++) {
						TableHeaderField tableHeaderField = (TableHeaderField) tableHeaderFields.get(j);
						if (column.equals(tableHeaderField.getName())) {
							// x is the next free display position; a match already there is left
							// in place.
							if (j > x) {
								tableHeaderFields.remove(j);
								tableHeaderFields.add(x, tableHeaderField);
							}
							x++;
							break;
						}
					}
				}
				if (x < tableHeaderFields.size()) {
					tableHeaderFields.subList(x, tableHeaderFields.size()).clear();
				}
			}
			return tableHeaderFields;
		}

		/**
		 * Entry i holds the header index of the i-th displayed column, with the selection column
		 * always mapped to 0. Example: header [selectColumn, a, b, c] and columnsToDisplay [c, a]
		 * give [0, 3, 1]. Names not found in the header leave no entry, and the array is trimmed
		 * to the entries filled. Returns null when there is no header or no column list, which
		 * means rows are shown in their own order.
		 */
		private int[] buildColumNumberMappingArray() {
			TableHeader tableHeader = getHeader();
			if (tableHeader == null)
				return null;

			String[] columnsToDisplay = getColumnsToDisplay();
			if (columnsToDisplay != null && columnsToDisplay.length > 0) {
				ArrayList tableHeaderFields = tableHeader.getUIObjects("table-header-field", false);
				int[] columNumberMappingArray;
				boolean selectionFieldIncluded = false;

				//Check whether table header has a selection field
				int x = 0;
				if (tableHeaderFields.size() > 0 && (SELECT_COLUMN.equals(((TableHeaderField) tableHeaderFields.get(0)).getName()))) {
					selectionFieldIncluded = true;
					columNumberMappingArray = new int[columnsToDisplay.length + 1];
					columNumberMappingArray[x++] = 0;
				} else {
					columNumberMappingArray = new int[columnsToDisplay.length];
				}

				for (int i = 0; i < columnsToDisplay.length; i++) {
					String column = columnsToDisplay[i];
					for (int j = selectionFieldIncluded ? 1 : 0; j < tableHeaderFields.size(); j++) {
						TableHeaderField tableHeaderField = (TableHeaderField) tableHeaderFields.get(j);
						if (column.equals(tableHeaderField.getName())) {
							columNumberMappingArray[x++] = j;
							break;
						}
					}
				}
				if (x < columNumberMappingArray.length) {
					int[] columNumberMappingArray2 = new int[x];
					for (int i = 0; i < columNumberMappingArray2.length; i++) {
						columNumberMappingArray2[i] = columNumberMappingArray[i];
					}
					columNumberMappingArray = columNumberMappingArray2;
				}
				return columNumberMappingArray;
			}
			return null;
		}

		public int[] getColumNumberMappingArray() {
			return columNumberMappingArray;
		}

		public ArrayList getTableHeaderFieldsAccordingToColumnSequence() {
			return selectedTableHeaderFields;
		}

		/**
		 * Returns the cell objects of a row in displayed column order. The result is one of this
		 * helper's own lists, so the next call overwrites its contents; callers must use it before
		 * asking for another row.
		 */
		protected ArrayList getTableRowUIObjectsAccordingToColumnSequence(TableRow row) {
			ArrayList list = row.getUIObjects();

			// A selectable table has a selection column at header index 0. A row without its own
			// checkbox gets the hidden dummy field in front, so its cell indexes still line up
			// with the header indexes used by the mapping array.
			if (isSelectable() && !row.isSelectable()) {
				helpList1.clear();
				helpList1.add(dummySelectionField);
				helpList1.addAll(list);
				list = helpList1;
			}

			helpList2.clear();
			for (int i = 0; i < list.size(); i++) {
				UIObject o = (UIObject) list.get(i);
				if (o != null) {
					String tag = o.getTag();
					// Only these cell types count as columns; other children of the row are
					// dropped so that index i matches header field i.
					if ("output-field".equals(tag) || "label".equals(tag) || "field".equals(tag) || "selection-field".equals(tag) || "check-box".equals(tag)
							|| "text-area".equals(tag) || "output-action".equals(tag) || "reference-field".equals(tag) || "panel".equals(tag) || "image".equals(tag)) {
						helpList2.add(o);
					}
				}
			}
			list = helpList2;

			if (columNumberMappingArray != null && columNumberMappingArray.length > 0) {
				helpList1.clear();
				for (int i = 0; i < columNumberMappingArray.length; i++) {
					// A mapped index beyond the row's cells is skipped, so a short row gives fewer
					// cells instead of failing.
					if (columNumberMappingArray[i] < list.size())
						helpList1.add(list.get(columNumberMappingArray[i]));
				}
				list = helpList1;
			}

			return list;
		}
	}

	/**
	 * Carries a header field's name, translated label and possibly edited length through the
	 * column selection dialog.
	 */
	private static class Column implements Serializable {

		private static final long serialVersionUID = 1L;

		String name;
		String label;
		String length;

		public Column() {
			super();
		}//Column()

		public String getLabel() {
			return label;
		}

		public String getLength() {
			return length;
		}

		public String getName() {
			return name;
		}

		public void setLabel(String string) {
			label = string;
		}

		public void setName(String string) {
			name = string;
		}

		public void setLength(String string) {
			length = string;
		}

	}
}
