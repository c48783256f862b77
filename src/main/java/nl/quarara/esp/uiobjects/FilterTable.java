/*
 * Builds a filter table with one row per field, each holding a from value, an up-to-and-including
 * value and, when enabled, sort and totalize check boxes. Rows are registered with addRow and
 * shown by reloadInternal in the order of the rows array; per-row context menu actions change that
 * order. save writes the row order and each column's values to the session's SettingsStore as
 * comma-separated strings under the keys FO, FR, TO, SO and TT, and reload reads them back to
 * restore values and order. getOrderBy and getLevels turn the current order and check boxes into a
 * sort field list and a per-field level string.
 */
package nl.quarara.esp.uiobjects;

import java.util.StringTokenizer;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.validators.RangeValidator;
import nl.quarara.vegas.SettingsStore;

public class FilterTable extends Table {
	private static final long serialVersionUID = 782686458302920369L;
	private static final String SEPARATOR = ",";
	private String[] fieldNames;
	/**
	 * These arrays are indexed by a field's position in fieldNames, not by its display position;
	 * InnerRow fills them when a row is built.
	 */
	private Field[] fromField;
	private Field[] toField;
	/**
	 * Stays null when the table is not sortable; the same holds for totalize when it is not
	 * totalizable, and every use checks for that.
	 */
	private CheckBox[] sort;
	private CheckBox[] totalize;

	/**
	 * Indexed by display position; a null slot means no row sits there, so every loop over it
	 * skips nulls.
	 */
	private InnerRow[] rows = null;
	/**
	 * Next free slot in rows for addRow.
	 */
	private int seqNr;

	public FilterTable(String[] fieldNames, boolean sortable, boolean totalizable) {
		this(fieldNames, sortable, totalizable, 80);
	}

	public FilterTable(String[] fieldNames, boolean sortable, boolean totalizable, int columnSize) {
		this.fieldNames = fieldNames;
		int size = fieldNames.length;
		if (sortable) {
			sort = new CheckBox[size];
		}
		if (totalizable) {
			totalize = new CheckBox[size];
		}
		// Sized to the field count, so at most one row per field fits.
		rows = new InnerRow[size];
		fromField = new Field[size];
		toField = new Field[size];

		TableHeader header = new TableHeader();
		header.add(new TableHeaderField("", 200));
		header.add(new TableHeaderField("from", columnSize));
		header.add(new TableHeaderField("up-to-and-including", columnSize));
		if (sortable) {
			header.add(new TableHeaderField("sort", "boolean", 80));
		}
		if (totalizable) {
			header.add(new TableHeaderField("totalize", "boolean", 80));
		}
		setTableHeader(header);
	}

	public void addRow(int index, Field from, Field to) {
		// Each call takes the next slot, so at most fieldNames.length calls fit; index must be a
		// position in fieldNames because InnerRow stores its fields under it.
		rows[seqNr++] = new InnerRow(index, from, to);
	}

