/*
 * Describes a relation to a single object. An owning relation is recorded with multiplicity
 * ONE_TO_ONE and any other with MANY_TO_ONE, and an optional filter string is kept alongside.
 */
package nl.quarara.vegas.meta.impl;

import nl.quarara.vegas.meta.ObjectRelationMeta;
import nl.quarara.vegas.persistence.Manager;

public class ObjectRelationMetaImpl extends RelationMetaImpl implements ObjectRelationMeta {
	private static final long serialVersionUID = 1L;
	/**
	 * Package-visible and stored exactly as passed in.
	 */
	String relationFilter;

	public ObjectRelationMetaImpl(String name, String textKey, String textKeyShort, String textKeyDescription, Manager manager, boolean owningRelation, String relationFilter) {
		super(name, textKey, textKeyShort, textKeyDescription, owningRelation ? ONE_TO_ONE : MANY_TO_ONE, manager);
		this.relationFilter = relationFilter;
	}

	public String getRelationFilter() {
		return relationFilter;
	}
}
