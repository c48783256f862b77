package nl.quarara.esp.servlet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;

import nl.quarara.esp.filter.Filter;
import nl.quarara.esp.renderer.AjaxRenderer;
import nl.quarara.esp.renderer.Renderer;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.util.PageHelper;
import nl.quarara.esp.util.StringManipulations;
import nl.quarara.esp.validators.impl.CharacterEncodingValidator;
import nl.quarara.esp.xml.XMLFactory;
import nl.quarara.esp.xml.XMLHelper;
import nl.quarara.esp.xml.XPathHelper;
import nl.quarara.jeelog.Log;
import nl.quarara.vegas.SettingsStore;
import nl.quarara.vegas.input.Validator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * Holds the configuration data of the application, read from the
 * configuration XML file.
 * 
 */
public class Configuration implements Serializable
{

	private static final long serialVersionUID = 8668377349148953200L;
	
	private String contextPath = null;
	private String webAppURL;
	private String id;

	private boolean cacheTransformers;
	private boolean standAlone;
	private boolean printHTML;
	private boolean printXML;
	private boolean printResponseTime;
	private boolean forceSerialisation;
	private boolean setLogThreadLocal;  
	/**
	 * This defaults to true so that a missing searchpanel element keeps the border, as
	 * displaySearchPanelBarTexts does.
	 */
	private boolean forceBorderSearchPanel = true;
	private boolean positionSearchPanelButtonBarHorizontalAfterSearch;
	private boolean displaySearchPanelBarIcons;
	private boolean displaySearchPanelBarTexts = true;
	private boolean displayDefaultButtonBarIcons;
	private String animations;
	private String logThreadLocalSessionAttribute;
    private boolean helpEnabled = true;
	private String helpPrefix = "";
	private String printHelpId = "";
    private String sharedMainBarClassName = "";
    private String sharedMenuBarClassName = "";
    private String imageBase = "";
	private String validateInputAgainstEncoding = "";
	private boolean applyEncodingValidation;

	private String applicationName = "";
	private String loginPage;
	private String loginAction;
	private String defaultPage;
	private String defaultAction;
	protected boolean invalidateSessionOnUnload = true;
	private String eventFactoryClassName;
	private File config;
	/**
	 * This stays -1 when maxUploadSize is absent or cannot be parsed.
	 */
	private int maxUploadSize = -1;
	/**
	 * Constructor is not Serializable, so this is transient and rebuilt lazily in getHTMLRenderer.
	 */
	transient Constructor htmlRenderClassConstructor;

	protected boolean languagesConfigured;
	protected String textCodesPath;
	protected Locale defaultLanguage;
	protected Element[] languageMappingElements;
	protected HashMap languageMappings;

	protected HashMap attributeCache = new HashMap();

	protected transient CharacterEncodingValidator characterEncodingValidator;

	// Transient helper classes
	private transient XPathHelper xpathHelper = null;
	private transient PageHelper pageHelper = null;

	// Cached values
	private transient Document configurationXML;

	Element pageElement;
	HashMap useProxy = new HashMap();
	HashMap filterArrays = new HashMap();
	HashMap insertArrays = new HashMap();
	String insertPage;
	private String[] skinNames;

    // Lazily loaded classes
    static Class ajaxRendererClass;
    static Class configurationClass;
    static Class screenClass;


