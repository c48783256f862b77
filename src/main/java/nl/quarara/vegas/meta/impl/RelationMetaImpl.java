/*
 * Package-private base for relation metadata that stores a multiplicity code and the Manager
 * passed in. ObjectRelationMetaImpl derives the code from its owning flag, but setMultiplicity can
 * overwrite it afterwards.
 */
package nl.quarara.vegas.meta.impl;

import nl.quarara.vegas.meta.RelationMeta;
import nl.quarara.vegas.persistence.Manager;

abstract class RelationMetaImpl extends MetaImpl implements RelationMeta {
	/**
	 * Holds the constant code passed by a subclass, such as ONE_TO_ONE or MANY_TO_ONE; the setter
	 * accepts any short without checking it.
	 */
	private short multiplicity;

	private Manager relationManager;

	public RelationMetaImpl(String name, String textKey, String textKeyShort, String textKeyDescription, short multiplicity, Manager manager) {
		super(name, textKey, textKeyShort, textKeyDescription);
		this.multiplicity = multiplicity;
		this.relationManager = manager;
	}

	public short getMultiplicity() {
		return multiplicity;
	}

	public Manager getRelationManager() {
		return relationManager;
	}

	public void setMultiplicity(short multiplicity) {
		this.multiplicity = multiplicity;
	}

	public void setRelationManager(Manager manager) {
		this.relationManager = manager;
	}
}