	public void reload() throws Exception {
		SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
		if (settingsStore == null) {
			reloadInternal();
			return;
		}

		String popValues = null;
		if (ignoreContext != null) {
			// The saved field order works as a marker: without it, none of the other keys are read
			// and the current order is kept.
			popValues = settingsStore.getValue(getName(), "FO", ignoreContext.booleanValue());
		} else {
			popValues = settingsStore.getValue(getName(), "FO");
		}
		if (popValues == null) {
			reloadInternal();
			return;
		}
		String fromValues = null;
		String toValues = null;
		String sorting = null;
		String totalizing = null;
		if (ignoreContext != null) {
			fromValues = settingsStore.getValue(getName(), "FR", ignoreContext.booleanValue());
			toValues = settingsStore.getValue(getName(), "TO", ignoreContext.booleanValue());
			sorting = settingsStore.getValue(getName(), "SO", ignoreContext.booleanValue());
			totalizing = settingsStore.getValue(getName(), "TT", ignoreContext.booleanValue());
		} else {
			fromValues = settingsStore.getValue(getName(), "FR");
			toValues = settingsStore.getValue(getName(), "TO");
			sorting = settingsStore.getValue(getName(), "SO");
			totalizing = settingsStore.getValue(getName(), "TT");
		}

		InnerRow[] newRows = new InnerRow[rows.length];
		StringTokenizer tokenizerPop = new StringTokenizer(popValues, SEPARATOR);
		StringTokenizer tokenizerFrom = new StringTokenizer(fromValues, SEPARATOR);
		StringTokenizer tokenizerTo = new StringTokenizer(toValues, SEPARATOR);
		StringTokenizer tokenizerSort = new StringTokenizer(sorting, SEPARATOR);
		StringTokenizer tokenizerTotalize = new StringTokenizer(totalizing, SEPARATOR);

		// Counts the positions already filled in newRows.
		int i = 0;
		while (tokenizerPop.hasMoreTokens()) {
			int index = getIndex(tokenizerPop.nextToken());
			if (index == -1) continue; // Fieldnames mismatch

			// The column tokens are consumed in step with the order names, so the n-th from, to,
			// sort and totalize values belong to the n-th saved field.
			if (fromField[index] != null && tokenizerFrom.hasMoreTokens()) {
				fromField[index].setValue(tokenizerFrom.nextToken().trim());
			}
			if (toField[index] != null && tokenizerTo.hasMoreTokens()) {
				toField[index].setValue(tokenizerTo.nextToken().trim());
			}
			if (sort != null && sort[index] != null && tokenizerSort.hasMoreTokens()) {
				sort[index].setValue(Boolean.valueOf(tokenizerSort.nextToken()).booleanValue());
			}
			if (totalize != null && totalize[index] != null && tokenizerTotalize.hasMoreTokens()) {
				totalize[index].setValue(Boolean.valueOf(tokenizerTotalize.nextToken()).booleanValue());
			}
			// The row is taken out of rows so the loop below does not add it a second time.
			newRows[i++] = getRow(index);
			removeRow(index);
		}
		// Rows not named in the saved order follow the saved ones in their old relative order; for
		// example rows [a,b,c] with saved order "c,a" become [c,a,b].
		for (int seqNr = 0; seqNr < rows.length; seqNr++) {
			InnerRow row = rows[seqNr];
			if (row == null) continue;
			newRows[i++] = row;
		}
		rows = newRows;
		reloadInternal();
	}

	/**
	 * Holds the TableRow class once loadClass has loaded it, so later reloads reuse it.
	 */
	static Class tableRowClass;

	private void reloadInternal() {
		// Removes the rows added by an earlier call before adding them again, so each rebuild
		// starts from an empty table body.
		removeUIObjects((tableRowClass == null) ? (tableRowClass = loadClass("nl.quarara.esp.uiobjects.TableRow")) : tableRowClass, false);

		for (int seqNr = 0; seqNr < rows.length; seqNr++) {
			if (rows[seqNr] == null) continue;
			// Move menus are built only for sortable tables, and rebuilt on every call so each
			// action's position matches the row's current slot.
			if (sort != null) {
				ContextMenu menu = new ContextMenu();
				if (seqNr > 0) {
					menu.addContextMenuItem(new OnTopAction(seqNr));
					menu.addContextMenuItem(new UpAction(seqNr));
				}
				// Down is offered only when a row sits in the next slot.
				if (seqNr < rows.length - 1 && rows[seqNr + 1] != null) {
					menu.addContextMenuItem(new DownAction(seqNr));
				}
				rows[seqNr].setContextMenu(menu);
			}
			add(rows[seqNr]);
		}
	}

