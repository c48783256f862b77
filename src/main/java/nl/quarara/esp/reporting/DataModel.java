/*
 * Row cursor for report data: advance with nextRow, then read columns by index.
 */
package nl.quarara.esp.reporting;

public interface DataModel {
	public boolean nextRow() throws Exception;
	public Object getColumnValue(int columnIndex) throws Exception;
}
