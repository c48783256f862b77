package nl.quarara.esp.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Event interface for implementing a filter mechanism.
 *
 */
public interface ESPEventListener {
  
  /**
   * This method is called at the begin of a new request.
   * <br>Exceptions thrown because of faulty program logic, are fatal to the program.
   * <br>Exceptions are to be sent back to the user in the form of error pages.
   * @param request Current servlet request object.
   * @param response Current servlet response object.
   */
  void onInitRequest(HttpServletRequest request, HttpServletResponse response);
 	
 	/**
   * This method is called at the end of a new request.
   * <br>Exceptions thrown because of faulty program logic, are fatal to the program.
   * <br>Exceptions are to be sent back to the user in the form of error pages.
   * @param request Current servlet request object.
   * @param response Current servlet response object.
   */
 	void onExitRequest(HttpServletRequest request, HttpServletResponse response);
 	
 	/**
   * This method is called when an exception occurs during a request.
   * <br>Exceptions thrown because of faulty program logic, are fatal to the program.
   * <br>Exceptions are to be sent back to the user in the form of error pages.
   * @param request Current servlet request object.
   * @param response Current servlet response object.
   */
  void onException(HttpServletRequest request, HttpServletResponse response);
}