	/**
	 * <p>
	 * Initialize the configuration.
	 * </p>
	 * 
	 * @param context
	 * @param webAppURL
	 * @param configurationFile
	 */
    public Configuration(final ServletContext context, final String webAppURL, String configurationFile)
    {
        super();       
    	this.webAppURL = webAppURL;
    	// A null or blank name falls back to "Configuration".
    	if (configurationFile == null || configurationFile.trim().equals("")){
    		configurationFile = "Configuration";
    	}

    	// ".xml" is appended unless it is already present. For example, "Configuration" becomes
    	// "Configuration.xml".
    	String path = configurationFile + (configurationFile.endsWith(".xml") ? "" : ".xml");

    	String fullPath = normalizePath(context.getRealPath(path));
    	// This cuts the configuration path off the end of the real path and keeps the directory
    	// part. Backslashes are turned into forward slashes on both sides, so Windows paths match.
    	// For example, C:\app\Configuration.xml becomes C:/app/. This must happen before getFile,
    	// which uses contextPath to search the web application.
    	contextPath = fullPath.replace('\\','/').substring(0,fullPath.replace('\\','/').indexOf(path.replace('\\','/')));
		config = getFile(path);

		if (config != null && config.exists()){
			Log.info("Found configuration file: " + config.getPath());

		}

    	// get Main element
		Element main = (Element)getNode("//main");
		if (main != null)
    	{
    		defaultAction = main.getAttribute("method");
    		defaultPage   = main.getAttribute("adapter");
    		applicationName = main.getAttribute("applicationName");
    		imageBase = main.getAttribute("imageBase");
            sharedMainBarClassName = main.getAttribute("sharedMainBarClassName");
            sharedMenuBarClassName = main.getAttribute("sharedMenuBarClassName");
    		// Any value other than exactly "false", including a missing attribute, keeps help
    		// enabled.
    		helpEnabled = !main.getAttribute("enableHelp").equals("false");
    		invalidateSessionOnUnload = !main.getAttribute("invalidateSessionOnUnload").equals("false");
    		// In the next two lines for backward compatibility is also 'no' and 'false' permitted
			// to switch off validation
    		// Use character set "US-ASCII" to limit characters to 'normal' text characters
    		// Use character set "ISO-8859-15" to limit characters to symbols and text characters with accents 
    		// Just never use two layers of conversion e.g. 'UTF-8','UTF-16' (will give trouble on the display)
			validateInputAgainstEncoding = main.getAttribute("validateInputAgainstEncoding"); 
			// Only these three values turn validation off. An empty attribute keeps it on, and
			// getCharacterEncodingValidator then uses ISO-8859-1.
			applyEncodingValidation = !("no validation".equals(validateInputAgainstEncoding) 
					|| "false".equals(validateInputAgainstEncoding) || "no".equals(validateInputAgainstEncoding));
    		maxUploadSize = getMaxUpLoadSize(main.getAttribute("maxUploadSize").trim());
    		Log.info("Application name: " + applicationName);
    		Log.info("Main method invocation: " + defaultPage + "." + defaultAction + "()");
    		Log.info("Shared main bar: " + sharedMainBarClassName);
    		Log.info("Shared menu bar: " + sharedMenuBarClassName);
    		Log.info("Image base: " + imageBase);
    		Log.info("Help is "  + (helpEnabled ? "enabled" : "disabled"));
    		Log.info("Maximum upload size: " + maxUploadSize + " bytes ");
    	}

		Element login = (Element)getNode("//login");
		if (login != null)
    	{
    		loginAction = login.getAttribute("method");
    		loginPage   = login.getAttribute("adapter");
    		Log.info("Logon method invocation: " + loginPage + "." + loginAction + "()");
    	}

		Element log = (Element)getNode("//log");
		if (log != null)
    	{
    		logThreadLocalSessionAttribute = log.getAttribute("sessionAttribute");
    		// A blank or missing sessionAttribute leaves thread-local logging off.
    		setLogThreadLocal = !logThreadLocalSessionAttribute.trim().equals("");
    		if (setLogThreadLocal){
    			Log.info("Loging takes account of session attribute: " + logThreadLocalSessionAttribute);
    		}
    	}

		Element textCodes = (Element)getNode("//textCodes");
		if (textCodes != null){
			textCodesPath = textCodes.getAttribute("path");
			// A blank path is stored as null, so callers see the same value as when no path is
			// configured.
			if (textCodesPath != null && textCodesPath.trim().length() == 0){
				textCodesPath = null;
			}

			Log.info("Textcodes (base)path: " + textCodesPath);
		}

		Element language = (Element)getNode("//language");
		if (language != null){
			languagesConfigured = true;
			languageMappings = new HashMap();

			defaultLanguage = getLocale(language.getAttribute("default"));
    		languageMappingElements = XMLHelper.getNamedChildElements(language,"mapping");

    		Log.info("Default language: " + defaultLanguage);
			Log.info("Language mappings suplied: " + languageMappingElements.length);
		}
		
		Element eventlistenerfactory= (Element)getNode("//eventlistenerfactory");
		if(eventlistenerfactory != null )
		{
			eventFactoryClassName = eventlistenerfactory.getAttribute("classname");
    		Log.info("Event factory: " + eventFactoryClassName);
		}


		// This is computed once here. It also fills the cached website element.
		standAlone = getWebsiteElement() == null;

		Log.info("Stand alone: " + standAlone);

		Element development = (Element)getNode("//development");
    	if (development != null)
    	{
    		// print/transform tests
    		cacheTransformers = !development.getAttribute("cache_xsl").equals("false");
    		printHTML = development.getAttribute("print_html").equals("true");
    		printXML = development.getAttribute("print_xml").equals("true");
    		printResponseTime = development.getAttribute("print_responseTime").equals("true");
    		forceSerialisation = development.getAttribute("forceSerialization").equals("true");
    		helpPrefix = development.getAttribute("helpPrefix");    		
    		printHelpId = development.getAttribute("print_helpId");
			Log.info("Runing in Development mode");
    		Log.info("Development mode -> Print response time: " + printResponseTime);
    		Log.info("Development mode -> Help prefix: " + helpPrefix);
    		Log.info("Development mode -> Print help id: " + printHelpId);

    	}

    	Element searchPanel = (Element)getNode("//searchpanel");
		if (searchPanel != null){
    		forceBorderSearchPanel = !searchPanel.getAttribute("forceBorderSearchPanel").equals("false"); 
    		positionSearchPanelButtonBarHorizontalAfterSearch = searchPanel.getAttribute("positionSearchPanelButtonBarHorizontalAfterSearch").equals("true");
    		displaySearchPanelBarIcons = searchPanel.getAttribute("displaySearchPanelBarIcons").equals("true");
    		displaySearchPanelBarTexts = !searchPanel.getAttribute("displaySearchPanelBarTexts").equals("false");
    	}
    	
    	Element maintenancePanel = (Element)getNode("//maintenancepanel");
		if (maintenancePanel != null){
    		displayDefaultButtonBarIcons = maintenancePanel.getAttribute("displayDefaultButtonBarIcons").equals("true");
    	}
    	
    	Element jquery = (Element)getNode("//jquery");
		if (jquery != null){
    		animations = jquery.getAttribute("animations");
    	}

    }


	public String getTextCodesPath(){
		return textCodesPath;
	}

