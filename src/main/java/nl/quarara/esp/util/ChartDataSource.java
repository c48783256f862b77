package nl.quarara.esp.util;

import java.io.Serializable;

/**
 * Data of a chart: categories, each with optional subcategories (series), read
 * by the renderer one at a time.
 */
public interface ChartDataSource extends Serializable {

	public boolean nextCategory() throws Exception;

	public boolean nextSubcategory() throws Exception;

	public void reset();

	public String getName() throws Exception;

	public String getValue() throws Exception;

	public String getLink() throws Exception;

	public String getAlpha() throws Exception;

	public String getTooltip() throws Exception;

	public String getColor() throws Exception;

	public Boolean getShowName() throws Exception;

}
