package nl.quarara.vegas;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * Interface to describe an executable query.
 */
public interface ExecutableQuery extends Serializable
{

	/**
	 * Executes the query.
	 * @return The result of the query.
	 * @throws Exception
	 */
  public Collection getCollection() throws Exception;

	public void setFilter(String filter);

	public void setOrdering(String orderBy);

	public void setParameters(Map qps);

	public void setMaxObjects(int max);
}
