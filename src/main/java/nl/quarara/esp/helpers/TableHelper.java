package nl.quarara.esp.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.uiobjects.AbstractTable;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.CommonTable;
import nl.quarara.esp.uiobjects.ContextAction;
import nl.quarara.esp.uiobjects.ContextMenu;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.uiobjects.Separator;
import nl.quarara.esp.uiobjects.Table;
import nl.quarara.esp.uiobjects.TableHeaderField;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.TableRowMethod;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserMessageException;

/**
 * 
 *  This class implements helper methods to make usage of Tables in ESP easier.
 */
public abstract class TableHelper
{
        /**
         * Cache for the TableHeaderField class, filled on the first setHeaderTooltips call.
         */
        static Class tableHeaderFieldClass;

        /**
         * Creates, sets and returns a ContextMenu for <code>table</code>. The headeractions (<code>headerActions</code>) are used for
         * the basic context menu and the rowactions (<code>rowActions</code>) are used for the context menu which is related to a
         * rowselection.
         * 
         * @param table Table
         * @param headerActions Action[]
         * @param rowActions Action[]
         * @return ContextMenu
         * @throws Exception
         */
        public static ContextMenu createMenu(Table table, Action[] headerActions, Action[] rowActions) throws Exception
        {
                ContextMenu menu = table.getContextMenu();
                // An existing menu is kept and a Separator is added at index 0; otherwise a new
                // empty menu is used.
                if (menu != null)
                        menu.addContextMenuItem(0, new Separator());
                else
                        menu = new ContextMenu();

                // Basic menu.
                if (headerActions != null)
                {
                        for (int i = 0; i < headerActions.length; i++)
                        {
                                if (headerActions[i] != null)
                                        menu.addContextMenuItem(createContextAction(headerActions[i], 2));
                        }
                }
                // The menu is set before the row items are added, and they go into the same
                // object.
                table.setContextMenu(menu);

                // Row menu items.
                if (rowActions != null && rowActions.length > 0)
                {
                        // Only the first row action can become the row action, and only when it is
                        // non-null and enabled. A disabled first entry is not replaced by a later
                        // one.
                        if (table instanceof CommonTable)
                        {
                                if (rowActions[0] != null && rowActions[0].getEnabled())
                                        ((CommonTable) table).setRowAction(rowActions[0]);
                        }

                        for (int i = 0; i < rowActions.length; i++)
                        {
                                if (rowActions[i] != null)
                                        menu.addContextMenuItem(createContextAction(rowActions[i], 1));
                        }
                }
                return menu;
        }

        /**
         * creates, sets and returns a contextmenu for <code>table</code>. The headeractions (<code>headerActions</code>) are used
         * for the basic context menu and the rowactions (<code>rowActions</code>) are used for the context menu which is related to
         * a rowselection.
         * <p>
         * Only the first rowaction is also used as the action which will be activated when a user doubleclicks a row.
         * 
         * @param table CommonTable
         * @param headerActions Action[]
         * @param rowActions Action[]
         * @param rowMethod TableRowMethod
         * @return ContextMenu
         * @throws Exception
         */
        public static ContextMenu createMenu(CommonTable table, Action[] headerActions,
                        Action[] rowActions, TableRowMethod rowMethod)
                        throws Exception
        {
                ContextMenu menu = null;
                // Header actions go through the other overload with no row actions, so its row
                // handling is skipped there and done below. When headerActions is null, the new
                // menu is returned but not set on the table.
                if (headerActions != null)
                        menu = createMenu(table, headerActions, null);
                else
                        menu = new ContextMenu();

                // First rowaction is doubleclick action for a row.
                if (rowActions != null && rowActions.length > 0 &&
                                rowActions[0] != null && rowActions[0].getEnabled())
                        table.setRowAction(rowActions[0]);

                table.setRowMethod(rowMethod);
                // The array keeps the length and positions of rowActions, and null entries stay
                // null. A null rowActions gives an empty array, not null.
                ContextAction[] contextActions = new ContextAction[rowActions == null ? 0 : rowActions.length];
                for (int i = 0; i < contextActions.length; i++)
                {
                        if (rowActions[i] != null)
                                contextActions[i] = createContextAction(rowActions[i], 1);
                }
                table.setRowActions(contextActions);

                return menu;
        }

