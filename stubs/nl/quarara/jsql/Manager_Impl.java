/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): what jsql sees of a generated manager class.
 */
package nl.quarara.jsql;

public interface Manager_Impl {

    DBData getDBData();

    /** The business object interface the manager serves. */
    Class getBoClass();
}
