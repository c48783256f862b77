package nl.quarara.esp.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.DataObjectFactory;
import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.helpers.CookieHelper;
import nl.quarara.esp.helpers.UIMessageHelper;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.RedirectAction;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.ThrowableCollection;
import nl.quarara.esp.uiobjects.ThrowableUserMessage;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UIObjectDatacontainer;
import nl.quarara.esp.uiobjects.Window;
import nl.quarara.esp.renderer.JavaScriptInstructionSet;
import nl.quarara.esp.util.ClearMessagesException;
import nl.quarara.esp.util.InterApplicationParameterDecodingEncodig;
import nl.quarara.esp.validators.ValidationHandler;
import nl.quarara.jeelog.Log;
import nl.quarara.vegas.SettingsStore;

/**
 * This is the main servlet for the ESPProject.
 * It extends HttpServlet superclass. It is basically the "glue"
 * that "connects" the presentation and the business-logic of the application.
 * It controls the interaction between the client (i.e. the user via a browser)
 * and the business objects (i.e. Adapters)
 *   
 * Each request is directed to an instance of this ControllerServlet
 * (<code>doGet()</code> or <code>doPost()</code> depending on the Method
 * used by the request).
 *  
 * The Job for this Controller furthermore is to:
 * <ol>
 * <li> determine user-requested <code>Adapter</code> and <code>Action</code></li>
 * <li> populate the User Interface (UI) with the data of the requested source-object (UIObject).</li>
 * <li> generate response-output and send it back to the client</li>
 * </ol> 
 *
 * @see nl.quarara.esp.adapter.Adapter
 * @see nl.quarara.esp.uiobjects.UIObject
 *
 * This is a front controller: the single place for centralized processing
 * of servlet requests.
 */

public class ControllerServlet extends HttpServlet {

	private static final long serialVersionUID = 4828997517315821563L;

	private static final String VERSION = "0.9 Beta";

	/**
	 * Event codes passed to notifyListeners.
	 */
	private static final int ON_INIT = 0;
	private static final int ON_EXIT = 1;	
	private static final int ON_EXCEPTION = 2;	
	/**
	 * Shared by all instances of this servlet.
	 */
	private static int requestId = 0;
	/**
	 * Holds the ids of sessions whose request is being handled.
	 */
	private static Set sessions = Collections.synchronizedSet(new HashSet());  //used to avoid concurrent request with the same sessionid.
	
	private final static String controllerRawData = "controller/data/";
	
	/**
	 * Cached InputComponent class.
	 */
	static Class inputComponentClass;