        /**
         * creates a contextaction for a menuitem.
         * 
         * @param action Action
         * @param target int
         * @return ContextAction
         * @throws Exception
         */
        public static ContextAction createContextAction(Action action, int target) throws Exception
        {
                ContextAction result;
                // An existing ContextAction is reused as is, not copied, so setContextTarget below
                // changes the caller's object. Passing the same action as both a header and a row
                // action leaves it with the target set last.
                if (action instanceof ContextAction)
                        result = (ContextAction) action;
                else
                {
                        result = new ContextAction(action.getName());
                        result.setAdapter(action.getPageid());
                        result.setMethod(action.getMethod());
                        if (action.getLabel() != null)
                                result.setLabel(action.getLabel());
                        if (action.getLanguageCode() != null)
                                result.setLanguageCode(action.getLanguageCode());
                        result.setEnabled(action.getEnabled());
                        result.setIsDownloadAction(action.isDownloadAction());
                        result.setIcon(action.getIcon());
                }
                result.setContextTarget(target);
                return result;
        }

        /**
         * Checks which records in an <code>table</code> are selected.
         * 
         * @param table AbstractTable
         * @param object DataObject
         * @return Object[] with the selected record jsql oid objects.
         * @throws Exception
         */
        public static Object[] getSelectedItems(AbstractTable table, DataObject object) throws Exception
        {
                return getSelectedItems(table, object, false);
        }

        /**
         * Checks which records in an <code>table</code> are selected.
         * 
         * @param table AbstractTable
         * @param object DataObject
         * @param checkOneSelected if <code>true</code> it is verified that there has been selected exactly one object
         * @return Object[] with the selected record jsql oid objects.
         * @throws Exception
         */
        public static Object[] getSelectedItems(AbstractTable table, DataObject object, boolean checkOneSelected) throws Exception
        {
                Object[] result = getSelectedItemsCollection(table, object).toArray();
                // With checkOneSelected, zero results throw "NothingSelected" and more than one
                // throws "OnlyOneSelectionAllowed". Exactly one passes.
                if (checkOneSelected)
                        if (result.length == 0)
                                throw new UserMessageException("NothingSelected");
                        else if (result.length > 1)                                
                                throw new UserMessageException("OnlyOneSelectionAllowed");
                return result;
        }
        
        /**
         * Checks which records in an <code>table</code> are selected.
         * 
         * @param table
         * @param object
         * @return a Collection with the selected record jsql oid objects.
         * @throws Exception
         */
        public static Collection getSelectedItemsCollection(AbstractTable table, DataObject object) throws Exception
        {
                ArrayList result;
                if (table.isSelectable()) // Multiple selection is allowed? Then the pressed row is also selected!
                {
                        result = table.getSelectedObjects();
                        Object item = getSelectedItem(object); // Primary Key of selected item.
                        // The pressed row's key goes in front at index 0 unless it is already
                        // selected, so it is never listed twice. Example: selected [B, C] and
                        // pressed A gives [A, B, C]; pressed B gives [B, C].
                        if (item != null && !result.contains(item))
                                result.add(0, item);
                } else
                {
                        // Without selectable rows the result holds at most the pressed row's key,
                        // and is empty when nothing was pressed.
                        result = new ArrayList(1);
                        Object item = getSelectedItem(object); // Primary Key of selected item.
                        if (item != null)
                                result.add(item);
                }
                return result;
        }

