package nl.quarara.esp.uiobjects;

/**
 * Interface for listeners of rows in a table.
 */
public interface CommonRowListener
{
    /**
     * Signals that the row has been updated.
     * @param objectRow The updated row.
     */
    public void rowUpdated( CommonRow objectRow ) throws Exception;
}
