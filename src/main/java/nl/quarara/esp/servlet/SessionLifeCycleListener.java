package nl.quarara.esp.servlet;

import javax.servlet.http.HttpSessionListener;

/**
 * Empty interface which can be used as a marker interface for 
 * the Services module to find implementations of the HttpSessionListener interface
 */
public interface SessionLifeCycleListener extends HttpSessionListener {

}
