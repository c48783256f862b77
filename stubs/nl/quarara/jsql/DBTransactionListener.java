/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): a participant of an AtomicDBTransaction.
 */
package nl.quarara.jsql;

public interface DBTransactionListener {

    void commit() throws Exception;

    void rollback(boolean includeBOFields) throws Exception;
}
