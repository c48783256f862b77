/*
 * Describes a relation attribute that holds a collection, passing all its constructor values on to
 * the parent relation metadata class.
 */
package nl.quarara.vegas.meta.impl;

import nl.quarara.vegas.meta.CollectionRelationMeta;
import nl.quarara.vegas.persistence.Manager;

public class CollectionRelationMetaImpl extends RelationMetaImpl implements CollectionRelationMeta {
	private static final long serialVersionUID = -5093248883592828096L;

	public CollectionRelationMetaImpl(String name, String textKey, String textKeyShort, String textKeyDescription, Manager manager, boolean owningRelation) {
		// Ownership picks the multiplicity: true passes ONE_TO_MANY (2), false passes MANY_TO_MANY
		// (4).
		super(name, textKey, textKeyShort, textKeyDescription, owningRelation ? ONE_TO_MANY : MANY_TO_MANY, manager);
	}

}
