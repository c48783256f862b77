/*
 * Servlet context listener that calls ESPWebResourceExtractor.extract once at application startup;
 * shutdown does nothing.
 */
package nl.quarara.esp.servlet;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ApplicationLifeCycleListener
	implements ServletContextListener
{
	public void contextInitialized(ServletContextEvent sce) {
		ESPWebResourceExtractor.extract();
	}
	
	public void contextDestroyed(ServletContextEvent sce){}
}
