/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): what jsql sees of a generated business object class.
 */
package nl.quarara.jsql;

public interface BusinessObject_Impl {

    boolean isDeleted();
}