	/**
	 * @param locale any reasonable locale
	 * @return the locale that most closely respresents the requested locale
	 */
	public Locale getMappedLocale(Locale locale){
		if (!languagesConfigured){
			return locale;
		}
		else if (locale == null || languageMappingElements.length == 0){
			return defaultLanguage;
		}
		else
		{
			// Every requested locale is cached with its result, including fallbacks to
			// defaultLanguage, so the mapping loop runs once per distinct locale.
			Locale mappedLocale = (Locale)languageMappings.get(locale);

			if (mappedLocale == null){
				String lastFrom = "";
				Locale candidateLocale = defaultLanguage;
				String ls = locale.toString();

				for (int i = 0; i < languageMappingElements.length; i++){

					String from = languageMappingElements[i].getAttribute("from");
					String to = languageMappingElements[i].getAttribute("to");

					// This is a plain string prefix test on Locale.toString(), and the longest
					// matching "from" wins. With mappings "nl" to nl_NL and "nl_BE" to nl_BE, a
					// request for nl_BE_x maps to nl_BE. Note that "n" would also match "no".
					if (ls.startsWith(from)){
						if ((lastFrom.length() < from.length()) || candidateLocale == null){
							candidateLocale = getLocale(to);
							lastFrom = from;
						}
					}
				}

				// A null candidate here means there was no default language and no matching
				// mapping, so the request is returned unchanged.
				mappedLocale = (candidateLocale == null ? locale : candidateLocale);
				languageMappings.put(locale,mappedLocale);
			}

		return mappedLocale;
		}
	}

	/**
	 * Zero tokens give null. One, two or three tokens give language, country and variant. For
	 * example, "en_US" gives Locale("en","US"). Any tokens after the third are ignored.
	 */
	protected Locale getLocale(String key){
		StringTokenizer st = new StringTokenizer(key,"_");

			if (st.countTokens() == 0){
				return null;
			}
			else if (st.countTokens() == 1){
				return new Locale(st.nextToken(),"");
			}
			else if (st.countTokens() == 2){
				return new Locale(st.nextToken(),st.nextToken());
			}
			else
			{
				return new Locale(st.nextToken(),st.nextToken(),st.nextToken());
			}
	}

    /**
     * @param mus The maxUploadSize string to parse
     * @return The integer version of the Maximum upload size
     */
    private int getMaxUpLoadSize(String mus)
    {
    	// Returns -1 for an empty or unparsable value. Units are stripped in this order: "Bytes",
    	// then "Byte" or a single trailing "B", then a mega or kilo suffix. Examples: "10 MB"
    	// gives 10485760, "1.5k" gives 1536, "2 Kbytes" gives 2048, and "1.5" gives 1. "mega" in
    	// lower case is not stripped and ends up as -1.
    	int size = -1;
        if (!mus.equals(""))
        {
        	try
        	{
        		// Trim Bytes keyword
				if (mus.endsWith("Bytes") || mus.endsWith("bytes") || mus.endsWith("BYTES"))
				{
					mus = mus.substring(0, mus.length() - 5).trim();
				}

				// Trim Byte keyword
				if (mus.endsWith("Byte") || mus.endsWith("byte") || mus.endsWith("BYTE"))
				{
					mus = mus.substring(0, mus.length() - 4).trim();
				}
				else 
				{
					// Trim just one letter either byte or b
					if (mus.endsWith("B") || mus.endsWith("b"))
					{
						mus = mus.substring(0, mus.length() - 1).trim();
					}
				}
				
				// Mega keyword
				if (mus.endsWith("M") || mus.endsWith("m"))
				{
					// The cast from double to int saturates. For example, "4096M" (4294967296)
					// becomes 2147483647, not a negative number.
					size = (int)(Double.parseDouble(mus.substring(0, mus.length() - 1).trim()) * 1024 * 1024);
				}
				else if (mus.endsWith("Mega") || mus.endsWith("MEGA"))
				{
					size = (int)(Double.parseDouble(mus.substring(0, mus.length() - 4).trim()) * 1024 * 1024);
				}
				// Kilo keyword
				else if (mus.endsWith("K") || mus.endsWith("k"))
				{
					size = (int)(Double.parseDouble(mus.substring(0, mus.length() - 1).trim()) * 1024);
				}
				else if (mus.endsWith("Kilo") || mus.endsWith("KILO"))
				{
					size = (int)(Double.parseDouble(mus.substring(0, mus.length() - 4).trim()) * 1024);
				}
								
				else 
				{
					size = (int)Double.parseDouble(mus);
				}
			}
        	
        	catch (Exception e)
            {
				Log.error("Error converting maxUploadSize: '"
								+ mus
								+ "'! Will use default value -1!");
            }
        }

        return size;
	}
	
    // URL-decodes the path when the path as given does not exist but the decoded one does
    private String normalizePath(String path)
    {
    	// Decoding is tried only when the path as given does not exist and contains '%' or '+'.
    	// URLDecoder turns '+' into a space, so "My%20App+x" becomes "My App x". The decoded path
    	// is kept only if it exists, and a decode error leaves the path unchanged.
    	if((path.indexOf("%") > -1 || path.indexOf("+") > -1) && !(new File(path).exists()))
    	{
    		String normalizedPath = null;
    		try
    		{
    			normalizedPath = URLDecoder.decode(path);
    		}
    		catch(Exception e)
    		{
    			Log.error(e);
    		}
    		if(normalizedPath != null && (new File(normalizedPath)).exists())
    		{
    			path = normalizedPath;
    		}
    	}
    	return path;
    }


	public String getPrintHelpId() {
		return printHelpId;
	}


