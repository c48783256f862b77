/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): creates queries.
 */
package nl.quarara.jsql;

public final class QueryFactory {

    private QueryFactory() {
    }

    public static Query create(String filter) {
        return new Query(filter, null);
    }

    public static Query create(String filter, String ordering) {
        return new Query(filter, ordering);
    }

    /** A free query over the business object (and those added by addImport) in the default database. */
    public static FreeQuery createFreeQuery(Class boClass, String query) {
        FreeQuery freeQuery = new FreeQuery(DBData.getDefaultDBData(""), query);
        freeQuery.addImport(boClass);
        return freeQuery;
    }

    /** A free query over the manager's business object in the manager's database. */
    public static FreeQuery createFreeQuery(Manager_Impl manager, String query) {
        FreeQuery freeQuery = new FreeQuery(manager.getDBData(), query);
        freeQuery.addImport(manager.getBoClass());
        return freeQuery;
    }
}
