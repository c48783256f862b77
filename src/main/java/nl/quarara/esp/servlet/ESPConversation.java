package nl.quarara.esp.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nl.quarara.esp.adapter.ActiveProcesses;
import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.adapter.ProcessAwareAdapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.helpers.ByteBuffer;
import nl.quarara.esp.helpers.UIObjectRepresentitive;
import nl.quarara.esp.multipart.FilePart;
import nl.quarara.esp.multipart.MultipartParser;
import nl.quarara.esp.multipart.ParamPart;
import nl.quarara.esp.multipart.Part;
import nl.quarara.jeelog.Log;

/**
 * This class keeps track of a single cycle of ESP.
 */
public class ESPConversation
{
  /**
   * Indicates if the HTTPSession needs to be ended
   */
  private boolean endSession;
  /**
   * Identifier for previous provided binary data object (PDF object)
   */
  public static final String PREVIOUS_BINARY_DATA_OBJECT = "PREVDO";

  /**
   * Identifies the active process in the session
   */
  public static final String ACTIVE_PROCESSES = "ACTIVE_PROCESSES";
  /**
   * Identifies the id of the current process
   */
  public static final String CURRENT_PROCESS_ID = "CURRENT_PID";
  /**
   * If the constant is available in the request then a failure occured on multipart
   */
  public static final String MULTIPART_MESSAGE = "MULTIPART_MESSAGE";

  private HttpServletRequest request;
  private HttpServletResponse response;
  private HttpSession session;
  private Configuration conf;
  private Map parameterMap;
  private Map fileMap;

  public ESPConversation(HttpServletRequest request, HttpServletResponse response)
  {
    this.request = request;
    this.response = response;
    session = request.getSession(true);
    conf = (Configuration) session.getAttribute("esp_config");
    // set locale
    ESPUserContext.setLocale((conf==null)?request.getLocale():conf.getMappedLocale(request.getLocale()));
    // code to read all parameters in the request
    getParameterMaps(request);
    //if invalidate is found then end the session

    if ("invalidate".equals(getParameter("id")))
    {
      endSession();
      session.invalidate();
    }
  }

  public ESPConversation(HttpDataObject hdo)
  {
    this.request = hdo.getRequest();
    this.response = hdo.getResponse();
    this.session = hdo.getRequest().getSession();
    Configuration conf = (Configuration) session.getAttribute("esp_config");
    // set locale
    ESPUserContext.setLocale((conf==null)?request.getLocale():conf.getMappedLocale(request.getLocale()));
    parameterMap = hdo.getParameterMap();
    fileMap = hdo.getFileMap();
  }