	public String getDefaultAction() {
		return defaultAction;
	}


	public String getApplicationName() {
		return applicationName;
	}


	/**
	 * Sets the application name (by default it is taken from the configuration file).
	 * @param applicationName
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}


	public boolean helpEnabled() {
		return helpEnabled;
	}


	public String getHelpPrefix() {
		return helpPrefix;
	}


	public boolean isForceSerialization() {
		return forceSerialisation;
	}


	public String getDefaultPage() {
		return defaultPage;
	}


    public String getLoginAction()
    {
        return loginAction;
    }

    public String getLoginPage()
    {
        return loginPage;
    }

	/**
	 * <p>
	 * Get the url to the help's root directory.
	 * </p>
	 * 
	 * @return String
	 */
	public String getHelpSetUrl()
	{
		String url = getAttribute("//lookAndFeel/@helpSetUrl");
		// Replaces the %WEBAPPURL% placeholder with the URL passed to the constructor.
		return StringManipulations.replace(url, "%WEBAPPURL%", webAppURL);
	}

	/**
	 * <p>
	 * Get the type of help.
	 * </p>
	 * 
	 * @return String
	 */
	public String getHelpType()
	{
		return getAttribute("//lookAndFeel/@helpType");
	}


	/**
	 * <p>
	 * Get the base for the images.
	 * </p>
	 * 
	 * @return String
	 */
	public String getImageBase()
	{
		return imageBase;
	}


    public String getSharedMainBarClassName()
    {
        return sharedMainBarClassName;
    }