	/**
	 * Linear search returning the first matching position, or -1 when the name is not among
	 * fieldNames.
	 */
	private int getIndex(String field) {
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equals(field)) {
				return i;
			}
		}
		return -1; // Not found
	}

	private InnerRow getRow(int index) {
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] != null && rows[i].index == index) {
				return rows[i];
			}
		}
		return null;
	}

	private void removeRow(int index) {
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] != null && rows[i].index == index) {
				rows[i] = null;
				return;
			}
		}
	}

	/**
	 * Without a store nothing is saved; all five keys are written with the same ignoreContext flag
	 * that reload uses.
	 */
	public void save() throws Exception {
		SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
		if (settingsStore == null) {
			return;
		}

		if (ignoreContext != null) {
			settingsStore.setValue(getFieldOrder(), getName(), "FO", ignoreContext.booleanValue());
			settingsStore.setValue(getFrom(), getName(), "FR", ignoreContext.booleanValue());
			settingsStore.setValue(getTo(), getName(), "TO", ignoreContext.booleanValue());
			settingsStore.setValue(getSort(), getName(), "SO", ignoreContext.booleanValue());
			settingsStore.setValue(getTotalize(), getName(), "TT", ignoreContext.booleanValue());
		} else {
			settingsStore.setValue(getFieldOrder(), getName(), "FO");
			settingsStore.setValue(getFrom(), getName(), "FR");
			settingsStore.setValue(getTo(), getName(), "TO");
			settingsStore.setValue(getSort(), getName(), "SO");
			settingsStore.setValue(getTotalize(), getName(), "TT");
		}
	}

	/**
	 * Lists field names in display order; getFrom, getTo, getSort and getTotalize walk rows the
	 * same way, so their n-th values line up with these names.
	 */
	private String getFieldOrder() {
		String result = "";
		for (int seqNr = 0; seqNr < rows.length; seqNr++) {
			InnerRow row = rows[seqNr];
			if (row == null) continue;
			if (result.length() > 0) {
				result += SEPARATOR;
			}
			result += fieldNames[row.index];
		}
		return result;
	}

	private String getFrom() {
		String result = "";
		for (int seqNr = 0; seqNr < rows.length; seqNr++) {
			InnerRow row = rows[seqNr];
			if (row == null) continue;
			if (result.length() > 0) {
				result += SEPARATOR;
			}
			// The trailing space keeps an empty value a non-empty token, since StringTokenizer
			// skips empty text between commas; reload trims it off. For example values "" and "5"
			// give " ,5 ", which reads back as "" and "5".
			result += fromField[row.index].getValue() + " ";
		}
		return result;
	}

	private String getTo() {
		String result = "";
		for (int seqNr = 0; seqNr < rows.length; seqNr++) {
			InnerRow row = rows[seqNr];
			if (row == null) continue;
			if (result.length() > 0) {
				result += SEPARATOR;
			}
			result += toField[row.index].getValue() + " ";
		}
		return result;
	}

	private String getSort() {
		String result = "";
		// An empty string is stored when the table has no sort column.
		if (sort == null) return result;

		for (int seqNr = 0; seqNr < rows.length; seqNr++) {
			InnerRow row = rows[seqNr];
			if (row == null) continue;
			if (result.length() > 0) {
				result += SEPARATOR;
			}
			result += sort[row.index].getValueAsBoolean();
		}
		return result;
	}

	private String getTotalize() {
		String result = "";
		if (totalize == null) return result;

		for (int seqNr = 0; seqNr < rows.length; seqNr++) {
			InnerRow row = rows[seqNr];
			if (row == null) continue;
			if (result.length() > 0) {
				result += SEPARATOR;
			}
			result += totalize[row.index].getValueAsBoolean();
		}
		return result;
	}

	/**
	 * Returns one character per field in fieldNames order: the 1-based display position if
	 * totalized, else 0. For fields [a,b,c] shown as [c,a,b] with a and c totalized, a gets 2, b 0
	 * and c 1, giving "201". Null when the table cannot totalize.
	 */
	public String getLevels() {
		if (totalize == null) return null;

		String[] level = new String[rows.length];
		for (int seqNr = 0; seqNr < rows.length; seqNr++) {
			InnerRow row = rows[seqNr];
			if (row == null) continue;
			int index = row.index;
			if (totalize[index].getValueAsBoolean()) {
				level[index] = seqNr + 1 + "";
			} else {
				level[index] = "0";
			}
		}
		String levels = "";
		for (int i = 0; i < level.length; i++) {
			if (level[i] == null) {
				levels += "0";
			} else {
				levels += level[i];
			}
		}
		return levels;
	}

	/**
	 * Collects the checked fields by display position, so the list follows the row order: rows
	 * [c,a,b] with a and c checked give "c,a". Returns null when the table cannot sort or no box
	 * is checked.
	 */
	public String getOrderBy() {
		if (sort == null) return null;

		String[] sortFields = new String[rows.length];
		for (int seqNr = 0; seqNr < rows.length; seqNr++) {
			InnerRow row = rows[seqNr];
			if (row == null) continue;
			int index = row.index;
			if (sort[index].getValueAsBoolean()) {
				sortFields[seqNr] = fieldNames[index];
			}
		}
		String orderBy = "";
		for (int i = 0; i < sortFields.length; i++) {
			if (sortFields[i] != null) {
				if (orderBy.length() > 0) {
					orderBy += ",";
				}
				orderBy += sortFields[i];
			}
		}
		if (orderBy.length() == 0) {
			orderBy = null;
		}
		return orderBy;
	}

	public Action getClearAction() {
		return new ClearAction();
	}

	/**
	 * One table row: a label taken from the from field's language code, the from and to fields,
	 * and the optional check boxes.
	 */
	private class InnerRow extends TableRow {
		private static final long serialVersionUID = 3230627222788512162L;
		public int index;

		public InnerRow(int index, Field from, Field to) {
			this.index = index;
			Label label = new Label(from.getLanguageCode());
			label.setHelpId(null);
			add(label);
			from.setDiscardLabel(true);
			if (from instanceof ReferenceField) {
				((ReferenceField) from).showDescription(false);
			}
			add(from);
			fromField[index] = from;
			to.setDiscardLabel(true);
			if (to instanceof ReferenceField) {
				((ReferenceField) to).showDescription(false);
			}
			// The to field is validated against the from field given here.
			to.addValidator(new RangeValidator(from));
			add(to);
			toField[index] = to;
			if (sort != null) {
				sort[index] = new CheckBox();
				sort[index].setAction(new SortChangeAction(index));
				add(sort[index]);
			}
			if (totalize != null) {
				totalize[index] = new CheckBox();
				totalize[index].setAction(new TotalizeChangeAction(index));
				add(totalize[index]);
			}
		}
	}

	private class ClearAction extends Action {
		private static final long serialVersionUID = 1829320226301917340L;

		public ClearAction() {
			super("clear");
		}

		/**
		 * Empties both fields and unchecks the boxes of every shown row, then rebuilds the table;
		 * the order of rows is kept.
		 */
		public boolean execute(DataObject object) throws Exception {
			for (int seqNr = 0; seqNr < rows.length; seqNr++) {
				InnerRow row = rows[seqNr];
				if (row == null) continue;
				fromField[row.index].setValue("");
				toField[row.index].setValue("");
				if (sort != null) {
					sort[row.index].setValue(false);
				}
				if (totalize != null) {
					totalize[row.index].setValue(false);
				}
			}
			reloadInternal();
			return true;
		}
	}

	private class SortChangeAction extends Action {
		private static final long serialVersionUID = -3426774925642678973L;
		public int index;

		public SortChangeAction(int index) {
			this.index = index;
		}

		public boolean execute(DataObject dataObject) throws Exception {
			// Unchecking sort also unchecks totalize, so totalize is never left on for an unsorted
			// field.
			if (!sort[index].getValueAsBoolean() && totalize != null) {
				totalize[index].setValue(false); // Reset totalize
			}
			return true;
		}
	}

	private class TotalizeChangeAction extends Action {
		private static final long serialVersionUID = -1852605821487147586L;
		public int index;

		public TotalizeChangeAction(int index) {
			this.index = index;
		}

		public boolean execute(DataObject dataObject) throws Exception {
			// Checking totalize also checks sort for the same field, keeping the same rule from
			// the other side.
			if (totalize[index].getValueAsBoolean() && sort != null) {
				sort[index].setValue(true); // Set corresponding sort as well
			}
			return true;
		}
	}

	private class UpAction extends ContextAction {
		private static final long serialVersionUID = -7410502364066007836L;
		private int seqNr;

		public UpAction(int seqNr) {
			super("up");
			this.seqNr = seqNr;
		}

		public boolean execute(DataObject dataObject) throws Exception {
			// seqNr is above 0 here, since reloadInternal offers this action only for rows after
			// the first.
			InnerRow prevRow = rows[seqNr - 1];
			// Position current row in one up
			rows[seqNr - 1] = rows[seqNr];
			// Position prev row at old position of current row
			rows[seqNr] = prevRow;
			reloadInternal();
			return true;
		}
	}

	private class DownAction extends ContextAction {
		private static final long serialVersionUID = -1286572825639726391L;
		private int seqNr;

		public DownAction(int seqNr) {
			super("down");
			this.seqNr = seqNr;
		}

		public boolean execute(DataObject dataObject) throws Exception {
			// A row exists at seqNr + 1, since reloadInternal offers this action only then.
			InnerRow nextRow = rows[seqNr + 1];
			// Position current row in one down
			rows[seqNr + 1] = rows[seqNr];
			// Position next row at old position of current row
			rows[seqNr] = nextRow;
			reloadInternal();
			return true;
		}
	}

	private class OnTopAction extends ContextAction {
		private static final long serialVersionUID = -7473841929923311064L;
		private int seqNr;

		public OnTopAction(int seqNr) {
			super("top");
			this.seqNr = seqNr;
		}

		public boolean execute(DataObject dataObject) throws Exception {
			// Bubbles the row down to slot 0 by successive swaps, keeping the others in order:
			// OnTop at 2 turns [a,b,c] into [c,a,b].
			for (int i = seqNr; i > 0; i--) {
				InnerRow prevRow = rows[i - 1];
				// Position current row in one up
				rows[i - 1] = rows[i];
				// Position prev row at old position of current row
				rows[i] = prevRow;
			}
			reloadInternal();
			return true;
		}
	}

	/**
	 * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError that
	 * keeps it as the cause.
	 */
	static Class loadClass(String name)
	{
	  Class res = null;
	  try {
	    res = Class.forName(name);
	  } catch (ClassNotFoundException e) {
	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	  }
	  return res;
	}
}
