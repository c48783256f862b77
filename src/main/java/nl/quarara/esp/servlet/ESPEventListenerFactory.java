package nl.quarara.esp.servlet;

/**
 * 
 * Event Listener factory factory method.
 * A factory specified in the configuration.xml must implement this interface and implement
 * a method that returns the ESPEventListener to use during an esp event.
 *
 */
public interface ESPEventListenerFactory{
 	
  /**
   * Factory method for creating request specific ESPEventListener instances. Each request must have its
   * own uniquely created implementation of ESPEventListener thereby the factory concept.
   * @return An instance of a concrete ESPEventListener.  
   */
 	ESPEventListener createESPEventListener();
}
