package nl.quarara.esp.dataobject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nl.quarara.esp.adapter.ActiveProcesses;
import nl.quarara.esp.helpers.ByteBuffer;
import nl.quarara.esp.helpers.DateHelper;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPConversation;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.jeelog.Log;
import nl.quarara.util.http.DecodedURLParameters;
import nl.quarara.util.socket.requestdispatcher.ExternalRequest;
import nl.quarara.vegas.input.Validator;

public abstract class HttpDataObject extends SuperDataObject {
	public static final String SCREEN = "esp_scr&8n%";

	protected transient HttpServletRequest request;
	protected transient HttpServletResponse response;
	protected transient ServletContext context;

	private String posted_id;
    private String result;
	private ExternalRequest externalRequest;
	private HashMap parameterMap;
	private Map fileMap;

	/**
	 * Holds the current configuration.
	 */
	protected Configuration configuration;

	/**
	 * Contains the method that has to be executed on the next return or refresh.
	 */
	protected int view;

	/**
	 * Action that has been executed
	 */
	private Action executedAction;
	
	/**
	 * Returns the current configuration.
	 */
	public Configuration getConfiguration() {
		return (Configuration) getSessionAttribute("esp_config");
	}

	/**
	 * The method that retrieves and stores all Information needed from the
	 * ServletRequest and ServletContext
	 */
	public HttpDataObject(Map files, Map params, HttpServletRequest _request, HttpServletResponse _response,
			ServletContext _context) {
		// The parameter map must be set before the posted id is read below, because getString
		// reads from it; getSession() creates a session when none exists yet.
		request = _request;
		response = _response;
		context = _context;

		// retrieve all parameters from request
		setParameterMap(params);
		fileMap = files;

		// retrieve the posted id, so we can check if the current id doens't do
		// something unexpected
		posted_id = getString("esp_rid");


		// retrieve the current configuration from the session
		configuration = (Configuration) request.getSession().getAttribute("esp_config");

	}

	/**
	 * When the argument is not an HttpDataObject, every field stays null.
	 */
	public HttpDataObject(DataObject dataObject) {
		if (dataObject instanceof HttpDataObject) {
			HttpDataObject aDataObject = (HttpDataObject) dataObject;
			request = aDataObject.getRequest();
			response = aDataObject.getResponse();
			context = aDataObject.getContext();
			// retrieve the posted id, so we can check if the current id doens't
			// do something unexpected
			posted_id = aDataObject.getString("esp_rid");
			// The parameter and file maps are shared rather than copied, so setParameter on either
			// object is seen by both.
			parameterMap = aDataObject.parameterMap;
			fileMap = aDataObject.fileMap;
			// Takes the configuration held by the source object, which can differ from the one
			// currently stored in the session.
			configuration = aDataObject.getCurrentConfig();
		}
	}

	public boolean hasExternalRequest() {
		// True even for a blank parameter, while getExternalRequest returns null for an empty or
		// whitespace-only value.
		return getParameter(DecodedURLParameters.PARAMETER_ID) != null;
	}

	public void removeExternalRequest() throws Exception {
		externalRequest = null;
	}

	public ExternalRequest getExternalRequest() throws Exception {
		// Parsed once and cached; after removeExternalRequest the next call parses the parameter
		// again if it is still present.
		if (externalRequest != null) {
			return externalRequest;
		}
		String pd = null;
		pd = getParameter(DecodedURLParameters.PARAMETER_ID);
		// Only the length of the parameter is printed, not its content.
		System.out.println("received parameter length="+(pd == null ? 0 : pd.length()));
		if (pd == null || pd.trim().length() == 0) {
			return null;
		}
		externalRequest = new ExternalRequest(pd);
		return externalRequest;
	}

	/**
	 * Returns the remote user attribute
	 */
	public String getRemoteUser() {
		return request.getRemoteUser();
	}

	/**
	 * Returns the isUserInRole attribute
	 */
	public boolean isUserInRole(String role) {
		return request.isUserInRole(role);
	}

