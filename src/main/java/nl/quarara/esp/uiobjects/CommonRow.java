/*
 * A table row exposing its table, backing object, refresh and listeners.
 */
package nl.quarara.esp.uiobjects;

public interface CommonRow
{
    public AbstractTable getTable();

    public Object getObject();

    public void updateRow() throws Exception;

    public void addListener( CommonRowListener listener );
}
