/*
 * Starts EchoService on a port the system picks (0) and points a WebServiceClient at its services
 * path, stopping the server in finally. One call posts a parsed DOM and expects the same text
 * back. The other sends a BeanFactory employee, so the reply is a new Employee built from XML that
 * must keep its family name, contracts, projects and PDF bytes.
 */
package nl.quarara.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

/** WebServiceClient posts a DOM and an object (OXML) to the loopback echo service and reads the answers back. */
public class WebServiceClientLoopbackTest {

  @Test
  public void documentAndObject() throws Exception {
    HttpServer service = EchoService.start(0);
    try {
      WebServiceClient client = new WebServiceClient("http://localhost:" + service.getAddress().getPort() + "/vegas/services/");
      Document sent = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream("<test>some</test>".getBytes("UTF-8")));
      assertEquals("some", client.getDocument("index.html", "name=jan", sent).getDocumentElement().getTextContent());
      Employee employee = BeanFactory.createEmployee(3, 2, 2, 1000);
      Employee answer = (Employee) client.getObject("index.html", "name=Jan", employee);
      assertEquals("Verbeek", answer.getFamilyName());
      assertEquals(6, answer.getContracts().size());
      assertEquals("Project 1", answer.getProjects()[1].getName());
      assertArrayEquals(employee.getContractPDF(), answer.getContractPDF());
    } finally {
      // With a delay of 0 the server stops at once, without waiting for open exchanges.
      service.stop(0);
    }
  }
}
