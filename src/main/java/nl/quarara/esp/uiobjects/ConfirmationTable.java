package nl.quarara.esp.uiobjects;

/**
 * Table of the selected objects of a source table, shown with the same columns, all rows selected, to confirm an
 * action on them. When not editable, the selection cannot be changed.
 */
public class ConfirmationTable extends CollectionTable {

	private static final long serialVersionUID = 6083153311404226530L;

	private boolean editable;

	public ConfirmationTable(CommonTable source, boolean editable, int pageSize) throws Exception {
		super(source.getDataReader(), source.getSelectedObjects(), pageSize);
		this.editable = editable;
		setColumnNames(source.getColumnNames());
		setColumnLabels(source.getColumnLabels());
		setColumnTypes(source.getColumnTypes());
		setColumnSizes(source.getColumnSizes());
		setColumnsToDisplay(source.getColumnsToDisplay());
		setGeneralDisplayTransformer(source.getGeneralDisplayTransformer());
		setDisplayTransformers(source.getDisplayTransformers());
		setMultipleSelectable();
		// build the rows of every page, so that getSelectedObjects sees them all
		reloadPage();
		setLastPage();
		setFirstPage();
	}

	protected void postprocesCreatedRow(TableRow row) throws Exception {
		super.postprocesCreatedRow(row);
		row.setSelected(true);
		row.getSelectionCheckBox().setReadonly(!editable);
	}
}
