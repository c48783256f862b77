/*
 * Stand-in for the maker's persistence library nl.quarara.jsql (no registry serves it): the interface of every
 * generated business object.
 */
package nl.quarara.jsql;

public interface BusinessObject extends nl.quarara.vegas.persistence.BusinessObject {
}
