/*
 * Shared string constants for the ESP servlet code, used as keys and names wherever values are
 * stored or read; most carry an esp_ prefix.
 */
package nl.quarara.esp.servlet;

public class ESP {
	public static final String CONFIG_PACKAGE = "esp_config_package";
	public static final String ENCODE_DATA = "esp_encode_data";
	public static final String ESP_ID_GENERATOR = "esp_id_gnrtr";
	public static final String CONFIG = "esp_config";
	public static final String URLPARAMETERS = "esp_URLparameters";
	public static final String SHARED_MAINBAR = "esp_shared_mainBar";
	public static final String SHARED_MENUBAR = "esp_shared_menuBar";
	/**
	 * These five identifier keys differ only in one letter, so each value must stay unique when
	 * edited.
	 */
	public static final String CONFIG_ID = "esp_cid";
	public static final String REQUEST_ID = "esp_rid";
	public static final String SCREEN_ID = "esp_sid";
	public static final String UIOBJECT_ID = "esp_oid";
	public static final String ACTION_ID = "esp_aid";
	public static final String RETURN_TYPE = "returntype";
	public static final String RETURN_NOTHING = "nothing";
	public static final String DEFAULT_CONFIG_FILE = "Configuration";
	public static final String INIT = "esp_init";
	public static final String STORED_QUERY_STRING = "esp_sqs";
	public static final String FORWARDED_REQUEST = "esp_frqst";	
	public static final String SELF = "esp_self";

	/**
	 * Target, source and new each have an action key and a page key, and all six values must stay
	 * distinct.
	 */
	public static final String REROUTE_TO_PAGE = "esp_reroute";
	public static final String INSERT_IN_PAGE = "esp_insert";
	public static final String TARGET_ACTION = "esp_action";
	public static final String TARGET_PAGE = "esp_page";
	public static final String SOURCE_ACTION = "esp_saction";
	public static final String SOURCE_PAGE = "esp_spage";

	public static final String NEW_ACTION = "esp_nwaction";
	public static final String NEW_PAGE = "esp_nwpage";

	/**
	 * Unlike most keys here, these two have no esp_ prefix, so readers and writers must use this
	 * exact hyphenated form.
	 */
	public static final String CONTENT_AREA_SCROLL_TOP = "content-area_scrollTop";
	public static final String CONTENT_AREA_SCROLL_LEFT = "content-area_scrollLeft";
	
	public static final String WORK_BENCH_HEIGHT = "esp_workBench_height";
	
	public static final String FOCUS = "esp_focus";

	public static final String AUTHENTICATED = "esp_authenticated";
	public static final String REMOTE_USER = "esp_remote_user";
	
	/**
	 * It starts with a slash, so it reads as a path rather than a key.
	 */
	public static final String CONTROLLER = "/controller";
	public static final String DATAOBJECT = "dataobject";
	
	public static final String PRELOGIN_REQUEST = "PreLoginRequest";
	
	public static final String USER_LOCALE = "UserLocale";
	
	public static final String SKIN = "esp_skin";
	public static final String LAST_ANIMATED_ID = "esp_last_animated_id";
	
	public static final String ACTION_RESUME = "resume";
	
	public static final String UPDATELOOKANDFEEL = "updateLookAndFeel";
	
	public static final String SETTINGS_STORE = "vgsttngsstr";
	
	/**
	 * This equals the HTTP User-Agent header name, so it can be passed straight to header lookups.
	 */
	public static final String USERAGENT = "User-Agent";
	
	/**
	 * The value holds '&' and '%', both special in URL query strings, so it needs encoding before
	 * it goes into one.
	 */
	public static final String SCREEN = "esp_scr&8n%";
}