	/**
	 * Processes the request.<br>
	 * This is responsible for:
	 * <ul>
	 * <li>Serving raw data requests of UI objects</li>
	 * <li>Notifying the event listeners</li>
	 * <li>Sending the data or the built page for the request</li>
	 * </ul>
	 * 
	 * @param conversation
	 *             the http-request-context holder.
	 * 
	 */
	protected void processRequest(ESPConversation conversation, Configuration configuration) throws ServletException, IOException {
		// Determine if the request is a raw data request of a UI object
		long start = 0;
		if ( conversation.getRequestURI().indexOf(controllerRawData) >= 0 ) {
			String path = conversation.getRequestURI();
			// For ".../controller/data/abc/img.png" the id is "abc" and the postfix "/img.png",
			// leading slash included. Without a slash after the id, the request falls through to
			// normal processing.
			int x = path.indexOf(controllerRawData) + controllerRawData.length();
			int y = path.indexOf("/", x);
			if ( y > x ) {
				String id = path.substring(x, y);
				String postfix = path.substring(y);
				Screen screen =
					(Screen) conversation.getSession().getAttribute("esp_scr&8n%");
				UIObject object = screen.getUIOBjectById(id);
				ServletOutputStream outputStream =
					conversation.getResponse().getOutputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream(); // kept until the headers are set
				String type =
					object.filldataStream(
						data,
						postfix,
						conversation.getQueryString());
				// MSIE gets no-cache, other browsers no-store
				if ( conversation.getRequest().getHeader("User-Agent").indexOf("MSIE")
					> -1 ) {
					conversation.getResponse().setHeader(
						"Cache-Control",
						"no-cache");
				} else {
					conversation.getResponse().setHeader(
						"Cache-Control",
						"no-store");
				}
				conversation.getResponse().setHeader("Pragma", "no-cache");
				// A null, blank or "text" type gives HTML, "xml" in any case gives XML, and any
				// other value is used as the content type as is.
				if ( type == null
					|| type.trim().length() == 0
					|| type.equals("text") ) {
					conversation.getResponse().setContentType(
						"text/html;charset=UTF-8");
				} else if ( "xml".equalsIgnoreCase(type) ) {
					conversation.getResponse().setContentType("text/xml;charset=UTF-8");
				} else {
					conversation.getResponse().setContentType(type);
				}
				// Written only now, because setting headers after writing could find the response
				// already committed.
				data.writeTo(outputStream);
				outputStream.flush();
				outputStream.close();
				return;
			}
		}
		// Only page requests get a request id; raw data requests return before this.
		conversation.setRequestId(getNewRequestId());
		JavaScriptInstructionSet.getInstructions().clear(); // left by an earlier request of this thread that rendered nothing
		if ( configuration.isPrintResponceTime() ) {
			start = System.currentTimeMillis();
		}
		try {
			notifyListeners(configuration, conversation, ON_INIT);
			if ( configuration.standAlone() ) {
				sendData(conversation, configuration);
			} else {
				String insert = conversation.getInsertInPage();
				boolean forwarded = conversation.isRequestForwarded();
				boolean self = conversation.isSelf();
				if (!configuration.isSinglePage() ) {
					// The query string is saved only in multi-page mode.
					conversation.saveRequestQueryString();
				}
				// A page is built and sent only for a plain request; self, inserted, single-page
				// and forwarded requests get the data directly.
				if (self
						|| insert != null
						|| configuration.isSinglePage()
						|| forwarded ) {
					sendData(conversation, configuration);
				} else {
					sendRedirect(conversation);
				}
			}
			notifyListeners(configuration, conversation, ON_EXIT);

		} catch (Exception e) {
			Log.error(e.getMessage());
			e.printStackTrace();
			notifyListeners(configuration, conversation, ON_EXCEPTION);
			// ON_EXIT is not sent after a failure, and the response time is logged only on
			// success.
			throw e;
		}
		if ( configuration.isPrintResponceTime() ) {
			Log.info(
				"Request completed in "
					+ (System.currentTimeMillis() - start)
					+ "ms "
					+ (configuration.isForceSerialization()
						? "(duration of serialization test excluded)"
						: ""));
		}
	}

	/**
	 * This method populates the UI with data, that is determined by Adapters and
	 * their Actions which are invoked by a request by the user.
	 * The request (and these objects) are encapsulated in the
	 * <code>conversation</code> object.<br>
	 * A previous data object is reused when it belongs to the same request,
	 * page and action.
	 *   
	 * @param conversation the <code>ESPConversation</code> object containing all
	 * info on the current HttpRequest issued by the user with state of the
	 * conversation initiated by this user.
	 */
	protected void sendData(ESPConversation conversation, Configuration configuration) throws ServletException, IOException {
		HttpDataObject data = null;
		long start=0;
		HttpDataObject prevData =
			conversation.getPreviousDataObject();
		if ( prevData != null ) {
			// Reuse needs the posted id to match this request and the target page and action to
			// equal the source ones; any mismatch discards the stored object so it cannot be
			// reused later.
			if ( equals(conversation.getRequestId(), prevData.getPostedID())
				&& equals(
					conversation.getTargetPage(),
					conversation.getSourcePage())
				&& equals(
					conversation.getTargetAction(),
					conversation.getSourceAction()) ) {
				data = prevData;
			} else {
				conversation.removePreviousDataObject();
			}
		}
		if ( data == null ) {
			if ( configuration.isPrintResponceTime() ) {
				start = System.currentTimeMillis();
			}
			data = handleAdapterCalls(conversation);
			
			if ( configuration.isPrintResponceTime() ) {
				Log.info("Adapter calls handled in " + (System.currentTimeMillis() - start) + "ms ");
			}
		}
		
		if ( data != null ) {
			sendDataToScreen(conversation, data);
			data.setReadyState();
		}
	}

