/*
 * Marker subtype of RelationMeta that declares no members of its own.
 */
package nl.quarara.vegas.meta;

public interface CollectionRelationMeta extends RelationMeta {

}
