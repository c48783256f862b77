/*
 * Posts to one endpoint through a RestWebServiceClient: a DOM document goes as is, while an object
 * is written with OXML to a UTF-8 string and the string reply is parsed back with OXML.
 */
package nl.quarara.ws;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import nl.quarara.oxml.OXML;
import nl.quarara.rest.RestWebServiceClient;

import org.w3c.dom.Document;

/**
 * Calls a web service: posts a DOM or an object (as OXML) to endPoint/subContext?query and reads the reply the same way.
 */
public class WebServiceClient {

  private RestWebServiceClient client;

  public WebServiceClient(String endPoint) {
    client = new RestWebServiceClient(endPoint);
  }

  public Document getDocument(String subContext, String query, Document document) throws Exception {
    return client.getDocument(getContext(subContext, query), RestWebServiceClient.POST, document, false);
  }

  public Object getObject(String subContext, String query, Object bean) throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    OXML.stream(bean, baos);
    // The same UTF-8 encoding is used both to write the request and, on the next line, to read the
    // reply.
    String reply = client.getString(getContext(subContext, query), RestWebServiceClient.POST, baos.toString("UTF-8"), false);
    return OXML.parse(new ByteArrayInputStream(reply.getBytes("UTF-8")));
  }

  private static String getContext(String subContext, String query) {
    // A null or blank query is dropped and any other query is trimmed, so "items" with " id=3 "
    // gives "items?id=3".
    return query == null || query.trim().length() == 0 ? subContext : subContext + "?" + query.trim();
  }
}
