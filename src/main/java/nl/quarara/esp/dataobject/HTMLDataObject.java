package nl.quarara.esp.dataobject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.quarara.esp.adapter.ScreenState;
import nl.quarara.esp.renderer.AjaxRenderer;
import nl.quarara.esp.renderer.JavaScriptInstructionSet;
import nl.quarara.esp.renderer.Renderer;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.Window;
import nl.quarara.jeelog.Log;

/**
 * {@link DataObject} for HTML requests. It is built from the request data and
 * the {@link nl.quarara.esp.servlet.Configuration}.
 */
public class HTMLDataObject extends HttpDataObject
{
    private static final long serialVersionUID = 1L;

    //** Fields
    private String pageid = "";

    private Renderer renderer;

    private boolean resendScreen = false;

    private boolean updated;

    public HTMLDataObject(
        Map files,
        Map params,
        HttpServletRequest _request,
        HttpServletResponse _response,
        ServletContext _context)
    {
        super(files, params, _request, _response, _context);

        // look for the current screen
        setViewAction(DataObject.VIEW_ACTION_SEND_HTTP_PAGE);
        Screen prev = (Screen) getSessionAttribute("esp_scr&8n%");

        renderer = configuration.getHTMLRenderer(prev);

        if (prev != null) {
            setScreen(prev);
            Map parameters = (Map) getSessionAttribute("esp_URLparameters");
            if (parameters == null) {
                // check for out of sync
                if (!(renderer instanceof AjaxRenderer) && !screen.getSid().equals(getString("esp_sid"))) {
                    Log.warn(
                        "client (screenid="
                            + getString("esp_sid")
                            + ") out of sync with server(screenid="
                            + screen.getSid()
                            + "), probably as result of the use of the browser backbutton or refreshbutton, "
                            + " esp will resend the active page!");
                    resendScreen = true;
                    return;
                }
            }
        }

        if (!configuration.standAlone()) {
            String insert = getParameter("esp_insert");
            String body = getParameter("esp_frqst");
            boolean self = getParameter("esp_self") != null;
            if (self) {
                pageid = configuration.getInsertPage();
            }
            else if (insert != null && !insert.equals("")) {
                pageid = insert;
            }
            else if (body != null && !body.equals("")) {
                pageid = body;
            }
            else {
                pageid = configuration.getMainPage();
            }
        }
    }

    /**
     * make sure every request cycle that this gets called on the same dataobject
     * is actually updated only once.
     */
    public void updateScreen() throws Exception
    {
        if (!updated) {
            renderer.updateScreen(this);
            updated = true;
        }
    }

    /**
     * Check whether the screen needs to be reloaded again, eg. as the result of
     * an use of a backbutton.
     */
    public boolean resendScreen()
    {
        return resendScreen;
    }

    /**
     * @see nl.quarara.esp.dataobject.DataObject#fillStream()
     */
    public void fillStream() throws IOException
    {
        Screen screen = getScreen();
        if (screen != null)
            screen.setApplicationIdentifyingString(getApplicationIdentifyingString());
        storeScreenData();

        String userAgent = request.getHeader("User-Agent");
        if (userAgent != null && userAgent.indexOf("MSIE") > -1) {
            // MS IE
            response.setHeader("Cache-Control", "no-cache");
        }
        else {
            // other browsers
            response.setHeader("Cache-Control", "no-store");
        }
        response.setHeader("Pragma", "no-cache");

        if ("xml".equalsIgnoreCase(getParameter("returntype"))) {
            response.setContentType("text/xml;charset=UTF-8");
        }
        else {
            response.setContentType("text/html;charset=UTF-8");
        }
        UIObject rootUIObject = getRootUIObject(getLocale());
        //set z-index
        ArrayList list = rootUIObject.getUIObjects("window", true);
        for (int j = 0; j < list.size(); j++) {
            Window window = (Window) list.get(j);
            if (!window.isModal()) {
                window.getAttributes().put("z-index", "1");
            }
            else {
                window.getAttributes().put("top-window", String.valueOf((j + 1) == list.size()));
                window.getAttributes().put("z-index", String.valueOf((j + 1) * 200));
            }

        }

        list = rootUIObject.getUIObjects("field", true);
        for (int j = 0; j < list.size(); j++) {
            if ("file".equals(((UIObject) list.get(j)).getType())) {
                screen.setMultipartScreen();
                break;
            }
        }
        PrintWriter writer = response.getWriter();
        if (configuration.standAlone() || "xml".equalsIgnoreCase(getParameter("returntype"))) {
            if (getReloadPage()) {
                renderer.reloadPage((Screen) rootUIObject, writer);
            }
            else {
                renderer.render((Screen) rootUIObject, writer);
            }

        }
        else {
            String reply = renderer.render((Screen) rootUIObject);
            reply = configuration.getPageHelper().buildPage(pageid, reply, request);
            writer.print(reply);
        }
        writer.flush();
    }

