package nl.quarara.esp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import nl.quarara.esp.filter.Filter;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.jeelog.Log;

import java.util.Base64;

public class PageHelper {

	/**
	 * field mappings: <url>(String) -><filetext>(String)
	 */
	private static Hashtable texts = new Hashtable();

	/**
	 * table mappings from <pagename>(String) -> <filtered text>(String)
	 */
	private Hashtable pages = new Hashtable();

	private Configuration configuration = null;
	URLConnection conn = null;
	URL page;

	public PageHelper(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Builds the page
	 *
	 * @param pageName
	 *            the name of the page
	 * @param pageText
	 *            the text to insert
	 * @param request
	 *            the request object
	 * @return the new page
	 */
	public String buildPage(String pageName, String pageText,
			HttpServletRequest request) {
		return buildPage(pageName, pageText, null, null, request);
	}

	/**
	 * Builds the page
	 *
	 * @param pageName
	 *            the name of the page
	 * @param pageText
	 *            the text to insert in the <BODY insert-> tag
	 * @param navText
	 *            the text to insert in the <NAV insert->tag.
	 * @param dialogText
	 *            the text to insert in the <DIALOG insert-> tag
	 * @param request
	 *            the request object
	 * @return the new page
	 */
	public String buildPage(String pageName, String pageText, String navText,
			String dialogText, HttpServletRequest request) {
		Log.debug("pageName = " + pageName);
		String text = getPage(pageName);
		if (text == null || text.equals(""))
			Log.debug("mainpage: " + text);
		String[][] inserts = configuration.getInserts(pageName);
		for (int x = 0; x < inserts.length; x++) {
			if (inserts[x][0].equals("BODY")) {
				if (pageText != null)
					text = StringManipulations.replace(text, inserts[x][1],
							pageText);
			} else if (inserts[x][0].equals("NAV")) {
				if (navText != null)
					text = StringManipulations.replace(text, inserts[x][1],
							navText);
			} else if (inserts[x][0].equals("DIALOG")) {
				if (dialogText != null)
					text = StringManipulations.replace(text, inserts[x][1],
							dialogText);
			} else if (inserts[x][0].equals("QUERY")) {
				StringBuffer buf = new StringBuffer();
				String query = request.getQueryString();
				if (query != null) {
					Enumeration keys = request.getParameterNames();
					while (keys.hasMoreElements()) {
						String name = (String) keys.nextElement();
						if (!name.equals("esp_reroute")
								&& !name.equals("esp_insert")) {
							buf.append("&");
							buf.append(URLEncoder.encode(name));
							buf.append("=");
							buf.append(URLEncoder.encode(request
									.getParameter(name)));
						}
					} // end while Enumeration
				} // end if query != null
				else {
					String storedQuery = (String) request.getSession()
							.getAttribute("esp_sqs");
					if (storedQuery != null) {
						StringTokenizer tokenizer = new StringTokenizer(
								storedQuery, "&");
						while (tokenizer.hasMoreElements()) {
							String token = (String) tokenizer.nextElement();
							String name = token.substring(0, token.indexOf('='));
							if (!name.equals("esp_reroute")
									&& !name.equals("esp_insert")
									&& !name.equals("esp_self")) {
								buf.append("&");
								buf.append(reencode(name));
								buf.append("=");
								buf.append(reencode(token.substring(token
										.indexOf('=') + 1)));
							}
						}
					}
				}
				// append the configuration id
				buf.append("&");
				buf.append("esp_cid");
				buf.append("=");
				buf.append(configuration.getId());
				Log.debug("query: " + buf.toString());
				text = StringManipulations.replace(text, inserts[x][1],
						inserts[x][1] + buf.toString());
			}
		}
		return text;
	}

	/**
	 * Normalises a part of a stored query string to its URL-encoded form.
	 *
	 * @param part
	 *            the name or value from the query string
	 * @return the URL-encoded part
	 */
	private static String reencode(String part) {
		try {
			return URLEncoder.encode(URLDecoder.decode(part));
		} catch (IllegalArgumentException e) {
			return URLEncoder.encode(part);
		}
	}

	/**
	 * Trying to get the page from the url
	 *
	 * @param url
	 *            the url to the page
	 * @return the page from url
	 */
	private String getFile(String url) {
		String dummyuser = null;
		String dummypassword = null;

		return getFile(url, dummyuser, dummypassword);
	}

	/**
	 * Trying to get the page from the url and uses a
	 * username and password for the proxysession if necessery
	 *
	 * @param url
	 *            the url to the page
	 * @param username
	 *            username for the proxysession
	 * @param password
	 *            password for the proxysession
	 * @return the page from url
	 */
	private String getFile(String url, String username, String password) {
		String text = null;
		URLConnection conn = null;
		InputStreamReader in = null;
		StringBuffer buf = new StringBuffer();
		try {
			URL file = new URL(url);
			conn = file.openConnection();
			if (username != null) {// username and password for proxyconnection
				String up = username + ":" + password;
				String eup = "Basic " + Base64.getEncoder().encodeToString(up.getBytes());
				conn.setRequestProperty("Proxy-Authorization", eup);
			}
			conn.connect();
			Log.debug("Connection opened ...");
			in = new InputStreamReader(conn.getInputStream());
			BufferedReader data = new BufferedReader(in);
			String line;
			while ((line = data.readLine()) != null) {
				buf.append(line + "\n");
			}
			text = buf.toString();
		} catch (MalformedURLException e) {
			Log.error("Bad URL: " + url);
		} catch (IOException e) {
			Log.error("IO Error:" + e.getMessage());
		} catch (Exception e) {
			Log.error("Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return text;
	}

	/**
	 * Retrieves the page, first by searching if it's cached, a file or
	 * from an URL.
	 *
	 * @param page
	 *            name of the page
	 * @return the page
	 */
	private String getPage(String page) {
		if (Log.debug()) {
			Log.debug("page=" + page);
		}

		if (!pages.containsKey(page)) {

			String url = configuration.getPageURL(page);

			// get basetxt

			// is it already cached?
			String baseTxt = (String) texts.get(url);

			if (baseTxt == null) {

				// is it a filename?
				File file = configuration.getFile(url);
				if (file.exists()) {
					if (!file.canRead()) {
						Log.error("Can't read " + file.getAbsolutePath());
					} else {
						baseTxt = readFile(file);
					}
				}

				// if not found, then public/private ?
				if (baseTxt == null) {
					// first you must see if the proxy is needet
					boolean useProxy = configuration.getUseProxy(page).equals(
							"true");
					Properties prop = System.getProperties();
					prop.remove("proxySet");
					prop.remove("proxyHost");
					prop.remove("proxyPort");
					Log.debug("use proxy = " + useProxy);
					// set the proxy
					if (useProxy) {
						prop.put("proxySet", "true");
						prop.put("proxyHost", configuration.getProxyHost());
						prop.put("proxyPort", configuration.getProxyPort());
						// than must the user(passord be set)
						if (configuration.getUseProxyAutorisation().equals(
								"true")) {
							String user = configuration.getProxyUser();
							String password = configuration.getProxyPassword();
							baseTxt = getFile(url, user, password);
						} else {
							baseTxt = getFile(url);
						}
					} else {
						prop.put("proxySet", "false");
						baseTxt = getFile(url);
					}
				}
				// update the texts hashtable
				if (baseTxt != null) {
					texts.put(url, baseTxt);
				}
			}

			// apply all filters
			if (baseTxt != null) {
				Filter[] filters = configuration.getFilters(page);
				String pageTxt = baseTxt;

				for (int x = 0; x < filters.length; x++) {
					if (filters[x].getSelectUntil().equals("")) {
						pageTxt = StringManipulations.replace(pageTxt,
								filters[x].getOldValue(), filters[x]
										.getNewValue(), filters[x]
										.getExcludes());
					} else {
						pageTxt = StringManipulations.replace(pageTxt,
								filters[x].getOldValue(), filters[x]
										.getSelectUntil(), filters[x]
										.getNewValue(), filters[x].getExcludes());
					}
				}

				// update the pages hashtable
				if (pageTxt != null) {
					pages.put(page, pageTxt);
				}
			} else {
				Log.error("Page not found: " + page);
			}
		}
		return (String) pages.get(page);
	}

	/**
	 * Reads the content of a file into a String object.
	 *
	 * @param file
	 *            file to read
	 * @return content of file
	 */
	private String readFile(File file) {
		BufferedReader in;
		StringBuffer buffer = new StringBuffer();
		try {
			in = new BufferedReader(new FileReader(file));
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line + "\n");
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

}
