/*
 * Exercises WebServiceClient against an endpoint. A small parsed XML document is sent through
 * getDocument and the reply is printed. The Employee bean is then sent through getObject once,
 * followed by a timed loop of ten calls, and the last result is printed.
 */
package nl.quarara.ws;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.quarara.esp.xml.XMLHelper;
import nl.quarara.oxml.OXML;

import org.w3c.dom.Document;

public class WebServiceClientTest {


  public static void main(String[] largs) throws Exception {
    Object           obj = null;
    Object           bean = null;
    int              rounds = 10;



    bean  = BeanFactory.createEmployee(100,100,100,1000);
    // The endpoint comes from the ws.endpoint system property, falling back to a local address
    // when unset.
    WebServiceClient proxy  = new WebServiceClient(System.getProperty("ws.endpoint", "http://localhost:8080/vegas/services/"));
    DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    Document sendXML  = b.parse(new ByteArrayInputStream("<test>some</test>".getBytes("UTF-8")));
    Document return1  = proxy.getDocument("index.html","name=jan",sendXML);

    XMLHelper.print(return1);
    // This untimed first call leaves the timing below covering only the loop's ten calls.
    obj = proxy.getObject("index.html","name=Jan",bean);
    long start = System.currentTimeMillis();
    for(int i=0;i < rounds;i++) {
    // Each call overwrites obj, so only the last reply reaches the final print.
    obj = proxy.getObject("index.html","name=Jan",bean);
    }

    System.out.println(rounds + " rounds with oxml ready in " + (System.currentTimeMillis() - start) + "\n\n");

    OXML.print(obj);


  }


}
