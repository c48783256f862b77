/*
 * Servlet filter that wraps each request in a MutableHttpServletRequest and re-decodes
 * query-string parameters with the encoding named by the filter's "encoding" init parameter. The
 * query string is split on '&', each name=value pair is URL-decoded, and only values whose decoded
 * form differs from the raw text are written into the wrapper as one-element arrays.
 */
package nl.quarara.esp.servlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import nl.quarara.jeelog.Log;

public class CharacterEncodingFilter implements Filter{
	private String encoding;

	public void init(FilterConfig filterConfig) throws ServletException {
		encoding = filterConfig.getInitParameter("encoding");
		Log.debug(encoding);
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		Log.debug("filter request");
		// The cast assumes an HTTP request, and the wrapper replaces the original for the rest of
		// the chain.
		request = encode((HttpServletRequest) request);
		chain.doFilter(request, response);		
	}
	
	private MutableHttpServletRequest encode(HttpServletRequest request){
		MutableHttpServletRequest mutableHttpServletRequest = new MutableHttpServletRequest(request);
		String queryString = request.getQueryString();
		Log.debug(queryString);
		// With no query string the wrapper is passed on with no parameters overridden.
		if (queryString == null) return mutableHttpServletRequest;
		StringTokenizer st = new StringTokenizer(queryString, "&");
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			Log.debug(token);
			int index = token.indexOf('=');
			// a parameter without '=' has no value to re-decode
			if (index < 0) continue;
			// Only the value is decoded; the name is used exactly as it appears in the query
			// string.
			String name = token.substring(0, index);
			String value = token.substring(index+1);
			try {
				String newValue = URLDecoder.decode(value, encoding);
				// Example: raw caf%C3%A9 decoded as UTF-8 gives café, which differs and is stored,
				// while a plain value such as abc is left unchanged.
				if (!newValue.equals(value)){
					Log.debug(value + " >>> " +newValue);
					mutableHttpServletRequest.setParameter(name, new String[]{newValue});
				}
			} catch (UnsupportedEncodingException e) {
				// An encoding name the platform does not support leaves this parameter as the
				// container decoded it.
				continue;
			}
		}
		return mutableHttpServletRequest;
	}

	public void destroy() {
	}

}