	public String getSharedMenuBarClassname() {
		return sharedMenuBarClassName;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	/**
	 * <p> Returns true if no website element can be found in the
	 * 		configuration XML file. Otherwise it returns false.
	 * </p>
	 *
	 * @return boolean
	 */
    public boolean standAlone(){
    	return standAlone;
    }

	public String getMainPage()
	{
		Element website = getWebsiteElement();
		if (website == null){
			return "";
		}

		// de main page van de website
		return website.getAttribute("mainpage");
	}

	/**
	 * <p>
	 * Gets the page element of the specified page.
	 * </p>
	 * 
	 * @param page
	 *            the name of the page
	 * @return Element
	 */
	public synchronized Element getPageElement(String page)
	{
		// This caches only the most recently requested page element. Alternating between two pages
		// runs the XPath query on every call.
		if (pageElement == null || !pageElement.getAttribute("name").equals(page)) {
			pageElement = (Element) getNode("//website/page[@name=\"" + page + "\"]");
		}

		return pageElement;
	}


	/**
	 * <p>Gets the website element as specified by the attribute website
	 *         of the <pre>main</pre> element. If no value has been specified,
	 *         or if no matching website element could be found, null is returned
	 *
	 * @return Element representing the element <website name="&lt;websiteName&gt;">
	 *                 as included in the configuration XML file.
	 */
	public Element getWebsiteElement()
	{
		// containsKey is used so that a missing website is also cached as null, and the warning or
		// error is logged only once.
		if (!attributeCache.containsKey("websiteElement")){
			String website = getAttribute("//main/@website");
			Node websiteNode = null;
	
			if (website == null || website.equals("")){

				Log.warn("No website specified!");
			}
			else
			{
				websiteNode = getNode("//website[@name=\"" + website + "\"]");
				if (websiteNode == null){
					Log.error("Could not find website with name " + website);
				}
			}

			// store in cache
			attributeCache.put("websiteElement", websiteNode);
		}

		return (Element)attributeCache.get("websiteElement");
	}

	/**
	 * <p>
	 * Get the main(default) pathname to the XSL file used for transforming xml
	 * to html.
	 * </p>
	 * 
	 * @return String
	 */
	public String getPathMainXSLFile()
	{
		return getAttribute("//xslfile/@path");
	}

	/**
	 * <p>
	 * Get the main(default) pathname to the CSS file used for displaying the
	 * html.
	 * </p>
	 * 
	 * @return String the pathname to the CSS file
	 */
	
	public String getPathMainCSSFile()
	{
		return getAttribute("//cssfile/@path");
	}
	/**
	 * <p>
	 * Get the  pathname to the CSS file for the skin used for displaying the
	 * html.
	 * </p>
	 * 
	 * @param skin the skin for which the css should be fetched
	 * @return String the pathname to the CSS file  of te skin
	 */
	public String getPathMainCSSFile(final String skin)
	{
		return getAttribute("//skins/skin[@name=" + toXPathLiteral(skin) + "]/@csspath");
	}
	
	public String[] getSkins()
	{
		// Names are read once, in document order, and the same array is returned on later calls.
		if(skinNames == null)
		{
			NodeList skinList = getNodeList("//skins/skin");
			skinNames = new String[skinList.getLength()];
			for(int i=0; i<skinList.getLength(); i++)
			{
				skinNames[i] = ((Element)skinList.item(i)).getAttribute("name");
				
			}
		}
		return skinNames;
	}

	/**
	 * <p>
	 * Get from the configuration file the pathname of the javascriptfile used
	 * for displaying.
	 * </p>
	 * 
	 * @return String
	 */
	public String getJavaScriptFilePath()
	{
		return getAttribute("//jsfile/@path");
	}

	/**
	 * <p>
	 * Get the page url for the specified page.
	 * </p>
	 * 
	 * @param page the page
	 * @return String the page url
	 */
	public String getPageURL(String page)
	{
		Log.debug(page);
		String url =  getPageElement(page).getAttribute("url");

		return StringManipulations.replace(url, "%WEBAPPURL%", webAppURL);
	}

    
	/**
	 * <p>
	 * Message a new display of the page.
	 * This will call PageHelper.buildPage, but can be overwritten.
	 * </p>
	 *
	 * @param pageName the page name
	 * @param request a HttpServletRequest
	 * @return the built page
	 */
	public synchronized String buildPage(String pageName, HttpServletRequest request) {
    	return getPageHelper().buildPage(pageName, "", null, "", request);		
	}

	/**
	 * <p>
	 * Gets the "Use Proxy" property for the specified page.
	 * </p>
	 * 
	 * @param page
	 *            the page name
	 * @return String the value of the useproxy attribute.
	 */
	public String getUseProxy(String page)
	{
		// The value is cached per page, including an empty value for a missing attribute.
		if (!useProxy.containsKey(page))
		{
			Element pageElement = getPageElement(page);
			String use = pageElement.getAttribute("useproxy");
			useProxy.put(page, use);
			Log.info(page + " - useproxy=" + use);
		}
		return (String) useProxy.get(page);
	}


    /**
     * <p>
     * Get the proxy URL.
     * </p>
     * 
     * @return String
     */
    public String getProxyHost() {
        return getAttribute("//proxy/@host","");
    }
    
    
    /**
     * <p>
     * Get the proxy port number.
     * </p>
     * 
     * @return String
     */
    public String getProxyPort() {
        return getAttribute("//proxy/@port","");
    }

    /**
     * <p>
     * Get the the "use proxy autorization" setting.
     * </p>
     * 
     * @return String
     */
    public String getUseProxyAutorisation() {
        return getAttribute("//proxy/@autorization","");
    }    

    
    /**
     * <p>
     * Get the proxy autorisation user name.
     * </p>
     * 
     * @return String
     */
    public String getProxyUser() {
        return getAttribute("//proxy/@user","");
    }
    
    
    /**
     * <p>
     * Get the proxy autorisation password.
     * </p>
     * 
     * @return String
     */
    public String getProxyPassword() {
        return getAttribute("//proxy/@password","");
    }
    


	/**
	 * <p>
	 * Get the filters belonging to the specified page.
	 * </p>
	 * 
	 * @param page
	 *            the page name
	 * @return Filter[] an array containing filters
	 */
	public Filter[] getFilters(String page)
	{
		if (!filterArrays.containsKey(page))
		{
			try
			{
				Element node = getPageElement(page); // Get page element
				// getElementsByTagName matches filter elements at any depth below the page, not
				// only its direct children.
				NodeList nl1 = node.getElementsByTagName("filter"); // filters
				Filter[] filters = new Filter[nl1.getLength()]; // array
				for (int x = 0; x < nl1.getLength(); x++) // for each filter
				{
					Element filter = (Element) nl1.item(x); // current filter
					filters[x] = new Filter(); // create filter object
					filters[x].setOldValue(filter.getAttribute("oldvalue"));
					filters[x].setSelectUntil(filter.getAttribute("selectuntil"));
					filters[x].setNewValue(StringManipulations.replace(filter.getAttribute("newvalue"),
							"%WEBAPPURL%",
							webAppURL));

					NodeList excludes = filter.getElementsByTagName("exclude"); // excludes
					String[] ex = new String[excludes.getLength()]; // arr exclude
					for (int y = 0; y < excludes.getLength(); y++)
						ex[y] = getText(excludes.item(y));
					filters[x].setExcludes(ex);

				}

				filterArrays.put(page, filters); // Store in cache

			}
			catch (Exception e)
			{
				Log.error("Error while trying to load filters page " + page + ": " + e.getMessage());
			}
		}

		// Return from cache
		return (Filter[]) filterArrays.get(page);

	}

	/**
	 * <p>
	 * Gets the inserts for the specified page.
	 * </p>
	 * 
	 * @param page
	 *            the page that contains the insert
	 * @return String[][] an array containing the inserts
	 */
	public String[][] getInserts(String page)
	{
		if (!insertArrays.containsKey(page))
		{
			try
			{
				Element node = getPageElement(page);

				NodeList nl1 = node.getElementsByTagName("insert");
				// Each row holds the insert name and its tag. A missing or empty tag defaults to a
				// comment marker, so name BODY gives "<!--BODY-->".
				String[][] inserts = new String[nl1.getLength()][2];

				for (int x = 0; x < nl1.getLength(); x++)
				{
					inserts[x][0] = getText(nl1.item(x).getAttributes().getNamedItem("name"));
					inserts[x][1] = getText(nl1.item(x).getAttributes().getNamedItem("tag"));
					if ((inserts[x][1] == null) || inserts[x][1].equals("")) {
						inserts[x][1] = "<!--" + inserts[x][0] + "-->";
					}
				}

				// Nothing is cached when loading fails, so the call returns null and loading is
				// tried again on the next call.
				insertArrays.put(page, inserts);
			}
			catch (Exception e)
			{
				Log.error("Error while trying to load inserts page " + page + ": " + e.getMessage());
			}
		}
		return (String[][]) insertArrays.get(page);
	}

	/**
	 * <p>
	 * Get the "main" element.
	 * </p>
	 * 
	 * @return Element the "main" element.
	 */
	public Element getMainElement()
	{
		// The absolute path "/main" matches only when main is the root element. The constructor
		// uses "//main", which finds it at any depth.
		Element element = (Element) getNode("/main");

		if (element == null){
			Log.error("Tag \"main\" missing in configuration file!");
		}

		return element;
	}


	/**
	 * gets the HTML render in the configuration
	 * 
	 * @return Renderer
	 */
	public Renderer getHTMLRenderer(Screen screen) {
		String className = getRendererClassName();
		// The constructor is resolved once and then reused. The renderer class needs a public
		// (Configuration, Screen) constructor. Because the field is transient, it is resolved
		// again after deserialization.
		if (htmlRenderClassConstructor == null) {
			
			Class clss = null;
			if (className != null && className.trim().length() > 0) {
				try {
					clss = Class.forName(className);
				}
				catch (ClassNotFoundException e) {
					Log.warn("Could not find renderer: " + className + "! Will use nl.quarara.esp.render.AjaxRenderer");
				}
			}
			if (clss == null) {
                clss = ajaxRendererClass == null 
                ? (ajaxRendererClass = loadClass("nl.quarara.esp.renderer.AjaxRenderer"))
                : ajaxRendererClass;
			}

			try {
				Class [] parameters = new Class[2]; 
				parameters[0] = configurationClass == null
				? (configurationClass = loadClass("nl.quarara.esp.servlet.Configuration"))
                : configurationClass;
				parameters[1] = screenClass == null
				? (screenClass = loadClass("nl.quarara.esp.uiobjects.Screen"))
                : screenClass;

				htmlRenderClassConstructor = clss.getConstructor(parameters);
			}
			catch (SecurityException e1) {
                Log.error(e1);
			}
			catch (NoSuchMethodException e1) {
				Log.error("Could not find constructor " + clss.getName() +"(Configuration config, Screen screen)! Will use nl.quarara.esp.render.HTMLRenderer");
			}
		}
		// Any failure here falls back to a new AjaxRenderer, including a constructor that could
		// not be resolved above.
		try {
			Object args[] = new Object[2]; 
			args[0] = this;
			args[1] = screen;
			return (Renderer)htmlRenderClassConstructor.newInstance(args);
			
		}
		catch (Exception e) {
			Log.error(e);
			return new AjaxRenderer(this, screen);
		} 
	}


	protected String getRendererClassName() {
		String xpath = "//htmlrenderer/@class";
		String className = (String)attributeCache.get(xpath);
		if (className == null) {
			className = getAttribute(xpath);
			attributeCache.put(xpath, className);
		}
		return className;
	}
	
	/**
	 * Get the cssPath, either skin dependant or from the configuration.
	 * 
	 * @return String the path to the css file
	 */	
	public String getCssPath() {
		// Skin lookup order: the session attribute, then the settings store value "SK" under
		// "LookAndFeel". Only the default path below is cached under "cssPath".
		String skin = (String)ESPSessionContext.getSessionAttribute("esp_skin");
		if(skin == null || skin.trim().length() == 0) { // default to skin specified in settings
			SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
			if(settingsStore != null) {
				try {
					skin = settingsStore.getValue("LookAndFeel", "SK", true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if(skin != null && skin.trim().length() > 0) {
			String path = getPathMainCSSFile(skin); // filenaam bepaald door de skin
			if(path != null) {
				return path;
			} // else skin niet bekend, dus ga verder met het default css path
		}

		String cssPath = (String) attributeCache.get("cssPath");

		if (cssPath == null){

			Element website = getWebsiteElement();

			if (website != null){
				cssPath = website.getAttribute("cssfile");
			}

			// An empty website cssfile attribute also falls back to the global cssfile path.
			if (cssPath == null || cssPath.trim().equals("")){
				cssPath = getPathMainCSSFile();
			}

			attributeCache.put("cssPath",cssPath);
		}

		return cssPath;
	}


	/**
	 * True when stand-alone, or when the main page has a BODY or NAV insert. The result is
	 * computed once and cached.
	 */
	public boolean isSinglePage(){
		Boolean singlePage = (Boolean) attributeCache.get("singlePage");

		if (singlePage == null){
			if (standAlone()){
				singlePage = new Boolean(true);
			}
			else
			{
				singlePage = new Boolean(false);

	    		String[][] inserts = getInserts(getMainPage());

	    		for (int x = 0; x < inserts.length; x++){

	    			if (inserts[x][0].equals("BODY") || inserts[x][0].equals("NAV")){
	    				singlePage = new Boolean(true);
	    			}
	    		}
			}

			attributeCache.put("singlePage",singlePage);
		}

		return singlePage.booleanValue();
	}




	/**
	 * Search order: the path as given, then relative to contextPath, then the class loader
	 * resource, then the system resource. Each step runs only while no existing file has been
	 * found. The returned File may be non-null yet not exist, so callers check exists().
	 */
	public File getFile(String path)
	{
		File file = null;

		if (path == null || path.trim().length() == 0) {
			Log.error("No file path specified!");
			return null;
		}

		try
		{
			file = new File(normalizePath(path)); // Try path

		}
		catch (Exception e)
		{
		}

		if (file == null || !file.exists())
		{
			try
			{
				// Find in webapplication
				String slash = (!contextPath.endsWith("/") && !path.trim().startsWith("/") && !path.trim().startsWith("\\")) ? "/" : "";
				file = new File(normalizePath(contextPath + slash + path.trim()));
			}
			catch (Exception e)
			{
			}
		}

		if (file == null || !file.exists())
		{
			try
			{
				// Find on classpath
				file = new File((configurationClass == null
                        ? (configurationClass = loadClass("nl.quarara.esp.servlet.Configuration"))
                        : configurationClass).getClassLoader()
						.getResource(path).getFile());
			}
			catch (Exception e)
			{
			}
			// Resource URLs keep spaces percent-encoded, such as %20, so the file part is decoded
			// before the existence check.
			if (file != null && !file.exists()){
				file = new File(normalizePath(file.getAbsolutePath()));	
			}
		}

		if (file == null || !file.exists())
		{
			try
			{
				// Find on system classpath
				file =
					new File(ClassLoader
						.getSystemResource(path)
						.getFile());
			}
			catch (Exception e)
			{
			}
			if (file != null && !file.exists()){
				file = new File(normalizePath(file.getAbsolutePath()));
			}
		}

		if (file == null || !file.exists())
		{
			Log.error("File not found! path = " + path);
		}

		return file;

	}






	public String getInsertPage()
	{

		if (insertPage == null)
		{
			// Pages are scanned in document order among the siblings of the main page, and the
			// first one with a BODY insert wins. The result is cached only when one is found, so a
			// missing BODY is logged on every call.
			NodeList nodes = getPageElement(getMainPage()).getParentNode().getChildNodes();

			for (int x = 0; x < nodes.getLength(); x++)
			{

				if (nodes.item(x).getNodeType() == Node.ELEMENT_NODE)
				{
					if (nodes.item(x).getNodeName().equals("page"))
					{
						Element page = (Element) nodes.item(x);

						String name = page.getAttribute("name");
						String[][] inserts = getInserts(name);

						for (int y = 0; y < inserts.length; y++)
						{
							if (inserts[y][0].equals("BODY"))
							{
								insertPage = name;
								break;
							}
						}
					}
				}
				if (insertPage != null)
				{
					break;
				}
			}

			if (insertPage == null)
			{
				Log.error("Could not find '<insert name=\"BODY\"/>' check your esp configuration xml");
			}
		}

		return insertPage;

	}



	public boolean isExternalAccessible(String page, String action){
		Node ea = getNode("//externalAccessibleMethod[" +
			"@adapter =" + toXPathLiteral(page) + " and " +
			"@method = " + toXPathLiteral(action) + "]");

		return ea != null;
	}

	/**
	 * Quotes a value as an XPath string literal; uses concat() when the value
	 * contains both kinds of quotes.
	 */
	private static String toXPathLiteral(String value){
		// A null value is quoted as the four-letter text "null", so it matches nothing rather than
		// throwing.
		String text = String.valueOf(value);
		if (text.indexOf('"') < 0){
			return "\"" + text + "\"";
		}
		// The value has a double quote but no single quote, so single quotes delimit it without
		// any escaping.
		if (text.indexOf('\'') < 0){
			return "'" + text + "'";
		}
		// A value holding both quote kinds is split at each double quote and rejoined with
		// concat(). For example, a"b'c becomes concat("a",'"',"b'c").
		return "concat(\"" + text.replace("\"", "\",'\"',\"") + "\")";
	}





	public String getWebAppURL(){
		return webAppURL;
	}


	public ESPEventListener getESPEventListener()
	{
		ESPEventListener result = null;
		if(eventFactoryClassName != null)
		{
			try
			{
			Class factoryClass = Class.forName(eventFactoryClassName);
			// A new factory and listener are created on every call. The result is null when no
			// factory class is configured or creation fails.
			ESPEventListenerFactory factory = (ESPEventListenerFactory)factoryClass.newInstance();
				result = factory.createESPEventListener();
			}
			catch (Exception e)
			{
				Log.error(e);
			}
		}
		return result;
	}


	/**
	 * <p>
	 * Get the text of a node.
	 * </p>
	 * 
	 * @param node
	 *            node of which the text should be fetched
	 * @return The text of the node
	 */
	private static String getText(Node node)
	{
		String txt = "";

		if (node != null)
		{
			short nodeType = node.getNodeType();

			switch (nodeType)
			{
				case Node.ELEMENT_NODE :
				{
					// Only a leading text child is read. Elements whose first child is anything
					// else give "".
					Node child = node.getFirstChild();

					if (child.getNodeType() == Node.TEXT_NODE)
					{ // Ah, child is text. Read it.
						txt = ((Text) child).getData();
					}

					break;
				}

				case Node.ATTRIBUTE_NODE :
				{
					txt = ((Attr) node).getValue();

					break;
				}

				case Node.TEXT_NODE :
				{
					txt = ((Text) node).getData();

					break;
				}
			}
		}

		// All other types cannot be read.
		return txt;
	}

	private NodeList getNodeList(String xpath){
		return getNodeList(getConfigurationXML().getDocumentElement(), xpath);	
	}

	private NodeList getNodeList(Node node, String xpath){
		try
		{
			return getXPathHelper().getNodeList(node,xpath);
		}
		catch (Exception e)
		{
			Log.error("error while processing xpath " + xpath + ": " + e.getMessage());
			return null;
		}
	}

	protected final Node getNode(String xpath){

		// An XPath error yields a null list, which is treated here the same as no match.
		NodeList nodes = getNodeList(xpath);

		Node node = null;

		if (nodes != null && nodes.getLength() > 0){
			node = nodes.item(0);
		}

		return node;
	}

	protected final String getAttribute(String xpath){

		// Only successful lookups are cached, keyed by the XPath text. A lookup that throws
		// returns null and is retried on the next call. This cache also holds the non-XPath keys
		// websiteElement, cssPath and singlePage.
		String attribute = (String) attributeCache.get(xpath);

		if (attribute == null){
			try
			{
				attribute = getXPathHelper().getString(getConfigurationXML().getDocumentElement(), xpath);
				attributeCache.put(xpath, attribute);
			}
			catch (Exception e)
			{
				Log.error("error while processing xpath " + xpath + ": " + e.getMessage());
			}
		}

		return attribute;
	}

	protected final String getAttribute(String xpath, String defaultValue){
		String x = getAttribute(xpath);

		if (x == null){
			return defaultValue;
		}

		return x;
	}

	public boolean rewrapExceptions(){
		String rewrap = getAttribute("//main/@rewrapExceptions");

		// Only the exact value "true" enables rewrapping.
		return rewrap.equals("true");
	}

	public XPathHelper getXPathHelper(){
		if (xpathHelper == null){
			xpathHelper = new XPathHelper();
		}

		return xpathHelper;
	}

	public PageHelper getPageHelper(){
		if (pageHelper == null){
			pageHelper = new PageHelper(this);
		}

		return pageHelper;
	}

	/**
	 * <p>Loads the configuration XML file, resolving configuration.dtd from the
	 * classpath, and initializes a Document object.
	 *
	 * @return configuration Document object
	 */
	private Document getConfigurationXML()
	{
		// The document is parsed once and kept in a transient field. After deserialization it is
		// parsed again from the serialized config File.
		if (configurationXML == null)
			try
			{
				DocumentBuilder documentbuilder = XMLFactory.newDocumentBuilderFactory().newDocumentBuilder();
				documentbuilder.setEntityResolver( new EntityResolver(){
					public InputSource resolveEntity (String publicId, String systemId)
					throws SAXException, IOException
					{
						// Any system id ending in configuration.dtd is read from the classpath.
						// Returning null leaves resolution to the parser's default.
						if ( systemId != null &&  systemId.endsWith("configuration.dtd") ) {
							InputStream stream = getClass().getClassLoader().getResourceAsStream("configuration.dtd");
							if ( stream != null ) {
								return new InputSource(stream);
							}
						}	
						// use the default behaviour
						return null;
					}
				} );
				configurationXML = documentbuilder.parse(config.toURL().toString());
			}
		catch (Exception e)
		{
			Log.error("Loading configuration file " + config.getPath() + " failed! Reason: " + e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("Could not load configuration file " + (config == null ? null : config.getPath()) + ". Reason: " + e.getMessage());
		}
		return configurationXML;
	}



    /**
     * Method isPrintXML.
     * @return boolean
     */
    public boolean isPrintXML()
    {
        return printXML;
    }

    /**
     * @return whether the response time should be printed
     */
    public boolean isPrintResponceTime()
    {
        return printResponseTime;
    }

    /**
     * Method getLogThreadLocalSessionAttribute
     * @return String
     */
    public String getLogThreadLocalSessionAttribute(){
		return logThreadLocalSessionAttribute;
    }	
	
    /**
     * Method setLogThreadLocal
     * @return boolean
     */
    public boolean setLogThreadLocal(){
		return setLogThreadLocal;
    }

	/**
	 * @return Returns the maxUploadSize.
	 */
	public int getMaxUploadSize()
	{
		return maxUploadSize;
	}

	public boolean cacheTransformers(){
		return cacheTransformers;
	}

	public boolean printHTML(){
		return printHTML;
	}

	public boolean printXML(){
		return printXML;
	}
	
	public boolean invalidateSessionOnUnload(){
		return invalidateSessionOnUnload;
	}

		/**
		 * @return the displaySearchPanelBarTexts
		 */
		public boolean displaySearchPanelBarTexts(){
			return displaySearchPanelBarTexts;
		}
		
		/**
		 * @return the forceBorderSearchPanel
		 */
		public boolean forceBorderSearchPanel(){
			return forceBorderSearchPanel;
		}

		
		/**
		 * @return the positionSearchPanelButtonBarHorizontalAfterSearch
		 */
		public boolean positionSearchPanelButtonBarHorizontalAfterSearch(){
			return positionSearchPanelButtonBarHorizontalAfterSearch;
		}


		/**
		 * @return the displaySearchPanelBarIcons
		 */
		public boolean displaySearchPanelBarIcons(){
			return displaySearchPanelBarIcons;
		}

		/**
		 * @return the displayDefaultButtonBarIcons
		 */
		public boolean displayDefaultButtonBarIcons(){
			return displayDefaultButtonBarIcons;
		}

		/**
		 * @return the Animations String
		 */
		public String getAnimations(){
			return animations;
		}

	/**
	 * Returns null when validation is switched off. Otherwise one validator is created and reused.
	 */
	public Validator getCharacterEncodingValidator() {
		if (!applyEncodingValidation) return null;
		if (characterEncodingValidator == null){
			if (validateInputAgainstEncoding == null || validateInputAgainstEncoding.trim().length() == 0){
				characterEncodingValidator = new CharacterEncodingValidator("ISO-8859-1");
			}
			else
			{
				characterEncodingValidator = new CharacterEncodingValidator(validateInputAgainstEncoding);
			}
		}
		return characterEncodingValidator;
	}

	/**
	 * Loads a class by name, turning a missing class into a NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// A missing framework class is reported as a linkage error rather than a checked
			// exception.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}


}