  /**
   * Read all parameters from the given request
   */
  public void getParameterMaps(HttpServletRequest request)
  {
    if (Log.debug())
      Log.debug(request.toString());
    HashMap params = new HashMap(); //map with only the query entries that contain encoded characters
    String queryString = request.getQueryString();
    if (queryString != null)
    {
      StringTokenizer tokenizer = new StringTokenizer(request.getQueryString(), "&", false);
      try
      {
        while (tokenizer.hasMoreTokens()) //build query string map
        {
          String token = tokenizer.nextToken();
          int i = token.indexOf("=");
          if (i > 0)
            if (token.indexOf("%") > -1)
            {
              String key = token.substring(0, i);
              ArrayList values = (ArrayList) params.get(key);
              if (values == null)
              {
                values = new ArrayList(1);
                params.put(key, values);
              }
              values.add(URLDecoder.decode(token.substring(i + 1), "UTF-8"));
            }
        }
      }
      catch (UnsupportedEncodingException e)
      {}
    }

    parameterMap = new HashMap(); //build parameter map
    Enumeration paramNames = request.getParameterNames();
    while (paramNames.hasMoreElements())
    {
      Object key = paramNames.nextElement();
      String[] values = request.getParameterValues((String) key);
      if (params.containsKey(key))
      { //use the values decoded from the query string
        ArrayList valueArray = (ArrayList) params.get(key);
        values = (String[]) valueArray.toArray(new String[valueArray.size()]);
      }
      parameterMap.put(key, values);
    }
    
    request.removeAttribute(MULTIPART_MESSAGE); //clean
    if (parameterMap.isEmpty() || parameterMap.containsKey("multipart"))
    { //if no params exist (or multipart parameter), then post must be multi-part ->parse it
      try
      {
        int max = ((conf != null) && (conf.getMaxUploadSize() > 0)) ? conf.getMaxUploadSize() : 512000;
        MultipartParser mpp = new MultipartParser(request, max);
        Part part = mpp.readNextPart();
        getParameterMap();
        while (part != null)
        {
          if (part.isParam())
          {
            ParamPart param = (ParamPart) part; 
            parameterMap.put(param.getName(), new String[] { param.getStringValue() });
          }
          else if (part.isFile())
          {
            FilePart file = (FilePart) part;
            ByteBuffer buffer = new ByteBuffer();
            buffer.name = file.getFileName();
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            file.writeTo(boas);
            buffer.data = boas.toByteArray();
            if (fileMap == null)
              fileMap = new HashMap(1);
            fileMap.put(file.getFileName(), buffer);
            parameterMap.put(file.getName(), new String[] { file.getFileName() });
          }
          part = mpp.readNextPart();
        }
      }
      catch (IOException e)
      {
        String message = e.getMessage();
        if (message.startsWith("Posted content length of"))
          message = "msg-file-to-big";
        request.setAttribute(MULTIPART_MESSAGE, message);
      } //500kB max
    }
  }

  public String getParameter(String name)
  {
    String[] values = (String[]) parameterMap.get(name);
    if (values != null && values.length > 0)
      return values[0];
    return null;
  }

  /**
   * Returns the id of the page that needs to be loaded
   * 
   * @return the id of the page
   */
  public String getInsertInPage()
  {
    return getParameter("esp_insert");
  }

  /**
   * Returns the id of the page that needs to be loaded
   * 
   * @return the id of the page
   */
  public String getRerouteToPage()
  {
    return getParameter("esp_reroute");
  }

  public String getURL()
  {
    return new StringBuffer().append(request.getContextPath()).append(request.getServletPath()).toString();
  }

  /**
   * 
   * @return the requestId
   */
  public String getRequestId()
  {
    return (String) request.getAttribute("esp_rid");
  }

  public String getForwardedRequest()
  {
    return getParameter("esp_frqst");
  }

  public boolean isRequestForwarded()
  {
    return getForwardedRequest() != null;
  }

  public boolean isSelf()
  {
    return getParameter("esp_self") != null;
  }

  public ActiveProcesses getActiveProcesses()
  {
    return getActiveProcesses(session);
  }

  /**
   * Static method to retrieve the active processes ora new to be used active processes
   * 
   * @param session
   *          The HttpSession
   * @return The active processes or a new empty active processes.
   */
  public static ActiveProcesses getActiveProcesses(HttpSession session)
  {
    Object activeProcesses = session.getAttribute(ACTIVE_PROCESSES);
    if (activeProcesses == null)
    {
      Log.debug("active process was null, create new active process");
      activeProcesses = new ActiveProcesses();
      session.setAttribute(ACTIVE_PROCESSES, activeProcesses);
    }
    return (ActiveProcesses) activeProcesses;
  }

  /**
   * Static method to store the active processes
   * 
   * @param session
   *          The HttpSession
   * @param activeProcesses
   *          The active processes to be stored
   */
  public static void setActiveProcesses(HttpSession session, ActiveProcesses activeProcesses)
  {
    session.setAttribute(ACTIVE_PROCESSES, activeProcesses);
  }

  /**
   * Return the id of the current process.
   * 
   * @return The id of the current process.
   */
  public String getCurrentProcessId()
  {
    String sPid = (String) session.getAttribute(CURRENT_PROCESS_ID);
    if (sPid == null)
      sPid = "";
    return sPid;
  }

