package nl.quarara.esp.adapter;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.helpers.UIObjectRepresentitive;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.session.ActiveUsers;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.AppString;
import nl.quarara.esp.uiobjects.ESPInstructionSet;
import nl.quarara.esp.uiobjects.HelpContext;
import nl.quarara.esp.uiobjects.MainBar;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.RedirectAction;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.TaskBar;
import nl.quarara.esp.uiobjects.TaskBarAction;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.Window;

/**
 * Base of every adapter: one running process of a session. The controller calls
 * its action methods (<code>public DataObject method(DataObject)</code>) by
 * reflection through {@link #process(String, DataObject)}; the adapter keeps its
 * last screen so that it can be resumed from the task bar.
 */
public abstract class Adapter implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The data object of the current request (set again on every call). */
	protected transient DataObject dataObject;

	private int processId;
	private Date startTime = new Date();
	private Screen lastScreen;
	private boolean hidden;
	private boolean singleton;
	private boolean sideBar = true;
	private boolean taskBar = true;
	private boolean logoff;
	private boolean destroyed;

	/** The data object whose task bar is being built (see getTaskBar). */
	private static final ThreadLocal taskBarData = new ThreadLocal();

	public Adapter(DataObject dataObject) {
		this.dataObject = dataObject;
		processId = ProcessIdManager.getInstance().getNewProcessId();
		lastScreen = new Screen(null);
	}

	// ------------------------------------------------------------ statics

	/**
	 * Creates the adapter of the given class with its (DataObject) constructor;
	 * a singleton class returns its running instance.
	 */
	public static Adapter getInstance(String adapterId, DataObject dataObject) throws Exception {
		Class adapterClass;
		try {
			adapterClass = Class.forName(adapterId);
		} catch (ClassNotFoundException e) {
			throw new AdapterNotFoundException("Adapter " + adapterId + " not found");
		}
		if (!Adapter.class.isAssignableFrom(adapterClass)) {
			throw new AdapterNotFoundException(adapterId + " is not an adapter");
		}
		Adapter running = dataObject.getActiveProcesses().getClassInstance(adapterId);
		if (running != null && running.isSingleton()) {
			return running;
		}
		return (Adapter) adapterClass.getConstructor(new Class[] { DataObject.class }).newInstance(new Object[] { dataObject });
	}

	/** Key of an active adapter: class name + "#" + process id. */
	public static String getESPProcessId(String adapterClassName, String processId) {
		return adapterClassName + UIObjectRepresentitive.PROCESS_ID_SEPERATOR + processId;
	}

	/** The task bar of the data object's screen, built from the active processes when missing. */
	public static TaskBar getTaskBar(DataObject dataObject) {
		TaskBar bar = dataObject.getScreen().getTaskBar();
		if (bar == null) {
			Object outer = taskBarData.get();
			taskBarData.set(dataObject);
			try {
				bar = dataObject.getActiveProcesses().createTaskBar(dataObject);
			} finally {
				taskBarData.set(outer);
			}
		}
		return bar;
	}

	/** Text code of an adapter class: its static DESCRIPTION, else its unqualified name. */
	public static String extractAdapterTextCode(Class adapterClass) {
		try {
			return (String) adapterClass.getField("DESCRIPTION").get(null);
		} catch (Exception e) {
			return getUnqualifiedName(adapterClass.getName());
		}
	}

	protected static String getUnqualifiedName(String className) {
		return className.substring(className.lastIndexOf('.') + 1);
	}

	// ------------------------------------------------------------ identity, process and task bar

	public String getESPProcessId() {
		return getESPProcessId(getClass().getName(), String.valueOf(getProcessId()));
	}

	public int getProcessId() {
		return processId;
	}

	public int getFrameId() {
		return getProcessId();
	}

	public Date getStartTime() {
		return startTime;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isSingleton() {
		return singleton;
	}

	/** Only one instance of a singleton adapter class runs in a session. */
	public void setSingleton(boolean singleton) {
		this.singleton = singleton;
	}

	/** True for the configured default (main) page, which is never killed. */
	public boolean isMain(DataObject dataObject) {
		return getClass().getName().equals(dataObject.getConfiguration().getDefaultPage());
	}

	/** Adds the task button (named after the process id; it resumes this adapter). */
	public void addToTaskBar() {
		DataObject d = (DataObject) taskBarData.get();
		TaskBar bar = getTaskBar(d != null ? d : dataObject);
		if (bar.getUIOBjectByName(TaskBarAction.class, getESPProcessId()) != null) {
			return;
		}
		TaskBarAction action = new TaskBarAction(getShortDescription(), this);
		action.setName(getESPProcessId());
		action.setAdapter(getESPProcessId());
		action.setMethod(getResumeAction());
		String icon = getProcessIconUrl();
		if (icon != null && icon.length() > 0) {
			action.setIcon(icon);
		}
		bar.addAction(action);
	}

	public void removeFromTaskBar(DataObject dataObject) {
		TaskBar bar = getTaskBar(dataObject);
		bar.removeUIObject(bar.getUIOBjectByName(TaskBarAction.class, getESPProcessId()), false);
	}

	/** Removes this adapter from the active processes (and from the task bar). */
	public void destroyAdapter(DataObject dataObject) {
		destroyed = true;
		dataObject.getActiveProcesses().removeActiveProcess(this, dataObject);
	}

	/** Destroys this adapter and shows the previous active process in the data object. */
	public void destroyAndResumePreviousActiveProcess(DataObject dataObject) throws Exception {
		if (isMain(dataObject)) {
			return;
		}
		destroyAdapter(dataObject);
		Adapter previous = dataObject.getActiveProcesses().getPreviousActiveProcess(this);
		if (previous != null) {
			if ("resume".equals(previous.getResumeAction())) {
				previous.resume(dataObject);
			} else {
				previous.process(previous.getResumeAction(), dataObject);
			}
		}
	}

	// ------------------------------------------------------------ request cycle

	/**
	 * Runs <code>pre</code> and then the public action method
	 * <code>method(DataObject)</code>; afterwards the screen gets this process'
	 * frame, task button and help context and is kept for resuming.
	 */
	public DataObject process(String method, DataObject dataObject) throws Exception {
		this.dataObject = dataObject;
		Method action = getClass().getMethod(method, new Class[] { DataObject.class });
		pre(method, dataObject);
		Object result = action.invoke(this, new Object[] { dataObject });
		return done(result instanceof DataObject ? (DataObject) result : dataObject);
	}

	/** Shows the last screen of this adapter again. */
	public DataObject resume(DataObject dataObject) throws Exception {
		this.dataObject = dataObject;
		Screen screen = getLastScreenCopy();
		screen.setResumed();
		dataObject.replaceScreen(screen);
		dataObject.setCurrentProcessId(top().getProcessId());
		return done(dataObject);
	}

	private DataObject done(DataObject d) {
		if (destroyed) {
			return d;
		}
		Adapter top = top();
		d.getScreen().setFrameId(getFrameId());
		d.getActiveProcesses().updateStack(top);
		TaskBar bar = getTaskBar(d);
		bar.activateTaskButton(top);
		bar.setHidden(!taskBar);
		Configuration configuration = d.getConfiguration();
		if (configuration != null && configuration.helpEnabled()) {
			HelpContext help = d.getHelpContext();
			if (help == null) {
				help = new HelpContext();
			}
			help.setHelpProcess(getHelpPageName());
			help.setHelpLocale(getLocale());
			help.setApplicationName(configuration.getApplicationName());
			help.setPrefix(configuration.getHelpPrefix());
			d.setHelpContext(help);
		}
		keepScreen(d);
		return d;
	}

	/** The adapter that owns the task button and frame: the process of a process step. */
	private Adapter top() {
		ESPProcess process = this instanceof ProcessAwareAdapter ? ((ProcessAwareAdapter) this).getProcess() : null;
		return process != null ? process : this;
	}

	private void keepScreen(DataObject d) {
		lastScreen = d.getScreen().getClone(null);
	}

	/** Hook: executed before the action method. */
	public void pre(String method, DataObject dataObject) throws Exception {
	}

	/** Hook: executed when the request leaves this adapter's screen. */
	public void post(String method, DataObject dataObject) throws Exception {
	}

	/** Runs <code>post</code> and keeps the screen as it is now. */
	public void post_process(String method, DataObject dataObject) throws Exception {
		this.dataObject = dataObject;
		post(method, dataObject);
		if (!destroyed) {
			keepScreen(dataObject);
		}
	}

	public void validateScreen() throws Exception {
		dataObject.getScreen().validateAll();
	}

	/** The screen this adapter showed last; never null. */
	public Screen getLastScreenCopy() {
		return lastScreen;
	}

	// ------------------------------------------------------------ action targets

	/** Ends this adapter; when it is shown, the previous process (or the main page) follows. */
	public DataObject finish(DataObject dataObject) throws Exception {
		return end(dataObject);
	}

	private DataObject end(DataObject dataObject) throws Exception {
		boolean shown = dataObject.getScreen().getFrameId() == getFrameId();
		destroyAdapter(dataObject);
		if (shown) {
			Adapter previous = dataObject.getActiveProcesses().getPreviousActiveProcess(this);
			Configuration configuration = dataObject.getConfiguration();
			dataObject.addUIObject(previous != null
				? new RedirectAction(previous.getClass().getName(), previous.getResumeAction(), previous.getProcessId())
				: new RedirectAction(configuration.getDefaultPage(), configuration.getDefaultAction(), -1));
		}
		return dataObject;
	}

	public DataObject cancel(DataObject dataObject) throws Exception {
		return end(dataObject);
	}

	/** Ends the session after this request. */
	public DataObject logoff(DataObject dataObject) throws Exception {
		logoff = true;
		return dataObject;
	}

	public boolean logoffInvoked() {
		return logoff;
	}

	// ------------------------------------------------------------ login

	/** The user authenticated by the container (saved before login), else the logged-in user. */
	public String getRemoteUser() throws Exception {
		Object user = dataObject.getAttribute("esp_remote_user");
		if (user == null) {
			user = dataObject.getSessionAttribute("esp_remote_user");
		}
		return user != null ? (String) user : dataObject.getRemoteUser();
	}

	/**
	 * Completes a login: registers the user as active user (fails when logins
	 * are blocked), ends this login adapter and lets the controller mark the
	 * session authenticated and forward to the request made before login.
	 */
	public void logonCompleted() throws Exception {
		String user = this instanceof AbstractLoginAdapter ? ((AbstractLoginAdapter) this).getUserField().getValue() : null;
		if (user == null || user.trim().length() == 0) {
			user = getRemoteUser();
		}
		if (user != null) {
			ActiveUsers.addUser(user, user, dataObject);
			dataObject.setSessionAttribute("esp_remote_user", user);
		}
		destroyAdapter(dataObject);
		dataObject.setViewAction(DataObject.VIEW_ACTION_FORWARD_PRELOGIN_REQUEST);
	}

	// ------------------------------------------------------------ flags and screen helpers

	public boolean getShowSideBar() {
		return sideBar;
	}

	public void showSideBar(boolean show) {
		sideBar = show;
	}

	public void showTaskBar(boolean show) {
		taskBar = show;
	}

	protected void clearScreen(boolean keepBars, boolean keepMessages) {
		clearScreen(keepBars, keepMessages, false);
	}

	/** Empties the screen, keeping main/menu/task bars, messages and windows as asked. */
	protected void clearScreen(boolean keepBars, boolean keepMessages, boolean keepWindows) {
		Screen screen = dataObject.getScreen();
		ArrayList objects = new ArrayList(screen.getUIObjects());
		for (int i = 0; i < objects.size(); i++) {
			UIObject o = (UIObject) objects.get(i);
			if (!(o instanceof HelpContext || o instanceof ESPInstructionSet || o instanceof AppString
				|| keepBars && (o instanceof MainBar || o instanceof MenuBar || o instanceof TaskBar)
				|| keepMessages && o instanceof Message || keepWindows && o instanceof Window)) {
				screen.removeUIObject(o, false);
			}
		}
	}

	public String translate(String key) {
		return LanguageHelper.getString(key, getLocale());
	}

	public Locale getLocale() {
		return ESPUserContext.getLocale();
	}

	public Action getCloseAction() {
		return new Action("esp-label-close", this, "finish");
	}

	public String getDescription() {
		return extractAdapterTextCode(getClass());
	}

	public String getShortDescription() {
		return getDescription();
	}

	public String getProcessIconUrl() {
		return "";
	}

	public String getDefaultAction() {
		return "main";
	}

	public String getResumeAction() {
		return "resume";
	}

	protected String getHelpPageName() {
		return getUnqualifiedName(getClass().getName());
	}
}
