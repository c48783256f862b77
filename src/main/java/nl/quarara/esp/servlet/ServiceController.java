/*
 * Servlet that sends GET, POST, PUT and DELETE requests to a single handler.
 */
package nl.quarara.esp.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.quarara.oxml.OXML;

/**
 * Handles all incoming request which are directed to a service 
 */
public class ServiceController extends HttpServlet {

	private static final long serialVersionUID = -711983488475233597L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		handle(request, response, "GET");
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		handle(request, response, "POST");
	}

	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		handle(request, response, "PUT");
	}

	protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		handle(request, response, "DELETE");
	}

	private void handle(HttpServletRequest request, HttpServletResponse response, String method)
			throws ServletException, IOException {
		try {
			Object obj = null;
			// The body is parsed with OXML only when either the Content-Type header or the
			// reported content type is exactly multipart/form-data. A value carrying a boundary
			// parameter does not match.
			if ("multipart/form-data".equals(request.getHeader("Content-Type"))
					|| "multipart/form-data".equals(request.getContentType())) {
				obj = OXML.parse(request.getInputStream());
			}

		} catch (IOException e) {
			// IOException and ServletException are rethrown unchanged. Any other exception is
			// wrapped in a ServletException, as doGet and the other methods allow only these two.
			throw e;
		} catch (ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

}
