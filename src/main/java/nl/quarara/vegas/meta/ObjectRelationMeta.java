package nl.quarara.vegas.meta;

public interface ObjectRelationMeta extends RelationMeta {
	/**
	 * Method to get any relation filters. Currently the only usable format is name=attribute.
	 *
	 * @return
	 */
	String getRelationFilter();
}