        /**
         * Completes <code>table</code>.
         * <p>
         * The columnnames (<code>names</code>) are required. The other parameters can be <code>null</code>. Non-<code>null</code>
         * parameters must be of the same size of <code>names</code>.
         * <p>
         * The method adds <code>headerActions</code> to the basic contextmenu and <code>rowActions</code> to the contextmenu of
         * every record. The first enabled rowaction is also used as action for a doubleclick on a record.
         * <p>
         * The method also creates a search-panel which allows to filter the table.
         * 
         * @param table CommonTable
         * @param names String[] underlying name of each column
         * @param labels String[] text to be displayed next to each column
         * @param sizes short[] size per column in characters
         * @param nowraps boolean[] boolean per column to indicate if the column can wrap.
         * @param headerActions Action[]
         * @param rowActions Action[]
         * @return CommonTable.SearchPanel for this table. It contains also the actions. So you have to add this searchpanel to your
         *         screen.
         * @throws Exception
         */
        public static CommonTable.SearchPanel initialize(CommonTable table, String[] names, String[] labels, short[] sizes, boolean[] nowraps,
                        Action[] headerActions, Action[] rowActions) throws Exception
        {
                table.setColumnNames(names);
                // A null labels, sizes or nowraps argument leaves that setting of the table
                // untouched. Non-null arrays must match names in length.
                if (labels != null)
                        table.setColumnLabels(labels);
                if (sizes != null)
                        table.setColumnSizes(sizes);
                if (nowraps != null)
                        table.setColumnNoWraps(nowraps);
                table.setSortable(true);
                table.setMultipleSelectable();
                // For a CollectionTable, names must have at least one entry, since the first
                // column sets the initial order.
                if (table instanceof CollectionTable)
                        ((CollectionTable) table).orderByColumn(names[0]);
                        
                createMenu(table, headerActions, rowActions);
                table.reloadPage();

                // Filter(search) panel for the top of the table
                CommonTable.SearchPanel result = table.createSearch(names, labels);

                // Only an ODBTable gets a filter action on the search panel.
                if (table instanceof ODBTable)
                {
                        Action filterAction = ((ODBTable) table).createFilterAction(names, labels, 3);
                        result.addAction(filterAction);
                }
                return result;
        }
        
        /**
         * Returns the Primary Key which has been selected before.
         * 
         * @param object DataObject
         * @return Object primary key of the selected item. If there is nothing selected than the returned value is also
         *         <code>null</code>.
         * @throws Exception
         */
        public static Object getSelectedItem(DataObject object) throws Exception
        {
                Object result = null;

                Action action = object.getExecutedActionObject();
                // The key is taken first from the table row on which a context menu action was
                // started. Without that, the executed action's own value is used. With no executed
                // action the result is null.
                if (action instanceof ContextAction) // Check if action was started from a context menu
                {
                        Object contextedUIObject = ((ContextAction) action).getContextedUIObject();
                        if (contextedUIObject instanceof TableRow)
                        {
                                TableRow row = (TableRow) contextedUIObject;
                                result = row.getObject(); // Get the Primary Key of the row which has been selected by the user
                        }
                }
                // Inside the rowmethod the same method is used.
                if (result == null && action != null)
                        result = action.getObject("jBJCTSTjSQL"); //$NON-NLS-1$

                return result;
        }

        /**
         * Selects all rows in a table.
         * 
         * @param table AbstractTable
         * @param object DataObject
         * @return the given DataObject
         */
        public static DataObject selectAllRows(AbstractTable table, DataObject object)
        {
                return selectAllRows(table, object, true);
        }

        /**
         * Selects or deselects all rows in a table.
         * 
         * @param table AbstractTable
         * @param object DataObject
         * @param _selected boolean
         * @return the given DataObject
         */
        public static DataObject selectAllRows(AbstractTable table, DataObject object, boolean _selected)
        {
                try
                {                
                        // Rows are walked while the table is on its last page, and the table is
                        // put back on the first page afterwards. Exceptions are printed, not
                        // rethrown, so the DataObject is returned even when only some rows
                        // changed.
                        table.setLastPage();
                        for (Iterator iterator = table.getCurrentCursorRows().iterator(); iterator.hasNext();)
                        {
                                TableRow row = (TableRow) iterator.next();
                                row.setSelected(_selected);
                        }
                        table.setFirstPage();
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                }
                
                return object;
        }

