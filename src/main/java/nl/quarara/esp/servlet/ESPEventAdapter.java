package nl.quarara.esp.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.quarara.jeelog.Log;

/**
 * 
 * An adapter for the ESPEventListener interface.
 * This class provides default implementations for the methods included in the interface.
 * 
 */
public class ESPEventAdapter implements ESPEventListener{
  
 public void onInitRequest(HttpServletRequest request, HttpServletResponse response) {
   Log.info("ESPEventAdapter.onInitRequest");
 }

 public void onExitRequest(HttpServletRequest request, HttpServletResponse response) {
   Log.info("ESPEventAdapter.onExitRequest");
 }
  
 public void onException(HttpServletRequest request, HttpServletResponse response) {
   Log.info("ESPEventAdapter.onException");
 }
}