	private static boolean equals(String left, String right) {
		return left == null ? right == null : left.equals(right);
	}

	/**
	 * This method sends the <code>dataObject</code>
	 * to the screen of the user. This <code>dataObject</code>
	 * is the result from the processing of an Action by an Adapter.
	 * When the data object asks for rerouting, the pre-login request is
	 * redirected to instead.
	 */
	protected void sendDataToScreen(ESPConversation conversation, DataObject dataObject) throws ServletException, IOException {
		// View action 2 marks the user authenticated and redirects to the request saved before
		// login, appending the session and action ids with '&'.
		if ( dataObject.getViewAction() == 2 ) {
			conversation.setAuthenticated(true);
			String forward = conversation.getPreLoginRequest();
			forward += "&esp_sid=" + ((HttpDataObject)dataObject).getString("esp_sid");
			forward += "&esp_aid=" + ((HttpDataObject)dataObject).getString("esp_aid");
			String returnType = ((HttpDataObject)dataObject).getParameter("returntype");
			if ( returnType != null ) {
				forward += "&returntype=" + returnType;
			}
			Log.debug(
				"Forwarding request to (prelogin_request): " + forward);

			conversation.sendRedirect(forward);
		} else {
			dataObject.fillStream();
			// Closed processes are cleared only after the stream has been filled.
			conversation.clearClosedProcesses();
		}
	}

	/**
	 * Writes the built page (the reroute page or else the main page) to the output.
	 */
	protected void sendRedirect(ESPConversation conversation ) throws ServletException, IOException {
		Configuration configuration= conversation.getConfiguration();
		String pageName = conversation.getRerouteToPage();
		// A reroute page takes precedence over the main page.
		if (pageName == null ) {
			pageName = configuration.getMainPage();
		}

		ServletOutputStream out = conversation.getServletOutputStream();
		try {
			out.print(configuration.buildPage(pageName, conversation.getRequest()));
			out.flush();
		} catch (IOException e) {
			Log.error("IOException: " + e.getMessage());
			// Only the message of the IOException is carried over; the stream is still closed in
			// finally.
			throw new ServletException(e.getMessage());
		} finally {
			if ( out != null ) {
				out.close();
			}
		}

	}
	
	