  /**
   * Set the id of the current process
   * 
   * @param pid
   *          The id to set
   */
  public void setCurrentProcessId(int pid)
  {
    session.setAttribute(CURRENT_PROCESS_ID, Integer.toString(pid));
  }

  /**
   * Stores the query string for later use
   */
  public void saveRequestQueryString()
  {
    String queryString = request.getQueryString();
    if (queryString == null)
      return;
    session.setAttribute("esp_sqs", queryString);
  }

  /**
   * Returns the previously saved query string
   */
  public String getSavedQueryString()
  {
    return getSessionAttributeAsString("esp_sqs");
  }

  /**
   * Stores the remote user as a request attribute
   */
  public String saveRemoteUser()
  {
    String user = request.getRemoteUser();
    request.setAttribute("esp_remote_user", user);
    return user;
  }

  /**
   * Method to retrieve a new adapter or an adapter that is already running. This searching is done within the session
   * 
   * @param adapterId
   * @param allowCreate
   * @param dataObject
   * @return
   * @throws Exception
   */
  public Adapter getAdapter(String adapterId, boolean allowCreate, DataObject dataObject)
      throws Exception
  {
    if (adapterId == null || adapterId.equals(""))
    {
      return null;
    }
    String strippedAdapterId = adapterId;
    int foundIndex = adapterId.indexOf(UIObjectRepresentitive.PROCESS_ID_SEPERATOR);
    if (foundIndex >= 0)
    {
      strippedAdapterId = adapterId.substring(0, foundIndex);
      setCurrentProcessId(Integer.parseInt(adapterId.substring(foundIndex + 1).trim()));
    }
    // Search for the adapter within the corresponding process.
    foundIndex = strippedAdapterId.indexOf(ESPProcess.NAME_SEPERATOR);
    if (foundIndex >= 0)
    {
      return getProcessAdapter(strippedAdapterId.substring(0, foundIndex), strippedAdapterId
          .substring(foundIndex + 1), allowCreate, dataObject);
    }
    else
    {
      // Just search for the corresponding top level adapter only within the current process.
      Object adapter = getActiveProcess(strippedAdapterId);
      if (adapter == null)
      {
        if (!allowCreate)
        {
          return null;
        }
        adapter = createAdapter(strippedAdapterId, dataObject);
        addActiveProcess((Adapter) adapter);
      }
      setCurrentProcessId(((Adapter) adapter).getProcessId());
      return (Adapter) adapter;
    }
  }

  /**
   * Support routine for getAdapter to make sure that processes are handles corectly. It searches a sub adapter withing
   * the corresponding process.
   * 
   * @param processId
   * @param adapterId
   * @param allowCreate
   * @return
   * @throws Exception
   */
  public Adapter getProcessAdapter(String processId, String adapterId, boolean allowCreate,
      DataObject dataObject) throws Exception
  {
    if (processId == null || processId.equals(""))
    {
      return null;
    }
    // Determine corresponding process and create if needed.
    Object processObject = getActiveProcess(processId);
    if (processObject == null)
    {
      if (!allowCreate)
      {
        return null;
      }
      processObject = createAdapter(processId, dataObject);
      addActiveProcess((Adapter) processObject);
      setCurrentProcessId(((Adapter) processObject).getProcessId());
    }

    ESPProcess theProcess = (ESPProcess) processObject;
    Adapter adapter = theProcess.getAdapterByName(adapterId);
    if (adapter == null)
    {
      if (!allowCreate)
      {
        return null;
      }
      adapter = createAdapter(adapterId, dataObject);
      theProcess.addAdapter((ProcessAwareAdapter) adapter);
    }
    return adapter;
  }

  /**
   * Creates a adapter
   */
  public Adapter createAdapter(String adapterId, DataObject dataObject) throws Exception
  {
    return Adapter.getInstance(adapterId, dataObject);
  }

