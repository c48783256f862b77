/*
 * Builds the data object for one conversation, always as an HTMLDataObject fed from that
 * conversation's file map, parameter map, request and response plus the servlet context.
 */
package nl.quarara.esp.dataobject;

import javax.servlet.ServletContext;

import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPConversation;

/**
 * factory for creation of the various data objects.
 */
public class DataObjectFactory
{
    /**
     * create HTMLDataObject
     */
    public static DataObject createDataObject(Configuration conf, ESPConversation conversation, ServletContext _context)
    {
		// The conversation is read at this moment, so the object gets whatever maps, request and
		// response it holds when the factory is called.
		DataObject object = new HTMLDataObject(
			conversation.getFileMap(),
			conversation.getParameterMap(),
			conversation.getRequest(),
			conversation.getResponse(),
			_context);
		return object;
	}
}
