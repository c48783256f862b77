/*
 * Sends HTTP requests to paths under a fixed endpoint and returns the response bodies as strings
 * or parsed XML documents. Every getDocument and getString overload builds a URL with createURL,
 * wraps any request body in an in-memory stream and hands both streams to invoke. invoke
 * configures an HttpURLConnection, writes the body and copies the reply out. The four-argument
 * overloads default the charset to UTF-8.
 */
package nl.quarara.rest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.quarara.esp.xml.XMLHelper;

import org.w3c.dom.Document;

public class RestWebServiceClient {
   /**
    * These are the method codes invoke accepts; any other int makes it throw.
    */
   public static final short GET = 0;
   public static final short POST = 1;
   public static final short PUT = 2;
   public static final short DELETE = 3;
   private String endPoint;
   private StringBuffer stringBuffer;

   public RestWebServiceClient(String endPoint) {
      // Backslashes become slashes, so a backslash-separated endpoint still forms a valid URL.
      this.endPoint = endPoint.replace('\\', '/');
   }

   public Document getDocument(String subContext, int method, Document requestDocument, boolean useCaches) throws Exception {
      return getDocument(subContext, method, requestDocument, useCaches, "UTF-8");
   }

   public Document getDocument(String subContext, int method, Document requestDocument, boolean useCaches, String encoding) throws Exception {
      // The document is serialized and encoded with the same charset later used to decode the
      // reply; a null document means no body.
      InputStream outputStream = (requestDocument != null ? new ByteArrayInputStream(XMLHelper.parseToString(requestDocument, encoding).getBytes(encoding)) : null);
      // Despite its name, this buffer collects the response body that invoke writes.
      ByteArrayOutputStream inputStream = new ByteArrayOutputStream();
      invoke(createURL(subContext, null), method, outputStream, inputStream, useCaches);
      return XMLHelper.parseStringToDocument(inputStream.toString(encoding));
   }

   public String getString(String subContext, int method, String requestString, boolean useCaches) throws Exception {
      return getString(subContext, method, requestString, useCaches, "UTF-8");
   }

   public String getString(String subContext, int method, String requestString, boolean useCaches, String encoding) throws Exception {
      // A null or blank request string sends no body at all rather than an empty one.
      InputStream outputStream = (requestString != null && requestString.trim().length() > 0 ? new ByteArrayInputStream(requestString.getBytes(encoding)) : null);
      ByteArrayOutputStream inputStream = new ByteArrayOutputStream();
      invoke(createURL(subContext, null), method, outputStream, inputStream, useCaches);
      return inputStream.toString(encoding);
   }

   public String getString(String subContext, String query, int method, boolean useCaches) throws Exception {
      return getString(subContext, query, method, useCaches, "UTF-8");
   }

   public String getString(String subContext, String query, int method, boolean useCaches, String ecoding) throws Exception {
      ByteArrayOutputStream inputStream = new ByteArrayOutputStream();
      invoke(createURL(subContext, query), method, null, inputStream, useCaches);
      return inputStream.toString(ecoding);
   }


   /**
    * outputStream is read as the request body and inputStream receives the response; null for
    * either one turns that direction off on the connection.
    */
   public void invoke(URL url, int method, InputStream outputStream, OutputStream inputStream, boolean useCaches) throws Exception {
      HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
      httpcon.setDoOutput(outputStream != null);
      httpcon.setDoInput(inputStream != null);
      httpcon.setUseCaches(useCaches);
      if (outputStream != null) {
         // Any body is labelled multipart/form-data regardless of its actual content.
         httpcon.setRequestProperty("Content-Type", "multipart/form-data");
      }

      switch (method) {
         case GET:
            httpcon.setRequestMethod("GET");
            break;
         case POST:
            httpcon.setRequestMethod("POST");
            break;
         case PUT:
            httpcon.setRequestMethod("PUT");
            break;
         case DELETE:
            httpcon.setRequestMethod("DELETE");
            break;
         default:
            throw new Exception("Invalid method " + method + "! Valid methods: GET=" + GET + ", POST=" + POST + ", PUT=" + PUT + " and DELETE=" + DELETE);
      }

      // Connection properties and the method must be set before this point, because
      // HttpURLConnection rejects such changes once it is connected.
      httpcon.connect();

      //Write
      byte[] buffer = new byte[4096];

      if (outputStream != null) {
         OutputStream os = httpcon.getOutputStream();
         int bytes_read;
         // Copies the body in 4096-byte chunks until the source reports end of stream.
         while ((bytes_read = outputStream.read(buffer)) != -1) {
            os.write(buffer, 0, bytes_read);
         }
         os.close();
      }

      // For a 4xx or 5xx status getInputStream throws, so the error body is never collected.
      if (inputStream != null) {
         //Read
         InputStream in = httpcon.getInputStream();
         byte[] b = new byte[1024];
         int result = in.read(b);
         while (result != -1) {
            inputStream.write(b, 0, result);
            result = in.read(b);
         }
         in.close();
      }
      httpcon.disconnect();
   }

   private URL createURL(String context, String query) throws Exception {
      StringBuffer buffer = getStringBuffer();
      buffer.append(endPoint);
      if (context != null && context.trim().length() > 0) {
         if (!endPoint.endsWith("/") && !context.startsWith("\\") && !context.startsWith("/"))
            buffer.append("/");
         buffer.append(context.trim().replace('\\', '/'));
      }
      if (query != null && query.trim().length() > 0) {
         // No '?' is added if the URL built so far ends with one or the query begins with one.
         if (buffer.charAt(buffer.length() - 1) != '?' && !query.trim().startsWith("?"))
            buffer.append("?");
         buffer.append(query.trim());
      }
      return new URL(buffer.toString());
   }

   private StringBuffer getStringBuffer() {
      if (stringBuffer == null) stringBuffer = new StringBuffer();
      else stringBuffer.setLength(0);
      return stringBuffer;
   }

   public static void main(String[] args) throws Exception {
      RestWebServiceClient client = new RestWebServiceClient(System.getProperty("ws.endpoint", "http://localhost:8080/vegas/services"));
      client.invoke(client.createURL("index.html", "name=jan"), GET, null, System.out, false);

      InputStream in = new ByteArrayInputStream("<test>some</test>".getBytes("UTF-8"));
      // This repeats the request with a small XML body, so the write path also runs.
      client.invoke(client.createURL("index.html", "name=jan"), GET, in, System.out, false);
   }
}