  /**
   * Add a process to the active processes
   */
  public boolean addActiveProcess(Adapter adapter)
  {
    if (adapter == null)
      return false;
    ActiveProcesses activeProcesses = getActiveProcesses();
    try
    {
      activeProcesses.addActiveProcess(adapter);
    }
    catch (Exception e)
    {
      // ignored
    }
    return true;
  }

  /**
   * Retrieve an active process's adapter by process id
   */
  public Adapter getActiveProcess(String adapterId)
  {
    if (adapterId == null || adapterId.equals(""))
    {
      return null;
    }

    ActiveProcesses activeProcesses = getActiveProcesses();
    return activeProcesses.getActiveProcessById(Adapter.getESPProcessId(adapterId,
        getCurrentProcessId()));
  }

  public HttpDataObject getPreviousDataObject()
  {
    Object dataObject = null;
    try
    {
      dataObject = session.getAttribute(PREVIOUS_BINARY_DATA_OBJECT);
    }
    catch (IllegalStateException ise)
    {
      if (Log.debug())
        Log.debug("SessionAttribute " + PREVIOUS_BINARY_DATA_OBJECT + " not available.");
    }
    if (dataObject == null)
    {
      return null;
    }
    return (HttpDataObject) dataObject;
  }

  /**
   * Removes any binary object from the session
   */
  public void removePreviousDataObject()
  {
    session.removeAttribute(PREVIOUS_BINARY_DATA_OBJECT);
  }

  public boolean isAuthenticated()
  {
    Object authenticated = session.getAttribute("esp_authenticated");
    return authenticated != null;
  }

  public String getRequestURI()
  {
    return request.getRequestURI();
  }

  public ServletOutputStream getServletOutputStream() throws IOException
  {
    return response.getOutputStream();
  }

  public void sendRedirect(String forwardedData) throws IOException
  {
    response.sendRedirect(response.encodeRedirectURL(forwardedData));
  }

  public void setAuthenticated(boolean authenticated)
  {
    if (authenticated)
    {
      session.setAttribute("esp_authenticated", "true");
      response.addCookie(new Cookie("esp_authenticated", "true"));
    }
    else
      session.removeAttribute("esp_authenticated");
  }

  public void savePreLoginRequest() throws Exception
  { //save url for usage after (successful) login
    if (getPreLoginRequest() != null)
      return;
    boolean debug = Log.debug();
    String pageid = getTargetPage();
    String actionid = getTargetAction();
    Configuration configuration = getConfiguration();
    String query = "";
    if ((pageid != null) && !pageid.equals(configuration.getLoginPage()) && configuration.isExternalAccessible(pageid, actionid))
      query = getQueryString();
    else
      query = new StringBuffer().append("esp_page=").append(configuration.getDefaultPage()).append("&").append("esp_action").append("=").append(
          configuration.getDefaultAction()).append("&").append("esp_cid").append("=").append(configuration.getId()).toString();
    if (debug)
      Log.debug(new StringBuffer().append("Query = ").append(query).toString());
    String insert = getInsertInPage();
    if (insert != null)
      query = new StringBuffer(query).append("&esp_frqst=").append(insert).toString();
    setPreLoginRequest(new StringBuffer().append("controller?").append(query).append("&").append("updateLookAndFeel").append("=true").toString());
    if (debug)
      Log.debug(new StringBuffer().append("Storing request: ").append(getRequestURI()).append("?").append(query).toString());
  }

  public void setPreLoginRequest(String preLoginRequest)
  {
    session.setAttribute("PreLoginRequest", preLoginRequest);
  }

  public String getPreLoginRequest()
  {
    return getSessionAttributeAsString("PreLoginRequest");
  }

  public void setRequestId(String id)
  {
    request.setAttribute("esp_rid", id);
  }

  public String getTargetPage()
  {
    return getParameter("esp_page");
  }

  public String getTargetAction()
  {
    return getParameter("esp_action");
  }

  public String getSourcePage()
  {
    return getParameter("esp_spage");
  }

  public String getSourceAction()
  {
    return getParameter("esp_saction");
  }

