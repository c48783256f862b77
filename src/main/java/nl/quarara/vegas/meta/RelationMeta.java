package nl.quarara.vegas.meta;

import nl.quarara.vegas.persistence.Manager;

public interface RelationMeta extends AttributeMeta {
	short ONE_TO_ONE = 1;
	short ONE_TO_MANY = 2;
	short MANY_TO_ONE = 3;
	short MANY_TO_MANY = 4;

	/**
	 * Gets the multiplicity of the relation.
	 * Use multiplicity + entity keys to obtain the contents of the attribute by means of a relation manager
	 *
	 * @return
	 */
	short getMultiplicity();

	/**
	 * Gets the manager should be used for the relation
	 *
	 * @return
	 */
	Manager getRelationManager();
}
