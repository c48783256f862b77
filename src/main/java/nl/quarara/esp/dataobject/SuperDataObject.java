package nl.quarara.esp.dataobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.Cookie;

import nl.quarara.esp.adapter.ActiveProcesses;
import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.helpers.CookieHelper;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.HelpContext;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.RedirectAction;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.TaskBar;
import nl.quarara.esp.uiobjects.UIObject;

public abstract class SuperDataObject implements DataObject, Serializable {
    
	/**
	 * Holds the screen that has to be displayed for the first time.
	 */
	protected Screen screen;
	
	
	/**
	 * Holds the screen that has to be displayed the previous time.
	 */
	protected Screen saveScreen;
	
	/**
	 * reload the screen with skin
	 */
	private boolean reloadPage;
	

    public SuperDataObject()
    {
    }

    public void reloadPage()
    {
		reloadPage  = true;    	
	}
    
    public boolean getReloadPage()
    {
    	return reloadPage;    	
   	
    }

	/**
	 * Adds an object onto the current screen.
	 */
	public void addUIObject(UIObject obj) {
		getScreen().addObject(obj);
	}

	/**
	 * Adds an array of objects onto the current screen.
	 */
	public void addUIObject(UIObject[] objects) {
		for (int i = 0; i < objects.length; i++) {
			getScreen().addObject(objects[i]);
		}
	}

	/**
	 * Adds a list of objects onto the current screen.
	 */
	public void addUIObject(ArrayList objects) {
		for (int i = 0; i < objects.size(); i++) {
			getScreen().addObject((UIObject) objects.get(i));
		}
	}

	/**
	 * Sets the <code>obj</code> UIObject as the root UIObject. If this is a <code>Screen</code> object and there exists a previous
	 * <code>Screen</code> object the previous object will be overwritten.
	 */
	public void setUIObject(UIObject obj) {
		if (obj instanceof Screen) {
			this.screen = (Screen) obj;
		} else {
			getScreen().setObject(obj);
		}
	}


	public UIObject getRootUIObject(Locale locale) {
		LanguageHelper.translate(splitCells(getScreen()), locale);
		return screen;
	}

	/**
	 * Method used by application.
	 */
	protected void setScreen(Screen _screen) {
		this.screen = _screen;
		saveScreen = screen;
	}

	/**
	 * Restore screen from previous
	 */
	public void restoreScreen() {
		screen = saveScreen;
	}

	/**
	 * Removes all messages from the current screen.
	 */
	public void removeMessages() {
		if (screen != null)
		{
			screen.removeUIObjects(Message.class, null, true);
		}
	}

	/**
	 * Removes the screen.
	 */
	public void removeScreen() {
		screen = null;
	}

	/**
	 * Clears the current screen. Unlike removeScreen this call will keep the
	 * helpContext intact.
	 */
	public void clearScreen() {
		HelpContext hc = getHelpContext();
		screen = null;
		setHelpContext(hc);
	}

	/**
	 * Returns the currentScreen. If there is no current screen yet a new screen
	 * will be returned
	 */
	public Screen getScreen() {
		if (screen == null) {
            screen = new Screen((String)getSessionAttribute("APPL_Identif345678"));
		}

		return screen;
	}

	/**
	 * Replaces the screen object but keeps the taskbar (if available). This
	 * call should be used whenever the screen of a running conversation has to
	 * be replaced.
	 */
	public void replaceScreen(Screen screen) {
		TaskBar tb = Adapter.getTaskBar(this);
		screen.removeUIObjects(TaskBar.class, false);
		screen.addObject(tb);
		setScreen(screen);

	}

	public boolean resendScreen() {
		return false;
	}

	/**
	 * Adds ESP specific data to the Screen. (Example for Javascript). See also Screen.
	 */
	public void addESPData(String key, String value) {
		getScreen().setESPInstruction(key, value);
	}

// ----------------------------------------------------
// Methods for retrieval of translations of error codes
// ----------------------------------------------------