        /**
         * moves the labels of the matching headerfields into a localized tooltip and clears the labels
         * 
         * @param table the table to be localized
         * @param labels an array with strings to be translated
         */
        public static void setHeaderTooltips(CommonTable table, String[] labels)
        {
                // The TableHeaderField class is looked up on the first call and kept in
                // tableHeaderFieldClass, and later calls reuse it. labels must not be null.
                Iterator iterator = table.getUIObjects(tableHeaderFieldClass == null ? (tableHeaderFieldClass = classForName("nl.quarara.esp.uiobjects.TableHeaderField")) : tableHeaderFieldClass, true).iterator();
                while (iterator.hasNext())
                {
                        TableHeaderField tableHeaderField = (TableHeaderField) iterator.next();
                        for (int i = 0; i < labels.length; i++)
                        {
                                if (tableHeaderField.getLanguageCode().equals(labels[i]))
                                {
                                        tableHeaderField.setTooltip(LanguageHelper.getString(labels[i]));
                                        tableHeaderField.setLabel("");
                                        // Only the first matching label is used for a header
                                        // field. Header fields whose language code matches no
                                        // label keep their label.
                                        break;
                                }
                        }
                }
        }

        /**
         * Creates a semicolon separated text with a translated header line and one line per table row.
         * 
         * @param table
         * @param defaultObject
         * @return the CSV text
         * @throws Exception
         */
        public static String createCSV(CommonTable table, DataObject defaultObject) throws Exception
        {
                StringBuffer sb = new StringBuffer();
                Locale locale = defaultObject.getLocale();

                String[] labels = table.getColumnLabels();
                // Column names stand in for labels when none are set. Null labels are skipped, so
                // the header line can have fewer columns than the data lines.
                if (labels == null || labels.length == 0)
                        labels = table.getColumnNames();
                for (int i = 0; i < labels.length; i++)
                {
                        if (labels[i] != null)
                        {
                                sb.append(defaultObject.translate(firstToUpperCase(labels[i]), locale));
                                sb.append(';');
                        }
                }
                sb.append("\n"); //$NON-NLS-1$
                
                table.setLastPage();
                // This uses the same paging as selectAllRows: rows are read on the last page, then
                // the table returns to the first page.
                for (Iterator i = table.getCurrentCursorRows().iterator(); i.hasNext();)
                {
                        TableRow row = (TableRow) i.next();
                        for (Iterator j = row.getRowData().iterator(); j.hasNext();)
                        {
                                UIObject uiObject = (UIObject) j.next();
                                // Only Field objects are written, and every cell, the last one
                                // included, ends with ';'. Example: a text field Smith and a
                                // number field 42 give "Smith";42; on one line.
                                if (uiObject instanceof Field)
                                {
                                        Field field = (Field) uiObject;
                                        // Only fields of type "text" are wrapped in double quotes.
                                        if (field.getType().equals("text")) //$NON-NLS-1$
                                                sb.append('"');
                                        sb.append(field.getValue().trim());
                                        if (field.getType().equals("text")) //$NON-NLS-1$
                                                sb.append('"');
                                        sb.append(';');
                                }
                        }
                        sb.append("\n"); //$NON-NLS-1$
                }
                table.setFirstPage();
                return sb.toString();
        }

        /**
         * make a string first-to-upper-case
         * 
         * @param string the string that must be modified
         * @return returns the modified string
         * 
         * @see java.lang.Character#toUpperCase(char)
         */
        private static String firstToUpperCase(String string)
        {
                // Returns null unchanged and leaves a string whose first non-blank character is
                // upper case as it is, so "status" becomes "Status". An empty or blank string
                // makes charAt(0) throw StringIndexOutOfBoundsException.
                return string == null || Character.isUpperCase(string.trim().charAt(0)) ? string : new StringBuffer().append(string.substring(0, 1).toUpperCase()).append(string.substring(1)).toString();
        }

/**
	 * helper class to load a class by name
	 * 
	 * @param className the name of the class to be loaded
	 * @return the class with the supplied name
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException cnfe)
		{
			// Turns the checked ClassNotFoundException into an unchecked Error so callers need no
			// throws clause. The original exception is kept as the cause.
			throw initCause(new NoClassDefFoundError(), cnfe);
		}
	}

	/**
	 * helper method to set the causing throwable
	 * 
	 * @param <T> the type of the Throwable to be modified
	 * @param throwable the Throwable to be modified
	 * @param cause the causing Throwable
	 * @return the modified throwable
	 */
	private static <T extends Throwable> T initCause(T throwable, Throwable cause)
	{
		// initCause returns the same throwable, so the cast gives back the object passed in. It
		// may be called only once per throwable, which holds for the freshly created error in
		// classForName.
		return (T) throwable.initCause(cause);
	}
}