    public void clearESPInstructions()
    {
        screen.clearESPInstructions();
    }

    public void storeScreenData()
    {
        if (screen == null)
            return;
        screen.setESPInstruction("sid", screen.getNewSid());
        setSessionAttribute("esp_scr&8n%", screen);
    }

    /**
     * Set some ESP instructions for rendering the {@link Screen}
     *
     * @param _screenState postion of the scrollbars etc. of the map
     */
    public void setScreenState(ScreenState _screenState)
    {
        Screen screen = getScreen();
        if (screen == null)
            return;

        screen.setESPInstruction("content-area_scrollLeft", _screenState != null ? _screenState.left : "0");
        screen.setESPInstruction("content-area_scrollTop", _screenState != null ? _screenState.top : "0");
        screen.setESPInstruction("esp_workBench_height", _screenState != null ? _screenState.height : "");
        screen.setESPInstruction("esp_focus", _screenState != null ? _screenState.focus : "");
    }

    public void changeSkin(String newSkinName) throws Exception
    {
        super.changeSkin(newSkinName);
        changeSkins(newSkinName);
    }

    /**
     * Set all skin specific stuff for the new skin.
     *
     * @param newSkin The name of the new skin
     */
    public static void changeSkins(String newSkin)
    {
        String ie6Skin = "";
        String browser = ESPSessionContext.getSessionAttribute("User-Agent").toString();
        if (ESPSessionContext.getSessionAttribute("User-Agent").toString().indexOf("MSIE 6") > 0) {
            if (browser != null
                && browser.trim().length() > 0
                && browser.indexOf("MSIE 6") > 0) {
                ie6Skin = "skins/" + newSkin + "/ie6/style.css";
            }
        }
        JavaScriptInstructionSet.addInstruction(
            "setSkin('"
                + newSkin
                + "','"
                + ESPSessionContext.getConfiguration().getCssPath()
                + ";"
                + ie6Skin
                + "');");
    }

    /**
     * Returns the current <code>ScreenState</code>. The screenstate
     * encapsulates situations within pages, like a scrollposition in a frame or
     * a map, the active tab in a tabbed pane etc. This information is be used
     * to restore situations like a scrollposition after reloading a page (after
     * a save action for example).
     */
    public ScreenState getScreenState()
    {
        return updateScreenState(new ScreenState());
    }

    /**
     * Update a <code>ScreenState</code>. (Fill with values).
     */
    public ScreenState updateScreenState(ScreenState _state)
    {
        ScreenState state = _state;
        if (state != null) {
            state.left = getString("content-area_scrollLeft", "0");
            state.top = getString("content-area_scrollTop", "0");
            state.height = getString("esp_workBench_height", "");
            state.focus = getString("esp_focus", "");
        }
        return state;
    }

    /**
     * @see nl.quarara.esp.dataobject.HttpDataObject#newInstance()
     */
    public DataObject newInstance()
    {
        HTMLDataObject newInstance = (HTMLDataObject) super.newInstance();
        newInstance.setRenderer(renderer);
        return newInstance;
    }

    /**
     * Private setter for the renderer, used by {@link #newInstance()}.
     *
     * @param renderer
     */
    private void setRenderer(Renderer renderer)
    {
        this.renderer = renderer;
    }

    /**
     * @return The renderer of this dataobject.
     */
    public Renderer getRenderer()
    {
        return renderer;
    }

    public void setReadyState()
    {
        if (renderer != null) {
            renderer.ready(this);
        }
    }
}