	/**
	 * Retrieve a translated, value driven, string from a LanguageCode and
	 * Arguments
	 */
	public String translate(String template, Object obj, boolean translateParameters, Locale locale) {
		return LanguageHelper.getString(template, obj, locale, translateParameters);
	}

	/**
	 * Retrieve a translated, value driven, string from a LanguageCode and
	 * Arguments
	 */
	public String translate(String template, Object obj, Locale locale) {
		return LanguageHelper.getString(template, obj, locale);
	}

	/**
	 * Retrieve a translated string from a LanguageCode and Arguments
	 */
	public String translate(String text, Locale locale) {
		return LanguageHelper.getString(text, locale);
	}

	/**
	 * Retrieve a translated, value driven, string from a line and
	 * translateParameters
	 */
	public String translate(String template, Object[] obj, boolean translateParameters, Locale locale) {
		return LanguageHelper.getString(template, obj, locale, translateParameters);
	}

	/**
	 * Retrieve a translated, value driven, string from a line and
	 * translateParameters
	 */
	public String translate(String template, Object[] obj, Locale locale) {
		return LanguageHelper.getString(template, obj, locale);
	}

	/**
	 * Retrieve a translated, value driven, string from a LanguageCode and
	 * Arguments
	 */
	public String translate(String template, Object obj, boolean translateParameters) {
		return LanguageHelper.getString(template, obj, getLocale(), translateParameters);
	}

	/**
	 * Retrieve a translated, value driven, string from a LanguageCode and
	 * Arguments
	 */
	public String translate(String template, Object obj) {
		return LanguageHelper.getString(template, obj, getLocale());
	}

	/**
	 * Retrieve a translated string from a LanguageCode and Arguments
	 */
	public String translate(String text) {
		return LanguageHelper.getString(text, getLocale());
	}

	/**
	 * Retrieve a translated, value driven, string from a line and
	 * translateParameters
	 */
	public String translate(String template, Object[] obj, boolean translateParameters) {
		return LanguageHelper.getString(template, obj, getLocale(), translateParameters);
	}

	/**
	 * Retrieve a translated, value driven, string from a line and
	 * translateParameters
	 */
	public String translate(String template, Object[] obj) {
		return LanguageHelper.getString(template, obj, getLocale());
	}

	/**
	 * Gets the Locale for the current dataobject, as stored in the
	 * ESPUserContext.
	 */
	public Locale getLocale() {
		return ESPUserContext.getLocale();
	}

    /**
     * Sets the locale that is used by this dataobject.
     */
    public void setLocale(Locale locale) {
        ESPUserContext.setLocale(locale);
    }

	/**
	 * To be implemented by HttpDataObject.
	 */
	public abstract Action getExecutedActionObject();

	/**
	 * Returns true if the user has pressed the Enter key for example.
	 */
	public boolean enterKeyPressed() {
		// retrieve the current action object.
		Action a = getExecutedActionObject();
		return (a == null ? getString("esp_page"):a.getPageid()).equals(getString("esp_spage")) && (a == null ? getString("esp_action") : a.getMethod()).equals(getString("esp_saction"));
	}

	/**
	 * To be implemented by HttpDataObject.
	 */
	public Cookie getCookieFromClient(String name) {
		return null;
	}

	/**
	 * To be implemented by HttpDataObject.
	 */
	public void setCookieInClient(Cookie cookie) {
	}

