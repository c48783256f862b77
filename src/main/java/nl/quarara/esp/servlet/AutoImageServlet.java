/*
 * Serves generated images by name. doGet takes the request path, sets the content type from the
 * servlet context's MIME lookup, adds long-lived Expires and Cache-Control headers and writes the
 * bytes. The bytes come from getImage, which calls AutoImageGenerator at most once per name and
 * keeps the result in a static map shared by every instance.
 */
package nl.quarara.esp.servlet;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.quarara.esp.autoimage.AutoImageGenerator;

public class AutoImageServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Both fields are computed when the instance is created, so Expires points to 1 January two
	 * years after that year.
	 */
	private int expireYear = (new GregorianCalendar()).get(Calendar.YEAR) + 2;
	private String expireDate = "Mon, 1 Jan " + expireYear + " 14:19:41 GMT";
	private static final String cachControle = "max-age=31104000,max-stale=31104000,max-fresh=31104000";
	private static HashMap images = new HashMap();
	
	public AutoImageServlet() {
		super();
	}
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		try {
			String filename = request.getPathInfo();
			// Turns "/logo.png" into "logo.png", which is used both for the MIME lookup and as the
			// cache key.
			if(filename != null && filename.startsWith("/")) filename = filename.substring(1);
			if(filename != null && filename.length() > 0) {
				response.setContentType(this.getServletContext().getMimeType(filename));
				response.setHeader("Expires", expireDate);
				response.setHeader("Cache-Control", cachControle);
				OutputStream os = response.getOutputStream();
				os.write(getImage(filename));
				os.flush();
			} else {
				System.err.println("ERROR! No filename detected.");
			}			
		} catch(Exception e) {
			// Any failure, including in generation, is only printed; headers or bytes already sent
			// stay as they were.
			e.printStackTrace();
		}
	}
	
	private byte[] getImage(String filename) throws Exception{
		// Generation runs while holding the lock, so concurrent requests wait and each name is
		// generated only once.
		synchronized (images) {
			byte[] image = (byte[])images.get(filename);
			if (image == null){
				image = createImage(filename);
				images.put(filename, image);
			}
			return image;
		}
	}
	
	private byte[] createImage(String filename) throws Exception{
		System.out.println(filename);
		return AutoImageGenerator.generate(filename);
	}
}