	public void setAttribute(String key, Object object) {
		request.setAttribute(key, object);
		if (Log.debug()) {
			Log.debug("HttpDataObject::setAttribute(" + key + ", " + String.valueOf(object) + ") called.");
		}
	}

	public Object getAttribute(String key) {
		Object object = request.getAttribute(key);
		if (Log.debug()) {
			result = "null";
			if (object != null)
				result = object.toString();
			Log.debug("HttpDataObject::getAttribute(" + key + ") called. result= " + result);
		}
		return object;
	}

	public void removeAttribute(String key) {
		request.removeAttribute(key);
	}

    /**
     * Returns a <code>Map</code> object containing the parameters of this request.
     */
    public final Map getParameterMap() {
        // Created lazily so that lookups never see a null map and values set through setParameter
        // are kept.
        if (parameterMap == null) {
            parameterMap = new HashMap(0);
        }
        return parameterMap;
    }

	/**
	 * Returns the path of the expanded WAR contents of this context
	 */
	public String getDocBase() {
		return context.getRealPath("");
	}

	/**
	 * Returns the current ID (not the posted ID after a Servlet Reexecution)
	 */
	public String getCurrentID() {
		return (String) request.getAttribute("esp_rid");
	}

	/**
	 *  Returns the posted ID that was present in the parameters.
	 */
	public String getPostedID() {
		return posted_id;
	}

	/**
	 * Returns the String value of the an element of the Parameters. If the
	 * element doesn't exist, an empty String is returned.
	 */
	public String getString(String name) {
		return getString(name, "");
	}

	/**
	 * Returns the String value of the an element of the Parameters. If the
	 * element doesn't exist, the default value is returned.
	 */
	public String getString(String name, String defaultvalue) {
		// Values are expected as String arrays; only the first is returned, and a missing entry or
		// an empty array gives the default.
		String[] values = (String[]) getParameterMap().get(name);
		if (values == null || values.length == 0) {
			return defaultvalue;
		} else {
			return values[0];
		}
	}

	/**
	 * @see #getString(String)
	 * @param validators
	 * @throws Exception
	 */
	public String getString(String name, Validator[] validators) throws Exception {
		// Validators run even when the empty default is returned; the array must not be null.
		String value = getString(name);
		// Execute validation
		for (int x = 0; x < validators.length; x++) {
			validators[x].validate(value, name);
		}
		return value;
	}

	/**
	 * @see #getString(String,String)
	 * @param validators
	 * @throws Exception
	 */
	public String getString(String name, String defaultValue, Validator[] validators) throws Exception {
		String value = getString(name, defaultValue);
		// Execute validation
		for (int x = 0; x < validators.length; x++) {
			validators[x].validate(value, name);
		}
		return value;
	}

	public Date getDate(String name) {
		String value = getString(name);
		// An absent or empty parameter gives null instead of a parse attempt.
		if (value.equals("")) {
			return null;
		} else {
			return DateHelper.getDMJToSQLDate(value);
		}
	}

	public void setViewAction(int _viewAction) {
		view = _viewAction;
	}

	public int getViewAction() {
		return view;
	}

	/**
	 * Adds an object to the session. If <code>object</code> is
	 * <code>null</code>, the object will be removed (see
	 * {@link #removeSessionAttribute(String)}).
	 */
	public void setSessionAttribute(String key, Object object) {
		if (object == null) {
			request.getSession().removeAttribute(key);
		} else {
			request.getSession().setAttribute(key, object);
		}
	}

	public void removeSessionAttribute(String key) {
		request.getSession().removeAttribute(key);
	}

	public Object getSessionAttribute(String key) {
		return request.getSession().getAttribute(key);
	}

