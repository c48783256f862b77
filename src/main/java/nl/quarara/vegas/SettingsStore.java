package nl.quarara.vegas;

import java.io.Serializable;
import java.util.Collection;

/**
 * Interface to describe the SettingsStore behavior which stores settings for one
 * or more users. It is used as the basis for all requests for settings.
 * 
 * <br>
 * NB. Mostly you'll find a method for each possible combination of parameters,
 * from which only <code>user</code> and <code>context</code> are
 * required.
 * 
 * <p>
 * For settings for the a single user one can use the
 * <code>nl.quarara.vegas.Settings.UserSettings</code> class.
 * 
 * @see nl.quarara.vegas.Settings
 * @see nl.quarara.vegas.Settings.UserSettings
 * 
 */

public interface SettingsStore extends Serializable {
	/**
	 * Function code constant to register the look and feel for a specific user.
	 */
	final static String FUNCTION_LOOK_AND_FEEL = "LookAndFeel";

	/**
	 * type constant to describe absolute layout.
	 */
	final static String TYPE_ABSOLUTELAYOUT = "AL";

	/**
	 * type constant to describe chart parameters.
	 */
	final static String TYPE_CHART = "CT";

	/**
	 * type constant to describe user-calculated columns.
	 */
	final static String TYPE_CALCULATED_COLUMN = "CC";

	/**
	 * type constant to describe user-compared columns.
	 */
	final static String TYPE_COMPARED_COLUMN = "C2";

	/**
	 * type constant to describe default search on field specification.
	 */
	final static String TYPE_DEFAULT_SEARCH_FIELD = "DS";

	/**
	 * type constant to describe the order of the fields on the filter page.
	 */
	final static String TYPE_FILTER_TABLE_FIELDORDER = "FO";

	/**
	 * type constant to describe the order and availability of the fields on the
	 * filter page. + : value from SuiteWorkLabel field -- : not in change table
	 * VEGAS : value defined in VegasColumn
	 */
	 final static String TYPE_FILTER_TABLE_FROM = "FR";

	/**
	 * type constant to describe the order and availability of the fields on the
	 * filter page. + : value from SuiteWorkLabel field -- : not in change table
	 * VEGAS : value defined in VegasColumn
	 */
	final static String TYPE_FILTER_TABLE_TO = "TO";


  /**
	 * type constant to describe the sort keys when a filter page is used.
	 */
	final static String TYPE_FILTER_TABLE_SORT= "SO";

	  /**
	 * type constant to describe the totalize keys when a filter page is used.
	 */
	 final static String TYPE_FILTER_TABLE_TOTALIZE = "TT";


  /**
	 * type constant to describe the portal layout parameters.
	 */
	final static String TYPE_PORTAL_LAYOUT = "PL";

	/**
	 * type constant to describe skin parameters.
	 */
	final static String TYPE_SKIN = "SK";

	/**
	 * type constant to describe the filter (the picking values when a filter
	 * page is used).
	 */
	final static String TYPE_TABLE_FILTER = "TF";

  /**
	 * type constant to describe the complete table settings when a filter page is used.
	 */
	final static String TYPE_TABLE_SETTINGS = "TS";

	/**
	 * type constant to describe varscreen parameters.
	 */
	final static String TYPE_VARSCREEN = "VS";

	/**
	 * type constant for the number of records on the screen.
	 */
	final static String TYPE_NUMBER_OF_ROWS = "NR";

	/**
	 * type constant to take over default aggregation on top reports
	 */
	final static String TYPE_AGGREGATED_COLUMN = "AC";

	/**
	 * type constant for quartz jobs.
	 */
	public static final String TYPE_QUARTZ_JOB = "QZ";

	/**
	 * function constant for quartz jobs.
	 */
	final static String FUNCTION_QUARTZ_JOB = "JOB";

	String USER_TYPE_G = "G";

	String USER_TYPE_U = "U";

	void setUsers(String[] users);
	void setContext(String context);

	String[] getUsers();
	String getUser();
	String getContext();

	void remove(boolean includeGeneric) throws Exception;

	void remove(String user, boolean includeGeneric) throws Exception;

	void remove(String user, String context, boolean includeGeneric) throws Exception;

	void remove(String user, String context, String function, boolean includeGeneric) throws Exception;

	void remove(String user,
			String context, String function, String type,
			boolean includeGeneric) throws Exception;

	void remove(String user,
			String context, String function, String type, String key1,
			boolean includeGeneric) throws Exception;

	void remove() throws Exception;

	void remove(String user) throws Exception;

	void remove(String user, String context) throws Exception;

	void remove(String user, String context, String function)
			throws Exception;

	void remove(String user, String context, String function, String type)
			throws Exception;

	void remove(String user, String context, String function, String type,
			String key1) throws Exception;

	void setValue(String user, String context, String value,
			boolean includeGeneric) throws Exception;

	void setValue(String user, String context, String function,
			String value, boolean includeGeneric) throws Exception;

	void setValue(String user, String context, String function, String type,
			String value, boolean includeGeneric) throws Exception;

	void setValue(String user, String context, String function, String type,
			String key1, String value, boolean includeGeneric) throws Exception;


	void setValue(String user, String context, String value) throws Exception;

	void setValue(String user, String context, String function, String value)
			throws Exception;

	void setValue(String user, String context, String function, String type,
			String value) throws Exception;

	void setValue(String user, String context, String function, String type,
			String key1, String value) throws Exception;

	String getValue(String user, String context,
			boolean includeGeneric) throws Exception;

	String getValue(String user, String context, String function,
			boolean includeGeneric) throws Exception;

	String getValue(String user, String context, String function,
			String type, boolean includeGeneric) throws Exception;

	String getValue(String user, String context, String function,
			String type, String key1, boolean includeGeneric) throws Exception;

	String getValue(String user, String context) throws Exception;

	String getValue(String user, String context, String function)
			throws Exception;

	String getValue(String user, String context, String function, String type)
			throws Exception;

	String getValue(String user, String context, String function, String type,
			String key1) throws Exception;

	Collection getSettings(String user, String context,
			boolean includeGeneric) throws Exception;

	Collection getSettings(String user, String context, String function,
			boolean includeGeneric) throws Exception;

	Collection getSettings(String user, String context, String function,
			String type, boolean includeGeneric) throws Exception;

	Collection getSettings(String user, String context, String function,
			String type, String key1, boolean includeGeneric) throws Exception;

	Collection getSettings(String user, String context) throws Exception;

	Collection getSettings(String user, String context, String function)
			throws Exception;

	Collection getSettings(String user, String context, String function,
			String type) throws Exception;

	Collection getSettings(String user, String context, String function,
			String type, String key1) throws Exception;


}