	/**
	 * Retrieves the {@link nl.quarara.esp.uiobjects.HelpContext} from the current
	 * screen.
	 */
	public HelpContext getHelpContext() {
		ArrayList contexts = getScreen().getUIObjects("help-context", true);
		if (contexts != null && contexts.size() > 0) {
			return (HelpContext) contexts.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Adds a helpContext to the current screen.
	 */
	public void setHelpContext(HelpContext helpContext) {
		if (helpContext != null && helpContext != getScreen().getUIOBjectById(helpContext.getId())) {
			setUIObject(helpContext);
		}
	}

	public byte[] getFile(String name)
	{
		return new byte[0];
	}

	/**
	 * Implemented in HttpDataObject.
	 */
	public String[] getMultiPartedFormFilenames() {
		return new String[0];
	}

	private UIObject splitCells(UIObject uiObjectRoot) {

		if ((uiObjectRoot == null) || (!uiObjectRoot.hasUIObjects())) {
			return uiObjectRoot;
		}

		String tag = uiObjectRoot.getTag();

		ArrayList objects = uiObjectRoot.getUIObjects();
		if (objects != null) {
			for (int i = 0; i < objects.size(); i++) {
				UIObject uiObject = (UIObject) objects.get(i);
				if (tag.equals("grid-layout")) {
					UIObject label = splitCell(objects, uiObject);
					if (label != null) {
						objects.add(i, label);
					}
				}
				splitCells(uiObject);
			}
		}

		return uiObjectRoot;
	}

	private UIObject splitCell(ArrayList objects, UIObject uiObject) {
		UIObject label = null;

		String tag = uiObject.getTag();

		if (!uiObject.getDiscardLabel()) {
			if (tag.equals("field") || tag.equals("output-field") || tag.equals("check-box") || tag.equals("reference-field") || tag.equals("selection-field")) {
				try {
					ESPGridLayoutConstraints glc = new ESPGridLayoutConstraints(uiObject.getDataContainer());

					if (glc.getColumnSpan() > 1) {
						label = new Label(uiObject.getLanguageCode());
						ESPGridLayoutConstraints g2 = new ESPGridLayoutConstraints(uiObject.getDataContainer());
						g2.setColumnSpan(1);
						g2.setColumnWeight(0.0);
						g2.setFill(ESPGridLayoutConstraints.GRID_FILL_NONE);

						label.setLayoutConstraints(g2);
						label.setInternalHelpId(uiObject.getHelpId());
						label.setName(uiObject.getName() + "X");
						uiObject.setDiscardLabel(true);

						glc.setColumn(glc.getColumn() + 1);
						glc.setColumnSpan(glc.getColumnSpan() - 1);

						uiObject.setLayoutConstraints(glc);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return label;
	}

    
     public String getApplicationIdentifyingString()
     {
         return (String) getSessionAttribute("APPL_Identif345678");     
     }
     
     public void setApplicationIdentifyingString(String id)
     {
        setSessionAttribute("APPL_Identif345678",id);
     }
        
    public String getDialogAnswer()
    {
        Map p = getParameterMap();
        Object o = p.get("esp_dialogAnswer");
        
        if(o == null) {
            return null;
        } else {
            String[] s = (String[])o;
            return s[0];
        }
    }
    
    /**
     * Get redirect action from current screen (if present) 
     */
    public RedirectAction consumeRedirectAction()
    {
        RedirectAction ra = null;
        Screen screen = getScreen();
        ArrayList al = screen.getUIObjects("redirectAction",false);
        if(al.size()>0)
        {
            ra = (RedirectAction) al.get(0);
            screen.removeUIObject(ra,false);
        }
        return ra;
    }

    public void killAllProcesses() throws Exception {
		ActiveProcesses activeProcesses = getActiveProcesses();
		Adapter adapter = null;
		Vector adapters = new Vector();
		adapters.addAll(activeProcesses.elements());

		for (int i = 0; i < adapters.size(); i++) {
			adapter = (Adapter) adapters.get(i);
			adapter.destroyAdapter(this);
		}
	}

//	stores the skin in the session and in a cookie if it differs from esp_skin
    public void changeSkin(String skin)  throws Exception 
    {
  		String skin2 = (String) ESPSessionContext.getSessionAttribute("esp_skin");
	
  		if (skin != null && !skin.equals(skin2))
  		{
  	  		ESPSessionContext.setSessionAttribute("esp_skin",skin);  	  			
  	  		CookieHelper.setUseCookies(true,this);
  	  		CookieHelper.setCookie("esp_skin",skin,this,Integer.MAX_VALUE);

  		}  		
  	  		  	  		
    }    
}
