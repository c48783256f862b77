/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): a transaction that holds one connection for its
 * updates. Nothing in ESP starts one; the generated code only recognises it as its connection provider.
 */
package nl.quarara.jsql;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;

public interface AtomicDBTransaction extends ConnectionProvider {

    boolean isActive();

    void addListener(DBTransactionListener listener);

    DBConnection getConnectionForUpdate(BusinessObject_Impl bo) throws Exception;

    /** The transaction saves the object when it commits. */
    void setDeferedForUpdate(BusinessObject_Impl bo);
}