	/**
	 * Determines the target adapter and action, runs post-processing,
	 * validation and the processing of the adapters, and returns the
	 * resulting data object.
	 */
	private HttpDataObject handleAdapterCalls(ESPConversation conversation) {
		boolean debug = Log.debug();
		String pageid = conversation.getTargetPage();
		String actionid = conversation.getTargetAction();
		String sourcePageid = conversation.getSourcePage();
		String sourceActionid = conversation.getSourceAction();
		Configuration configuration = conversation.getConfiguration();

		HttpDataObject dataObject = null;
		Action executedAction = null;
		dataObject = (HttpDataObject) DataObjectFactory.createDataObject(configuration, conversation, getServletContext());
		try {
			if (dataObject == null) {
				Log.error("Couldn't create dataObject!");
			}
			else {
				if("nothing".equals(dataObject.getParameter("returntype"))) {
					Log.debug("returntype: nothing");
				}
				else {
					String sessionId = conversation.getSession().getId();
					HttpServletRequest request = conversation.getRequest();
					// wait until no other request of this session is being handled
					while(request.isRequestedSessionIdValid() && ! sessions.add(sessionId)) {
						Log.debug("waiting for session: " + sessionId);
						try {
							Thread.sleep(20);
						}
						catch(InterruptedException interuptedException) {
						}
					}
					
					if(request.isRequestedSessionIdValid()) {
						// This attribute tells the finally block in handleRequest which id to
						// release; requests with returntype "nothing" never set it and never take
						// the lock.
						request.setAttribute("esp_lckd_sid", sessionId);
						Log.debug("added session: " + sessionId);					
					}
					else {
						Log.debug("invalid session: " + sessionId);
						// An invalid session does not keep the lock, so no release is needed
						// later.
						sessions.remove(sessionId);
					}
				}
				
				dataObject.updateScreen();

				executedAction = dataObject.getExecutedActionObject();
				// A request carrying URL parameters ignores the posted action and uses the target
				// page and action of the conversation.
				String parameters = conversation.getParameter("esp_URLparameters");
				if(parameters != null) {
					executedAction = null;
				}
				
				// NOACTION is compared by identity; it restores the screen and returns before the
				// login check, validation and adapters.
				if (executedAction == DataObject.NOACTION) {
					dataObject.restoreScreen();
					return dataObject;
				} else {
					if (executedAction != null) {
						pageid = executedAction.getPageid();
						actionid = executedAction.getMethod();
						// an action without page and method falls back to the source action
						if (actionid == null && pageid == null) {
							actionid = sourceActionid;
						}
						if (pageid == null) {
							pageid = sourcePageid;
						}
					}
				}
				
				String mMessage = (String) conversation.getRequest().getAttribute("MULTIPART_MESSAGE");
				if(mMessage!=null) {
					dataObject.clearScreenMessages();
					dataObject.setUIObject(new Message(dataObject.translate(mMessage,dataObject.getLocale())));
				}
				
				// A resent screen without an external request skips login handling and adapters.
				if (dataObject.resendScreen() && !dataObject.hasExternalRequest()) {
					return dataObject;
				}
			}

			// Unauthenticated requests always enter here, as do requests without an executed
			// action that lack a page or action.
			if (   (executedAction == null && (pageid == null || actionid == null))
				|| ! conversation.isAuthenticated() ){
				if ( ! conversation.isAuthenticated() ){
					CookieHelper.setUseCookies(true, dataObject);
					String skin = CookieHelper.getCookie("esp_skin", dataObject);
					if ( skin != null && skin.trim().length() > 0 ) {
						dataObject.changeSkin(skin);
					}
				}
				// When the login page itself is requested, the pre-login request saved earlier is
				// kept rather than overwritten.
				if (pageid == null || ! pageid.equals(configuration.getLoginPage())) {
					InterApplicationParameterDecodingEncodig.translateInterapplicationParameters(conversation.getParameterMap());
					// Remember the original request and continue with the login page
					conversation.savePreLoginRequest();
					conversation.saveRemoteUser();
					pageid = configuration.getLoginPage();
					actionid = configuration.getLoginAction();
					// Instead of supplying a login page and action, the user can opt for a 'loginless site'
					// If no login page and action are supplied, set the default page and action,
					// and treat as authenticated
					if (   (pageid   == null || pageid.trim().length() == 0)
						&& (actionid == null || actionid.trim().length() == 0)) {
						pageid   = configuration.getDefaultPage();
						actionid = configuration.getDefaultAction();
						conversation.setAuthenticated(true);
					}
				}
			}

			if ( executedAction == null && pageid == null ) {
				Log.error("Could not find action: " + dataObject.getString("esp_aid"));
				new Exception().printStackTrace();
			}

			if (debug) {
				Log.debug(
					"Page="
						+ pageid
						+ " Action="
						+ actionid
						+ " Autenticated="
						+ conversation.isAuthenticated());
			}
			
			// Post-process the source adapter first
			Adapter sourceAdapter = conversation.getAdapter(sourcePageid, false, dataObject);
			// The source adapter is post-processed before the target adapter runs.
			if (sourceAdapter != null) {
				sourceAdapter.post_process(sourceActionid, dataObject);
			}

			// Resumed screens are neither cleared nor validated
			boolean clearMessages = true;
			// A resume neither clears screen messages nor validates.
			if ("resume".equals(actionid)) {
				clearMessages = false;
			}
			if (clearMessages) {
				if (executedAction == null || executedAction.getRemoveScreenMessagesOnExecution()) {
					dataObject.clearScreenMessages();
				}
			}
			boolean doValidation = false;
			if (clearMessages && executedAction != null && executedAction.isValidationEnabled()) {
				doValidation = true;
			}
			
			if (doValidation) {
				if (sourceAdapter  != null) {
					sourceAdapter.validateScreen();
				}
				else {
					Screen screen = dataObject.getScreen();
					if (screen != null) {
						screen.validateAll();
					}
				}
				// Handler validation runs after the screen validation, and only when validation is
				// enabled.
				if (sourceAdapter instanceof ValidationHandler) {
					ValidationHandler handler = (ValidationHandler)sourceAdapter;
					handler.validate(executedAction, dataObject);
				}
			}

			// An action that executes immediately skips the adapters' processing
			if (executedAction != null && executedAction.executeNow(dataObject)) {
				// no real execute, so don't touch the dataObject
			}
			else {
				boolean sidebar = true;
				boolean repeatProcess = true;
				// Each redirect action consumed from the data object runs another adapter with the
				// redirect's page, method and process id; the loop ends only when an adapter
				// leaves no redirect. A resume never repeats.
				while (repeatProcess) {
					Adapter adapter = conversation.getAdapter(pageid, true, dataObject);
					if ("resume".equals(actionid)) {
						dataObject = (HttpDataObject) adapter.resume(dataObject);
						repeatProcess = false;
					} else {
						dataObject = (HttpDataObject) adapter.process(actionid, dataObject);
						RedirectAction redirectAction = dataObject.consumeRedirectAction();
						repeatProcess = false;
						if (redirectAction != null) {
							repeatProcess = true;
							// The previous adapter is post-processed only when the redirect leaves
							// its page.
							if (!redirectAction.getPageid().equals(pageid)) {
								adapter.post_process(actionid, dataObject);
							}
							actionid = redirectAction.getMethod();
							pageid = redirectAction.getPageid();
							dataObject.setCurrentProcessId(redirectAction.getProcessId());
						}
					}
					// At this point, we should decide if we need to re-display the sidebar
					sidebar = adapter.getShowSideBar();
					
					// Ending the session does not stop the loop; a pending redirect still runs.
					if (adapter.logoffInvoked()) {
						conversation.endSession();
					}
				}
				// ESP data uses the page and action after all redirects.
				if (dataObject.getViewAction() == 0) {
					dataObject.addESPData("webappurl", configuration.getWebAppURL());
					dataObject.addESPData("url", conversation.getURL());
					dataObject.addESPData("page", pageid);
					dataObject.addESPData("action", actionid);
					dataObject.addESPData("cid", configuration.getId());
					dataObject.addESPData("rid", conversation.getRequestId());
					dataObject.addESPData("sidebar", String.valueOf(sidebar));
				}
			}
			
			// Check for lookAndFeel changes
			if ("true".equals(dataObject.getParameter("updateLookAndFeel"))) {
				String skin     = (String) ESPSessionContext.getSessionAttribute("esp_skin");
				SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
				if (settingsStore != null) {
					try {
						String skin2 = settingsStore.getValue("LookAndFeel", "SK", true);
						// The stored skin is applied only when it is not blank and differs from
						// the session skin; lookup failures are printed and do not fail the
						// request.
						if (skin2 != null && skin2.trim().length() > 0 && ! skin2.equals(skin)) {
							dataObject.changeSkin(skin2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}
		} catch (Throwable t ){
			// restore the screen of the current page and show the error messages
			dataObject.restoreScreen();
			dataObject.removeMessages();
			appendMessages(t,pageid, actionid,configuration, dataObject);
			// bring tabs with error to the front
			bringTabsWithErrorToTheFront(dataObject.getScreen()); 
		}

		return dataObject;
	}

	private void appendMessages(Throwable t, String adapter, String method, Configuration config, DataObject dataObj) {
		// A ClearMessagesException removes all messages instead of adding one.
		if (t instanceof ClearMessagesException) {
			dataObj.removeMessages();
		} else if (t instanceof ThrowableCollection) {
			// A collection adds its own message only when that message is not blank, then one for
			// each member, in order.
			String tm = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getMessage();
			if (tm != null && !tm.trim().equals("")) {
				addMessage(dataObj, getMessage(config, t, adapter, method));
			}
			Throwable[] throwables = ((ThrowableCollection) t).getThrowables();
			for (int i = 0; i < throwables.length; i++) {
				appendMessages(throwables[i], adapter, method, config, dataObj);
			}
		} else {
			Throwable cause;
			if ((cause = getCause(t)) != null) {
				// A user message wrapping a cause shows its own text followed by the text of its
				// cause.
				if (t instanceof ThrowableUserMessage) {
					String tm = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getMessage();
					if (tm != null && !tm.trim().equals("")) {
						addMessage(dataObj, getMessage(config, t, adapter, method));
					}
				}
				appendMessages(cause, adapter, method, config, dataObj);
			} else if (t instanceof NoSuchMethodException) {
				Log.error("Could not find Method '" + method + "' on adapter '" + adapter + "' (" + t.getLocalizedMessage() + ")");
				addMessage(dataObj, getMessage(config, t, adapter, method));
			} else {
				addMessage(dataObj, getMessage(config, t, adapter, method));
			}
		}
	}

	private static void addMessage(DataObject dataObj, Message message) {
		// The message goes into the last window found on the screen; without a window it is added
		// to the screen itself.
		ArrayList windows = dataObj.getScreen().getUIObjects(new ArrayList(0), "window", null, false);
		if (windows.size() > 0) {
			((Window) windows.get(windows.size() - 1)).add(message);
		} else {
			dataObj.addUIObject(message);
		}
	}

	private static Throwable getCause(Throwable t) {
		// InvocationTargetException is unwrapped via its target; other types use a public getCause
		// found by reflection.
		if (t instanceof InvocationTargetException) {
			return ((InvocationTargetException) t).getTargetException();
		}
		try {
			Method getCause = t.getClass().getMethod("getCause", (Class[]) null);
			if (getCause == null) {
				return null;
			}
			Object c = getCause.invoke(t, (Object[]) null);
			if (c == null || !(c instanceof Throwable)) {
				return null;
			}
			return (Throwable) c;
		} catch (Throwable e) {
			return null;
		}
	}

	protected Message getMessage(Configuration config, Throwable throwable, String adapter, String method) {
		// User messages are shown without logging; all other throwables are logged with their
		// stack trace.
		if (throwable instanceof ThrowableUserMessage) {
			return UIMessageHelper.getUIMessage(throwable);
		}
		String tm = throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : throwable.getMessage();
		Log.error("Unexpected Error occured: " + tm );
		throwable.printStackTrace();
		// With rewrapping enabled, the message also holds the stack trace, adapter and method.
		if (!config.rewrapExceptions()) {
			return UIMessageHelper.getUIMessage(throwable);
		}
		return UIMessageHelper.getUIMessageContainingStacktrace(throwable, adapter, method);
	}

	/**
	 * When there are tabs with invalid fields, bring them to the front for the user.
	 * @param ui
	 */
	private void bringTabsWithErrorToTheFront(UIObject ui) {
		ArrayList panels = ui.getUIObjects("tabbed-panel", true);
		for (int i = 0; i < panels.size(); i++) {
			Tab tabWithInvalidField = null;
			TabbedPanel panel = (TabbedPanel) panels.get(i);
			ArrayList tabs = panel.getUIObjects("tab", false);
			// Only the first tab with an invalid input component is activated; panels without one
			// keep their active tab.
			for (int j = 0; j < tabs.size(); j++) {
				Tab tab = (Tab) tabs.get(j);
				// The class is loaded once and cached in a static field.
				ArrayList objects = tab.getUIObjects(inputComponentClass == null ? inputComponentClass = loadClass("nl.quarara.esp.uiobjects.InputComponent")  //$NON-NLS-1$
															   : inputComponentClass, true);
				for (int k = 0; k < objects.size(); k++) {
					if (((InputComponent) objects.get(k)).isInvalid()) {
						tabWithInvalidField = tab;
						break;
					}
				}
				if (tabWithInvalidField != null) {
					break;
				}
			}
			if (tabWithInvalidField != null) {
				panel.setActiveTab(tabWithInvalidField);
			}
		}
	}
	// ------------------------- Programming framework methods ---------------------

	/**
	 * Initializes the servlet using the specified config.
	 *
	 * @param config - the servlet config contains necessary parameters
	 *             for initialization
	 * @throws ServletException if an error occurs
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Processes the <code>GET</code> HTTP request.
	 * Delegates further processing to <code>handleRequest</code>.
	 * 
	 * @param request the request sent by the client to the server
	 * @param response the response sent by the server to the client
	 * @throws javax.servlet.ServletException if an error occurs
	 * @throws java.io.IOException if an error occurs
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		handleRequest(request, response, "GET");
	}

	/**
	 * Processes the <code>POST</code> HTTP request.
	 * Delegates further processing to <code>handleRequest</code>.
	 * 
	 * @param request the request sent by the client to the server
	 * @param response the response sent by the server to the client
	 * @throws javax.servlet.ServletException if an error occurs
	 * @throws java.io.IOException if an error occurs
  	 */
 	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		handleRequest(request, response, "POST");
	}
	
	private void handleRequest( HttpServletRequest request, HttpServletResponse response, String requestType)
		throws ServletException, IOException {
		HttpSession session = request.getSession();
		Configuration config=null;
		// The configuration is read from the session before the conversation exists, so logging
		// and the serialization test apply from the start.
		if(session!=null && (config = (Configuration)session.getAttribute("esp_config"))!=null) {
			if (config.setLogThreadLocal()) {
				Object object = session.getAttribute(config.getLogThreadLocalSessionAttribute());
				if (object != null) {
					Log.setThreadLocale(object);
				}
			}
			if(config.isForceSerialization()) {
				// The test runs before the request is handled, so this request already sees the
				// copied attributes.
				serializationTest(session);
			}
		}

		// Make the session available to the rest of the request handling
		ESPSessionContext.setSession((session != null) ? session : (session = request.getSession(true)));

		ESPConversation conversation = new ESPConversation(request, response);
		// An ended session gets no response from this servlet.
		if(conversation.isSessionEnded()) {
			return;
		}

		if ( "GET".equals(requestType) ) {
			// URL parameters are read only for GET requests.
			setURLParameters(conversation);
		}
		Configuration configuration = conversation.getConfiguration(this);

		// Used to generate unique values for id attributes on Components.
		 session.setAttribute("esp_id_gnrtr", UIObjectDatacontainer.setupIDGenerator((UIObjectDatacontainer.IDGenerator) session.getAttribute("esp_id_gnrtr")));
		 try {
			 processRequest(conversation, configuration);
			 conversation.finalize();
			 ESPSessionContext.setSession(null);
		 } finally {
			 // Releasing in finally frees the session even when processing throws; otherwise later
			 // requests of this session would wait forever.
			 String sessionId = (String) conversation.getRequest().getAttribute("esp_lckd_sid");
			 if ( sessionId != null && sessions.remove(sessionId) ) {
				Log.debug("removed session: " + sessionId);
			 }
		 }
	}
//--------------------- 
	private void setURLParameters(ESPConversation conversation) {
		Map result = new HashMap();
		String parameters = conversation.getParameter("esp_URLparameters");
		if(parameters != null){
			// This overload decodes with the platform default encoding.
			parameters = URLDecoder.decode(parameters);
			// "?a=1?b=2" gives a=1 and b=2; the value is everything after the first '='. The map
			// replaces the previous session attribute.
			StringTokenizer stIn = new StringTokenizer(parameters,"?");
			while(stIn.hasMoreTokens()){
				String token = stIn.nextToken();
				int i = token.indexOf("=");
				result.put(token.substring(0,i),token.substring(i+1));
			}
			conversation.getSession().setAttribute("esp_URLparameters",result);
			return;
		}
	}
//--------------------- 

	private String getNewRequestId() {
		// Wraps before incrementing, so ids stay non-negative: at Integer.MAX_VALUE the next id
		// returned is "0", then "1".
		if ( requestId == Integer.MAX_VALUE ) {
			requestId = 0;
			if(Log.debug()) {
				Log.debug("RequestId roll-over occured!");
			}
		}
		return String.valueOf(requestId++);
	}

	/**
	 * Servlet Info description
	 */
	public String getServletInfo() {
		return "Vegas ESP controller-servlet version: " + VERSION;
	}

	private void notifyListeners(Configuration configuration, ESPConversation conversation, int eventType) {
		ESPEventListener espEventListener = configuration.getESPEventListener();
		// Without a listener, events are dropped; unknown event types are ignored.
		if(espEventListener==null) {
			return;
		}
		switch(eventType) {
			case ON_INIT:
				espEventListener.onInitRequest(conversation.getRequest(), conversation.getResponse());
				break;
			case ON_EXIT:
				espEventListener.onExitRequest(conversation.getRequest(), conversation.getResponse());
				break;
			case ON_EXCEPTION:
				espEventListener.onException(conversation.getRequest(), conversation.getResponse());
				break;
			default:
		}
	}

	/**
	 * Replaces all session attributes by serialized and deserialized copies,
	 * to test that the session can be serialized.
	 */
	private static void serializationTest(HttpSession session) {
		Hashtable sessionAttributes = new Hashtable();
		Enumeration attribs = session.getAttributeNames();
		while ( attribs.hasMoreElements() ) {
			String key = (String) attribs.nextElement();
			sessionAttributes.put(key, session.getAttribute(key));
		}
		// If the round trip fails, serialize returns null and the session stays untouched.
		sessionAttributes = (Hashtable) serialize(sessionAttributes);
		if ( sessionAttributes == null ) {
			return;
		}
		// All attributes are removed before any copy is set, so the session never holds a mix of
		// originals and copies.
		attribs = sessionAttributes.keys();
		while ( attribs.hasMoreElements() ) {
			session.removeAttribute((String) attribs.nextElement());
		}
		attribs = sessionAttributes.keys();
		while ( attribs.hasMoreElements() ) {
			String key = (String) attribs.nextElement();
			session.setAttribute(key, sessionAttributes.get(key));
		}
	}

	/**
	 * Returns a deep copy made by writing and reading the object; any failure prints the error and
	 * yields null.
	 */
	private static Object serialize(Object serializableObject) {
		long start = System.currentTimeMillis();
		Object serializedObject = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(serializableObject);
			oos.flush();
			byte[] bytes = bos.toByteArray();			
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bis);
			serializedObject = ois.readObject();
			bos.close();
			bis.close();
			System.out.println("SUCCESFULL SERIALIZED AND DESERIALIZED SESSION IN " + (System.currentTimeMillis()-start) + " ms, SESSION SIZE IS " + bytes.length + " bytes.");
		} catch (Exception e) {
			System.out.println("ERROR DURING SERIALIZATION: ");
			e.printStackTrace();
		}
		return serializedObject;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class surfaces as NoClassDefFoundError with the original exception as its
			// cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
