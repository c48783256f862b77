package nl.quarara.esp.servlet;

/**
 * 
 * Event Listener factory factory method.
 * This is a possible default ESPEventListenerFactory.
 * A concrete factory may be configured in the configuration.xml.
 *
 */
public class ESPEventAdapterFactory implements ESPEventListenerFactory{

 	public ESPEventListener createESPEventListener(){
 	  return new ESPEventAdapter();
 	}
}
