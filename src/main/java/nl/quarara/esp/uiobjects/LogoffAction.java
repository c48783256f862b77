/*
 * Ends a user's session. The constructor picks where to send the user, preferring the configured
 * login page over the default page. On execute, the action destroys each active adapter, removes
 * the user from the active users, clears the session attributes, and then hands off to the base
 * action.
 */
package nl.quarara.esp.uiobjects;

import java.util.Vector;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.session.ActiveUsers;

public class LogoffAction extends Action
{
	private static final long serialVersionUID = 8137328793177907807L;

	/**
	 * By default redirects the user to the {@link Configuration#getLoginPage() login page}
	 * using {@link Configuration#getLoginAction() login action}.
	 * If no login page is available the default page + default action
	 * are used.
	 */
	public LogoffAction()
	{
		super("logoff"); //$NON-NLS-1$
		// The configuration is read once here, so the redirect target is fixed when the action is
		// built, not when it runs.
		Configuration config = (Configuration) ESPSessionContext.getSessionAttribute("esp_config");
		// A login page of only spaces, such as "  ", trims to length zero and falls through to the
		// default page.
		if (config!=null && config.getLoginPage()!=null && config.getLoginPage().trim().length()>0)
		{
			this.setAdapter(config.getLoginPage());
			this.setMethod(config.getLoginAction());
		}
		else
		{
  			this.setAdapter(config.getDefaultPage());
  			this.setMethod(config.getDefaultAction());
		}
	}

	@Override
	public boolean execute(DataObject dataObject) throws Exception
	{
		// The loop walks a new Vector filled before any adapter is destroyed.
		Vector<Adapter> activeAdapters = new Vector<Adapter>(dataObject.getActiveProcesses().elements());
		
		for	(int i = 0; i < activeAdapters.size(); i++)
		{	
			Adapter activeAdapter = activeAdapters.get(i);
			activeAdapter.destroyAdapter(dataObject);
		}

		ActiveUsers.removeUser(dataObject);
		ESPSessionContext.removeSessionAttribute("esp_authenticated");
		ESPSessionContext.removeSessionAttribute("esp_shared_menuBar");
		ESPSessionContext.removeSessionAttribute("esp_shared_mainBar");
		ESPSessionContext.removeSessionAttribute("esp_skin");
		ESPSessionContext.removeSessionAttribute("esp_remote_user");
		ESPSessionContext.removeSessionAttribute("updateLookAndFeel");
		ESPSessionContext.removeSessionAttribute("vgsttngsstr");
		return super.execute(dataObject);
	}
}