	public ServletContext getContext() {
		return context;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * Returns the configuration this object holds.
	 */
	public Configuration getCurrentConfig() {
		return configuration;
	}

	/**
	 * Sets the current configuration and places it in the current session with
	 * the key "esp_config".
	 */
	public void setCurrentConfig(Configuration configuration) {
		// Session and field are updated together so getConfiguration and getCurrentConfig agree.
		request.getSession().setAttribute("esp_config", configuration);
		this.configuration = configuration;
	}

	/**
	 * Gets the action that has been executed.
	 */
	public Action getExecutedActionObject() {

		// Resolved from the posted esp_aid id and cached; an element that is not an Action gives
		// null, and the lookup is tried again on the next call.
		if (executedAction == null && screen != null) {
			try {
				executedAction = (Action) screen.getUIOBjectById(getString("esp_aid"));
			} catch (ClassCastException e) {
				executedAction = null;
			}
		}

		return executedAction;
	}

	/**
	 * Sets the action that has been executed.
	 */
	public void setExecutedAction(Action action) {
		this.executedAction = action;
	}

	/**
	 * Creates a new DataObject with same HTTPrequest/response and
	 * Configuration.
	 */

	public DataObject newInstance() {
		ESPConversation conversation = new ESPConversation(getRequest(), getResponse());
		return DataObjectFactory.createDataObject(getCurrentConfig(), conversation, getContext());
	}

	/**
	 * Returns a reference to the current activeProcesses instance.
	 */
	public ActiveProcesses getActiveProcesses() {
		HttpSession session = request.getSession();
		return ESPConversation.getActiveProcesses(session);
	}

	/**
	 * Sets the current activeProcesses instance.
	 */
	public void setActiveProcesses(ActiveProcesses ap) {
		ESPConversation.setActiveProcesses(request.getSession(), ap);
	}

	/**
	 * Sets the current process id. The process id associates the current
	 * client with a business process.
	 */
	public void setCurrentProcessId(int processId) {
		// Stored as a String, not an Integer.
		request.getSession().setAttribute("CURRENT_PID", Integer.toString(processId));
	}

	public Cookie getCookieFromClient(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name for cookie can't be null.");
		}

		// The servlet API returns null when the request carries no cookies; with duplicate names
		// the first match wins.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals(name))
					return cookies[i];
			}
		}

		return null;
	}

	public void setCookieInClient(Cookie cookie) {
		response.addCookie(cookie);
	}

	public void setParameterMap(Map map) {
		// A HashMap is kept by reference, so later changes by the caller are visible here; any
		// other map is copied into a new HashMap. Null stays null until getParameterMap replaces
		// it with an empty map.
		if (map == null || (map instanceof HashMap)) {
			this.parameterMap = (HashMap) map;
		} else {
			this.parameterMap = new HashMap(map);
		}
	}

	public void setParameter(String key, String parameter) {
		// Replaces any existing values for the key with a single-element array.
		getParameterMap().put(key, new String[] { parameter });
	}

	public String getParameter(String name) {
		String value[] = (String[]) getParameterMap().get(name);
		if (value != null && value.length > 0) {
			return value[0];
		}

		return null;
	}

    public byte[] getMultiPartFormFile(String name) {
        // A missing file gives an empty array, never null.
        if (fileMap != null && fileMap.containsKey(name)) {
            ByteBuffer buf = (ByteBuffer)fileMap.get(name);
            return buf.data;
        }
        return new byte[0];
    }

    public String[] getMultiPartedFormFilenames() {
        if (fileMap == null)
            return new String[0];
        return (String[])fileMap.keySet().toArray(new String[fileMap.size()]);
    }

	/**
	 * Updates the request and response of this HttpDataObject from the given
	 * conversation, for example when the conversation is passed on to another
	 * page.
	 */
	public void updateConversation(ESPConversation conversation) {
		// Only request and response are rebound; these fields are transient and are not kept
		// through serialization. Context, parameters and files remain unchanged.
		request = conversation.getRequest();
		response = conversation.getResponse();
	}

	public String getSessionUniqueString() {
		return request.getSession().getId();
	}

	public Map getFileMap() {
		return fileMap;
	}

	public void setReadyState() {
	}


    public void clearScreenMessages()
    {
        // Nothing is cleared when no screen is set.
        if (screen != null)
        {
            removeMessages();
            screen.removeInvalidTags();
        }
    }
}