  public Configuration getConfiguration(HttpServlet servlet) throws ServletException
  {
    String configFile = getParameter("esp_cid");
    Configuration configuration = getConfiguration();
    if (configuration == null || !configuration.getId().equals(configFile == null ? "Configuration" : configFile))
    {
      configuration = createConfiguration(servlet);
      if (configFile != null)
        configuration.setId(configFile);
      // init locale
      if (configuration != null)
      {
        ESPUserContext.setLocale(configuration.getMappedLocale(request.getLocale()));
      }
    }
    return configuration;
  }

  public Configuration getConfiguration()
  {
    Object attribute = session.getAttribute("esp_config");
    if (attribute == null)
      return null;
    return (Configuration) attribute;
  }

  /**
   * Removes the old session attributes (except the URL parameters), then it reads in the configuration and stores it
   * in the session
   */
  private Configuration createConfiguration(HttpServlet servlet) throws ServletException
  {
    boolean debug = Log.debug();
    long start = debug ? System.currentTimeMillis() : 0;
    //derive the actual webappurl
    StringBuffer buffer = new StringBuffer();
    buffer.append(request.getScheme()).append("://").append(request.getServerName()).append(":").append(request.getServerPort()).append(
        request.getContextPath());
    String webAppUrl = buffer.toString();
    if (debug)
      Log.debug(new StringBuffer().append("webappurl: ").append(webAppUrl).toString());
    Configuration configuration = ConfigFactory.getConfiguration(getParameter("esp_cid"), servlet.getServletConfig(), webAppUrl);
    Enumeration names = session.getAttributeNames();
    while (names.hasMoreElements())
    { //keep the URL parameters
      String name = (String) names.nextElement();
      if (!"esp_URLparameters".equals(name))
        session.removeAttribute(name);
    }
    //potentially store a few other attributes in the session
    session.setAttribute("User-Agent", request.getHeader("User-Agent"));
    //set configuration in session
    session.setAttribute("esp_config", configuration);
    ESPSessionContext.setSession(session);
    if (debug)
      Log.info(new StringBuffer().append("Initialised in ").append(System.currentTimeMillis() - start).append(" milliseconds!").toString());
    return configuration;
  }

  /**
   * Returns the query string of this request as a url encoded string
   */
  public String getQueryString()
  {
    StringBuffer buf = new StringBuffer();
    Iterator keys = parameterMap.keySet().iterator();
    while (keys.hasNext())
    {
      String name = (String) keys.next();
      if (!name.equals("esp_reroute") && !name.equals("esp_insert"))
        try
        {
          buf
              .append(
                  new StringBuffer().append("&").append(name).append("=").append(
                      URLEncoder.encode(getParameter(name))).toString());
        }
        catch (Exception e)
        {
          Log.error(e);
        }
    }
    return buf.toString();
  }

  public HttpServletRequest getRequest()
  {
    return request;
  }

  public HttpServletResponse getResponse()
  {
    return response;
  }

  public HttpSession getSession()
  {
    return session;
  }

  private String getSessionAttributeAsString(String attributeName)
  {
    Object attribute = session.getAttribute(attributeName);
    if (attribute == null)
      return null;
    return (String) attribute;
  }

  public Map getParameterMap()
  {
    if (parameterMap == null)
    {
      parameterMap = new HashMap();
    }
    return parameterMap;
  }

  public Map getFileMap()
  {
    return fileMap;
  }

  public Vector getClosedProcesses()
  {
    return getActiveProcesses().getClosedProcesses();
  }

  public void clearClosedProcesses()
  {
    getActiveProcesses().clearClosedProcesses();
  }
  
  /**
   * Ends the session after the current process is performed
   */
  public void endSession()
  {
    endSession = true;
  }
  
  /**
   * Returns true if the current session is to be invalidated
   */
  public boolean isSessionEnded()
  {
    return endSession;
  }
  
  /**
   * Ends the session when finishing this algorithm
   */
  public void finalize()
  { //if ended, then just end session 
    if(endSession)
      session.invalidate();
  }
}
